/*
 * Exercises the radio features in Robolectric against a local server: the radio screen's artwork,
 * each station's screen and schedule, control through the notification and the player panel, a
 * station whose stream fails, and the switch to an alternate server on overload. start() resets
 * Glide and starts the server, and each test then launches MainActivity itself. Stations are
 * reached through Home's radio row with openStation, which returns only once the music service
 * reports playing. Playback is checked through main.musicService and the data source recorded by
 * Robolectric's MediaPlayer shadow.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.media.ServerConnection;
import app.state.PlaybackQueue;

import com.bumptech.glide.Glide;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Glide outlives a test as it would not outlive the app's process: an image load left in
        // flight when a test ends never completes, and later loads of that image would wait on it.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is not public, so it is reached by reflection and invoked as a static method
        // with a null receiver.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        server = AppRun.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private RecyclerView homeRadioRow() {
        return AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.radioGridView);
    }

    /** Taps the station at position in Home's radio row and waits for its screen and its stream. */
    private RadioExplorerFragment openStation(int position) {
        RecyclerView row = homeRadioRow();
        // Scrolling first lets a station beyond the first screen be laid out before tapRow, and
        // waiting for playing lets callers check the stream at once.
        row.scrollToPosition(position);
        AppRun.waitFor(() -> row.getLayoutManager().findViewByPosition(position));
        AppRun.tapRow(row, position);
        RadioExplorerFragment station = AppRun.waitForScreen(main, RadioExplorerFragment.class);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        return station;
    }

    private static boolean showsServedArt(ImageView art) {
        Drawable shown = art.getDrawable();
        // Art counts as served only when a drawable is set and it was not created from the
        // default_radio_artwork resource.
        return shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.default_radio_artwork;
    }

    @Test
    public void theRadioScreenShowsEachStationsArtwork() {
        main = AppRun.launch();
        AppRun.screen(main).getView().findViewById(R.id.moreRadio).performClick();
        RecyclerView grid = AppRun.waitForScreen(main, RadioScreenFragment.class).getView()
                .findViewById(R.id.radioScreenExplorerGridView);
        // The grid must list 6 stations; the wait then holds until every laid-out card shows
        // served art, and the final child count keeps an empty grid from passing.
        assertEquals(6, grid.getAdapter().getItemCount());
        AppRun.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (!showsServedArt(grid.getChildAt(i).findViewById(R.id.thumbnail))) {
                    return false;
                }
            }
            return grid.getChildCount() > 0;
        });
    }

    @Test
    public void aStationShowsItsArtworkAndOnlyItsOwnSchedule() throws Exception {
        main = AppRun.launch();
        // Each radio_schedule row is tab-separated: the station name, then two fields that must
        // appear as consecutive shown lines on that station's screen and on no other station's
        // screen.
        List<String> schedule = AppRun.rows("radio_schedule");
        String[] names = {"cTelugu", "cSFJ"};
        // the queue is empty, as on a fresh start
        PlaybackQueue.getInstance().setTracks(new ArrayList<>());
        PlaybackQueue.getInstance().setCurrentIndex(-1);
        for (int i = 0; i < names.length; i++) {
            RadioExplorerFragment station = openStation(i);
            // the panel's next and previous have no track to play and leave the station playing
            main.findViewById(R.id.playerNext).performClick();
            main.findViewById(R.id.playerPrevious).performClick();
            assertTrue(main.musicService.isPlaying());
            AppRun.waitFor(() -> showsServedArt(station.getView().findViewById(R.id.radioStationArt)));
            String shown = AppRun.texts(station.getView());
            for (String row : schedule) {
                String[] r = row.split("\t");
                boolean own = r[0].equals(names[i]);
                assertEquals(shown, own, shown.contains(r[1] + "\n" + r[2] + "\n"));
            }
            // Back returns to Home, so the next station can be opened from its radio row.
            main.onBackPressed();
            AppRun.idle();
        }
    }

    /** Clicks a button of the notification that MusicService posted, as a finger on it would. */
    private void pressInNotification(int button) {
        // The notification with id 1 is fetched from the shadowed NotificationManager once posted,
        // and its big RemoteViews are inflated into a throwaway FrameLayout so a button in it can
        // be clicked.
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = AppRun.waitFor(() -> shadowOf(manager).getNotification(1));
        shown.bigContentView.apply(main, new FrameLayout(main)).findViewById(button).performClick();
        AppRun.idle();
    }

    @Test
    public void afterTheNotificationsCloseAStationPlaysAndPausesAndResumes() {
        main = AppRun.launch();
        // A track from album row 1 is played first so that the notification exists; its play
        // button pauses, and close releases the player, leaving getPlayer null.
        AppRun.tapRow(AppRun.screen(main).getView().findViewById(R.id.homeAlbumsGridView), 1);
        RecyclerView tracks = AppRun.waitForScreen(main, TracksFragment.class).getView().findViewById(R.id.tracksListView);
        tracks.getLayoutManager().findViewByPosition(0).findViewById(R.id.trackName).performClick();
        AppRun.waitFor(() -> main.musicService.isPlaying());
        pressInNotification(R.id.play);
        assertFalse(main.musicService.isPlaying());
        pressInNotification(R.id.close);
        assertNull(main.musicService.getPlayer());
        main.onBackPressed();
        // The station must start from scratch, since close released the player.
        openStation(1);
        // the player panel shows the station and pauses and resumes it
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.playerPanel).getVisibility());
        main.findViewById(R.id.playerPlayPause).performClick();
        assertFalse(main.musicService.isPlaying());
        main.findViewById(R.id.playerPlayPause).performClick();
        assertTrue(main.musicService.isPlaying());
    }

    @Test
    public void aStationWhoseStreamCantBeOpenedLeavesTheOthersPlaying() throws Exception {
        main = AppRun.launch();
        // The first field of the first radio row is the stream's port; the shadow throws
        // IOException for exactly that data source, so opening station 0 fails.
        String stream = "http://127.0.0.1:" + AppRun.rows("radio").get(0).split("\t")[0] + "/live";
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("unreachable"));
        AppRun.tapRow(homeRadioRow(), 0);
        AppRun.waitForScreen(main, RadioExplorerFragment.class);
        // The failed station leaves nothing playing, and opening station 1 afterwards must still
        // reach playing, which openStation waits for.
        assertFalse(main.musicService.isPlaying());
        main.onBackPressed();
        openStation(1);
    }

    @Test
    public void onOverloadTheAppTakesTheAlternateServerAndAStationStillPlays() throws Exception {
        // The busy row is written before launch, and the launch must then leave ServerConnection
        // in fallback mode 1.
        Files.writeString(AppRun.data.resolve("overload.tsv"), "busy\t1\n");
        main = AppRun.launch();
        assertEquals(1, ServerConnection.getInstance().getFallbackMode());
        // the last station, whose stream the alternate list must hold too
        List<String> stations = AppRun.rows("radio");
        openStation(stations.size() - 1);
        String stream = "http://127.0.0.1:" + stations.get(stations.size() - 1).split("\t")[0] + "/live";
        assertEquals(DataSource.toDataSource(stream), shadowOf((MediaPlayer) main.musicService.getPlayer()).getDataSource());
        // Beyond the player's data source, the stream itself is fetched over HTTP: it must answer
        // as audio/mpeg and yield at least one byte.
        HttpURLConnection live = (HttpURLConnection) new URL(stream).openConnection();
        try (InputStream audio = live.getInputStream()) {
            assertEquals("audio/mpeg", live.getContentType());
            assertTrue(audio.read(new byte[1024]) > 0);
        }
    }
}
