/*
 * addToCart receives an album as a TrackInfo, and the other two callbacks carry no data.
 */
package app.listeners;

import app.media.TrackInfo;

/**
 * Host of MusicExplorerFragment.
 */
public interface CartActionListener {
    void addToCart(TrackInfo album);
    void onEndReached();
    void onLoadFinished();
}
