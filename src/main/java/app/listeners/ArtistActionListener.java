/*
 * All five callbacks share one signature: the tapped View, the artist's TrackInfo and its
 * position. An implementer can tell the gestures apart only by which method was called.
 */
package app.listeners;

import android.view.View;
import app.media.TrackInfo;

/**
 * Artist card taps from ArtistAdapter; implemented by ArtistsFragment and ArtistSelectionFragment.
 */
public interface ArtistActionListener {
    void onArtistSelected(View caller, TrackInfo artist, int position);
    void onArtistClicked(View caller, TrackInfo artist, int position);
    void onRadioClicked(View caller, TrackInfo artist, int position);
    void onShareClicked(View caller, TrackInfo artist, int position);
    void onArtistHold(View caller, TrackInfo artist, int position);
}
