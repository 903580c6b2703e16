package app.listeners;

import app.media.TrackInfo;

/**
 * Row actions from MyVideosAdapter; implemented by VideoListFragment.
 */
public interface LocalVideoListener {
    void addToPlaylist(TrackInfo track);
    void requestDelete(TrackInfo track);
}
