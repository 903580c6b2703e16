/*
 * Single-row actions pass a row position, and bulk buy and download pass an ArrayList<Track>.
 * onMenuClicked also passes the View to anchor to.
 */
package app.callbacks;

import android.view.View;
import app.media.Track;

import java.util.ArrayList;

/**
 * Row actions from TrackAdapter; implemented by TracksFragment.
 */
public interface TrackActionListener {
    void onBuyTracks(ArrayList<Track> tracks);
    void onDownloadClicked(int position);
    void onDownloadRequested(ArrayList<Track> tracks);
    void onMenuClicked(View anchor, int position);
    void onPlayTrack(int position);
}
