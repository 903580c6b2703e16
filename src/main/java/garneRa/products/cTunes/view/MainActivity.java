package garneRa.products.cTunes.view;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.callbacks.ActivityCallback;
import app.listeners.HomeNavigator;
import app.media.ContactInfo;
import app.media.PlaybackTimeUtils;
import app.media.Track;
import app.media.TrackInfo;
import app.screens.ArtistSelectionFragment;
import app.screens.ArtistsFragment;
import app.screens.CTunesPlaylistsFragment;
import app.screens.Caption;
import app.screens.HomeFragment;
import app.screens.KidsFragment;
import app.screens.MusicExplorerFragment;
import app.screens.MyMusicExplorerFragment;
import app.screens.PlaylistTracksFragment2;
import app.screens.RadioExplorerFragment;
import app.screens.RadioScreenFragment;
import app.screens.ResourcesFragment;
import app.screens.TestimonialsFragment;
import app.screens.TrackListFragment;
import app.screens.TracksFragment;
import app.screens.VideoListFragment;
import app.screens.VideosFragment;
import app.state.MediaLibrary;
import app.state.PlaybackQueue;
import controller.PlaybackController;
import garneRa.products.cTunes.Services.MusicService;

/**
 * The program's hub: holds the screen container and the menu panel, binds MusicService, and opens
 * each screen that another screen asks for.
 */
public class MainActivity extends Activity implements
        PlaybackController,
        ActivityCallback,
        HomeNavigator {

    public MusicService musicService;
    public PlaybackTimeUtils cacheStore = new PlaybackTimeUtils();

    private MediaLibrary library = MediaLibrary.getInstance();
    private PlaybackQueue queue = PlaybackQueue.getInstance();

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
        bindService(new Intent(this, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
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

    // HomeNavigator

    @Override
    public void onTracksLoaded() {
        show(new TracksFragment());
    }

    @Override
    public void openPurchasedAlbum() {
        show(new TrackListFragment());
    }

    @Override
    public void openPlayer(int position) {
        playQueued(position);
    }

    @Override
    public void openRadioStation(ContactInfo station) {
        show(new RadioExplorerFragment());
    }

    @Override
    public void openPlaylist(TrackInfo playlist) {
        show(new PlaylistTracksFragment2());
    }

    @Override
    public void openArtist(String name) {
        show(new MusicExplorerFragment());
    }

    @Override
    public void openArtistRadio(TrackInfo artist) {
        show(new ArtistSelectionFragment());
    }

    @Override
    public void openOnlineMusic() {
        show(new MusicExplorerFragment());
    }

    @Override
    public void openOfflineMusic() {
        show(new MyMusicExplorerFragment());
    }

    @Override
    public void openOnlineVideos() {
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
    public void openNewReleases() {
        show(new MusicExplorerFragment());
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
