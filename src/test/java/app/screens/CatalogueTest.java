/*
 * Exercises the catalogue screens under Robolectric: the music explorer's paging and search,
 * artists and artist radio, My music with local, purchased and offline albums, kids, podcasts with
 * a live episode, resources and testimonies. Before each test it clears the account, empties the
 * pending orders, starts a server through AppRun and launches MainActivity. Expected counts and
 * titles come from the server data through AppRun.rows and AppRun.firstTitle, so the checks follow
 * the data files. Some tests reach into shared state directly. They swap
 * SharedAppState.socketInput to cut a reply short and queue work on AsyncTask.SERIAL_EXECUTOR to
 * hold back or wait out the app's tasks. They also wait for SharedAppState.isPlaying to be false
 * before going on.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.OrderStore;
import app.state.PlaybackQueue;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // the singletons outlive a test as they would not outlive the app's process
        AccountInfo.getInstance().reset();
        // Removes index 0 until the list is empty, so orders left by an earlier test don't carry
        // into this one.
        while (!OrderStore.getInstance().getPendingOrders().isEmpty()) {
            OrderStore.getInstance().removePendingOrder(0);
        }
        server = AppRun.startServer();
        // Launching here, after the server is up, gives every test a started app.
        main = AppRun.launch();
    }

    @After
    public void stop() {
        server.stop();
    }

    private View view() {
        return AppRun.screen(main).getView();
    }

    private <T> T open(int link, Class<T> screen) {
        view().findViewById(link).performClick();
        // Idles before waiting so the work the click posted runs.
        AppRun.idle();
        return AppRun.waitForScreen(main, screen);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view().findViewById(id);
    }

    private String shared() {
        // The share goes out as a chooser; getNextStartedActivity takes it off Robolectric's
        // queue, so each share is read once.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, whose EXTRA_TEXT holds the link.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The titles of the data's tracks by those artists, in the data's order. */
    private List<String> songsBy(String... artists) throws Exception {
        // Matches column 8 of each tracks row against the artists and returns column 4, keeping
        // the rows' order. Rows of two artists that alternate in the data give their titles
        // alternating too.
        return AppRun.rows("tracks").stream().map(r -> r.split("\t"))
                .filter(r -> List.of(artists).contains(r[8])).map(r -> r[4]).collect(Collectors.toList());
    }

    private List<String> queued() {
        return PlaybackQueue.getInstance().getTracks().stream().map(Track::getName).collect(Collectors.toList());
    }

    private void scrollToEndUntilItGrows(RecyclerView grid) {
        int before = grid.getAdapter().getItemCount();
        // Scrolling to the last item is what asks for the next page; the wait then holds until the
        // adapter has more items than before.
        grid.scrollToPosition(before - 1);
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() > before);
    }

    @Test
    public void musicExplorerLoadsMoreTwiceSearchesAndOpensAnAlbum() throws Exception {
        open(R.id.moreMusic, MusicExplorerFragment.class);
        // the new releases come in the first language only
        String language = AppRun.rows("catalogue/NEWRELEASESMUSIC").get(0).split("\t")[0];
        // Counts the releases whose first column is that language.
        long releases = AppRun.rows("catalogue/NEWRELEASESMUSIC").stream().filter(r -> r.startsWith(language + "\t")).count();
        // Expected first page: those releases, plus every MAINMUSIC row, plus 3. With 4 releases
        // and 10 rows that is 17.
        int first = (int) releases + AppRun.rows("catalogue/MAINMUSIC").size() + 3;
        RecyclerView grid = list(R.id.recycler_view);
        assertEquals(first, grid.getAdapter().getItemCount());
        // a scroll to the end loads one further page of the data's rows
        scrollToEndUntilItGrows(grid);
        // a search's shorter grid reaches its end and loads the next page: the grid keeps to the matches
        EditText search = view().findViewById(R.id.searchEditText);
        search.setText("Harbour");
        // The album found here came in with the extra page, so a single match shows the loaded
        // page is searched too.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertTrue(AppRun.texts(grid).contains("Harbour Lights"));
        // no row twice
        search.setText("");
        // Clearing the search refills the grid; the next check expects the first page plus the
        // catalogue_more page exactly once.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        assertEquals(first + AppRun.rows("catalogue_more/MAINMUSIC").size(), grid.getAdapter().getItemCount());
        search.setText("Morning");
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // The one remaining row is the album whose tracks are checked next.
        AppRun.tapRow(grid, 0);
        String tracks = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(tracks, tracks.contains("First Light"));
        // an album that load more brought in opens its own tracks
        main.onBackPressed();
        AppRun.idle();
        // Going back builds a new explorer view, so its grid is looked up again; the search still
        // finds the loaded album there.
        RecyclerView more = AppRun.waitForScreen(main, MusicExplorerFragment.class).getView().findViewById(R.id.recycler_view);
        ((EditText) view().findViewById(R.id.searchEditText)).setText("Harbour");
        AppRun.waitFor(() -> more.getAdapter().getItemCount() == 1);
        AppRun.tapRow(more, 0);
        tracks = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(tracks, tracks.contains("Night Ferry"));
    }

    @Test
    public void anArtistsAlbumsShareTheArtistTheUserOpened() throws Exception {
        AppRun.tapRow(list(R.id.homeArtistsGridView), 0);
        MusicExplorerFragment albums = AppRun.waitForScreen(main, MusicExplorerFragment.class);
        albums.getView().findViewById(R.id.artistShare).performClick();
        String link = shared();
        // The link ends with ?1$, the artist's name with its space encoded as %20, and $ARTIST.
        assertTrue(link, link.endsWith("?1$Anna%20Joseph$ARTIST"));
    }

    @Test
    public void myMusicListsLocalAndPurchasedAlbumsDeletesALocalOneAndOpensOne() throws Exception {
        // A local album is a folder in the offline music directory, here holding one 16-byte mp3
        // file.
        java.io.File kept = new java.io.File(app.state.MediaLibrary.getInstance().getOfflineMusicDirectory(), "Kept Album");
        kept.mkdirs();
        java.nio.file.Files.write(new java.io.File(kept, "Song One.mp3").toPath(), new byte[16]);
        GridView albums = openMyMusic();
        // Two albums: the local folder and the account's purchased album, with the local one
        // first.
        AppRun.waitFor(() -> albums.getCount() == 2);
        assertEquals("Kept Album", ((app.media.TrackInfo) albums.getItemAtPosition(0)).getName());
        albums.getChildAt(0).findViewById(R.id.deleteAlbum).performClick();
        android.app.AlertDialog warning = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the warning removes the folder from disk and the album from the grid.
        warning.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> albums.getCount() == 1);
        assertTrue(!kept.exists());
        assertEquals("Morning Light", ((app.media.TrackInfo) albums.getItemAtPosition(0)).getName());
        // the cloud album's download brings its purchased tracks onto the device
        albums.getChildAt(0).findViewById(R.id.albumFrom).performClick();
        java.io.File saved = new java.io.File(app.state.MediaLibrary.getInstance().getOfflineMusicDirectory(), "Morning Light");
        // Waits until the first track's file has been written with content.
        AppRun.waitFor(() -> new java.io.File(saved, "01 First Light.mp3").length() > 0);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        String tracks = AppRun.texts(AppRun.waitForScreen(main, TrackListFragment.class).getView());
        assertTrue(tracks, tracks.contains("First Light"));
        // each row shows the track's play count under its name
        assertTrue(tracks, tracks.contains("First Light\n3\n"));
    }

    /** Signs in and opens My music from the profile's grid: its albums. */
    private GridView openMyMusic() {
        // Signs in with an account the server data already holds, one that owns a purchased album.
        AppRun.signIn(main, "asha.rao@example.com", "asha123");
        GridView items = view().findViewById(R.id.myPurchasesGridView);
        // Item 0 of the profile grid is My music.
        items.performItemClick(items.getChildAt(0), 0, 0);
        return AppRun.waitForScreen(main, MyMusicExplorerFragment.class).getView().findViewById(R.id.musicScreenExplorerGridView);
    }

    /** Waits for the tasks started so far on the serial executor, then for their results. */
    private static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one after another, so this countdown runs only after
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails after 30 seconds instead of hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Idling then delivers the results those tasks posted to the main looper.
        AppRun.idle();
    }

    /** The shared connection drops right after it brings the next track chunk. */
    private static void dropAfterATrackChunk() {
        // Keeps the current connection so the wrapper reads through it.
        BufferedReader connection = SharedAppState.socketInput;
        // The replacement ends the stream after a line starting ADD_TRACKS, as a connection closed
        // mid-reply would.
        SharedAppState.socketInput = new BufferedReader(connection) {
            private boolean dropped;

            @Override
            public String readLine() throws IOException {
                if (dropped) {
                    // null is what readLine returns at the end of a stream.
                    return null;
                }
                String line = connection.readLine();
                dropped = line.startsWith("ADD_TRACKS");
                return line;
            }
        };
    }

    @Test
    public void anAlbumsTracksLoadOnceWhenTheConnectionDropsMidReplyAndTheRetrySucceeds() throws Exception {
        open(R.id.moreMusic, MusicExplorerFragment.class);
        RecyclerView grid = list(R.id.recycler_view);
        ((EditText) view().findViewById(R.id.searchEditText)).setText("Morning");
        // Waits for the single match and for isPlaying to drop before the connection is cut.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 1 && !SharedAppState.isPlaying);
        dropAfterATrackChunk();
        AppRun.tapRow(grid, 0);
        String tracks = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        // The album shows its two tracks once after the retry, not added to by the partial first
        // reply.
        assertTrue(tracks, tracks.contains("2 Tracks"));
        // my music's download of the purchased album
        GridView albums = openMyMusic();
        AppRun.waitFor(() -> albums.getCount() == 1);
        // Cuts the connection again, this time for the download request.
        dropAfterATrackChunk();
        albums.getChildAt(0).findViewById(R.id.albumFrom).performClick();
        finishTasks();
        // Exactly two track results remain after the drop and retry.
        assertEquals(2, CatalogStore.getInstance().getTrackResults().size());
    }

    private static int position(GridView grid, String name) {
        // Returns the first position whose TrackInfo name matches, or -1 when none does.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((TrackInfo) grid.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void offlineMyMusicOpensLocalAlbumsAnEmptyOneTooAndADeleteKeepsToThem() throws Exception {
        File music = new File(MediaLibrary.getInstance().getOfflineMusicDirectory());
        // An empty folder is listed as an album too.
        new File(music, "Empty Album").mkdirs();
        new File(music, "Kept Album").mkdirs();
        Files.write(new File(music, "Kept Album/Song One.mp3").toPath(), new byte[16]);
        GridView online = openMyMusic();
        // Online the grid shows both local folders and the purchased album.
        AppRun.waitFor(() -> online.getCount() == 3);
        // Switching to offline and back to the profile, whose grid's item 0 is again My music.
        AppRun.menu(main, "Offline");
        AppRun.menu(main, "Profile");
        GridView offline = AppRun.waitForScreen(main, Entry.class).getView().findViewById(R.id.myPurchasesGridView);
        offline.performItemClick(offline.getChildAt(0), 0, 0);
        for (String name : new String[] {"Kept Album", "Empty Album"}) {
            GridView albums = AppRun.waitForScreen(main, MyMusicExplorerFragment.class).getView().findViewById(R.id.musicScreenExplorerGridView);
            int at = position(albums, name);
            albums.performItemClick(albums.getChildAt(at), at, at);
            String tracks = AppRun.texts(AppRun.waitForScreen(main, TrackListFragment.class).getView());
            // Song One must appear for the kept album and must not for the empty one, which still
            // opens.
            assertEquals(tracks, name.equals("Kept Album"), tracks.contains("Song One"));
            main.onBackPressed();
            AppRun.idle();
        }
        GridView albums = AppRun.waitForScreen(main, MyMusicExplorerFragment.class).getView().findViewById(R.id.musicScreenExplorerGridView);
        // Offline the purchased album is absent, leaving the two local ones.
        assertEquals(2, albums.getCount());
        albums.getChildAt(position(albums, "Kept Album")).findViewById(R.id.deleteAlbum).performClick();
        android.app.AlertDialog warning = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(1, albums.getCount());
        // After the delete the empty album is the only one, at position 0.
        assertEquals(0, position(albums, "Empty Album"));
    }

    @Test
    public void kidsAlbumsTappedWhileTheConnectionIsBusyLoadInTurnAndTheLastOneOpens() throws Exception {
        open(R.id.moreKids, KidsFragment.class);
        // a request before them still has the shared connection
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies the serial executor with a task blocked on the latch, so the app's tasks queued
        // after it wait.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        RecyclerView albums = list(R.id.kidsAlbumsGridView);
        AppRun.tapRow(albums, 0);
        AppRun.tapRow(albums, 1);
        Thread.sleep(1000);
        AppRun.idle();
        // While the blocker holds, neither tap has opened anything.
        assertTrue(AppRun.screen(main) instanceof KidsFragment);
        // Releasing the blocker lets both album loads run in the order they were tapped.
        busy.countDown();
        finishTasks();
        String tracks = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        // Only the last tapped album's tracks show: one expected title is present and the other
        // album's is not.
        assertTrue(tracks, tracks.contains("Rainbow Song") && !tracks.contains("Twinkle Time"));
    }

    /** The artists' grid once scrolling to its end has loaded both further pages. */
    private RecyclerView allArtists() throws Exception {
        // Rows of both pages: the total the grid must reach.
        int all = AppRun.rows("catalogue/ARTISTS").size() + AppRun.rows("catalogue_more/ARTISTS").size();
        RecyclerView grid = list(R.id.musicScreenExplorerGridView);
        AppRun.waitFor(() -> {
            // Scrolling to the end inside the poll asks for another page on each pass until the
            // total is there.
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            return grid.getAdapter().getItemCount() == all && !app.media.SharedAppState.isPlaying;
        });
        // Back to the top so positions 0 and 1 have laid-out views for findViewByPosition.
        grid.scrollToPosition(0);
        AppRun.idle();
        return grid;
    }

    @Test
    public void artistsLoadMoreOpenAnArtistAndPlayTheChosenArtists() throws Exception {
        open(R.id.moreArtists, ArtistsFragment.class);
        RecyclerView grid = allArtists();
        // add two to "my artists", then play them
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.radio).performClick();
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.radio).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(view()).contains("2 Artists Selected"));
        view().findViewById(R.id.selectionDoneAll).performClick();
        AppRun.waitFor(() -> main.musicService.isPlaying());
        // The queue holds exactly the data's tracks by the two selected artists, in the data's
        // order.
        assertEquals(songsBy("Anna Joseph", "The Riverside Band"), queued());
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.artistRadioShare).performClick();
        // The share link names row 1's artist with kind ARTIST_RADIO.
        assertTrue(shared().endsWith("?1$The%20Riverside%20Band$ARTIST_RADIO"));
        // the strip shows the saved artists when the screen opens again
        main.onBackPressed();
        AppRun.idle();
        // Reopening the screen shows the same two artists selected, so the selection is kept.
        open(R.id.moreArtists, ArtistsFragment.class);
        assertTrue(AppRun.texts(view()).contains("2 Artists Selected"));
        // Tapping a title opens that artist's albums.
        list(R.id.musicScreenExplorerGridView).getLayoutManager().findViewByPosition(0).findViewById(R.id.title).performClick();
        String albums = AppRun.texts(AppRun.waitForScreen(main, MusicExplorerFragment.class).getView());
        assertTrue(albums, albums.contains("Morning Light"));
    }

    @Test
    public void artistRadioPlaysOneArtistOrTheSelectedOnes() throws Exception {
        open(R.id.moreArtistRadio, ArtistSelectionFragment.class);
        RecyclerView grid = allArtists();
        // On this screen a radio button plays that one artist at once.
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.radio).performClick();
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals(songsBy("The Riverside Band"), queued());
        // Here titles select instead, and done plays the selection.
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.title).performClick();
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.title).performClick();
        view().findViewById(R.id.selectionDoneAll).performClick();
        // Waits for a track of the first selected artist to be queued before comparing the whole
        // queue.
        AppRun.waitFor(() -> queued().contains("First Light"));
        assertEquals(songsBy("Anna Joseph", "The Riverside Band"), queued());
        // a tap in the strip takes the artist out of the selection
        RecyclerView strip = list(R.id.selectionRecycler);
        // Tapping the art of the strip's first item removes that artist from the selection.
        strip.getLayoutManager().findViewByPosition(0).findViewById(R.id.albumArt).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(view()).contains("1 Artist Selected"));
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.artistRadioShare).performClick();
        assertTrue(shared().endsWith("?1$Anna%20Joseph$ARTIST_RADIO"));
    }

    @Test
    public void kidsAlbumsAndVideosShowTheirOwnArtAndPlay() throws Exception {
        open(R.id.moreKids, KidsFragment.class);
        AppRun.tapRow(list(R.id.kidsVideosGridView), 1);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        Track video = PlaybackQueue.getInstance().getCurrentTrack();
        assertEquals("Animal Parade", video.getName());
        // A video's art is a jpg named after the video inside its own folder, with spaces encoded.
        assertTrue(video.getImagePath(), video.getImagePath().endsWith("/kids/videos/English/Animal%20Parade/Animal%20Parade.jpg"));
        AppRun.tapRow(list(R.id.kidsAlbumsGridView), 0);
        AppRun.waitForScreen(main, TracksFragment.class);
        Track song = app.state.CatalogStore.getInstance().getTrackList().get(0);
        // The first track of a kids album carries the album's folder.jpg path in its artist field.
        assertTrue(song.getArtist(), song.getArtist().endsWith("/kids/music/English/Little%20Stars/folder.jpg"));
        main.onBackPressed();
        AppRun.idle();
        open(R.id.homeKids, HomeFragment.class);
    }

    private void livePodcast(long releasedSecondsAgo) throws Exception {
        livePodcast(releasedSecondsAgo, "00:30:00");
    }

    private void livePodcast(long releasedSecondsAgo, String length) throws Exception {
        // The release time is formatted in the default time zone; a negative argument puts it
        // ahead, so -7200 means two hours from now.
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - releasedSecondsAgo * 1000));
        // Overwrites the data file with one row: time, title, host line, image path and length.
        java.nio.file.Files.writeString(AppRun.data.resolve("live_podcast.tsv"),
                at + "\tLive Talk\tHosted by Sarah Paul\t/Podcasts/live/weekly_live.jpg\t" + length + "\n");
    }

    @Test
    public void podcastCountsDownToTheLiveReleaseThenJoinsItWhereItIs() throws Exception {
        livePodcast(-2 * 3600);
        open(R.id.morePodCastText, Caption.class);
        AppRun.waitFor(() -> AppRun.texts(view()).contains("Live Talk"));
        // With the release just under two hours away, the countdown reads 1:59 and some seconds,
        // so the hour field shows 01.
        assertEquals("01", ((android.widget.TextView) view().findViewById(R.id.tv_hour)).getText().toString());
        main.onBackPressed();
        AppRun.idle();
        // Released 20 seconds ago, so joining should start at least 20000 ms into the episode.
        livePodcast(20);
        open(R.id.morePodCastText, Caption.class);
        AppRun.waitFor(() -> main.musicService.isPlaying() && main.musicService.getPosition() >= 20000);
        // The audio is the mp3 next to the episode's jpg.
        assertTrue(PlaybackQueue.getInstance().getCurrentTrack().getPath().endsWith("/Podcasts/live/weekly_live.mp3"));
        // The play button stops the live playback.
        view().findViewById(R.id.morePlay).performClick();
        AppRun.idle();
        assertTrue(!main.musicService.isPlaying());
        AppRun.tapRow(list(R.id.podcastGridView), 0);
        String episode = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        // the title is cut to fit
        assertTrue(episode, episode.contains(AppRun.firstTitle("PODCASTMUSIC").substring(0, 16)) && episode.contains("Part 1"));
    }

    @Test
    public void aLivePodcastOfNoReadableLengthPlaysFromTheStartOnceReleased() throws Exception {
        // A length of 30 min isn't in the HH:MM:SS form the default uses.
        livePodcast(20, "30 min");
        open(R.id.morePodCastText, Caption.class);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        // Playback starts before 20 s, not at the live position.
        assertTrue(main.musicService.getPosition() < 20000);
    }

    @Test
    public void resourcesOpenAnAudioLanguageAndPlayAVideo() throws Exception {
        open(R.id.moreResources, ResourcesFragment.class);
        AppRun.tapRow(list(R.id.kidsVideosGridView), 0);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals(AppRun.firstTitle("RESOURCEVIDEOS"), PlaybackQueue.getInstance().getCurrentTrack().getName());
        // Row 1 of this grid is an audio language, which opens its albums in the music explorer.
        AppRun.tapRow(list(R.id.kidsAlbumsGridView), 1);
        MusicExplorerFragment audio = AppRun.waitForScreen(main, MusicExplorerFragment.class);
        String shown = AppRun.texts(audio.getView());
        assertTrue(shown, shown.contains("Path Bhag Ek") && !shown.contains("Readings Volume One"));
        // the shorter grid loads more, which adds the further album to the language's albums
        RecyclerView albums = audio.getView().findViewById(R.id.recycler_view);
        // A count of 3 appears only after the load more, and isPlaying must drop before going
        // back.
        AppRun.waitFor(() -> albums.getAdapter().getItemCount() == 3 && !app.media.SharedAppState.isPlaying);
        main.onBackPressed();
        AppRun.idle();
        shown = AppRun.texts(AppRun.waitForScreen(main, ResourcesFragment.class).getView());
        // The resources screen still lists both languages after the return.
        assertTrue(shown, shown.contains("English Bible") && shown.contains("Hindi Bible"));
        open(R.id.homeKids, HomeFragment.class);
    }

    @Test
    public void testimoniesShowShareAskToSignInForADownloadAndPlay() throws Exception {
        open(R.id.moreTestimonials, TestimonialsFragment.class);
        GridView grid = view().findViewById(R.id.testimonialsVideosGridView);
        assertEquals(AppRun.firstTitle("TESTIMONIES"), ((app.media.TrackInfo) grid.getItemAtPosition(0)).getName());
        grid.getChildAt(0).findViewById(R.id.shareVideo).performClick();
        // A testimony's link adds MAINVIDEOS_0 after the kind TESTIMONIES.
        assertTrue(shared().endsWith("?1$A%20New%20Beginning$TESTIMONIES$MAINVIDEOS_0"));
        // Signed out, a download asks the user to sign in instead of starting.
        grid.getChildAt(0).findViewById(R.id.downloadVideo).performClick();
        assertEquals("Sign in", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Item 1 opens a videos list, whose item 1 plays.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRun.idle();
        GridView videos = AppRun.waitForScreen(main, VideosFragment.class).getView().findViewById(R.id.videosGridView);
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals("Finding Hope", PlaybackQueue.getInstance().getCurrentTrack().getName());
    }

    @Test
    public void podcastMoreVideosLoadsFurtherPodcastVideos() throws Exception {
        open(R.id.morePodCastText, Caption.class);
        open(R.id.moreKidsVideoText, VideosFragment.class);
        GridView videos = view().findViewById(R.id.videosGridView);
        int all = AppRun.rows("catalogue/PODCASTVIDEOS").size() + AppRun.rows("catalogue_more/PODCASTVIDEOS").size();
        AppRun.waitFor(() -> videos.getCount() == all && !app.media.SharedAppState.isPlaying);
        // The last item comes from the extra page.
        assertEquals("Studio Talk 3", ((app.media.TrackInfo) videos.getItemAtPosition(all - 1)).getName());
        // each return to the podcast screen shows each episode and video once
        for (int visit = 0; visit < 3; visit++) {
            main.onBackPressed();
            AppRun.idle();
            AppRun.waitForScreen(main, Caption.class);
            // Checked on three returns in a row, so a revisit must not add the episodes or videos
            // a second time.
            assertEquals(AppRun.rows("catalogue/PODCASTMUSIC").size(), list(R.id.podcastGridView).getAdapter().getItemCount());
            assertEquals(all, list(R.id.podcastVideoGridView).getAdapter().getItemCount());
            open(R.id.moreKidsVideoText, VideosFragment.class);
            // Waits for isPlaying to drop before the next back.
            AppRun.waitFor(() -> !app.media.SharedAppState.isPlaying);
        }
    }
}
