/*
 * Implemented by MainActivity: plays a queue position, downloads or queues video lists, pages
 * further videos, returns home and offers premium.
 */
package callbacks;

import app.media.Track;

import java.util.ArrayList;

/**
 * Host of VideosFragment.
 */
public interface MainHost {
    void downloadVideos(ArrayList<Track> videos);
    void goHome();
    void loadMoreVideos();
    void openPlayer(int position);
    void queueDownload(ArrayList<Track> videos);
    void showPremiumDialog();
}
