package app.listeners;

/**
 * Host of PlaylistTracksFragment2.
 */
public interface VideoListener2 {
    void navigateBack();
    void playAvailableTrack(int position);
    void playUnavailableTrack(int position);
    void preparePlayback();
}
