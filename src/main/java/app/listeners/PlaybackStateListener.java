/*
 * Only playVideo carries data, a position. The other three calls take nothing.
 */
package app.listeners;

/**
 * Host of ResourcesFragment.
 */
public interface PlaybackStateListener {
    void playVideo(int position);
    void showAudioResources();
    void showVideoResources();
    void showHome();
}
