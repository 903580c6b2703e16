package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.state.PlaybackQueue;
import app.state.TradeSession;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
// tall enough for an album screen's track rows under its header
@Config(qualifiers = "h1000dp")
public class DownloadsTest {
    /**
     * Every test signs in with this account, passing its password at each call.
     */
    private static final String ASHA = "asha.rao@example.com";

    private StandInServer server;
    /**
     * Assigned by each test from AppRun.launch() rather than in start(); the offline test replaces
     * it with a second launch after switching to offline mode.
     */
    private MainActivity main;
    /** Download steps held back by hold(), run one by one with step(). */
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Resets the shared account singleton before the server starts, so one test's sign-in
        // state does not carry into the next.
        AccountInfo.getInstance().reset();
        server = AppRun.startServer();
    }

    @After
    public void stop() {
        // Removes any executor installed by hold(), so the next test's background tasks are not
        // captured into a list it never steps, then stops the server.
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
    }

    private View view() {
        // Root view of whatever screen AppRun reports as current for main; cell() calls it again
        // on each poll so it follows screen changes.
        return AppRun.screen(main).getView();
    }


    private void click(View v, int id) {
        // The idle after the click lets the work the click queued finish before the caller looks
        // at the result.
        v.findViewById(id).performClick();
        AppRun.idle();
    }

    /** Home's album row 2 is the free album "Quiet Waters"; a premium user saves it with the subscription icon. */
    private void saveQuietWaters() {
        AppRun.menu(main, "Home");
        RecyclerView albums = AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeAlbumsGridView);
        AppRun.tapRow(albums, 2);
        // Without hold() the whole download runs in the background after this click; callers then
        // use waitUntilDownloaded() or step() to let it finish.
        click(AppRun.waitForScreen(main, TracksFragment.class).getView(), R.id.downloadSubscribe);
    }

    /** Home's album row 1 is "Morning Light", which Asha bought: each track offers "Download". */
    private void downloadFirstLight() {
        AppRun.menu(main, "Home");
        RecyclerView albums = AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeAlbumsGridView);
        AppRun.tapRow(albums, 1);
        RecyclerView tracks = AppRun.waitForScreen(main, TracksFragment.class).getView().findViewById(R.id.tracksListView);
        // Track rows are bound after the screen appears, so the first child is read only once one
        // exists.
        AppRun.waitFor(() -> tracks.getChildCount() > 0);
        // For a bought album, a row's buyAt button starts the download; once the file exists, the
        // first test clicks the same button and playback starts from that file.
        click(tracks.getChildAt(0), R.id.buyAt);
    }

    /** Home, Kids, more videos: saves the free video of that name. */
    private void saveKidsVideo(String name) {
        AppRun.menu(main, "Home");
        click(AppRun.waitForScreen(main, HomeFragment.class).getView(), R.id.moreKids);
        click(AppRun.waitForScreen(main, KidsFragment.class).getView(), R.id.moreKidsVideos);
        AppRun.waitForScreen(main, VideosFragment.class);
        // cell() finds the video by its shown name, so the order of the videos grid does not
        // matter.
        click(cell(R.id.videosGridView, name), R.id.downloadVideo);
    }

    private void waitUntilDownloaded() {
        // Polls until the shared trade session is no longer enabled, which the tests take to mean
        // the queued downloads are done; the first test asserts the same state after its last held
        // step.
        AppRun.waitFor(() -> !TradeSession.getInstance().isEnabled());
    }

    /** Profile grid: 0 My Music, 1 My Videos. */
    private void openMine(int item, Class<?> screen) {
        AppRun.menu(main, "Profile");
        GridView items = AppRun.waitForScreen(main, Entry.class).getView().findViewById(R.id.myPurchasesGridView);
        // The row view and its index, used as both position and id, reach the grid's item listener
        // as a tap would, e.g. openMine(1, ...) passes 1, 1.
        items.performItemClick(items.getChildAt(item), item, item);
        AppRun.idle();
        // Waits until the chosen item has brought up the expected screen class.
        AppRun.waitForScreen(main, screen);
    }

    /** The grid cell that shows that text. */
    private View cell(int grid, String text) {
        // Returns null while no laid-out child shows the text, so AppRun.waitFor retries as the
        // grid fills; only children already on screen are searched, not every adapter item.
        return AppRun.waitFor(() -> {
            GridView g = view().findViewById(grid);
            for (int i = 0; i < g.getChildCount(); i++) {
                if (AppRun.texts(g.getChildAt(i)).contains(text)) {
                    return g.getChildAt(i);
                }
            }
            return null;
        });
    }

    private AlertDialog dialog() {
        // Robolectric's record of the latest dialog; a test resets it first when a null result
        // must mean that no dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private File music(String folder) {
        // Subscription saves use a folder named subscriptions followed by the title, while a
        // bought album's folder is just its title.
        return new File(MediaLibrary.getInstance().getOfflineMusicDirectory(), folder);
    }

    private File videos(String folder) {
        return new File(MediaLibrary.getInstance().getVideosDirectory(), folder);
    }

    private Notification downloadNotification() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests read notification id 2 as the download's progress notification; null means it
        // is not showing.
        return shadowOf(manager).getNotification(2);
    }

    /** Holds back the download service's steps (other background work runs as usual). */
    private void hold() {
        // Every AsyncTask run while this override is installed passes through here. Tasks whose
        // calling stack has a class name containing DownloadFilesService are appended to held in
        // order, and all others go to the usual thread pool.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            if (Arrays.stream(Thread.currentThread().getStackTrace())
                    .anyMatch(f -> f.getClassName().contains("DownloadFilesService"))) {
                held.add(r);
            } else {
                android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
            }
        });
    }

    /** Runs the next held download step and its result. */
    private void step() {
        // Runs the oldest held step first, in the order the service queued them, and throws
        // IndexOutOfBoundsException if nothing is held. The idle then delivers the step's result
        // on the main thread.
        held.remove(0).run();
        AppRun.idle();
    }

    @Test
    public void aSavedAlbumAndVideoShowAsDownloadingThenAppearInMyMusicAndMyVideos() {
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        // With steps held, the save queues only the first track's step, so the notification still
        // names the album's first track.
        hold();
        saveQuietWaters();
        assertEquals("Downloading Still Lake", shadowOf(downloadNotification()).getContentTitle());
        // My music lists the album while it downloads
        openMine(0, MyMusicExplorerFragment.class);
        cell(R.id.musicScreenExplorerGridView, "Quiet Waters");
        // Each step finishes one track: after the first, the notification names the second track;
        // after the second, the session ends and the notification is gone.
        step();
        assertEquals("Downloading River Song", shadowOf(downloadNotification()).getContentTitle());
        step();
        assertFalse(TradeSession.getInstance().isEnabled());
        assertNull(downloadNotification());
        File album = music("subscriptionsQuiet Waters");
        for (String f : new String[] {"01 Still Lake.mp3", "02 River Song.mp3", "folder.jpg"}) {
            // Each track and the folder art must exist with a non-zero length, so an empty
            // placeholder file fails too.
            assertTrue(f, new File(album, f).length() > 0);
        }
        openMine(0, MyMusicExplorerFragment.class);
        cell(R.id.musicScreenExplorerGridView, "Quiet Waters");

        // a free kids album saved the same way is the one listed while it downloads
        AppRun.menu(main, "Home");
        click(AppRun.waitForScreen(main, HomeFragment.class).getView(), R.id.moreKids);
        AppRun.tapRow(AppRun.waitForScreen(main, KidsFragment.class).getView().findViewById(R.id.kidsAlbumsGridView), 1);
        click(AppRun.waitForScreen(main, TracksFragment.class).getView(), R.id.downloadSubscribe);
        openMine(0, MyMusicExplorerFragment.class);
        cell(R.id.musicScreenExplorerGridView, "Sing Along Songs");
        // Two steps let this album finish before the video is saved, so held is empty again.
        step();
        step();

        saveKidsVideo("Counting Song");
        // The video needs only one held step before its file exists.
        step();
        assertTrue(new File(videos("subscriptionsCounting Song"), "Counting Song.mp4").length() > 0);
        openMine(1, VideoListFragment.class);
        cell(R.id.videosGridView, "Counting Song");

        downloadFirstLight();
        // A single bought track also takes one step, and its folder is named without the
        // subscription prefix.
        step();
        assertTrue(new File(music("Morning Light"), "01 First Light.mp3").length() > 0);
        openMine(0, MyMusicExplorerFragment.class);
        cell(R.id.musicScreenExplorerGridView, "Morning Light");
        // the album opens again with its file, which plays from the device
        AppRun.menu(main, "Home");
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeAlbumsGridView), 1);
        RecyclerView tracks = AppRun.waitForScreen(main, TracksFragment.class).getView().findViewById(R.id.tracksListView);
        AppRun.waitFor(() -> tracks.getChildCount() > 0);
        click(tracks.getChildAt(0), R.id.buyAt);
        assertEquals(new File(music("Morning Light"), "01 First Light.mp3").getPath(), PlaybackQueue.getInstance().getCurrentTrack().getPath());
        AppRun.waitFor(() -> main.musicService.isPlaying());
    }

    @Test
    public void aDownloadedTrackAndVideoPlayFromTheirFiles() {
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        saveQuietWaters();
        waitUntilDownloaded();
        openMine(0, MyMusicExplorerFragment.class);
        View album = cell(R.id.musicScreenExplorerGridView, "Quiet Waters");
        GridView albums = view().findViewById(R.id.musicScreenExplorerGridView);
        // The child's index is passed as the position so the grid's listener gets the cell that
        // was found.
        albums.performItemClick(album, albums.indexOfChild(album), 0);
        AppRun.idle();
        ListView tracks = AppRun.waitForScreen(main, TrackListFragment.class).getView().findViewById(R.id.tracksListView);
        AppRun.waitFor(() -> tracks.getChildCount() > 0);
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        AppRun.idle();
        String path = PlaybackQueue.getInstance().getCurrentTrack().getPath();
        // The current track must point into the album's offline folder and the file must exist,
        // rather than pointing at a stream.
        assertTrue(path, path.startsWith(music("subscriptionsQuiet Waters").getPath()) && new File(path).exists());
        AppRun.waitFor(() -> main.musicService.isPlaying());

        saveKidsVideo("Counting Song");
        waitUntilDownloaded();
        openMine(1, VideoListFragment.class);
        View video = cell(R.id.videosGridView, "Counting Song");
        GridView grid = view().findViewById(R.id.videosGridView);
        grid.performItemClick(video, grid.indexOfChild(video), 0);
        AppRun.idle();
        // For a video, the test reads the local file path from the current track's getGenre().
        String file = PlaybackQueue.getInstance().getCurrentTrack().getGenre();
        assertTrue(file, file.startsWith(videos("subscriptionsCounting Song").getPath()) && new File(file).exists());
    }

    @Test
    public void deletingWaitsForTheRunningDownloadThenRemovesTheAlbumAndTheVideo() {
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        saveQuietWaters();
        waitUntilDownloaded();
        // Holding only after the album is complete leaves the video's step queued, so a download
        // is still running when the delete below is tried.
        hold();
        saveKidsVideo("Counting Song");
        openMine(0, MyMusicExplorerFragment.class);
        View album = cell(R.id.musicScreenExplorerGridView, "Quiet Waters");
        // Reset so that a null dialog() proves that tapping delete during a download asks nothing.
        ShadowAlertDialog.reset();
        click(album, R.id.deleteAlbum);
        assertNull(dialog());
        // The album folder is still there because the delete was not carried out.
        assertTrue(music("subscriptionsQuiet Waters").exists());
        // Finishing the held video step ends the session; the second delete then shows a
        // confirmation, and accepting it removes the folder.
        step();
        assertFalse(TradeSession.getInstance().isEnabled());

        openMine(0, MyMusicExplorerFragment.class);
        click(cell(R.id.musicScreenExplorerGridView, "Quiet Waters"), R.id.deleteAlbum);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertFalse(music("subscriptionsQuiet Waters").exists());

        openMine(1, VideoListFragment.class);
        click(cell(R.id.videosGridView, "Counting Song"), R.id.deleteVideo);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertFalse(videos("subscriptionsCounting Song").exists());
        // the videos screen offers the deleted video for download again, not for playing
        AppRun.menu(main, "Home");
        click(AppRun.waitForScreen(main, HomeFragment.class).getView(), R.id.moreKids);
        click(AppRun.waitForScreen(main, KidsFragment.class).getView(), R.id.moreKidsVideos);
        AppRun.waitForScreen(main, VideosFragment.class);
        assertTrue(cell(R.id.videosGridView, "Counting Song").findViewById(R.id.downloadVideo).isShown());
    }

    @Test
    public void cancellingFromTheNotificationStopsTheDownloadAndLeavesNoFiles() throws Exception {
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        hold();
        saveQuietWaters();
        // The notification's first action's PendingIntent is sent as if its button were tapped.
        downloadNotification().actions[0].actionIntent.send();
        AppRun.idle();
        // The step that was already queued still runs, but no further step is queued after it, the
        // notification is gone and no album folder is left.
        step();
        assertFalse(TradeSession.getInstance().isEnabled());
        assertTrue(held.isEmpty());
        assertNull(downloadNotification());
        assertFalse(music("subscriptionsQuiet Waters").exists());
    }

    @Test
    public void offlineTheStartShowsOnlyTheDownloadsEachOnce() {
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        saveQuietWaters();
        waitUntilDownloaded();
        saveKidsVideo("Counting Song");
        waitUntilDownloaded();
        AppRun.menu(main, "Offline");
        // Picking Offline and then launching a new activity makes the app start in that mode.
        main = AppRun.launch();
        View home = AppRun.waitForScreen(main, HomeFragment.class).getView();
        RecyclerView albums = home.findViewById(R.id.homeAlbumsGridView);
        RecyclerView videos = home.findViewById(R.id.homeVideosGridView);
        // Exactly one entry each shows that only the saved album and video are listed, with no
        // server items and no duplicates.
        assertEquals(1, albums.getAdapter().getItemCount());
        assertTrue(AppRun.texts(albums).contains("Quiet Waters"));
        assertEquals(1, videos.getAdapter().getItemCount());
        assertTrue(AppRun.texts(videos).contains("Counting Song"));
        click(home, R.id.moreKids);
        // Browsing the Kids section offline is refused with a dialog titled OffLine.
        assertEquals("OffLine", shadowOf(dialog()).getTitle());
    }

    @Test
    public void filesTheServerCannotSendLeaveNothingThatPassesForADownload() throws Exception {
        Path aliases = AppRun.data.resolve("http_aliases.tsv");
        Files.write(aliases, Files.readAllLines(aliases).stream()
                .filter(l -> !l.contains("02 River Song.mp3") && !l.contains("Counting Song.mp4")).collect(Collectors.toList()));
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        saveQuietWaters();
        waitUntilDownloaded();
        // The failed track is reported in a toast, while the track that was fetched stays on disk.
        assertEquals("River Song could not be downloaded", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(music("subscriptionsQuiet Waters"), "01 Still Lake.mp3").exists());
        assertFalse(new File(music("subscriptionsQuiet Waters"), "02 River Song.mp3").exists());
        saveKidsVideo("Counting Song");
        waitUntilDownloaded();
        // a folder with nothing but the art would be listed in My videos
        assertFalse(videos("subscriptionsCounting Song").exists());
    }

    @Test
    public void signingInWithoutASubscriptionRemovesOnlyTheSubscriptionDownloads() throws Exception {
        main = AppRun.launch();
        AppRun.signIn(main, ASHA, "asha123");
        downloadFirstLight();
        waitUntilDownloaded();
        saveQuietWaters();
        waitUntilDownloaded();
        saveKidsVideo("Counting Song");
        waitUntilDownloaded();
        // Both subscription folders exist before the account switch, so the checks below show a
        // removal.
        assertTrue(music("subscriptionsQuiet Waters").exists() && videos("subscriptionsCounting Song").exists());
        // a TRICON clip asks for no subscription
        AppRun.menu(main, "TRICON");
        GridView clips = AppRun.waitForScreen(main, TriconFragment.class).getView().findViewById(R.id.songsBooksList);
        AppRun.waitFor(() -> clips.getChildCount() > 0);
        // Builds a fresh adapter view for position 0 and clicks its button, so the test does not
        // depend on a laid-out child.
        click(clips.getAdapter().getView(0, null, clips), R.id.triconDownload);
        waitUntilDownloaded();
        AppRun.menu(main, "Sign out");
        // Signing in to an account without a subscription removes only the folders with the
        // subscription prefix, and keeps the bought track and the clip's video.
        AppRun.signIn(main, "priya.nair@example.com", "priya123");
        assertFalse(music("subscriptionsQuiet Waters").exists());
        assertFalse(videos("subscriptionsCounting Song").exists());
        assertTrue(new File(music("Morning Light"), "01 First Light.mp3").exists());
        assertTrue(new File(videos("@Amen"), "@Amen.mp4").exists());
    }
}
