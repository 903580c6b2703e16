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
import app.state.OrderStore;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.StoreContents;
import app.state.ViewPreferences;
import app.ui.NavigationCallback;

import java.util.ArrayList;
import java.util.Arrays;
import controller.PlaybackController;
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
        // The explorer's cart and share buttons act on the selected artist.
        for (TrackInfo artist : OrderStore.getInstance().getActiveOrders()) {
            if (name.equals(artist.getName())) {
                OrderStore.getInstance().setSelectedOrder(artist);
            }
        }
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
        playArtist(artist.getName());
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
        new PurchasedAlbumsTask().execute();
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

    @Override
    public void downloadTracks(ArrayList<Track> tracks) {
    }

    @Override
    public void downloadAlbum(ArrayList<Track> tracks) {
    }

    @Override
    public void downloadVideos(ArrayList<Track> videos) {
    }

    @Override
    public void queueDownload(ArrayList<Track> videos) {
    }

    @Override
    public void showTrackList(ArrayList<Track> tracks) {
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

    /** The music explorer's mode names the list it shows (MusicExplorerFragment.reloadTracks). */
    @Override
    public void onEndReached() {
        if (flags.recentMode) {
            new LoadMoreTask().execute(1);
        } else if (flags.artistMode) {
            new LoadMoreTask().execute(3);
        } else if (flags.kidsMode || flags.videoMode || flags.resourceMode) {
            // podcast albums, downloads and an artist's albums have no further rows to ask for
            SharedAppState.isPlaying = false;
        } else {
            new LoadMoreTask().execute(0);
        }
    }

    @Override
    public void loadMoreArtists() {
        new LoadMoreTask().execute(2);
    }

    /** The videos screen's mode names the list it shows (VideosFragment.loadVideos). */
    @Override
    public void loadMoreVideos() {
        if (flags.showRelated) {
            new LoadMoreTask().execute(6);
        } else if (flags.showPlaylist) {
            new LoadMoreTask().execute(7);
        } else if (flags.showSimilar) {
            new LoadMoreTask().execute(9);
        } else if (flags.showMood) {
            new LoadMoreTask().execute(8);
        } else {
            new LoadMoreTask().execute(5);
        }
    }

    @Override
    public void playArtist(String name) {
        new ArtistRadioTask().execute(name);
    }

    @Override
    public void playSelectedArtists(TrackInfo first, String artistNames) {
        new ArtistRadioTask().execute(artistNames);
    }

    @Override
    public void openArtistPlaylist(TrackInfo first, String artistNames) {
        playSelectedArtists(first, artistNames);
    }

    @Override
    public void onPodcastScreenCreated() {
        new LivePodcastTask().execute();
    }

    /** Sends one request line and collects the text of its ADD_TRACKS lines up to SAVE_DATA. */
    private String trackLines(String request) throws java.io.IOException {
        SharedAppState.socketWriter.println(request);
        SharedAppState.socketWriter.flush();
        StringBuilder reply = new StringBuilder();
        String line;
        while (!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA")) {
            String[] parts = line.split("<@SITLP@>");
            if (line.startsWith("ADD_TRACKS") && parts.length > 1) {
                reply.append(parts[1]);
            }
        }
        return reply.toString();
    }

    /**
     * Load-more of one MediaLibrary.loadSection list: the backend's further rows of its category are
     * added to the catalogue, the screen shows them, and the latch opens for the next load.
     */
    private class LoadMoreTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... section) {
            String user = library.getStoredUserName();
            String password = library.getStoredPassword();
            // the library's lists then hold only what this request brings, which loadSection adds
            library.clearAll();
            switch (section[0]) {
                case 0:
                    library.fetchMainMusic(user, password);
                    break;
                case 1:
                    library.fetchKidsMusicAlbums(user, password);
                    break;
                case 2:
                    library.fetchArtists(user, password);
                    break;
                case 3:
                    library.fetchResourceMusic(user, password);
                    break;
                case 5:
                    library.fetchMainVideos(user, password);
                    break;
                case 6:
                    library.fetchKidsVideos(user, password);
                    break;
                case 7:
                    library.fetchTestimonyVideos(user, password);
                    break;
                case 8:
                    library.fetchResourceVideos(user, password);
                    break;
                case 9:
                    library.fetchPodcastVideos(user, password);
                    break;
            }
            return section[0];
        }

        @Override
        protected void onPostExecute(Integer section) {
            int before = loadedRows();
            library.loadSection(section);
            Fragment screen = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (loadedRows() == before) {
                // nothing further: the screen keeps what it shows, a search's result included
            } else if (screen instanceof MusicExplorerFragment) {
                ((MusicExplorerFragment) screen).refreshTrackList();
            } else if (screen instanceof ArtistsFragment) {
                ((ArtistsFragment) screen).refreshArtists();
            } else if (screen instanceof ArtistSelectionFragment) {
                ((ArtistSelectionFragment) screen).refreshArtists();
            } else if (screen instanceof VideosFragment) {
                ((VideosFragment) screen).refreshVideos();
            }
            SharedAppState.isPlaying = false;
        }
    }

    /** The rows of the lists that load-more adds to. */
    private int loadedRows() {
        return catalog.getFeaturedSongs().size() + catalog.getRecentSongs().size() + catalog.getChartSongs().size()
                + catalog.getAlbumSongs().size() + catalog.getRelatedSongs().size() + catalog.getPlaylistSongs().size()
                + catalog.getMoodSongs().size() + catalog.getSimilarSongs().size()
                + OrderStore.getInstance().getActiveOrders().size();
    }

    /** Artist radio: the backend's tracks by the named artists (names joined by 0x01A9), played from the first. */
    private class ArtistRadioTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... names) {
            try {
                String reply = trackLines("ARTIST_RADIO<@SITLP@>" + names[0]);
                catalog.loadTracks(reply, new TrackInfo());
                return reply;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            if (!reply.isEmpty()) {
                queue.setTracks(new ArrayList<>(catalog.getTrackList()));
                playQueued(0);
            }
        }
    }

    /** My music's purchased albums: the signed-in user's albums from the backend, then the screen. */
    private class PurchasedAlbumsTask extends AsyncTask<Void, Void, ArrayList<TrackInfo>> {
        @Override
        protected ArrayList<TrackInfo> doInBackground(Void... none) {
            ArrayList<TrackInfo> albums = new ArrayList<>();
            if (!AccountInfo.getInstance().isSignedIn() || library.isOfflineMode()) {
                return null;
            }
            try {
                SharedAppState.socketWriter.println("GET_PURCHASED_ALBUMS<@SITLP@>" + AccountInfo.getInstance().getIdLabel());
                SharedAppState.socketWriter.flush();
                String line;
                // PURCHASED_ALBUM, code, language, name, subtitle, art path
                while (!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA")) {
                    String[] f = line.split("<@SITLP@>");
                    if (f.length > 5) {
                        TrackInfo album = new TrackInfo();
                        album.setName(f[3]);
                        album.setPrice(f[1] + "<@SITLP@>" + f[2] + "<@SITLP@>" + f[3]);
                        album.setLanguage(f[2]);
                        album.setPriceLabel(f[4]);
                        album.setArtist((SharedAppState.statusMessage + f[5]).replaceAll(" ", "%20"));
                        albums.add(album);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<TrackInfo> albums) {
            if (albums != null) {
                catalog.setSearchResults(albums);
            }
            show(new MyMusicExplorerFragment());
        }
    }

    /**
     * The live podcast (release time, header, artist, art whose audio lies beside it, length) into
     * StoreContents, then the podcast screen's countdown to it.
     */
    private class LivePodcastTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... none) {
            try {
                SharedAppState.socketWriter.println("GET_LIVE_PODCAST");
                SharedAppState.socketWriter.flush();
                String[] f = SharedAppState.socketInput.readLine().split("<@SITLP@>");
                return f.length > 5 ? f : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] f) {
            Fragment screen = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (f == null || !(screen instanceof Caption)) {
                return;
            }
            StoreContents podcast = StoreContents.getInstance();
            podcast.setDescription(f[1]);
            podcast.setStoreId(f[2]);
            podcast.setTitle(f[3]);
            podcast.setSubtitle((SharedAppState.statusMessage + f[4]).replaceAll(" ", "%20"));
            podcast.setImageUrl(f[5]);
            ((Caption) screen).startCountdown();
        }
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
