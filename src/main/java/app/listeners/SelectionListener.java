package app.listeners;

/**
 * Taps on the selected-artists strip (SelectedArtistAdapter); implemented by ArtistsFragment and ArtistSelectionFragment.
 */
public interface SelectionListener {
    void onSelect(int position);
}
