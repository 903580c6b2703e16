package app.listeners;

/**
 * Host of CTunesPlaylistTracksFragment.
 */
public interface VideoListener2 {
    void navigateBack();
    void playAvailableTrack(int position);
    void playUnavailableTrack(int position);
    void preparePlayback();
}
