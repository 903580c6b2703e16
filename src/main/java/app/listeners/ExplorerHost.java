/*
 * showTrackList hands the host the tracks to list, and showAlbumView passes nothing.
 */
package app.listeners;

import app.media.Track;

import java.util.ArrayList;

/**
 * Host of MyMusicExplorerFragment.
 */
public interface ExplorerHost {
    void showAlbumView();
    void showTrackList(ArrayList<Track> tracks);
}
