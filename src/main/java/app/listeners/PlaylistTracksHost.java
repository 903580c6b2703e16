/*
 * playTrack and restartTrack both take a position, and navigateBack and stopPlayback take nothing.
 */
package app.listeners;

/**
 * Host of PlaylistTracksFragment.
 */
public interface PlaylistTracksHost {
    void navigateBack();
    void playTrack(int position);
    void restartTrack(int position);
    void stopPlayback();
}
