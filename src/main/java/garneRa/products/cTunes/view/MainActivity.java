package garneRa.products.cTunes.view;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.adapters.MenuAdapter;
import app.callbacks.ActivityCallback;
import app.callbacks.AlbumHost;
import app.callbacks.PodcastHost;
import app.callbacks.ProfileHost;
import app.listeners.ArtistListener;
import app.listeners.ArtistNavigator;
import app.listeners.AudioQualityListener;
import app.listeners.CTunesPlaylistListener;
import app.listeners.CartActionListener;
import app.listeners.DialogListener;
import app.listeners.ExplorerHost;
import app.listeners.FragmentCallback;
import app.listeners.HomeNavigator;
import app.listeners.KidsListener;
import app.listeners.MenuListener;
import app.listeners.PlaybackController2;
import app.listeners.PlaybackStateListener;
import app.listeners.PlaylistHost;
import app.listeners.QueueListener;
import app.listeners.VideoListener2;
import app.media.ContactInfo;
import app.media.PlaybackTimeUtils;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.media.VersionChecker;
import app.screens.ArtistSelectionFragment;
import app.screens.ArtistsFragment;
import app.screens.AudioQualityFragment;
import app.screens.BooksCartFragment;
import app.screens.CTunesPlaylistsFragment;
import app.screens.Caption;
import app.screens.CartFragment;
import app.screens.EditProfileFragment;
import app.screens.Entry;
import app.screens.EventRegistrationFragment;
import app.screens.HomeFragment;
import app.screens.KidsFragment;
import app.screens.MusicExplorerFragment;
import app.screens.MyMusicExplorerFragment;
import app.screens.PlaylistTracksFragment;
import app.screens.PlaylistTracksFragment2;
import app.screens.PlaylistsFragment;
import app.screens.RadioExplorerFragment;
import app.screens.RadioScreenFragment;
import app.screens.ResourcesFragment;
import app.screens.SignInFragment;
import app.screens.SongbooksFragment;
import app.screens.TestimonialsFragment;
import app.screens.TrackListFragment;
import app.screens.TracksFragment;
import app.screens.VideoListFragment;
import app.screens.VideosFragment;
import app.screens.WalletFragment;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.StoreContents;
import app.state.ViewPreferences;
import app.ui.NavigationCallback;

import java.util.ArrayList;
import java.util.Arrays;
import controller.PlaybackController;
import garneRa.products.cTunes.Services.DownloadFilesService;
import garneRa.products.cTunes.Services.MusicService;

/**
 * The program's hub: holds the screen container and the menu panel, binds MusicService, and opens
 * each screen that another screen asks for.
 */
