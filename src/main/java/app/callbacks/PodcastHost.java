package app.callbacks;

/**
 * Host of the podcast screen (Caption).
 */
public interface PodcastHost {
    void onPodcastScreenCreated();
    void onTracksLoaded();
    void openMorePodcasts();
    void openMoreVideos();
    void playPodcast(int position);
    void playVideo(int position);
    void togglePlayPause();
}
