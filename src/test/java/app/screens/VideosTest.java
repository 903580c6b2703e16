/*
 * Robolectric tests for the video screens: category videos, buying and sharing, My videos with
 * local and synced files, TRICON clips, and the offline list. Before each test, AccountInfo is
 * reset, a StandInServer is started, MainActivity is launched and CatalogStore's pending songs are
 * emptied; afterwards the server stops and the account is reset again. Playback is checked on
 * main.musicService: the shadowed MediaPlayer's data source, plus the service's private mode field
 * and the player's surface holder, both read by reflection. Local videos are made as files under
 * MediaLibrary's videos directory, one folder per name holding a .mp4 of the same name.
 */
package app.screens;

import static garneRa.products.cTunes.view.AppRun.firstTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Stream;

import app.media.SharedAppState;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PlaybackQueue;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import garneRa.products.cTunes.view.WebViewActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // the singletons outlive a test as they would not outlive the app's process
        AccountInfo.getInstance().reset();
        server = AppRun.startServer();
        main = AppRun.launch();
        CatalogStore.getInstance().setPendingSongs(new ArrayList<>());
    }

    @After
    public void stop() {
        server.stop();
        // Resetting again keeps a sign-in made in this test out of the next one.
        AccountInfo.getInstance().reset();
    }

    private View view() {
        return AppRun.screen(main).getView();
    }


    private AdapterView<?> grid(int id) {
        AdapterView<?> grid = view().findViewById(id);
        // Waiting for a laid-out child lets callers use getChildAt without getting null.
        AppRun.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** The buy button's label of the videos grid's row at position, bound afresh. */
    private String label(int position) {
        AdapterView<?> videos = grid(R.id.videosGridView);
        // A null convertView makes the adapter bind a new row from its current state, so the label
        // reflects sign-in changes even if the on-screen row is stale.
        View row = videos.getAdapter().getView(position, null, videos);
        return ((TextView) row.findViewById(R.id.buyAt)).getText().toString();
    }

    private void tap(AdapterView<?> grid, int position) {
        // getChildAt works only for positions that are currently laid out.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppRun.idle();
    }

    private VideosFragment openMainVideos() {
        view().findViewById(R.id.moreVideos).performClick();
        AppRun.idle();
        return AppRun.waitForScreen(main, VideosFragment.class);
    }

    /** Waits until the service plays source as a video on MainActivity's surface. */
    private void assertPlaysVideo(String source) {
        AppRun.waitFor(() -> main.musicService.isPlaying());
        MediaPlayer player = (MediaPlayer) main.musicService.getPlayer();
        // toDataSource builds the same form in which the shadow records what was set on the
        // player.
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
        assertEquals("VIDEO", ReflectionHelpers.getField(main.musicService, "mode").toString());
        SurfaceView surface = main.findViewById(R.id.videoSurface);
        // The player must be drawing on the activity's videoSurface, not on some other holder.
        assertEquals(surface.getHolder(), ReflectionHelpers.getField(player, "mSurfaceHolder"));
        assertEquals(View.VISIBLE, surface.getVisibility());
    }

    private String base() {
        // The server address that every expected media URL starts with.
        return SharedAppState.primaryUrlPrefix + SharedAppState.httpPort;
    }

    @Test
    public void aCategoryVideoPlaysOnTheVideoSurface() throws Exception {
        openMainVideos();
        tap(grid(R.id.videosGridView), 0);
        String name = firstTitle("MAINVIDEOS");
        assertEquals(name, PlaybackQueue.getInstance().getCurrentTrack().getName());
        // Category videos are streamed from main/videos/English/<name>/<name>.mp4 under the server
        // base.
        assertPlaysVideo(base() + "/main/videos/English/" + name + "/" + name + ".mp4");
    }

    @Test
    public void buyingNeedsSignInAndHandsThePriceOnAndShareBuildsTheLink() {
        openMainVideos();
        View second = grid(R.id.videosGridView).getChildAt(1);
        // The unowned label depends on AccountInfo.isEnabled: ₹ 29 when it is true, $ 0.49
        // otherwise.
        String price = AccountInfo.getInstance().isEnabled() ? "Buy at ₹ 29" : "Buy at $ 0.49";
        assertEquals(price, ((TextView) second.findViewById(R.id.buyAt)).getText().toString());
        second.findViewById(R.id.buyAt).performClick();
        AppRun.idle();
        assertEquals("Sign in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        second.findViewById(R.id.shareVideo).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The chooser wraps the share intent; its text carries the row's index, URL-encoded title,
        // category and id, separated by "$".
        assertTrue(text, text.contains("?1$Live%20at%20the%20Hall$MAIN_VIDEOS$MAINVIDEOS_1"));

        AppRun.signIn(main, "asha.rao@example.com", "asha123");
        main.showHome();
        AppRun.waitForScreen(main, HomeFragment.class);
        openMainVideos();
        // her own video shows as owned without My videos having been opened
        AppRun.waitFor(() -> "Download".equals(label(0)));
        grid(R.id.videosGridView).getChildAt(1).findViewById(R.id.buyAt).performClick();
        CatalogStore store = CatalogStore.getInstance();
        // Buying stores the price in CatalogStore, and the payment screen reads it as its amount
        // below.
        assertEquals(AccountInfo.getInstance().isEnabled() ? "29" : "0.49", store.getSelectedIndex());
        assertEquals("1", store.getImageUrl());
        assertEquals("1", store.getReleaseDate());
        // the buy goes on to the payment of that price
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(store.getSelectedIndex(), payment.getStringExtra("amount"));

        // after sign-out her video is for sale again
        AppRun.menu(main, "Sign out");
        openMainVideos();
        // After sign-out, the first video shows the unowned price again.
        assertEquals(price, label(0));
    }

    @Test
    public void myVideosListsLocalAndSyncedVideosPlaysThemDeletesALocalOneAndDownloadsAnOwnedOne() throws Exception {
        File kept = new File(MediaLibrary.getInstance().getVideosDirectory(), "Kept Clip");
        kept.mkdirs();
        File clip = new File(kept, "Kept Clip.mp4");
        // Sixteen bytes are enough for the file to exist as a local video.
        Files.write(clip.toPath(), new byte[16]);
        AppRun.signIn(main, "asha.rao@example.com", "asha123");
        tap(grid(R.id.myPurchasesGridView), 1);
        AppRun.waitForScreen(main, VideoListFragment.class);
        AdapterView<?> videos = grid(R.id.videosGridView);
        String shown = AppRun.texts(videos);
        // Local folders and videos synced from the server are listed together.
        assertTrue(shown, shown.contains("Kept Clip") && shown.contains("Sunrise Session"));

        tap(videos, 1);
        // A synced video plays from the server URL, while the local one below plays from its file
        // path.
        assertPlaysVideo(base() + "/main/videos/English/Sunrise Session/Sunrise Session.mp4");
        tap(videos, 0);
        assertPlaysVideo(clip.getPath());

        videos.getChildAt(0).findViewById(R.id.deleteVideo).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The confirmed delete removes the video's whole folder, not just the .mp4.
        assertFalse(kept.exists());
        shown = AppRun.texts(videos);
        assertTrue(shown, !shown.contains("Kept Clip") && shown.contains("Sunrise Session"));

        // the owned video's Download on the videos screen brings it onto the device
        main.showHome();
        AppRun.waitForScreen(main, HomeFragment.class);
        openMainVideos();
        AdapterView<?> catalogue = grid(R.id.videosGridView);
        // Bound afresh, since ownership may change the label after the row was first drawn.
        View owned = catalogue.getAdapter().getView(0, null, catalogue);
        assertEquals("Download", ((TextView) owned.findViewById(R.id.buyAt)).getText().toString());
        owned.findViewById(R.id.buyAt).performClick();
        File saved = new File(MediaLibrary.getInstance().getVideosDirectory(), "Sunrise Session/Sunrise Session.mp4");
        // The download is asynchronous, so the test waits until the file has content.
        AppRun.waitFor(() -> saved.length() > 0);
    }

    @Test
    public void triconClipsShowTheirOwnImageAndTitlePlayDownloadAndFilterBySearch() {
        AppRun.menu(main, "TRICON");
        AppRun.waitForScreen(main, TriconFragment.class);
        AdapterView<?> clips = grid(R.id.songsBooksList);
        assertEquals(5, clips.getCount());
        String names = AppRun.texts(clips);
        // TRICON clips are listed by their file names, extension included.
        assertTrue(names, names.contains("Evening Hymn.mp4") && names.contains("Big Amen.mp4"));

        tap(clips, 4);
        assertEquals("Morning Prayer", PlaybackQueue.getInstance().getCurrentTrack().getName());
        // The clip's image and video both come from the TRICON folder with "@" before the name.
        assertEquals(base() + "/TRICON/@Morning Prayer.jpg", PlaybackQueue.getInstance().getCurrentTrack().getImagePath());
        assertPlaysVideo(base() + "/TRICON/@Morning Prayer.mp4");

        // a clip's download lands among the videos on the device
        clips.getAdapter().getView(4, null, clips).findViewById(R.id.triconDownload).performClick();
        AppRun.waitFor(() -> {
            // The file is searched for in any subfolder; try-with-resources closes the walk's
            // stream.
            try (Stream<Path> saved = Files.walk(new File(MediaLibrary.getInstance().getVideosDirectory()).toPath())) {
                return saved.anyMatch(f -> f.toString().endsWith("Morning Prayer.mp4") && f.toFile().length() > 0);
            } catch (IOException e) {
                // An IOException, for example when the directory does not exist yet, counts as not
                // done, so polling goes on.
                return false;
            }
        });

        ((EditText) view().findViewById(R.id.gotoPageBox)).setText("Hope");
        AppRun.idle();
        RecyclerView results = view().findViewById(R.id.IndexList);
        assertEquals(1, results.getAdapter().getItemCount());
        // The result row must be laid out before tapRow can tap it.
        AppRun.waitFor(() -> results.getLayoutManager().findViewByPosition(0));
        AppRun.tapRow(results, 0);
        assertEquals("Hope Conference Talk", PlaybackQueue.getInstance().getCurrentTrack().getName());
        assertPlaysVideo(base() + "/TRICON/@Hope Conference Talk.mp4");
    }

    @Test
    public void triconClipsThatCannotBeListedCloseTheLoadingDialogAndSaySo() {
        // With the server stopped, loading the clips fails.
        server.stop();
        // Clears earlier dialogs so that the wait below sees only the error.
        ShadowAlertDialog.reset();
        AppRun.menu(main, "TRICON");
        AppRun.waitForScreen(main, TriconFragment.class);
        AlertDialog told = AppRun.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Connection error", shadowOf(told).getTitle());
        // The loading dialog is a private field of the screen and must be closed once the error is
        // shown.
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(AppRun.screen(main), "loadingDialog")).isShowing());
    }

    @Test
    public void offlineMyVideosStillListsTheOtherLocalVideosAfterADelete() throws Exception {
        for (String name : new String[] {"Kept Clip", "Gone Clip"}) {
            File dir = new File(MediaLibrary.getInstance().getVideosDirectory(), name);
            dir.mkdirs();
            Files.write(new File(dir, name + ".mp4").toPath(), new byte[16]);
        }
        AppRun.menu(main, "Offline");
        // The offline video list is opened directly after the Offline menu item.
        main.openOfflineVideos();
        AppRun.waitForScreen(main, VideoListFragment.class);
        AdapterView<?> videos = grid(R.id.videosGridView);
        // Finds the row showing Gone Clip, since the test does not fix the order of the two rows.
        int gone = AppRun.texts(videos.getChildAt(0)).contains("Gone Clip") ? 0 : 1;
        videos.getChildAt(gone).findViewById(R.id.deleteVideo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        String shown = AppRun.texts(videos);
        // Only the confirmed video disappears; the other local one stays listed.
        assertTrue(shown, shown.contains("Kept Clip") && !shown.contains("Gone Clip"));
    }
}
