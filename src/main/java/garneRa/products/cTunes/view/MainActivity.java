package garneRa.products.cTunes.view;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Toast;

import app.adapters.MenuAdapter;
import app.adapters.PlayerQueueAdapter;
import app.callbacks.ActivityCallback;
import app.callbacks.AlbumHost;
import app.callbacks.PodcastHost;
import app.callbacks.ProfileHost;
import app.listeners.WalletListener;
import app.listeners.ArtistNavigator;
import app.listeners.AudioQualityListener;
import app.listeners.CTunesPlaylistListener;
import app.listeners.CartActionListener;
import app.listeners.CartListener;
import app.listeners.DialogListener;
import app.listeners.ExplorerHost;
import app.listeners.FragmentCallback;
import app.listeners.GiftPaymentListener;
import app.listeners.HomeNavigator;
import app.listeners.KidsListener;
import app.listeners.MenuListener;
import app.listeners.PlaylistTracksHost;
import app.listeners.PlaybackStateListener;
import app.listeners.PlaylistHost;
import app.listeners.SubscriptionListener;
import app.listeners.QueueListener;
import app.listeners.CatalogPlaylistHost;
import app.media.Album;
import app.media.ContactInfo;
import app.media.KeyValueEntry;
import app.media.PlaybackTimeUtils;
import app.media.PlaylistBuilder;
import app.media.PlaylistStorage;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.media.UniqueRandomPicker;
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
import app.screens.GiftFragment;
import app.screens.HomeFragment;
import app.screens.KidsFragment;
import app.screens.MusicExplorerFragment;
import app.screens.MyOrdersFragment;
import app.screens.MyMusicExplorerFragment;
import app.screens.PlaylistTracksFragment;
import app.screens.CTunesPlaylistTracksFragment;
import app.screens.PlaylistsFragment;
import app.screens.RadioExplorerFragment;
import app.screens.RadioScreenFragment;
import app.screens.ResourcesFragment;
import app.screens.SignInFragment;
import app.screens.SongbookFragment;
import app.screens.SongbooksFragment;
import app.screens.SubscriptionFragment;
import app.screens.TestimonialsFragment;
import app.screens.TrackListFragment;
import app.screens.TriconFragment;
import app.screens.TracksFragment;
import app.screens.VideoListFragment;
import app.screens.VideosFragment;
import app.screens.WalletFragment;
import app.state.AccountInfo;
import app.state.AccountManager;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.OrderStore;
import app.state.PendingPlaylist;
import app.state.SavedState;
import app.state.PlaybackQueue;
import app.state.PlayerSettings;
import app.state.PositionBook;
import app.state.StoreContents;
import app.state.ViewPreferences;
import app.ui.NavigationCallback;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
        PlaylistTracksHost,
        FragmentCallback,
        PodcastHost,
        CartActionListener,
        ExplorerHost,
        ArtistNavigator,
        WalletListener,
        CTunesPlaylistListener,
        KidsListener,
        DialogListener,
        PlaybackStateListener,
        CatalogPlaylistHost,
        PlaylistHost,
        QueueListener,
        AudioQualityListener,
        ProfileHost,
        MenuListener,
        app.callbacks.MainHost,
        callbacks.MainHost,
        NavigationCallback,
        CartListener,
        GiftPaymentListener,
        SubscriptionListener {

    /**
     * Null until musicConnection reports the binding, and null again after a disconnect;
     * playQueued, openStation, the seek bar and togglePlayPause dereference it directly, so they
     * rely on the binding having completed first.
     */
    public MusicService musicService;
    /**
     * Set by downloadConnection; every download method passes its list here, with false for files
     * that are kept (purchased) and true for files that come with the subscription, following the
     * split in downloadTracks.
     */
    public DownloadFilesService downloadService;
    /**
     * Turns milliseconds into display text and converts between a position and the seek bar's
     * percentage, in both directions.
     */
    public PlaybackTimeUtils timeUtils = new PlaybackTimeUtils();

    /**
     * Cached handles to shared singletons: the screens read and write the same instances, so
     * whatever is set here is what the next screen shows.
     */
    private MediaLibrary library = MediaLibrary.getInstance();
    private PlaybackQueue queue = PlaybackQueue.getInstance();
    private CatalogStore catalog = CatalogStore.getInstance();
    /**
     * Reached through modes() before an explorer opens, and read back by onEndReached and
     * loadMoreVideos to choose which section the next page fetches.
     */
    private AnalyticsTracker flags = AnalyticsTracker.getInstance();

    /** The menu panel's entries and the icons (drawable names) beside them. */
    private ArrayList<String> menuNames = new ArrayList<>(Arrays.asList(
            "Home", "Profile", "Books", "Songbooks", "Events", "Settings", "Offline", "Sign out", "My orders",
            "Vidyarthi Velugu", "Vidyarthi Jwala", "TRICON"));
    /**
     * Parallel to menuNames: index i of both arrays makes menu cell i, and openMenuEntry switches
     * on that same index, so all three must change together.
     */
    private String[] menuIcons = {"icon_home", "icon_profile", "icon_books", "icon_songbooks", "icon_events", "icon_settings", "icon_offline", "icon_sign_out",
            "icon_books", "icon_books", "icon_books", "tricon_promo"};

    /** The video picture: handed to the service when a video plays. */
    private SurfaceView videoSurface;

    /**
     * Registering the activity as the service's controller comes first, so that any callback the
     * service makes afterwards already reaches the player panel.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.attachController(MainActivity.this);
            // Shared links are handled only once the service is bound, because a linked video or
            // artist radio ends in playQueued, which calls musicService.
            openSharedLink();
            // back from the notification: the panel shows what is playing
            if (musicService.getPlayer() != null && musicService.isPlaying() && queue.getCurrentIndex() >= 0) {
                // A recreated activity starts with a panel that knows nothing of the track still
                // playing in the service, so the panel is redrawn for the queue's current track.
                onPlayerPrepared();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service's process goes away; a later onServiceConnected sets it
            // again.
            musicService = null;
        }
    };

    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only this field changes; nothing else waits on the download service being bound.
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
        // MediaLibrary is handed this activity before any other call made to it in onCreate,
        // including restoreSavedState below.
        library.init(this);
        setContentView(R.layout.activity_main);
        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        library.restoreSavedState();
        GridView menu = (GridView) findViewById(R.id.menuGrid);
        // The adapter receives the names and icons as two lists of the same length; a mismatch
        // would misalign a cell with its icon.
        menu.setAdapter(new MenuAdapter(this, R.layout.cell_menu, R.id.albumName, menuNames, menuIcons));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuEntry(position);
            }
        });
        // The panel's views are looked up before the services are bound, because
        // onServiceConnected may call onPlayerPrepared, which writes into them.
        setUpPlayerPanel();
        // BIND_AUTO_CREATE starts the service if it is not running; both bindings are undone in
        // onDestroy.
        bindService(new Intent(this, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, DownloadFilesService.class), downloadConnection, Context.BIND_AUTO_CREATE);
        // Asks the backend, over the connection the launcher opened, whether a newer version exists.
        new VersionChecker(this).execute();
        // Only on a fresh start: after a recreation the fragment manager restores its screens
        // itself, and adding Home again would place a second screen in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new HomeFragment()).commit();
            // A push message's extras, kept by LauncherScreen, name no screen of their own: Home shows.
            SavedState.getInstance().setRestored(false);
            SavedState.getInstance().setBundle(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so the state survives when the process is ended while in the
        // background.
        library.saveState();
    }

    @Override
    protected void onDestroy() {
        // progressUpdate reposts itself each second, so it is removed here; otherwise it would
        // keep running against a destroyed activity's views.
        progressHandler.removeCallbacks(progressUpdate);
        unbindService(musicConnection);
        unbindService(downloadConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pops one screen; with nothing on the back stack (the first Home, or Home after showHome)
        // the activity handles back as usual and finishes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows a screen in the container; back returns to the one before. */
    private void show(Fragment screen) {
        // replace with addToBackStack(null) lets back restore the previous screen; showHome is the
        // one path that empties the stack instead of adding to it.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, screen)
                .addToBackStack(null).commit();
    }

    /**
     * Positions follow menuNames: tapping the seventh cell, position 6, flips the saved offline
     * flag, gives the compact view the same value and reloads Home.
     */
    private void openMenuEntry(int position) {
        switch (position) {
            case 0:
                showHome();
                break;
            case 1:
                // Profile opens Entry for a signed-in user and the sign-in screen otherwise.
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
                // If offline mode was false it becomes true and is saved; the same value goes to
                // the compact view preference, which openOfflineVideos checks before fetching
                // synced videos.
                library.saveOfflineStatus(offline);
                ViewPreferences.getInstance().setCompact(offline);
                showHome();
                break;
            case 7:
                // Signing out resets the account, empties the owned-video list that UserVideosTask
                // filled, and returns to Home with the back stack cleared.
                AccountInfo.getInstance().reset();
                // the owned videos were the signed-out user's
                catalog.setPendingSongs(new ArrayList<TrackInfo>());
                showHome();
                break;
            case 8:
                show(new MyOrdersFragment());
                break;
            case 9:
            case 10:
                // SongbookFragment lists the Vidyarthi Velugu issues for index 14, Vidyarthi Jwala's otherwise.
                SharedAppState.setSelectedIndex(position == 9 ? 14 : 15);
                show(new SongbookFragment());
                break;
            case 11:
                show(new TriconFragment());
                break;
        }
    }

    /** Clears the selection and mode flags; the caller then sets the mode of the explorer it opens. */
    private AnalyticsTracker modes() {
        flags.resetSelections();
        return flags;
    }

    /**
     * Plays the queue's track at position: a track that is not playable is a video. The source is
     * the queue's selection: the track's path, or for rows that carry it only in the genre
     * (recently played, my videos, podcasts) the genre.
     */
    private void playQueued(int position) {
        // an empty queue, as after a radio station, has no track to play
        if (position < 0) {
            return;
        }
        Track track = queue.getTrackAt(position);
        queue.setCurrentIndex(position);
        // The queue's URL comes first; when it is empty the other selection is used, and a value
        // not starting with '/' (not an absolute device path) has its spaces encoded, e.g. 'a
        // b.mp3' becomes 'a%20b.mp3'.
        String source = queue.selectTrackUrl(position);
        if (source.isEmpty()) {
            source = queue.selectTrack(position);
            if (!source.startsWith("/")) {
                source = source.replaceAll(" ", "%20");
            }
        }
        // The queue's artist name and title take the playing track's name and album, so anything
        // reading the queue sees the track just chosen.
        queue.setArtistName(track.getName());
        queue.setQueueTitle(track.getAlbum());
        // The player is reset before its mode, display and source change, so the previous track or
        // video is dropped before the new one is set.
        musicService.reset();
        // A track that is not playable is a video: the surface is shown and handed to the service
        // as its display, while music hides the surface.
        if (track.isPlayable()) {
            musicService.setMusicMode();
            videoSurface.setVisibility(View.GONE);
        } else {
            musicService.setVideoMode();
            videoSurface.setVisibility(View.VISIBLE);
            musicService.setDisplay(videoSurface.getHolder());
        }
        // setSource reports failure by returning false; prepare is then skipped and
        // onPlaybackError turns the button to play without moving on to another track.
        if (musicService.setSource(source)) {
            musicService.prepare();
        } else {
            onPlaybackError();
        }
        // The queue list highlights this position even when setSource failed, so the row shows
        // which track was attempted.
        queueAdapter.playingPosition = position;
        queueAdapter.notifyDataSetChanged();
    }

    // The player panel: what plays, its controls, its position and the queue.

    private View playerPanel;
    private TextView playerTitle;
    private ImageView playerArt;
    private ImageView playPauseButton;
    private CheckBox shuffleBox;
    private SeekBar seekBar;
    private TextView elapsedText;
    private TextView totalText;
    private PlayerQueueAdapter queueAdapter;
    /**
     * Hands out queue indices not yet played in the current shuffle round; it is reset by the
     * shuffle box and by preparePlayer before a screen sets a new queue.
     */
    private UniqueRandomPicker shufflePicker = new UniqueRandomPicker();
    /** True while a music track is loaded, whose notification a pause updates. */
    private boolean musicLoaded;
    /**
     * Created on the main thread, so progressUpdate runs there and may touch the views.
     */
    private Handler progressHandler = new Handler();

    /**
     * Once first posted it ticks every second for the activity's lifetime and updates only while
     * something plays; at 30 s of a 120 s track the bar gets computePercentage(30000, 120000).
     */
    private Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (musicService != null && musicService.getPlayer() != null && musicService.isPlaying()) {
                long duration = musicService.getDuration();
                long elapsed = musicService.getPosition();
                elapsedText.setText(timeUtils.formatDuration(elapsed));
                totalText.setText(timeUtils.formatDuration(duration));
                seekBar.setProgress(timeUtils.computePercentage(elapsed, duration));
            }
            // Reposted whether or not anything played, so a paused track resumes its updates
            // without a new post.
            progressHandler.postDelayed(this, 1000);
        }
    };

    private void setUpPlayerPanel() {
        playerPanel = findViewById(R.id.playerPanel);
        playerTitle = (TextView) findViewById(R.id.playerTrackTitle);
        playerArt = (ImageView) findViewById(R.id.playerAlbumArt);
        playPauseButton = (ImageView) findViewById(R.id.playerPlayPause);
        shuffleBox = (CheckBox) findViewById(R.id.playerShuffle);
        seekBar = (SeekBar) findViewById(R.id.playerSeekBar);
        elapsedText = (TextView) findViewById(R.id.playerElapsedTime);
        totalText = (TextView) findViewById(R.id.playerTotalTime);
        ListView queueList = (ListView) findViewById(R.id.playerQueueList);
        // Built once on queue.getTracks(); playQueued, showCurrentTrack and onQueueUpdated call
        // notifyDataSetChanged to redraw it.
        queueAdapter = new PlayerQueueAdapter(this, R.layout.cell_player_track_list_item, R.id.trackName, queue.getTracks());
        queueList.setAdapter(queueAdapter);
        queueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap in the queue plays that row directly, outside the shuffle order.
                playQueued(position);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        findViewById(R.id.playerNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
        findViewById(R.id.playerPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreviousTrack();
            }
        });
        shuffleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking or unchecking shuffle starts a fresh round in which no track counts as
                // played.
                shufflePicker.reset();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress from progressUpdate also fires this listener, with fromUser false;
                // only drags seek, otherwise each tick would seek. Without a player, as after the
                // notification closed it, nothing is sought.
                if (fromUser && musicService.getPlayer() != null) {
                    // The bar's progress and the current duration give the target position in
                    // milliseconds.
                    musicService.seekTo(timeUtils.computeMillisFromPercent(progress, musicService.getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** Shows the panel with the current track's title, art and length, in the playing state. */
    private void showCurrentTrack() {
        Track track = queue.getCurrentTrack();
        playerPanel.setVisibility(View.VISIBLE);
        playerTitle.setText(track.getName());
        // Glide shows the default artwork while the image loads.
        Glide.with(this).load(track.getImagePath()).placeholder(R.drawable.default_track_artwork).into(playerArt);
        totalText.setText(timeUtils.formatDuration(musicService.getDuration()));
        elapsedText.setText(timeUtils.formatDuration(0));
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
        // The pause icon marks the playing state; togglePlayPause swaps it back to play.
        playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        queueAdapter.playingPosition = queue.getCurrentIndex();
        queueAdapter.notifyDataSetChanged();
        // the position updates each second from the track's start
        progressHandler.removeCallbacks(progressUpdate);
        // The loop is removed first, so a second call never leaves two loops ticking.
        progressHandler.post(progressUpdate);
    }

    // HomeNavigator and the other screens' hosts

    @Override
    public void showHome() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; Home then replaces the
        // container without being put on the stack, so back from Home leaves the activity.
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
        // Also reached through onLoadFinished and AlbumLoadTask, once the catalogue holds the
        // album's tracks.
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
        // The screens' back actions behave as the back key: they return to whatever screen lies
        // beneath on the stack.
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
        // Each of these screen callbacks plays a position in the queue the calling screen set;
        // they differ only in the interface they come from.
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
        // Both station callbacks take the same path.
        openStation(station);
    }

    @Override
    public void openStation(ContactInfo station) {
        // The station's zip code becomes the radio screen's title and its address is both the
        // panel's title and the schedule request's argument; playStream starts the audio while the
        // schedule loads.
        StoreContents.getInstance().setTitle(station.getZipCode());
        playerTitle.setText(station.getAddress());
        musicService.playStream(station);
        // THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks, which by default run
        // one after another on a single thread.
        new ScheduleLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, station.getAddress());
    }

    @Override
    public void openPlaylist(TrackInfo playlist) {
        // Also on the thread pool, so a playlist loads even while another task, such as a
        // load-more, is still running.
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
        // The catalogue's new-songs list is replaced by the artist's albums, which is the list
        // addToCart later reads.
        catalog.setNewSongs(albums);
        // resourceMode makes onEndReached fetch nothing more, since the artist's album list is
        // already complete.
        modes().resourceMode = true;
        show(new MusicExplorerFragment());
    }

    @Override
    public void openArtistRadio(TrackInfo artist) {
        // The screen opens at once; playback starts later, when ArtistRadioTask's reply arrives.
        show(new ArtistSelectionFragment());
        playArtist(artist.getName());
    }

    @Override
    public void openOnlineMusic() {
        // With every flag cleared the explorer shows its default list, and onEndReached loads
        // section 0 for it.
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
        // The screen opens only after the task's fetch ends, whether it succeeded or not.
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
        AccountInfo account = AccountInfo.getInstance();
        // Signed out or in compact (offline) view, the list opens at once with the owned videos
        // kept from before, which sign-out leaves empty.
        if (account.isSignedIn() && !ViewPreferences.getInstance().isCompact()) {
            // the user's synced videos are read before the list opens
            new UserVideosTask(true).execute(account.getIdLabel());
        } else {
            show(new VideoListFragment());
        }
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
    public void showCreatePlaylist(ArrayList<Track> tracks) {
        // Both entry points lead to the same naming dialog.
        createPlaylist(tracks);
    }

    /** Asks for a name, stores a new playlist under it and puts the chosen tracks into it. */
    @Override
    public void createPlaylist(final ArrayList<Track> tracks) {
        final EditText inputField = new EditText(this);
        inputField.setHint("Enter name for new playlist..");
        new AlertDialog.Builder(this).setTitle("New Playlist !").setView(inputField)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The name is read only when Create is tapped, so the text typed by then
                        // is used.
                        String name = inputField.getText().toString();
                        PlaylistBuilder playlist = new PlaylistBuilder();
                        playlist.createPlaylist(name);
                        // The playlist is saved first; only on success is its name added to
                        // PendingPlaylist and the tracks stored by the library under it.
                        if (new PlaylistStorage().savePlaylist(MainActivity.this, playlist, name)) {
                            PendingPlaylist.getInstance().addName(name);
                            library.savePlaylist(name, tracks);
                            Toast.makeText(MainActivity.this, "Added to " + name, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Playlist creation failed", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null).create().show();
    }

    @Override
    public void showArtistDetails(TrackInfo artist) {
        openArtist(artist.getName());
    }

    // Playback asked for by the screens: each plays the queue that the screen has just set.

    @Override
    public void playTrack(int position) {
        // The playback requests below, like the video ones above, all go through playQueued, so
        // its checks and mode switch apply to each.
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

    /** TriconFragment: plays the clip at position of the queue it has set. */
    public void onTrackPicked(int position) {
        playQueued(position);
    }

    /** TriconFragment: a clip asks for no subscription, so its download is kept like a purchased video. */
    public void onDownloadRequested(ArrayList<Track> clips) {
        queueDownload(clips);
    }

    /** The screen is about to set a new queue: the shuffle order starts again. */
    @Override
    public void preparePlayer() {
        // Resetting here keeps indices from an earlier, possibly longer queue out of the next
        // shuffle round.
        shufflePicker.reset();
    }

    @Override
    public void preparePlayback() {
        preparePlayer();
    }

    @Override
    public void stopPlayback() {
        // after the notification's close the player is gone until the next track resets it
        if (musicService.getPlayer() != null) {
            musicService.stopPlayback();
        }
    }

    @Override
    public void onQueueUpdated() {
        queueAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddMoney(int amount) {
        // An amount of 500 is sent as '500' with kind WALLET and an empty detail; paid() later
        // sets the balance from the backend's reply.
        pay(String.valueOf(amount), "WALLET", "");
    }

    @Override
    public void onRedeemGift() {
        // The reply, handled in StoreTask, carries the gift amount or NO_GIFT, and then the new
        // balance.
        new StoreTask().execute("REDEEM_GIFT" + SEP + AccountInfo.getInstance().getIdLabel());
    }

    @Override
    public void onSendGift() {
        show(new GiftFragment());
    }

    /**
     * A purchased track, or a video from My videos' cloud list, is kept; any other track comes
     * with the subscription (the album screen asks for premium first) and goes with it.
     */
    @Override
    public void downloadTracks(ArrayList<Track> tracks) {
        ArrayList<Track> owned = new ArrayList<>();
        ArrayList<Track> subscribed = new ArrayList<>();
        // A favourite track or a video (not playable) goes to owned, a playable non-favourite to
        // subscribed; e.g. three tracks, one favourite, give one kept download and two
        // subscription ones.
        for (Track track : tracks) {
            (track.isFavorite() || !track.isPlayable() ? owned : subscribed).add(track);
        }
        // Both calls are made even when one of the lists is empty.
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
        // Tracks not marked favourite are left out, so only what was bought from the album is
        // downloaded.
        ArrayList<Track> owned = new ArrayList<>();
        for (Track track : tracks) {
            if (track.isFavorite()) {
                owned.add(track);
            }
        }
        downloadService.downloadFiles(owned, false);
    }

    /** The explorer shows the selected artist's albums: each one for sale goes into the cart. */
    @Override
    public void addToCart(TrackInfo artist) {
        // Signed out, the dialog is shown and the cart is left untouched.
        if (!AccountInfo.getInstance().isSignedIn()) {
            library.showDialog("Sign in", "Please Sign In to add these albums to cart.");
            return;
        }
        PositionBook cart = PositionBook.getInstance();
        int added = 0;
        for (TrackInfo album : catalog.getNewSongs()) {
            // An enabled account reads the price from getImageUrl and others from getDownloadUrl;
            // openLinkedAlbum and playLinkedVideo make the same choice, and pay() picks the
            // currency by the same flag.
            String price = AccountInfo.getInstance().isEnabled() ? album.getImageUrl() : album.getDownloadUrl();
            // Prices '0' and '-1' are skipped, as are albums whose name the cart already holds, so
            // a second tap on the same artist adds nothing.
            if (artist.getName().equals(album.getPriceLabel()) && !price.equals("0") && !price.equals("-1")
                    && !cart.hasMatchingOrder(album.getName())) {
                // The fields are filled crosswise: album artist into name, album name into artist,
                // price label into image URL, price into thumbnail; cartItems later sends
                // getArtist() as the item's name.
                Album order = new Album();
                order.setName(album.getArtist());
                order.setArtist(album.getName());
                order.setImageUrl(album.getPriceLabel());
                order.setThumbnail(price);
                // Kind mediaTypes[0] makes cartItems send the whole album ('*') rather than single
                // files.
                order.setPath(SharedAppState.mediaTypes[0]);
                cart.restoreOrders();
                cart.addOrder(order);
                added++;
            }
        }
        // Zero additions, including the case where the artist has no priced albums, shows the
        // already-in-cart dialog.
        if (added > 0) {
            Toast.makeText(this, "Added to Cart..!", Toast.LENGTH_SHORT).show();
        } else {
            library.showDialog("Available!", "These albums are already in your cart.");
        }
    }

    @Override
    public void openSubscription() {
        show(new SubscriptionFragment());
    }

    @Override
    public void showPremiumDialog() {
        // The dialog's message is the library's about text; Subscribe opens the subscription
        // screen.
        new AlertDialog.Builder(this).setTitle("Go Premium").setMessage(library.getAboutText())
                .setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openSubscription();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /** The music explorer's mode names the list it shows (MusicExplorerFragment.reloadTracks). */
    @Override
    public void onEndReached() {
        // recentMode maps to section 1, artistMode to 3, and no flag to 0; the number picks both
        // the fetch in LoadMoreTask and the list loadSection fills.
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
        // Section 2 is the artists list, shown by both artist screens.
        new LoadMoreTask().execute(2);
    }

    /** The videos screen's mode names the list it shows (VideosFragment.loadVideos). */
    @Override
    public void loadMoreVideos() {
        // showRelated maps to section 6, showPlaylist to 7, showSimilar to 9, showMood to 8 and no
        // flag to 5; modes() clears all flags first, so at most one is set and the order of checks
        // does not matter.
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
        // The name is sent to the backend as given; several names arrive already joined by the
        // caller.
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
        // A line with the ADD_TRACKS tag and a field after the separator adds that field; other
        // lines add nothing, and the fields are joined with nothing between them.
        StringBuilder reply = new StringBuilder();
        for (String line : replyLines(request)) {
            String[] parts = line.split("<@SITLP@>");
            if (line.startsWith("ADD_TRACKS") && parts.length > 1) {
                reply.append(parts[1]);
            }
        }
        return reply.toString();
    }

    /** Sends one request line and returns the reply's lines up to SAVE_DATA. */
    private static ArrayList<String> replyLines(String request) throws java.io.IOException {
        // println then flush sends the request at once; reading then blocks until a line starting
        // SAVE_DATA, which is not kept. Every caller runs in a task's doInBackground, off the main
        // thread.
        SharedAppState.socketWriter.println(request);
        SharedAppState.socketWriter.flush();
        ArrayList<String> lines = new ArrayList<>();
        String line;
        while (!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA")) {
            lines.add(line);
        }
        return lines;
    }

    /** Sends one request line and returns its one-line reply, "" when the connection has ended. */
    private static String replyLine(String request) throws java.io.IOException {
        SharedAppState.socketWriter.println(request);
        SharedAppState.socketWriter.flush();
        String reply = SharedAppState.socketInput.readLine();
        // readLine gives null at the end of the stream; returning an empty string lets callers
        // split it into a single empty field.
        return reply == null ? "" : reply;
    }

    /**
     * Load-more of one MediaLibrary.loadSection list: the backend's further rows of its category are
     * added to the catalogue, the screen shows them, and the latch opens for the next load.
     */
    private class LoadMoreTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... section) {
            // The stored credentials are read before clearAll, and every fetch receives the same
            // pair.
            String user = library.getStoredUserName();
            String password = library.getStoredPassword();
            // the library's lists then hold only what this request brings, which loadSection adds
            library.clearAll();
            // The section numbers match those sent by onEndReached and loadMoreArtists (0 to 3)
            // and loadMoreVideos (5 to 9).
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
            // The section is passed on to onPostExecute so that loadSection fills the same list.
            return section[0];
        }

        @Override
        protected void onPostExecute(Integer section) {
            // Rows are counted before and after loadSection: 40 before and 40 after means the
            // backend sent nothing new, and the screen is left as it is.
            int before = loadedRows();
            library.loadSection(section);
            // Only the screen now in the container is refreshed; one the user has left gets no
            // update.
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
            // Cleared on every path, so the next load-more can start even when nothing came back.
            SharedAppState.isPlaying = false;
        }
    }

    /** The rows of the lists that load-more adds to. */
    private int loadedRows() {
        // The same lists are summed before and after a load; a list left out here would hide its
        // additions from the comparison in LoadMoreTask.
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
                // On any exception the task returns an empty string, which onPostExecute skips, so
                // nothing starts playing.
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
                // A new list is handed to the queue, so later changes to the catalogue's track
                // list leave the queue alone.
                queue.setTracks(new ArrayList<>(catalog.getTrackList()));
                // Play begins at index 0 whether or not shuffle is on.
                playQueued(0);
            }
        }
    }

    /** My music's purchased albums: the signed-in user's albums from the backend, then the screen. */
    private class PurchasedAlbumsTask extends AsyncTask<Void, Void, ArrayList<TrackInfo>> {
        @Override
        protected ArrayList<TrackInfo> doInBackground(Void... none) {
            ArrayList<TrackInfo> albums = new ArrayList<>();
            // Signed out or offline, null keeps the earlier search results, and the screen still
            // opens with them.
            if (!AccountInfo.getInstance().isSignedIn() || library.isOfflineMode()) {
                return null;
            }
            try {
                // PURCHASED_ALBUM, code, language, name, subtitle, art path
                for (String line : replyLines("GET_PURCHASED_ALBUMS<@SITLP@>" + AccountInfo.getInstance().getIdLabel())) {
                    String[] f = line.split("<@SITLP@>");
                    // Lines with fewer than six fields are skipped; the price keeps code, language
                    // and name joined by the separator, and the art URL goes into the artist field
                    // with its spaces encoded.
                    if (f.length > 5) {
                        TrackInfo album = new TrackInfo();
                        album.setName(f[3]);
                        album.setPrice(f[1] + "<@SITLP@>" + f[2] + "<@SITLP@>" + f[3]);
                        album.setLanguage(f[2]);
                        album.setPriceLabel(f[4]);
                        album.setArtist((SharedAppState.baseUrl + f[5]).replaceAll(" ", "%20"));
                        albums.add(album);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After an exception the albums read so far are returned, which may be an empty list
            // that then replaces the search results.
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
                // A reply with fewer than six fields, or an ended connection, gives null, and
                // nothing is shown.
                String[] f = replyLine("GET_LIVE_PODCAST").split("<@SITLP@>");
                return f.length > 5 ? f : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] f) {
            Fragment screen = getFragmentManager().findFragmentById(R.id.fragment_container);
            // The reply is dropped when the user has left the podcast screen meanwhile, so the
            // countdown only starts on a Caption screen.
            if (f == null || !(screen instanceof Caption)) {
                return;
            }
            StoreContents podcast = StoreContents.getInstance();
            // Fields 1 to 5 go to description, store id, title, the encoded audio address and the
            // image; field 0 is the reply's tag.
            podcast.setDescription(f[1]);
            podcast.setStoreId(f[2]);
            podcast.setTitle(f[3]);
            podcast.setSubtitle((SharedAppState.baseUrl + f[4]).replaceAll(" ", "%20"));
            podcast.setImageUrl(f[5]);
            ((Caption) screen).startCountdown();
        }
    }

    // NavigationCallback: the sign-in and registration replies

    @Override
    public void onSignedIn(String response) {
        // The parameter is the identifier sent in both requests below.
        AccountInfo.getInstance().setSignedIn(true);
        // The profile shows the wallet: the balance is the signed-in user's, read from the backend.
        AccountManager.getInstance().setWalletBalance("0");
        new StoreTask().execute("GET_WALLET_BALANCE" + SEP + response);
        // The videos screen shows the user's own videos as owned, read after the balance.
        new UserVideosTask(false).execute(response);
        // Entry opens at once; StoreTask refreshes it when the balance arrives, provided it is
        // still the shown screen.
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

    // Shared links: LauncherScreen keeps the link that started the app in the catalogue's language
    // and sets registrationDate "yes". A link reads "http://host/share/?<language>$<name>$<type>",
    // then "$Tracks_<n>" for a track of an album or "$MAINVIDEOS_<x>" for a video.

    /** Opens, once, what the link that started the app names; Home stays when it names nothing known. */
    private void openSharedLink() {
        // 'yes' marks a link still to handle; it is set to 'no' before parsing, so a later service
        // reconnection does not open the link again.
        if (!"yes".equals(SharedAppState.registrationDate)) {
            return;
        }
        SharedAppState.registrationDate = "no";
        String query = Uri.parse(catalog.getLanguage()).getQuery();
        catalog.setLanguage("");
        String[] link = query == null ? new String[0] : query.split("\\$", -1);
        // With fewer than three parts there is no type to act on, and Home stays.
        if (link.length < 3) {
            return;
        }
        String name = link[1];
        if (link[2].equals("ARTIST")) {
            openArtist(name);
        } else if (link[2].equals("ARTIST_RADIO")) {
            playArtist(name);
        } else if (link[2].equals("PLAYLIST")) {
            // Linked playlists are looked up in the catalogue's queue list; an unknown name leaves
            // Home showing.
            TrackInfo playlist = named(name, catalog.getQueueSongs());
            if (playlist != null) {
                PendingPlaylist.getInstance().setTitle(name);
                openPlaylist(playlist);
            }
        } else if (link.length > 3 && link[3].startsWith("MAINVIDEOS_")) {
            // A video is searched for in the five video lists, in the order given.
            TrackInfo video = named(name, catalog.getAlbumSongs(), catalog.getRelatedSongs(),
                    catalog.getPlaylistSongs(), catalog.getMoodSongs(), catalog.getSimilarSongs());
            if (video != null) {
                playLinkedVideo(video);
            }
        } else {
            // an album, or one of its tracks; a playlist of mine names its first track's album
            TrackInfo album = named(name, catalog.getFeaturedSongs(), catalog.getTopSongs(),
                    catalog.getRecentSongs(), catalog.getChartSongs(), catalog.getFavoriteSongs());
            if (album != null) {
                if (link.length > 3 && link[3].startsWith("Tracks_")) {
                    // TracksFragment plays track n when it opens; MusicService starts it once prepared
                    SharedAppState.startDate = link[3].substring("Tracks_".length());
                    SharedAppState.expiryDate = "yes";
                }
                openLinkedAlbum(album);
            }
        }
    }

    @SafeVarargs
    private static TrackInfo named(String name, ArrayList<TrackInfo>... lists) {
        for (ArrayList<TrackInfo> list : lists) {
            for (TrackInfo item : list) {
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Sets the album up as Home does when its card is tapped, then loads its tracks. */
    private void openLinkedAlbum(TrackInfo album) {
        // The catalogue is set as Home sets it for a tapped card; the album's price, chosen as in
        // addToCart, goes into the selected index.
        catalog.setComplete(album.isAvailable());
        catalog.setCurrentSong(album);
        catalog.setSectionTitle(album.getArtist());
        catalog.setAlbumTitle(album.getName());
        catalog.setSubtitle(album.getPriceLabel());
        catalog.setReleaseDate(album.getLanguage());
        catalog.setImageUrl("0");
        catalog.setErrorMessage("0");
        catalog.setSelectedIndex(AccountInfo.getInstance().isEnabled() ? album.getImageUrl() : album.getDownloadUrl());
        // AlbumLoadTask sends the album's price field as its request line, as PlaylistLoadTask
        // does for a playlist.
        new AlbumLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, album);
    }

    /** Plays the video as Home's video row does; MusicService starts it once prepared. */
    private void playLinkedVideo(TrackInfo video) {
        Track track = new Track();
        track.setName(video.getName());
        // Path and genre both take the end date, so whichever of the two lookups playQueued uses
        // finds the address.
        track.setPath(video.getEndDate());
        track.setGenre(video.getEndDate());
        track.setArtist(video.getArtist());
        track.setImagePath(video.getArtist());
        track.setDuration(video.getImageUrl());
        track.setComposer(AccountInfo.getInstance().isEnabled() ? video.getImageUrl() : video.getDownloadUrl());
        track.setDisplayName(video.getPriceLabel());
        // Not playable makes playQueued switch the service to video mode and show the surface.
        track.setPlayable(false);
        track.setSubtitle(video.getStartDate());
        queue.setArtistName(video.getName());
        // The queue is replaced by this one video, so next and previous have nothing else to move
        // to.
        queue.setTracks(new ArrayList<>(Arrays.asList(track)));
        SharedAppState.deviceId = "yes";
        playQueued(0);
    }

    /** Loads a linked album's tracks as a catalogue playlist's are, then opens its tracks screen. */
    private class AlbumLoadTask extends PlaylistLoadTask {
        @Override
        protected void onPostExecute(TrackInfo album) {
            // The tracks stay in the catalogue's track list for TracksFragment, instead of being
            // copied into PendingPlaylist as the parent does.
            onTracksLoaded();
        }
    }

    /** Loads a catalogue playlist's tracks from the backend, then opens them. */
    private class PlaylistLoadTask extends AsyncTask<TrackInfo, Void, TrackInfo> {
        @Override
        protected TrackInfo doInBackground(TrackInfo... playlist) {
            try {
                // The playlist's price field is the request line that is sent; after an exception
                // the screen still opens with whatever the catalogue holds.
                catalog.loadTracks(trackLines(playlist[0].getPrice()), playlist[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playlist[0];
        }

        @Override
        protected void onPostExecute(TrackInfo playlist) {
            // A copy goes to PendingPlaylist, so a later catalogue load does not change the tracks
            // the screen shows.
            PendingPlaylist.getInstance().setTracks(new ArrayList<>(catalog.getTrackList()));
            show(new CTunesPlaylistTracksFragment());
        }
    }

    /** Reads a station's programme schedule, (time, programme) pairs, from the backend, then shows the station. */
    private class ScheduleLoadTask extends AsyncTask<String, Void, ArrayList<KeyValueEntry>> {
        @Override
        protected ArrayList<KeyValueEntry> doInBackground(String... station) {
            ArrayList<KeyValueEntry> schedule = new ArrayList<>();
            try {
                // Records are split on 0x03A9 and each record's time and programme on 0x01A9; a
                // record with one field is skipped.
                String[] parts = replyLine("GET_RADIO_SCHEDULE<@SITLP@>" + station[0]).split("<@SITLP@>");
                // A reply with another tag, or the empty reply of an ended connection, leaves the
                // schedule empty, and the station still opens.
                if (parts[0].equals("GET_RADIO_SCHEDULE") && parts.length > 1) {
                    for (String record : parts[1].split("0x03A9")) {
                        String[] fields = record.split("0x01A9");
                        if (fields.length > 1) {
                            KeyValueEntry program = new KeyValueEntry();
                            program.setKey(fields[0]);
                            program.setValue(fields[1]);
                            schedule.add(program);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return schedule;
        }

        @Override
        protected void onPostExecute(ArrayList<KeyValueEntry> schedule) {
            // addItems appends, so the last station's programmes go first.
            StoreContents.getInstance().getItems().clear();
            StoreContents.getInstance().addItems(schedule);
            // The radio screen opens whether or not the schedule loaded.
            show(new RadioExplorerFragment());
        }
    }

    /**
     * Asks the backend which videos the signed-in user owns, keeps those of the catalogue as the
     * synced videos (the videos screen shows them as owned), then opens My videos if asked to.
     */
    private class UserVideosTask extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * True from openOfflineVideos, which opens the list afterwards; false from sign-in, which
         * only fills the owned list.
         */
        private final boolean openList;

        UserVideosTask(boolean openList) {
            this.openList = openList;
        }

        @Override
        protected ArrayList<String> doInBackground(String... email) {
            ArrayList<String> names = new ArrayList<>();
            try {
                // Lines carrying the ADD_VIDEOS tag give one video name each; an exception keeps
                // the names read so far.
                for (String line : replyLines("GET_USER_VIDEOS<@SITLP@>" + email[0])) {
                    String[] parts = line.split("<@SITLP@>");
                    if (line.startsWith("ADD_VIDEOS") && parts.length > 1) {
                        names.add(parts[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return names;
        }

        @Override
        protected void onPostExecute(ArrayList<String> names) {
            // Each catalogue video whose name the backend returned is kept; a video present in two
            // of the lists is kept twice.
            ArrayList<TrackInfo> owned = new ArrayList<>();
            ArrayList<TrackInfo> videos = new ArrayList<>(catalog.getAlbumSongs());
            videos.addAll(catalog.getRelatedSongs());
            videos.addAll(catalog.getSimilarSongs());
            videos.addAll(catalog.getPlaylistSongs());
            videos.addAll(catalog.getMoodSongs());
            for (TrackInfo video : videos) {
                if (names.contains(video.getName())) {
                    owned.add(video);
                }
            }
            // The owned list is replaced, never merged, so videos the user no longer owns drop
            // out.
            catalog.setPendingSongs(owned);
            if (openList) {
                show(new VideoListFragment());
            }
        }
    }

    // PlaybackController: MusicService's callbacks

    @Override
    public void onPlayerPrepared() {
        // The panel redraws in the playing state from position zero.
        musicLoaded = true;
        showCurrentTrack();
    }

    @Override
    public void togglePlayPause() {
        // Without a player the current index is played again; a negative index makes playQueued
        // return without playing.
        if (musicService.getPlayer() == null) {
            // the notification's close released the player: play the panel's track again
            playQueued(queue.getCurrentIndex());
            return;
        }
        if (musicService.isPlaying()) {
            // Only a music track gets the notification pause; radio and video use a plain pause.
            if (musicLoaded) {
                musicService.pauseWithNotification();
            } else {
                musicService.pause();
            }
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else {
            musicService.play();
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        }
    }

    /** At a track's end the next plays, or with shuffle on a track not yet played in this round. */
    @Override
    public void onTrackFinished() {
        onNextPressed();
    }

    /** A track that can't be played stops where it is, so that a dead network does not loop the queue. */
    @Override
    public void onPlaybackError() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
    }

    @Override
    public void hideOverlay() {
        playerPanel.setVisibility(View.GONE);
    }

    @Override
    public void onSkipNext() {
        // nextTrack gives the index to play; a negative result makes playQueued return and play
        // stops.
        playQueued(queue.nextTrack());
    }

    @Override
    public void onRadioPrepared() {
        // The panel keeps the title openStation set; the art becomes the radio image.
        musicLoaded = false;
        playerPanel.setVisibility(View.VISIBLE);
        playerArt.setImageResource(R.drawable.default_radio_artwork);
        // a live stream has no length to seek in
        totalText.setText("");
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
    }

    /** A video is prepared and playing. */
    @Override
    public void onPaused() {
        // Marked as not music, so a later pause skips the notification update.
        musicLoaded = false;
        showCurrentTrack();
    }

    @Override
    public void playPreviousTrack() {
        // As with next, a negative index leaves playback where it is.
        playQueued(queue.previousTrack());
    }

    @Override
    public void onNextPressed() {
        // The bounds are set on every call because the queue may have changed since the last one;
        // a queue of n tracks sets maxValue to n.
        if (shuffleBox.isChecked()) {
            shufflePicker.minValue = 0;
            shufflePicker.maxValue = queue.getTrackCount();
            int next = shufflePicker.nextNumber();
            // -1 means the round is used up: initialize starts a new round and the first number is
            // drawn from it.
            if (next == -1 && shufflePicker.initialize()) {
                next = shufflePicker.nextNumber();
            }
            // If still -1, play moves on in order through onSkipNext.
            if (next != -1) {
                playQueued(next);
                return;
            }
        }
        onSkipNext();
    }

    // The store: the cart, buy now, the wallet, gifts and the subscription are paid through
    // WebViewActivity; what a payment bought is recorded by the backend once the gateway says SUCCESS.

    private static final int PAYMENT = 1;
    /**
     * The field separator of the store's request and reply lines; the other tasks write it out
     * literally.
     */
    private static final String SEP = "<@SITLP@>";
    private static final String MERCHANT_ID = "cTuneStore";
    private static final String ACCESS_CODE = "cTuneStore-android";

    /** The CONFIRM_PAYMENT request of the payment in progress. */
    private String paymentRequest;

    /** Starts WebViewActivity with the extras it reads; kind and detail say what is paid for. */
    private void pay(String amount, String kind, String detail) {
        // The same order id goes to the gateway and into paymentRequest, which onActivityResult
        // sends; a second pay() before the result replaces the request.
        String orderId = String.valueOf(System.currentTimeMillis());
        paymentRequest = "CONFIRM_PAYMENT" + SEP + orderId + SEP + AccountInfo.getInstance().getIdLabel() + SEP + kind + SEP + detail;
        // The gateway host comes from the preferences key paymentHost, falling back to
        // WebViewActivity.PAYMENT_HOST; redirect and cancel share one handler.
        String gateway = getSharedPreferences(SharedAppState.preferencesName, MODE_PRIVATE)
                .getString("paymentHost", WebViewActivity.PAYMENT_HOST);
        Intent payment = new Intent(this, WebViewActivity.class);
        payment.putExtra("access_code", ACCESS_CODE);
        payment.putExtra("merchant_id", MERCHANT_ID);
        payment.putExtra("order_id", orderId);
        payment.putExtra("redirect_url", gateway + "/ccavResponseHandler_Mobile.jsp");
        payment.putExtra("cancel_url", gateway + "/ccavResponseHandler_Mobile.jsp");
        payment.putExtra("rsa_key_url", gateway + "/transaction/getRSAKey");
        payment.putExtra("amount", amount);
        payment.putExtra("currency", AccountInfo.getInstance().isEnabled() ? "INR" : "USD");
        startActivityForResult(payment, PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PAYMENT) {
            return;
        }
        // Only result code 2 with data reads transStatus; any other result, such as back pressed
        // in the payment screen, counts as ABORTED and shows 'Payment ABORTED'.
        String status = resultCode == 2 && data != null ? data.getStringExtra("transStatus") : "ABORTED";
        if ("SUCCESS".equals(status)) {
            // The backend's reply is handled in StoreTask's CONFIRM_PAYMENT case.
            new StoreTask().execute(paymentRequest);
        } else {
            library.showDialog("Payment " + status, "The payment did not go through, so nothing was bought.");
        }
    }

    /** A cart entry as the backend records it: kind, name, then the file ("*" all) or a book's details. */
    private String cartItems(Album order) {
        String kind = order.getPath();
        // A book sends its details and the last segment of its name as the cover, e.g.
        // '/img/a.png' gives 'a.png'.
        if (kind.equals(SharedAppState.mediaTypes[3])) {
            String cover = order.getName().substring(order.getName().lastIndexOf('/') + 1);
            return kind + "<#>" + order.getArtist() + "<#>" + order.getImageUrl() + "<#>" + order.getThumbnail() + "<#>" + cover + "0x03A9";
        }
        // Kinds other than mediaTypes[1] and [3] send '*', the whole item.
        if (!kind.equals(SharedAppState.mediaTypes[1])) {
            return kind + "<#>" + order.getArtist() + "<#>*0x03A9";
        }
        StringBuilder tracks = new StringBuilder();
        for (Track song : order.getSongs()) {
            String url = song.getPath();
            tracks.append(kind).append("<#>").append(order.getArtist()).append("<#>")
                    .append(Uri.decode(url.substring(url.lastIndexOf('/') + 1))).append("0x03A9");
        }
        return tracks.toString();
    }

    @Override
    public void checkout() {
        StringBuilder items = new StringBuilder();
        // The entries are concatenated in cart order, each ending with its own record separator.
        for (Album order : PositionBook.getInstance().getOrders()) {
            items.append(cartItems(order));
        }
        // The total comes from the cart as a string and is passed to the gateway unchanged.
        pay(PositionBook.getInstance().getTotalAmount(), "CART", items.toString());
    }

    @Override
    public void onCartEmpty() {
        onBackPressed();
    }

    /** Buy now on an album: its price is the one the album screen wrote into the settings. */
    @Override
    public void buyNow(ArrayList<Track> tracks) {
        // Signed out, the dialog is shown and nothing is paid.
        if (AccountInfo.getInstance().isSignedIn()) {
            // a video's buy hands on the one video, which is not playable as music
            String item = !tracks.isEmpty() && !tracks.get(0).isPlayable()
                    ? SharedAppState.mediaTypes[2] + "<#>" + tracks.get(0).getName() + "<#>*"
                    : "ALBUM<#>" + catalog.getAlbumTitle() + "<#>*";
            // An unplayable first track sends the mediaTypes[2] entry with that track's name;
            // otherwise the whole album named by the catalogue's album title is bought.
            pay(PlayerSettings.getInstance().getCountryCode(), "BUY", item);
        } else {
            library.showDialog("Sign in", "Please Sign In to buy this album.");
        }
    }

    @Override
    public void onGiftRequested(String recipient, int amount) {
        // The recipient travels as the payment's detail.
        pay(String.valueOf(amount), "GIFT", recipient);
    }

    @Override
    public void subscribe() {
        // The subscription's price is the shared base price.
        pay(SharedAppState.basePrice, "SUBSCRIPTION", "");
    }

    @Override
    public void startFreeTrial() {
        // The reply carries the start and end dates, or fewer fields when the trial was already
        // used.
        new StoreTask().execute("START_FREE_TRIAL" + SEP + AccountInfo.getInstance().getIdLabel());
    }

    /** Premium while today lies between the subscription's dates, as at sign-in. */
    private void setSubscription(String start, String end) {
        AccountInfo account = AccountInfo.getInstance();
        // The dates are kept in the account's email and display-name fields and saved by the
        // library.
        account.setEmail(start);
        account.setDisplayName(end);
        library.saveSubscriptionDates(start, end);
        try {
            DateFormat dates = library.createDateFormat();
            Date today = new Date();
            // Both bounds are exclusive, and a date that fails to parse makes the account
            // non-premium.
            account.setPremium(today.after(dates.parse(start)) && today.before(dates.parse(end)));
        } catch (ParseException e) {
            account.setPremium(false);
        }
    }

    /** Builds the shown screen's view again, so that it reads what has changed. */
    private void refresh() {
        Fragment screen = getFragmentManager().findFragmentById(R.id.fragment_container);
        // commitNow runs both transactions at once, so the screen's view is rebuilt before this
        // method returns.
        getFragmentManager().beginTransaction().detach(screen).commitNow();
        getFragmentManager().beginTransaction().attach(screen).commitNow();
    }

    private void paid(String[] reply) {
        // The reply's fields are the tag, RECORDED, the kind, then the kind's values: the new
        // balance for WALLET and the two dates for SUBSCRIPTION; BUY and GIFT only show the
        // dialog.
        switch (reply[2]) {
            case "CART":
                // The cart is emptied and reloaded, then Home opens with the back stack cleared.
                PositionBook.getInstance().clearOrders();
                PositionBook.getInstance().restoreOrders();
                showHome();
                break;
            case "WALLET":
                AccountManager.getInstance().setWalletBalance(reply[3]);
                refresh();
                break;
            case "SUBSCRIPTION":
                setSubscription(reply[3], reply[4]);
                refresh();
                break;
        }
        library.showDialog("Payment Successful", "Thank you, your payment is recorded.");
    }

    /** Sends one store request over the shared socket and acts on its one-line reply. */
    private class StoreTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... request) {
            try {
                return replyLine(request[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            // An empty reply splits into one empty field and reaches the default case, which
            // reports that the store could not be reached.
            String[] f = reply.split(SEP);
            switch (f[0]) {
                case "GET_WALLET_BALANCE":
                    AccountManager.getInstance().setWalletBalance(f[1]);
                    // The balance is always stored, but the screen is rebuilt only when Entry is
                    // showing.
                    if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof Entry) {
                        refresh();
                    }
                    break;
                case "REDEEM_GIFT":
                    // Field 1 is the gift amount or NO_GIFT and field 2 the wallet balance.
                    AccountManager.getInstance().setWalletBalance(f[2]);
                    library.showDialog("Redeem Gift", f[1].equals("NO_GIFT") ? "No gift is waiting for you."
                            : "Your gift of " + f[1] + " is in your wallet.");
                    refresh();
                    break;
                case "START_FREE_TRIAL":
                    // Three fields carry the trial's dates; fewer mean the trial was already used.
                    if (f.length > 2) {
                        setSubscription(f[1], f[2]);
                        refresh();
                    } else {
                        library.showDialog("Free Trial", "Your free trial has already been used.");
                    }
                    break;
                case "CONFIRM_PAYMENT":
                    // Anything other than RECORDED leaves the cart, wallet and subscription
                    // unchanged.
                    if (f[1].equals("RECORDED")) {
                        paid(f);
                    } else {
                        library.showDialog("Payment", "The payment could not be recorded.");
                    }
                    break;
                default:
                    library.showDialog("Store", "The store could not be reached.");
            }
        }
    }
}
