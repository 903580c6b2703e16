package app.listeners;

/**
 * Taps on the selected-artists strip (SelectedArtistAdapter); implemented by ArtistsFragment.
 */
public interface SelectionListener {
    void onSelect(int position);
}
