/*
 * Five methods take an ArrayList<Track>, playTrack and startPlayback take an int position, and the
 * other eight take nothing, so no other data passes through this interface.
 */
package app.callbacks;

import app.media.Track;

import java.util.ArrayList;

/**
 * Host of TracksFragment and TrackListFragment (album and track screens).
 */
public interface AlbumHost {
    void backToAlbums();
    void buyNow(ArrayList<Track> tracks);
    void createPlaylist(ArrayList<Track> tracks);
    void downloadAlbum(ArrayList<Track> tracks);
    void downloadTracks(ArrayList<Track> tracks);
    void onBackPressed();
    void onQueueUpdated();
    void openSubscription();
    void playTrack(int position);
    void preparePlayer();
    void showAlbums();
    void showCart();
    void showCreatePlaylist(ArrayList<Track> tracks);
    void startPlayback(int position);
    void stopPlayback();
}
