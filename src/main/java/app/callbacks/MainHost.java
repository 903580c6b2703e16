/*
 * Four callbacks: showHome and showSignIn take nothing, and the other two pass a track batch or a
 * position.
 */
package app.callbacks;

import app.media.Track;

import java.util.ArrayList;

/**
 * Host of VideoListFragment and MyOrdersFragment.
 */
public interface MainHost {
    void downloadTracks(ArrayList<Track> tracks);
    void playVideo(int position);
    void showHome();
    void showSignIn();
}
