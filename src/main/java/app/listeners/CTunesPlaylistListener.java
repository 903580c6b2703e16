/*
 * The chosen playlist arrives as a TrackInfo, not as a separate playlist type.
 */
package app.listeners;

import app.media.TrackInfo;

/**
 * Host of CTunesPlaylistsFragment.
 */
public interface CTunesPlaylistListener {
    void onPlaylistSelected(TrackInfo playlist);
}
