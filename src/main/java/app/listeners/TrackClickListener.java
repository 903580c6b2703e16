package app.listeners;

import android.view.View;

/**
 * Row taps from PlaylistTrackAdapter; implemented by PlaylistTracksFragment and CTunesPlaylistTracksFragment.
 */
public interface TrackClickListener {
    void onTrackClick(int position);
    void onTrackLongClick(View view, int position);
}
