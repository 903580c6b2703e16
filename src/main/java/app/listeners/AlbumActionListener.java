package app.listeners;

import android.view.View;
import app.media.TrackInfo;

/**
 * Album taps from AlbumAdapter; implemented by MusicExplorerFragment.
 */
public interface AlbumActionListener {
    void onTrackSelected(View anchorView, TrackInfo trackInfo, int position);
}
