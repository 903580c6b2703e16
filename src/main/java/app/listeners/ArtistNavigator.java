/*
 * Artists reach the host by name, by TrackInfo, or as a first TrackInfo plus one String of artist
 * names.
 */
package app.listeners;

import app.media.TrackInfo;

/**
 * Host of ArtistsFragment and ArtistSelectionFragment.
 */
public interface ArtistNavigator {
    void loadMoreArtists();
    void openArtist(String name);
    void openArtistPlaylist(TrackInfo first, String artistNames);
    void playArtist(String name);
    void playSelectedArtists(TrackInfo first, String artistNames);
    void showArtistDetails(TrackInfo artist);
}
