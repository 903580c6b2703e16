package controller;

/**
 * What MusicService reports to the activity it is attached to.
 */
public interface PlaybackController {
    void hideOverlay();
    void onNextPressed();
    void onPaused();
    void onPlaybackError();
    void onPlayerPrepared();
    void onRadioPrepared();
    void onSkipNext();
    void onTrackFinished();
    void playPreviousTrack();
    void togglePlayPause();
}
