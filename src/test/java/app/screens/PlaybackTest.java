package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.state.PlaybackQueue;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private StandInServer server;
    private MainActivity main;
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

    /** Home -> the "Morning Light" album's tracks screen. */
    private TracksFragment openAlbum() {
        AppRun.tapRow(AppRun.screen(main).getView().findViewById(R.id.homeAlbumsGridView), 1);
        return AppRun.waitForScreen(main, TracksFragment.class);
    }

    private void tapTrack(TracksFragment screen, int position) {
        RecyclerView list = screen.getView().findViewById(R.id.tracksListView);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.trackName).performClick();
        AppRun.idle();
        AppRun.waitFor(() -> main.musicService.isPlaying());
    }

    private void press(int id) {
        main.findViewById(id).performClick();
        AppRun.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private TextView row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.trackName);
    }

    private DataSource source() {
        return shadowOf((MediaPlayer) main.musicService.getPlayer()).getDataSource();
    }

    private DataSource http(String path) {
        return DataSource.toDataSource("http://127.0.0.1:2048" + path);
    }

    @Test
    public void thePanelShowsTheTrackItsStateAndTheQueue() {
        assertEquals(View.GONE, main.findViewById(R.id.playerPanel).getVisibility());
        tapTrack(openAlbum(), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.playerPanel).getVisibility());
        assertEquals("First Light", text(R.id.playerTrackTitle));
        assertEquals("1:00", text(R.id.playerTotalTime));
        ListView list = main.findViewById(R.id.playerQueueList);
        assertEquals(2, list.getCount());
        assertEquals(Color.WHITE, row(list, 0).getCurrentTextColor());
        press(R.id.playerNext);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals("Golden Hour", text(R.id.playerTrackTitle));
        assertEquals("Golden Hour", row(list, 1).getText().toString());
        assertEquals(Color.WHITE, row(list, 1).getCurrentTextColor());
        assertEquals(Color.BLACK, row(list, 0).getCurrentTextColor());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // the position shown follows the player's, once a second
        String elapsed = text(R.id.playerElapsedTime);
        assertTrue(elapsed, elapsed.equals("0:14") || elapsed.equals("0:15"));
        int progress = ((SeekBar) main.findViewById(R.id.playerSeekBar)).getProgress();
        assertTrue("" + progress, progress >= 23 && progress <= 25);

        // a radio station takes the panel over
        main.onBackPressed();
        AppRun.idle();
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.radioGridView), 0);
        AppRun.waitForScreen(main, RadioExplorerFragment.class);
        AppRun.waitFor(() -> main.musicService.isPlaying() && !text(R.id.playerTrackTitle).equals("Golden Hour"));
        assertEquals(app.state.StoreContents.getInstance().getTitle(), text(R.id.playerTrackTitle));
        assertTrue(!main.findViewById(R.id.playerSeekBar).isEnabled());
    }

    @Test
    public void aTappedTrackPlaysPausesSeeksAndMovesThroughTheQueue() {
        TracksFragment screen = openAlbum();
        tapTrack(screen, 0);
        assertEquals(http("/main/music/English/Morning%20Light/01%20First%20Light.mp3"), source());

        press(R.id.playerPlayPause);
        assertTrue(!main.musicService.isPlaying());
        press(R.id.playerPlayPause);
        assertTrue(main.musicService.isPlaying());

        SeekBar seek = main.findViewById(R.id.playerSeekBar);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
        AppRun.idle();
        assertEquals(30000, main.musicService.getPosition());

        // previous wraps round to the last track, next wraps back to the first
        press(R.id.playerPrevious);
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
    }
}
