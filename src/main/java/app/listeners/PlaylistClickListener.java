package app.listeners;

import android.view.View;

/**
 * Playlist card taps from PlaylistCardAdapter; implemented by PlaylistsFragment.
 */
public interface PlaylistClickListener {
    void onPlaylistClick(View view, int position);
    void onPlaylistLongClick(View view, int position);
}
