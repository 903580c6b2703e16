/*
 * The twenty callbacks split by argument: openArtist takes a name, openPlayer a position,
 * openArtistRadio and openPlaylist a TrackInfo, and openRadioStation a ContactInfo. The remaining
 * fifteen take nothing.
 */
package app.listeners;

import app.media.ContactInfo;
import app.media.TrackInfo;

/**
 * Host of HomeFragment.
 */
public interface HomeNavigator {
    void onTracksLoaded();
    void openArtist(String name);
    void openArtistRadio(TrackInfo artist);
    void openArtistRadioScreen();
    void openArtistsScreen();
    void openKidsScreen();
    void openNewReleases();
    void openOfflineMusic();
    void openOfflineVideos();
    void openOnlineMusic();
    void openOnlineVideos();
    void openPlayer(int position);
    void openPlaylist(TrackInfo playlist);
    void openPlaylistsScreen();
    void openPodcastsScreen();
    void openPurchasedAlbum();
    void openRadioScreen();
    void openRadioStation(ContactInfo station);
    void openResourcesScreen();
    void openTestimonialsScreen();
}