public class MainActivity extends Activity implements
        PlaybackController,
        ActivityCallback,
        HomeNavigator,
        AlbumHost,
        PlaybackController2,
        FragmentCallback,
        PodcastHost,
        CartActionListener,
        ExplorerHost,
        ArtistNavigator,
        ArtistListener,
        CTunesPlaylistListener,
        KidsListener,
        DialogListener,
        PlaybackStateListener,
        VideoListener2,
        PlaylistHost,
        QueueListener,
        AudioQualityListener,
        ProfileHost,
        MenuListener,
        app.callbacks.MainHost,
        callbacks.MainHost,
        NavigationCallback {

    public MusicService musicService;
    public DownloadFilesService downloadService;
    public PlaybackTimeUtils cacheStore = new PlaybackTimeUtils();

    private MediaLibrary library = MediaLibrary.getInstance();
    private PlaybackQueue queue = PlaybackQueue.getInstance();
    private CatalogStore catalog = CatalogStore.getInstance();
    private AnalyticsTracker flags = AnalyticsTracker.getInstance();

    /** The menu panel's entries and the icons (drawable names) beside them. */
    private ArrayList<String> menuNames = new ArrayList<>(Arrays.asList(
            "Home", "Profile", "Books", "Songbooks", "Events", "Settings", "Offline", "Sign out"));
    private String[] menuIcons = {"icon_home", "icon_profile", "icon_books", "icon_songbooks", "icon_events", "icon_settings", "icon_offline", "icon_sign_out"};

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.attachController(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownloadFilesService.DownloadBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        library.init(this);
        setContentView(R.layout.activity_main);
        library.restoreSavedState();
        GridView menu = (GridView) findViewById(R.id.menuGrid);
        menu.setAdapter(new MenuAdapter(this, R.layout.cell_menu, R.id.albumName, menuNames, menuIcons));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuEntry(position);
            }
        });
        bindService(new Intent(this, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, DownloadFilesService.class), downloadConnection, Context.BIND_AUTO_CREATE);
        // Asks the backend, over the connection the launcher opened, whether a newer version exists.
        new VersionChecker(this).execute();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new HomeFragment()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        library.saveState();
    }

    @Override
    protected void onDestroy() {
        unbindService(musicConnection);
        unbindService(downloadConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows a screen in the container; back returns to the one before. */
    private void show(Fragment screen) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, screen)
                .addToBackStack(null).commit();
    }

    private void openMenuEntry(int position) {
        switch (position) {
            case 0:
                showHome();
                break;
            case 1:
                show(AccountInfo.getInstance().isSignedIn() ? new Entry() : new SignInFragment());
                break;
            case 2:
                show(new BooksCartFragment());
                break;
            case 3:
                show(new SongbooksFragment());
                break;
            case 4:
                show(new EventRegistrationFragment());
                break;
            case 5:
                show(new AudioQualityFragment());
                break;
            case 6:
                // Offline mode shows only what is on the device, now and at the next start.
                boolean offline = !library.isOfflineMode();
                library.saveOfflineStatus(offline);
                ViewPreferences.getInstance().setCompact(offline);
                showHome();
                break;
            case 7:
                AccountInfo.getInstance().reset();
                showHome();
                break;
        }
    }

    /** Clears the selection and mode flags; the caller then sets the mode of the explorer it opens. */
    private AnalyticsTracker modes() {
        flags.resetSelections();
        return flags;
    }

    /** Plays the queue's track at position: a track that is not playable is a video. */
    private void playQueued(int position) {
        Track track = queue.getTrackAt(position);
        queue.setCurrentIndex(position);
        if (track.isPlayable()) {
            musicService.setMusicMode();
        } else {
            musicService.setVideoMode();
        }
        musicService.reset();
        musicService.setSource(track.getPath());
        musicService.prepare();
    }

    // HomeNavigator and the other screens' hosts

    @Override
    public void showHome() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
    }

    @Override
    public void goHome() {
        showHome();
    }

    @Override
    public void onHomeRequested() {
        showHome();
    }

    @Override
    public void onHomeClicked() {
        showHome();
    }

    @Override
    public void onTracksLoaded() {
        show(new TracksFragment());
    }

    @Override
    public void onLoadFinished() {
        onTracksLoaded();
    }

    @Override
    public void openPurchasedAlbum() {
        show(new TrackListFragment());
    }

    @Override
    public void showAlbumView() {
        show(new TrackListFragment());
    }

    @Override
    public void showAlbums() {
        onBackPressed();
    }

    @Override
    public void backToAlbums() {
        onBackPressed();
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void openPlayer(int position) {
        playQueued(position);
    }

    @Override
    public void playVideo(int position) {
        playQueued(position);
    }

    @Override
    public void onVideoSelected(int position) {
        playQueued(position);
    }

    @Override
    public void playUnavailableTrack(int position) {
        playQueued(position);
    }

    @Override
    public void openRadioStation(ContactInfo station) {
        openStation(station);
    }

    @Override
    public void openStation(ContactInfo station) {
        StoreContents.getInstance().setTitle(station.getZipCode());
        musicService.playStream(station);
        show(new RadioExplorerFragment());
    }

    @Override
    public void openPlaylist(TrackInfo playlist) {
        new PlaylistLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlist);
    }

    @Override
    public void onPlaylistSelected(TrackInfo playlist) {
        openPlaylist(playlist);
    }

    @Override
    public void showPlaylistTracks() {
        show(new PlaylistTracksFragment());
    }

    @Override
    public void openArtist(String name) {
        // The artist's albums are the catalogue's albums whose subtitle names the artist.
        ArrayList<TrackInfo> albums = new ArrayList<>();
        for (TrackInfo album : catalog.getFeaturedSongs()) {
            if (name.equals(album.getPriceLabel())) {
                albums.add(album);
            }
        }
        catalog.setNewSongs(albums);
        modes().resourceMode = true;
        show(new MusicExplorerFragment());
    }

    @Override
    public void openArtistRadio(TrackInfo artist) {
        show(new ArtistSelectionFragment());
    }

    @Override
    public void openOnlineMusic() {
        modes();
        show(new MusicExplorerFragment());
    }

    @Override
    public void openNewReleases() {
        openOnlineMusic();
    }

    @Override
    public void onMusicMoreRequested() {
        modes().recentMode = true;
        show(new MusicExplorerFragment());
    }

    @Override
    public void openMorePodcasts() {
        modes().kidsMode = true;
        show(new MusicExplorerFragment());
    }

    @Override
    public void showAudioResources() {
        modes().artistMode = true;
        show(new MusicExplorerFragment());
    }

    @Override
    public void openOfflineMusic() {
        show(new MyMusicExplorerFragment());
    }

    @Override
    public void openOnlineVideos() {
        modes();
        show(new VideosFragment());
    }

    @Override
    public void onVideosMoreRequested() {
        modes().showRelated = true;
        show(new VideosFragment());
    }

    @Override
    public void onVideoSelected() {
        modes().showPlaylist = true;
        show(new VideosFragment());
    }

    @Override
    public void openMoreVideos() {
        modes().showSimilar = true;
        show(new VideosFragment());
    }

    @Override
    public void showVideoResources() {
        modes().showMood = true;
        show(new VideosFragment());
    }

    @Override
    public void openOfflineVideos() {
        show(new VideoListFragment());
    }

    @Override
    public void openKidsScreen() {
        show(new KidsFragment());
    }

    @Override
    public void openRadioScreen() {
        show(new RadioScreenFragment());
    }

    @Override
    public void openTestimonialsScreen() {
        show(new TestimonialsFragment());
    }

    @Override
    public void openArtistRadioScreen() {
        show(new ArtistSelectionFragment());
    }

    @Override
    public void openArtistsScreen() {
        show(new ArtistsFragment());
    }

    @Override
    public void openPlaylistsScreen() {
        show(new CTunesPlaylistsFragment());
    }

    @Override
    public void openResourcesScreen() {
        show(new ResourcesFragment());
    }

    @Override
    public void openPodcastsScreen() {
        show(new Caption());
    }

    @Override
    public void showCart() {
        show(new CartFragment());
    }

    @Override
    public void showSignIn() {
        show(new SignInFragment());
    }

    @Override
    public void showCreatePlaylist() {
        openMyPlaylists();
    }

    @Override
    public void createPlaylist() {
        openMyPlaylists();
    }

    @Override
    public void showArtistDetails(TrackInfo artist) {
        openArtist(artist.getName());
    }

    // Playback asked for by the screens: each plays the queue that the screen has just set.

    @Override
    public void playTrack(int position) {
        playQueued(position);
    }

    @Override
    public void startPlayback(int position) {
        playQueued(position);
    }

    @Override
    public void restartTrack(int position) {
        playQueued(position);
    }

    @Override
    public void playAvailableTrack(int position) {
        playQueued(position);
    }

    @Override
    public void playPodcast(int position) {
        playQueued(position);
    }

    @Override
    public void preparePlayer() {
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public void stopPlayback() {
        musicService.stopPlayback();
    }

    @Override
    public void onQueueUpdated() {
    }

    // Filled by the issues that bring in downloads, the cart, subscriptions, artist radio,
    // load-more, the live podcast and the wallet.

    @Override
    public void onAddMoney(int amount) {
    }

    @Override
    public void onRedeemGift() {
    }

    @Override
    public void onSendGift() {
    }

    /**
     * A purchased track, or a video from My videos' cloud list, is kept; any other track comes
     * with the subscription (the album screen asks for premium first) and goes with it.
     */
    @Override
    public void downloadTracks(ArrayList<Track> tracks) {
        ArrayList<Track> owned = new ArrayList<>();
        ArrayList<Track> subscribed = new ArrayList<>();
        for (Track track : tracks) {
            (track.isFavorite() || !track.isPlayable() ? owned : subscribed).add(track);
        }
        downloadService.downloadFiles(owned, false);
        downloadService.downloadFiles(subscribed, true);
    }

    @Override
    public void downloadAlbum(ArrayList<Track> tracks) {
        downloadService.downloadFiles(tracks, false);
    }

    /** The free videos that premium users save offline. */
    @Override
    public void downloadVideos(ArrayList<Track> videos) {
        downloadService.downloadFiles(videos, true);
    }

    /** Purchased videos. */
    @Override
    public void queueDownload(ArrayList<Track> videos) {
        downloadService.downloadFiles(videos, false);
    }

    /** A purchased album from My music's cloud list: its purchased tracks are downloaded. */
    @Override
    public void showTrackList(ArrayList<Track> tracks) {
        ArrayList<Track> owned = new ArrayList<>();
        for (Track track : tracks) {
            if (track.isFavorite()) {
                owned.add(track);
            }
        }
        downloadService.downloadFiles(owned, false);
    }

    @Override
    public void addToCart(TrackInfo album) {
    }

    @Override
    public void openSubscription() {
    }

    @Override
    public void showPremiumDialog() {
    }

    @Override
    public void onEndReached() {
    }

    @Override
    public void loadMoreArtists() {
    }

    @Override
    public void loadMoreVideos() {
    }

    @Override
    public void playArtist(String name) {
    }

    @Override
    public void playSelectedArtists(TrackInfo first, String artistNames) {
    }

    @Override
    public void openArtistPlaylist(TrackInfo first, String artistNames) {
    }

    @Override
    public void onPodcastScreenCreated() {
    }

    // NavigationCallback: the sign-in and registration replies

    @Override
    public void onSignedIn(String response) {
        AccountInfo.getInstance().setSignedIn(true);
        show(new Entry());
    }

    @Override
    public void onSignInFailed() {
        AccountInfo.getInstance().setSignedIn(false);
    }

    // ProfileHost

    @Override
    public void openEditProfile() {
        show(new EditProfileFragment());
    }

    @Override
    public void openMyMusic() {
        openOfflineMusic();
    }

    @Override
    public void openMyVideos() {
        openOfflineVideos();
    }

    @Override
    public void openMyPlaylists() {
        show(new PlaylistsFragment());
    }

    @Override
    public void openWallet() {
        show(new WalletFragment());
    }

    /** Loads a catalogue playlist's tracks from the backend, then opens them. */
    private class PlaylistLoadTask extends AsyncTask<TrackInfo, Void, TrackInfo> {
        @Override
        protected TrackInfo doInBackground(TrackInfo... playlist) {
            try {
                SharedAppState.socketWriter.println(playlist[0].getPrice());
                SharedAppState.socketWriter.flush();
                StringBuilder reply = new StringBuilder();
                String line;
                while (!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA")) {
                    if (line.startsWith("ADD_TRACKS")) {
                        String[] parts = line.split("<@SITLP@>");
                        if (parts.length > 1) {
                            reply.append(parts[1]);
                        }
                    }
                }
                catalog.loadTracks(reply.toString(), playlist[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playlist[0];
        }

        @Override
        protected void onPostExecute(TrackInfo playlist) {
            PendingPlaylist.getInstance().setTracks(new ArrayList<>(catalog.getTrackList()));
            show(new PlaylistTracksFragment2());
        }
    }

    // PlaybackController: MusicService's callbacks

    @Override
    public void onPlayerPrepared() {
    }

    @Override
    public void togglePlayPause() {
        if (musicService.isPlaying()) {
            musicService.pause();
        } else {
            musicService.play();
        }
    }

    @Override
    public void onTrackFinished() {
        onSkipNext();
    }

    @Override
    public void onPlaybackError() {
        onSkipNext();
    }

    @Override
    public void hideOverlay() {
    }

    @Override
    public void onSkipNext() {
        if (queue.getCurrentIndex() + 1 < queue.getTrackCount()) {
            playQueued(queue.getCurrentIndex() + 1);
        }
    }

    @Override
    public void onRadioPrepared() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void playNextTrack() {
        if (queue.getCurrentIndex() > 0) {
            playQueued(queue.getCurrentIndex() - 1);
        }
    }

    @Override
    public void onNextPressed() {
        onSkipNext();
    }
}
