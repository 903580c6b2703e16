/*
 * Plays tracks through MainActivity's music service under Robolectric and checks the player panel,
 * the playback queue, the notification and the settings that feed playback. Tests reach a track by
 * tapping Home rows and then track rows, and read results from the queue singleton, from text
 * views in the panel and from the data source of the shadow MediaPlayer, compared with URLs that
 * http builds on the local server. Helpers click and then call AppRun.idle; tapTrack also waits
 * until the service reports playing, so its callers can assume playback has begun. First Light's
 * total time is 1:00, and the seek and end-of-track checks are built on that length.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.state.MediaLibrary;
import app.state.PlayerSettings;
import app.state.PositionBook;

import app.state.PlaybackQueue;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private StandInServer server;
    private MainActivity main;
    /**
     * The singleton the app fills, read directly for the current index, track count and bitrate.
     */
    private PlaybackQueue queue = PlaybackQueue.getInstance();

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        main = AppRun.launch();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Home -> the album at that place in the albums row (1 is "Morning Light") -> its tracks. */
    private TracksFragment openAlbum(int position) {
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeAlbumsGridView), position);
        return AppRun.waitForScreen(main, TracksFragment.class);
    }

    private TracksFragment openAlbum() {
        return openAlbum(1);
    }

    /**
     * Goes through the layout manager, so a position that is not laid out yields null.
     */
    private View trackRow(Fragment screen, int position) {
        RecyclerView list = screen.getView().findViewById(R.id.tracksListView);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void tapTrack(Fragment screen, int position) {
        // Clicks the title view inside the row, then waits until the service is playing.
        trackRow(screen, position).findViewById(R.id.trackName).performClick();
        AppRun.idle();
        AppRun.waitFor(() -> main.musicService.isPlaying());
    }

    /** Opens a row's menu (or the album's) and picks an entry, as a finger would. */
    private void pickMenu(View button, String entry) {
        button.performClick();
        AppRun.idle();
        // Takes the latest popup window from the application's shadow and clicks the entry whose
        // adapter item's toString equals the given text; if no item matches, nothing is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = AppRun.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                items.performItemClick(null, i, i);
            }
        }
        AppRun.idle();
    }


    private void back() {
        main.onBackPressed();
        AppRun.idle();
    }

    private void press(int id) {
        main.findViewById(id).performClick();
        AppRun.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private TextView row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so the colours read are
        // the ones getView sets for that position now.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.trackName);
    }

    private DataSource source() {
        // Reads the data source from the shadow of the service's MediaPlayer, so it names the file
        // or URL last handed to the player.
        return shadowOf((MediaPlayer) main.musicService.getPlayer()).getDataSource();
    }

    private DataSource http(String path) {
        // Puts the path behind the local server's address in the same DataSource form the shadow
        // records, so equality compares whole URLs.
        return DataSource.toDataSource("http://127.0.0.1:2048" + path);
    }

    @Test
    public void thePanelShowsTheTrackItsStateAndTheQueue() throws Exception {
        // The panel stays hidden until something plays.
        assertEquals(View.GONE, main.findViewById(R.id.playerPanel).getVisibility());
        tapTrack(openAlbum(), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.playerPanel).getVisibility());
        assertEquals("First Light", text(R.id.playerTrackTitle));
        assertEquals("1:00", text(R.id.playerTotalTime));
        ListView list = main.findViewById(R.id.playerQueueList);
        // The queue holds the album's two tracks; the playing row is white and the others black.
        assertEquals(2, list.getCount());
        assertEquals(Color.WHITE, row(list, 0).getCurrentTextColor());
        press(R.id.playerNext);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals("Golden Hour", text(R.id.playerTrackTitle));
        assertEquals("Golden Hour", row(list, 1).getText().toString());
        assertEquals(Color.WHITE, row(list, 1).getCurrentTextColor());
        assertEquals(Color.BLACK, row(list, 0).getCurrentTextColor());

        // Moves the main looper's clock on by 15 s, running the once-a-second position updates on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // the position shown follows the player's, once a second
        String elapsed = text(R.id.playerElapsedTime);
        assertTrue(elapsed, elapsed.equals("0:14") || elapsed.equals("0:15"));
        int progress = ((SeekBar) main.findViewById(R.id.playerSeekBar)).getProgress();
        // Progress is a percentage of the track: 15 s of 60 s gives 25, and an update one tick
        // behind, at 14 s, gives about 23.
        assertTrue("" + progress, progress >= 23 && progress <= 25);

        // a radio station takes the panel over
        main.onBackPressed();
        AppRun.idle();
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.radioGridView), 0);
        AppRun.waitForScreen(main, RadioExplorerFragment.class);
        AppRun.waitFor(() -> main.musicService.isPlaying() && !text(R.id.playerTrackTitle).equals("Golden Hour"));
        // The radio title is the second tab-separated field of the first served station row.
        assertEquals(AppRun.rows("radio").get(0).split("\t")[1], text(R.id.playerTrackTitle));
        // The seek bar must be disabled while a station plays.
        assertTrue(!main.findViewById(R.id.playerSeekBar).isEnabled());
    }

    @Test
    public void aTappedTrackPlaysPausesSeeksAndMovesThroughTheQueue() {
        TracksFragment screen = openAlbum();
        tapTrack(screen, 0);
        // The URL is built from main/music, the language, the album and the numbered file name,
        // with spaces as %20.
        assertEquals(http("/main/music/English/Morning%20Light/01%20First%20Light.mp3"), source());

        press(R.id.playerPlayPause);
        assertTrue(!main.musicService.isPlaying());
        press(R.id.playerPlayPause);
        assertTrue(main.musicService.isPlaying());

        SeekBar seek = main.findViewById(R.id.playerSeekBar);
        // Calls the listener as a user drag would, with fromUser true; 50 out of 100 on a 60 s
        // track must seek to 30000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
        AppRun.idle();
        assertEquals(30000, main.musicService.getPosition());

        // previous wraps round to the last track, next wraps back to the first
        press(R.id.playerPrevious);
        // With two tracks, previous from index 0 lands on index 1.
        assertEquals(1, queue.getCurrentIndex());
        assertEquals(http("/main/music/English/Morning%20Light/02%20Golden%20Hour.mp3"), source());
        AppRun.waitFor(() -> main.musicService.isPlaying());
        press(R.id.playerNext);
        assertEquals(0, queue.getCurrentIndex());
        AppRun.waitFor(() -> main.musicService.isPlaying());

        // at the track's end the next one plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, queue.getCurrentIndex());
        assertEquals("Golden Hour", text(R.id.playerTrackTitle));

        // a track whose file can't be opened stops where it is
        ShadowMediaPlayer.addException(http("/main/music/English/Morning%20Light/01%20First%20Light.mp3"), new IOException("gone"));
        // Next from index 1 wraps to index 0, whose URL now throws on open, so the service is left
        // not playing.
        press(R.id.playerNext);
        assertTrue(!main.musicService.isPlaying());
    }

    @Test
    public void recentlyPlayedRowsPlayNewestFirst() {
        TracksFragment album = openAlbum();
        // Plays First Light and Golden Hour from Morning Light, then track 0 of album 2, making
        // three plays with that last one newest.
        tapTrack(album, 0);
        tapTrack(album, 1);
        back();
        tapTrack(openAlbum(2), 0);
        back();

        // On the recently played card the expected order is newest first: Still Lake, Golden Hour,
        // First Light, so row 1 is Golden Hour.
        TracksFragment recent = openAlbum(0);
        String shown = AppRun.texts(recent.getView());
        // the newest two rows, in that order
        assertTrue(shown, shown.contains("3 Tracks") && shown.indexOf("Still Lake") >= 0
                && shown.indexOf("Still Lake") < shown.indexOf("Golden Hour"));
        tapTrack(recent, 1);
        assertEquals(http("/main/music/English/Morning%20Light/02%20Golden%20Hour.mp3"), source());
        assertEquals("Golden Hour", text(R.id.playerTrackTitle));
    }

    @Test
    public void shuffleGoesThroughTheQueueOnceInARandomOrder() {
        TracksFragment album = openAlbum();
        // Tapping track 0 queues the album's two tracks; each Add to queue from the album's more
        // button adds both again, 2 + 3 × 2 = 8.
        tapTrack(album, 0);
        for (int i = 0; i < 3; i++) {
            pickMenu(album.getView().findViewById(R.id.more), "Add to queue");
        }
        assertEquals(8, queue.getTrackCount());
        press(R.id.playerShuffle);
        List<Integer> played = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // With shuffle on, eight nexts must visit eight different indices, each entry once,
            // and must not give 1 to 7 then 0, the order next gives without shuffle.
            press(R.id.playerNext);
            played.add(queue.getCurrentIndex());
        }
        assertEquals(played.toString(), 8, new HashSet<>(played).size());
        assertTrue(played.toString(), !played.equals(List.of(1, 2, 3, 4, 5, 6, 7, 0)));
    }

    @Test
    public void aTrackGoesToTheQueueAndTheCartAndIsShared() throws Exception {
        // a new account on this device
        AppRun.menu(main, "Profile");
        View signIn = AppRun.waitForScreen(main, SignInFragment.class).getView();
        signIn.findViewById(R.id.createAccountDummy).performClick();
        AppRun.idle();
        ((EditText) signIn.findViewById(R.id.cFullName)).setText("Ravi Paul");
        ((EditText) signIn.findViewById(R.id.cUserName)).setText("ravi.paul@example.com");
        ((EditText) signIn.findViewById(R.id.fPassword)).setText("ravi12");
        ((EditText) signIn.findViewById(R.id.sPassword)).setText("ravi12");
        // Picks the country by matching the spinner's item value rather than a fixed position.
        Spinner countries = signIn.findViewById(R.id.countrySpinner);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).equals("India")) {
                countries.setSelection(i);
            }
        }
        ((CheckBox) signIn.findViewById(R.id.ageCheckBox)).setChecked(true);
        signIn.findViewById(R.id.createAccount).performClick();
        // Creating the account ends on the Entry screen; the menu then goes back to Home for the
        // rest of the test.
        AppRun.waitForScreen(main, Entry.class);
        AppRun.menu(main, "Home");

        TracksFragment album = openAlbum();
        tapTrack(album, 0);
        ListView list = main.findViewById(R.id.playerQueueList);
        // Adding row 1 appends Golden Hour after the album's two queued tracks, at index 2.
        pickMenu(trackRow(album, 1).findViewById(R.id.menu), "Add to queue");
        assertEquals(3, list.getCount());
        assertEquals("Golden Hour", row(list, 2).getText().toString());

        // Read before the purchase so the check only needs the count to grow by one, whatever
        // orders exist already.
        int orders = PositionBook.getInstance().getOrderCount();
        trackRow(album, 1).findViewById(R.id.buyAt).performClick();
        AppRun.idle();
        assertEquals("Added to Cart..!", ShadowToast.getTextOfLatestToast());
        assertEquals(orders + 1, PositionBook.getInstance().getOrderCount());

        pickMenu(trackRow(album, 1).findViewById(R.id.menu), "Share");
        // Sharing goes through a chooser; the intent that carries the text sits in the chooser's
        // EXTRA_INTENT, and its text must end with the $Tracks_1 field that a track link also
        // carries.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Morning Light") && shared.endsWith("$Tracks_1"));
    }

    @Test
    public void myTracksPlayTheTappedRow() throws Exception {
        File album = new File(MediaLibrary.getInstance().getOfflineMusicDirectory(), "Kept Album");
        album.mkdirs();
        // Two 16-byte files make a local album of two rows; here the player is given a file path,
        // not a URL.
        Files.write(new File(album, "Song One.mp3").toPath(), new byte[16]);
        Files.write(new File(album, "Song Two.mp3").toPath(), new byte[16]);
        AppRun.menu(main, "Offline");
        // Relaunching after choosing Offline starts the app offline, so row 0 of the albums row
        // opens the local album.
        main = AppRun.launch();
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeAlbumsGridView), 0);
        TrackListFragment screen = AppRun.waitForScreen(main, TrackListFragment.class);
        ListView rows = screen.getView().findViewById(R.id.tracksListView);
        for (int i = 0; i < 2; i++) {
            String name = ((app.media.Track) rows.getAdapter().getItem(i)).getName();
            // Each row's item is a Track whose name is also the file name the player must receive.
            rows.performItemClick(rows.getChildAt(i), i, i);
            AppRun.idle();
            AppRun.waitFor(() -> main.musicService.isPlaying());
            assertEquals(name, text(R.id.playerTrackTitle));
            assertEquals(DataSource.toDataSource(new File(album, name).getPath()), source());
        }
    }

    @Test
    public void aCataloguePlaylistTrackPlays() throws Exception {
        // Row 0 of the playlists row opens a catalogue playlist whose row 1 is New Day from the
        // album Fresh Start.
        AppRun.tapRow(AppRun.screen(main).getView().findViewById(R.id.homePlaylistsGridView), 0);
        CTunesPlaylistTracksFragment playlist = AppRun.waitForScreen(main, CTunesPlaylistTracksFragment.class);
        tapTrack(playlist, 1);
        assertEquals("New Day", text(R.id.playerTrackTitle));
        assertEquals(http("/main/music/English/Fresh%20Start/01%20New%20Day.mp3"), source());
        // the row's menu button does nothing yet
        trackRow(playlist, 1).findViewById(R.id.menu).performClick();
        AppRun.idle();
        // After the menu click the screen shown must still be the playlist screen.
        assertEquals(playlist, AppRun.screen(main));
    }

    /** Does what the steps do while the background tasks they start (the notification's art) wait, then runs those. */
    private void withArtHeld(Runnable steps) {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask's work is queued into held instead of running; the held tasks run only
        // after the executor is reset.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        steps.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        AppRun.idle();
    }

    private String notificationText(int id) {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the expanded view of notification id 1 into a spare layout and reads the text
        // view with the given id.
        View shown = shadowOf(manager).getNotification(1).bigContentView.apply(main, new FrameLayout(main));
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    @Test
    public void theNotificationControlsPlaybackAndLeadsBack() {
        TracksFragment album = openAlbum();
        String pkg = main.getPackageName();
        // a close while the art still loads leaves the app running; the panel's play plays the track again
        withArtHeld(() -> {
            tapTrack(album, 0);
            main.sendBroadcast(new Intent("foregroundservice.action.close").setPackage(pkg));
            AppRun.idle();
        });
        // After that close, the panel's play button must start the First Light URL again.
        press(R.id.playerPlayPause);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals(http("/main/music/English/Morning%20Light/01%20First%20Light.mp3"), source());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = AppRun.waitFor(() -> shadowOf(manager).getNotification(1));
        assertEquals("com.package.MyService", posted.getChannelId());
        // The notification's channel must be registered with the manager.
        assertTrue(manager.getNotificationChannel(posted.getChannelId()) != null);
        // the service plays in the foreground under that notification
        assertEquals(1, shadowOf(main.musicService).getLastForegroundNotificationId());
        assertTrue(!shadowOf(main.musicService).isForegroundStopped());

        // The prev, next and playpause broadcasts act like the panel buttons: prev from 0 wraps to
        // 1, and next from 1 goes back to 0.
        main.sendBroadcast(new Intent("foregroundservice.action.prev").setPackage(pkg));
        AppRun.idle();
        assertEquals(1, queue.getCurrentIndex());
        AppRun.waitFor(() -> main.musicService.isPlaying());
        main.sendBroadcast(new Intent("foregroundservice.action.next").setPackage(pkg));
        AppRun.idle();
        assertEquals(0, queue.getCurrentIndex());
        AppRun.waitFor(() -> main.musicService.isPlaying());
        // the notification names the track tapped in the panel's queue list
        ListView list = main.findViewById(R.id.playerQueueList);
        // Art loading is held again so the notification texts are read only after the art task has
        // run.
        withArtHeld(() -> {
            list.performItemClick(null, 1, 1);
            AppRun.waitFor(() -> main.musicService.isPlaying());
        });
        assertEquals("Golden Hour", notificationText(R.id.songTitle));
        assertEquals("Morning Light", notificationText(R.id.albumName));
        main.sendBroadcast(new Intent("foregroundservice.action.playpause").setPackage(pkg));
        AppRun.idle();
        assertTrue(!main.musicService.isPlaying());

        // close releases the player; playing again works
        main.sendBroadcast(new Intent("foregroundservice.action.close").setPackage(pkg));
        AppRun.idle();
        // Close removes notification 1, and a later tap must still hand the player a new data
        // source.
        assertEquals(null, shadowOf(manager).getNotification(1));
        tapTrack(album, 1);
        assertEquals(http("/main/music/English/Morning%20Light/02%20Golden%20Hour.mp3"), source());

        // tapping the notification opens MainActivity with the player showing
        Notification again = AppRun.waitFor(() -> shadowOf(manager).getNotification(1));
        // The intent saved in the notification's contentIntent starts a new MainActivity, which
        // must show the panel with the current track.
        Intent open = shadowOf(again.contentIntent).getSavedIntent();
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AppRun.idle();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.playerPanel).getVisibility());
        assertEquals("Golden Hour", ((TextView) reopened.findViewById(R.id.playerTrackTitle)).getText().toString());

        // a video plays after the notification's close
        main.sendBroadcast(new Intent("foregroundservice.action.close").setPackage(pkg));
        back();
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeVideosGridView), 0);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        // The video's queue entry reports isPlayable false even while the service plays it.
        assertTrue(!queue.getCurrentTrack().isPlayable());
    }

    @Test
    public void theChosenAudioQualityShowsAgain() {
        // Poor is the first dialog item and High the fourth, and the choice is stored as the
        // string "0" or "3".
        for (String quality : new String[] {"Poor", "High"}) {
            AppRun.menu(main, "Settings");
            View settings = AppRun.waitForScreen(main, AudioQualityFragment.class).getView();
            settings.findViewById(R.id.audioQualityLayout).performClick();
            AppRun.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(quality.equals("Poor") ? 0 : 3);
            assertEquals(quality.equals("Poor") ? "0" : "3", PlayerSettings.getInstance().getQuality());
            // Going Home and back to Settings builds the screen anew, so the label must come from
            // the stored choice.
            AppRun.menu(main, "Home");
            AppRun.menu(main, "Settings");
            View reopened = AppRun.waitForScreen(main, AudioQualityFragment.class).getView();
            assertEquals(quality, ((TextView) reopened.findViewById(R.id.audioQualityText)).getText().toString());
        }
    }

    @Test
    public void aPreviewTrackCarriesItsQualityToThePlayer() {
        AppRun.screen(main).getView().findViewById(R.id.morePodCastText).performClick();
        AppRun.idle();
        Caption podcasts = AppRun.waitForScreen(main, Caption.class);
        // Expected bitrate strings for episodes 0 and 1 in turn; each episode's first track must
        // set the queue's bitrate to its entry.
        String[] expected = {"1", "0"};
        for (int episode = 0; episode < 2; episode++) {
            AppRun.tapRow(podcasts.getView().findViewById(R.id.podcastGridView), episode);
            TracksFragment tracks = AppRun.waitForScreen(main, TracksFragment.class);
            tapTrack(tracks, 0);
            assertEquals(expected[episode], queue.getBitrate());
            back();
            // Read again after back so the next tap goes to the podcast screen shown now.
            podcasts = AppRun.waitForScreen(main, Caption.class);
        }
    }
}
