package app.listeners;

import android.view.View;

/**
 * Row taps from PlaylistTrackAdapter; implemented by PlaylistTracksFragment and PlaylistTracksFragment2.
 */
public interface TrackClickListener {
    void onTrackClick(int position);
    void onTrackLongClick(View view, int position);
}
