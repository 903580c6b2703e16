package app.listeners;

import app.media.TrackInfo;

/**
 * Album actions from AlbumListAdapter; implemented by MyMusicExplorerFragment.
 */
public interface MyAlbumListener {
    void onDeleteAlbum(TrackInfo album);
    void onDownloadAlbum(TrackInfo album);
}
