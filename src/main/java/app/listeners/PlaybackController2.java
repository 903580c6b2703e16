package app.listeners;

/**
 * Host of PlaylistTracksFragment.
 */
public interface PlaybackController2 {
    void navigateBack();
    void playTrack(int position);
    void restartTrack(int position);
    void stopPlayback();
}
