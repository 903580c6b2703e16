package app.listeners;

/**
 * Host of PlaylistTracksFragment2.
 */
public interface CatalogPlaylistHost {
    void navigateBack();
    void playAvailableTrack(int position);
    void playUnavailableTrack(int position);
    void preparePlayback();
}
