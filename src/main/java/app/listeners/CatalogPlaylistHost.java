/*
 * CTunesPlaylistTracksFragment calls preparePlayback before playAvailableTrack, and the positions
 * index its local copy of the playlist.
 */
package app.listeners;

/**
 * Host of CTunesPlaylistTracksFragment.
 */
public interface CatalogPlaylistHost {
    void navigateBack();
    void playAvailableTrack(int position);
    void playUnavailableTrack(int position);
    void preparePlayback();
}
