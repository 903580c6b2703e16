/*
 * Drives the playlist screens end to end in Robolectric against a local server: creating, renaming
 * and deleting playlists, adding album and local tracks to them, and playing, deleting and sharing
 * their tracks. Each test starts from cleared singleton state and launches MainActivity. It then
 * walks the UI through small helpers that press views, answer or pick from dialogs and tap popup
 * entries, idling the looper after each step. Results are checked on screen through the grid's
 * text and in the stored playlist files read back with PlaylistStorage. restart() relaunches the
 * activity with its memory cleared, which shows what survives a new process.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.media.PlaylistBuilder;
import app.media.PlaylistStorage;
import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Clearing before launch as well as in stop() means the activity starts against empty
        // singletons even if an earlier test left them filled.
        forgetProcess();
        server = AppRun.startServer();
        main = AppRun.launch();
    }

    @After
    public void stop() {
        server.stop();
        forgetProcess();
    }

    /** The singletons outlive a test as they would not outlive the app's process. */
    private static void forgetProcess() {
        AccountInfo.getInstance().reset();
        PendingPlaylist.getInstance().setNames(new ArrayList<>());
        PlaybackQueue.getInstance().setArtistName("");
    }

    /** A new start of the app's process: its memory is gone, its files stay. */
    private void restart() {
        // Only the pending names are cleared, so the account stays signed in and the relaunched
        // screens have to find the playlists through their stored files, which the checks after a
        // restart rely on.
        PendingPlaylist.getInstance().setNames(new ArrayList<>());
        main = AppRun.launch();
    }

    private View view() {
        return AppRun.screen(main).getView();
    }

    private void press(View button) {
        // Idling after the click lets the handlers, dialogs and fragment transactions that the
        // click posted run before the caller looks at the screen.
        button.performClick();
        AppRun.idle();
    }

    /** Profile (signing in when asked), then My Playlists. */
    private void openPlaylists() {
        AppRun.menu(main, "Profile");
        // The sign-in branch runs only when Profile landed on SignInFragment, as on the first call
        // after forgetProcess has reset the account.
        if (AppRun.screen(main) instanceof SignInFragment) {
            ((EditText) view().findViewById(R.id.emailAddress)).setText("asha.rao@example.com");
            ((EditText) view().findViewById(R.id.password)).setText("asha123");
            press(view().findViewById(R.id.logIn));
        }
        GridView items = AppRun.waitForScreen(main, Entry.class).getView().findViewById(R.id.myPurchasesGridView);
        // Position 2 of the purchases grid is the entry that must lead to PlaylistsFragment, as
        // the wait below checks; the child view, position and id are all taken from that index.
        items.performItemClick(items.getChildAt(2), 2, 2);
        AppRun.idle();
        AppRun.waitForScreen(main, PlaylistsFragment.class);
    }

    private AlertDialog dialog(String title) {
        // Polls for the newest alert dialog and yields it only when it is showing with exactly
        // this title, so an older dialog, or one with another title, keeps the wait going.
        return AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle()) ? d : null;
        });
    }

    /** Types into the dialog of that title and presses its first button. */
    private void answer(String title, String text) {
        AlertDialog d = dialog(title);
        ((EditText) shadowOf(d).getView()).setText(text);
        press(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Picks an entry of the list dialog of that title. */
    private void pick(String title, String entry) {
        ShadowAlertDialog d = shadowOf(dialog(title));
        // Items are matched by their text rather than by position, so the test does not depend on
        // the order in which the app lists playlists.
        for (int i = 0; i < d.getItems().length; i++) {
            if (d.getItems()[i].toString().equals(entry)) {
                d.clickOnItem(i);
            }
        }
        AppRun.idle();
    }

    private void create(String name) {
        press(view().findViewById(R.id.addNewPlaylist));
        answer("New Playlist !", name);
    }

    /** The row at position, scrolled into sight. */
    private View row(int list, int position) {
        RecyclerView rows = view().findViewById(list);
        // Scrolling alone only queues a layout pass; idling the main looper for 100 ms lets the
        // RecyclerView lay the row out, and the wait then returns the view once the layout manager
        // has one at that position.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppRun.waitFor(() -> rows.getLayoutManager().findViewByPosition(position));
    }

    /** The card's popup (rename/delete) item. */
    private void cardMenu(int position, int item) {
        press(row(R.id.playListScreenExplorerGridView, position).findViewById(R.id.overflow));
        // The menu item found by id, R.id.rename or R.id.delete, is handed straight to the click
        // listener the app set on the popup.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppRun.idle();
    }

    /** Taps the entry of that title in the popup list now shown. */
    private void popupItem(String title) {
        // The popup list is a ListView inside the latest PopupWindow; each row view is built from
        // the adapter with getView, so performItemClick gets a view even if none is laid out.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = AppRun.find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        AppRun.idle();
    }


    /** The tracks stored in the playlist file of that name. */
    private JSONArray stored(String name) throws Exception {
        // The result is cast to PlaylistBuilder, whose JSON keeps the tracks under the Tracks key,
        // the same shape that openMix writes with appendTracks.
        PlaylistBuilder playlist = (PlaylistBuilder) new PlaylistStorage().readPlaylist(RuntimeEnvironment.getApplication(), name);
        return new JSONObject(playlist.getPlaylistJson()).getJSONArray("Tracks");
    }

    private String grid() {
        // Each shown text comes out followed by a newline, so a grid holding only Sunday reads
        // "Sunday\n", and Run then Calm reads "Run\nCalm\n".
        return AppRun.texts(view().findViewById(R.id.playListScreenExplorerGridView));
    }

    private TracksFragment openAlbum() {
        AppRun.menu(main, "Home");
        RecyclerView albums = view().findViewById(R.id.homeAlbumsGridView);
        // Row 1 of Home's album grid is the album whose tracks these tests add; the counts below
        // show that it holds two tracks.
        AppRun.tapRow(albums, 1);
        return AppRun.waitForScreen(main, TracksFragment.class);
    }

    @Test
    public void aCreatedPlaylistIsListedOnceAndCreatingItsNameAgainKeepsItsTracks() throws Exception {
        openPlaylists();
        create("Sunday");
        assertEquals("Sunday\n", grid());
        openAlbum();
        press(view().findViewById(R.id.more));
        popupItem("Add to playlist");
        pick("Select a Playlist!", "Sunday");
        // Creating the same name again must be refused with a toast and must leave the file alone:
        // the album added its two tracks, so the stored list still has 2.
        openPlaylists();
        create("Sunday");
        assertEquals("A Playlist with this name already exist.. Please give another name", ShadowToast.getTextOfLatestToast());
        assertEquals("Sunday\n", grid());
        assertEquals(2, stored("Sunday").length());
    }

    @Test
    public void addingFromAnAlbumWithNoPlaylistCreatesOneHoldingTheTracksThenThePickerAddsToIt() throws Exception {
        openAlbum();
        press(row(R.id.tracksListView, 1).findViewById(R.id.menu));
        popupItem("Add to playlist");
        // With no playlist yet, Add to playlist asks for a new name instead of offering the
        // picker, and the new playlist holds the tapped row's track, Golden Hour.
        answer("New Playlist !", "Drive");
        assertEquals("Golden Hour", stored("Drive").getJSONObject(0).getString("songTitle"));
        press(view().findViewById(R.id.more));
        popupItem("Add to playlist");
        pick("Select a Playlist!", "Drive");
        JSONArray tracks = stored("Drive");
        // One track from the row menu plus the album's two makes 3; the album's first track, First
        // Light, lands at index 1, after Golden Hour.
        assertEquals(3, tracks.length());
        assertEquals("First Light", tracks.getJSONObject(1).getString("songTitle"));
        openPlaylists();
        assertEquals("Drive\n", grid());
    }

    @Test
    public void addingFromMyTracksWithNoPlaylistCreatesOneHoldingTheLocalTrack() throws Exception {
        File album = new File(MediaLibrary.getInstance().getOfflineMusicDirectory(), "Kept Album");
        album.mkdirs();
        // A 16-byte file in an album folder under the offline music directory is enough for the
        // app to list it as a local track.
        Files.write(new File(album, "Song One.mp3").toPath(), new byte[16]);
        AppRun.menu(main, "Offline");
        // the offline lists are read at the start
        restart();
        // Row 0 of Home's album grid is expected to be the folder made above.
        AppRun.tapRow(AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.homeAlbumsGridView), 0);
        ListView tracks = AppRun.waitForScreen(main, TrackListFragment.class).getView().findViewById(R.id.tracksListView);
        press(tracks.getChildAt(0).findViewById(R.id.addToPlaylist));
        answer("New Playlist !", "Kept");
        JSONObject track = stored("Kept").getJSONObject(0);
        assertEquals("Song One.mp3", track.getString("songTitle"));
        // A track added from the offline list keeps its file name, extension included, as its
        // title, and is stored with isFromSDCard set.
        assertTrue(track.getBoolean("isFromSDCard"));
    }

    @Test
    public void renameAndDeleteThroughTheCardMenuLastAfterARestart() {
        openPlaylists();
        create("Gym");
        create("Old");
        create("Calm");
        // Cards are in creation order: renaming position 0 turns Gym into Run, and deleting
        // position 1 removes Old, which leaves Run then Calm.
        cardMenu(0, R.id.rename);
        answer("Rename Gym?", "Run");
        cardMenu(1, R.id.delete);
        press(dialog("Delete Old?").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Run\nCalm\n", grid());
        restart();
        openPlaylists();
        String shown = grid();
        // After the relaunch only membership is checked, not order, so the stored playlists may
        // come back in any order.
        assertTrue(shown, shown.contains("Run") && shown.contains("Calm") && !shown.contains("Gym") && !shown.contains("Old"));
    }

    // ---- an open playlist: a stored album track, a local track and a video entry

    private static JSONObject entry(String title, String link, String type, boolean audio, boolean local) throws Exception {
        // Each of the six text fields gets "Mix " plus its key, so albumName becomes "Mix
        // albumName", which the share test expects in its message.
        JSONObject track = new JSONObject();
        for (String key : new String[]{"albumName", "artPath", "dAlbumArtPath", "directoryPath", "standAlonePath", "price"}) {
            track.put(key, "Mix " + key);
        }
        // contributingArtist carries the entry's type code, and isAudio and isFromSDCard choose
        // between streamed audio, streamed video and a local file.
        return track.put("songTitle", title).put("downloadableLink", link).put("playableLink", link)
                .put("contributingArtist", type).put("isAudio", audio).put("isFromSDCard", local);
    }

    private PlaylistTracksFragment openMix() throws Exception {
        // Three entries: a streamed song, a local file on /sdcard and a streamed video, with the
        // http ones on the local server's port.
        JSONArray tracks = new JSONArray().put(entry("Song", "http://127.0.0.1:2048/song.mp3", "1", true, false))
                .put(entry("Kept", "/sdcard/Kept.mp3", "2", true, true))
                .put(entry("Clip", "http://127.0.0.1:2048/clip.mp4", "3", false, false));
        PlaylistBuilder playlist = new PlaylistBuilder();
        playlist.createPlaylist("Mix");
        playlist.appendTracks(new JSONObject().put("Tracks", tracks).toString());
        // The playlist is written straight to storage and the app restarted, so the screens can
        // find it only through the saved file, like one made earlier.
        new PlaylistStorage().savePlaylist(RuntimeEnvironment.getApplication(), playlist, "Mix");
        restart();
        openPlaylists();
        // Tapping the card's title rather than its overflow opens the playlist's tracks.
        press(row(R.id.playListScreenExplorerGridView, 0).findViewById(R.id.title));
        return AppRun.waitForScreen(main, PlaylistTracksFragment.class);
    }

    private void tapTrack(int position) {
        press(row(R.id.tracksListView, position).findViewById(R.id.trackName));
    }

    private void assertPlaying(String path) {
        // Compares against the data source that Robolectric's MediaPlayer shadow recorded for the
        // service's player, converted the same way, which shows the path the app handed to the
        // player.
        assertEquals(DataSource.toDataSource(path), shadowOf((MediaPlayer) main.musicService.getPlayer()).getDataSource());
    }

    @Test
    public void anOpenPlaylistPlaysItsAudioAndVideoAndOfflineOnlyItsLocalTracks() throws Exception {
        String shown = AppRun.texts(openMix().getView());
        // "3 Tracks.." is the count the screen shows for the three stored entries.
        assertTrue(shown, shown.contains("Mix") && shown.contains("3 Tracks..") && shown.contains("Song"));
        tapTrack(0);
        assertPlaying("http://127.0.0.1:2048/song.mp3");
        tapTrack(2);
        assertPlaying("http://127.0.0.1:2048/clip.mp4");
        // The video plays through the same queue, whose current index follows the tapped row, 2.
        assertEquals(2, PlaybackQueue.getInstance().getCurrentIndex());
        AppRun.menu(main, "Offline");
        openPlaylists();
        press(row(R.id.playListScreenExplorerGridView, 0).findViewById(R.id.title));
        // In Offline mode the streamed song at row 0 is refused with the Offline! dialog, while
        // the local file at row 1 still plays.
        tapTrack(0);
        assertEquals("Can't play this item in Offline mode.", shadowOf(dialog("Offline!")).getMessage());
        tapTrack(1);
        assertPlaying("/sdcard/Kept.mp3");
    }

    @Test
    public void deletingTracksKeepsTheOthersTypeAndLocalFlagThenDeleteAllEmptiesIt() throws Exception {
        openMix();
        press(row(R.id.tracksListView, 0).findViewById(R.id.menu));
        popupItem("Delete");
        // After Song at row 0 is deleted the rows shift, so row 1 is now Clip; only Kept remains,
        // and its type code "2" and local flag must survive the rewrite of the file.
        press(row(R.id.tracksListView, 1).findViewById(R.id.menu));
        popupItem("Delete");
        JSONArray left = stored("Mix");
        assertEquals(1, left.length());
        assertEquals("Kept", left.getJSONObject(0).getString("songTitle"));
        assertEquals("2", left.getJSONObject(0).getString("contributingArtist"));
        assertTrue(left.getJSONObject(0).getBoolean("isFromSDCard"));
        press(row(R.id.tracksListView, 0).findViewById(R.id.menu));
        // Delete all asks for confirmation, leaves a readable playlist with zero tracks and
        // returns to the playlists screen.
        popupItem("Delete all");
        press(dialog("Delete All?").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, stored("Mix").length());
        AppRun.waitForScreen(main, PlaylistsFragment.class);
    }

    @Test
    public void sharingAPlaylistSendsItsLink() throws Exception {
        press(openMix().getView().findViewById(R.id.shareCustomPlaylist));
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text names the playlist by the albumName stored in its tracks, "Mix albumName", and
        // puts that name between $ signs in the link, with the space encoded as %20.
        assertEquals("\n Listen to This Wonderful PlayList \"Mix albumName\"\nhttp://www.playlist-share.example/share/?$Mix%20albumName$",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
