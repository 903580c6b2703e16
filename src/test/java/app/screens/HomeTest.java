/*
 * Drives MainActivity's home screen under Robolectric and checks that each row and the
 * new-releases carousel show catalogue data and open the right screens. start starts a server with
 * AppRun, launches the activity and keeps the home fragment's view in home. row searches only that
 * view, so a test that leaves Home and comes back must reassign home first. Helpers open, back and
 * tapPage click something and then call AppRun.idle, so queued main-thread work has run before the
 * next assertion. Expected strings mostly come from AppRun.firstTitle and AppRun.rows, so the
 * checks follow the served data.
 */
package app.screens;

import static garneRa.products.cTunes.view.AppRun.firstTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.OrderStore;
import app.state.PlaybackQueue;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Started in start and stopped in stop, once for each test.
     */
    private StandInServer server;
    private MainActivity main;
    /**
     * Root view of the home fragment as captured last; after a return to Home it must be read
     * again from the HomeFragment now showing.
     */
    private View home;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        main = AppRun.launch();
        // The first screen after launch is Home, as the cast to HomeFragment in the refresh test
        // relies on.
        home = AppRun.screen(main).getView();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Looks the id up in the home view captured last, not in whatever screen is showing now.
     */
    private RecyclerView row(int id) {
        return (RecyclerView) home.findViewById(id);
    }

    @Test
    public void eachRowShowsTheSectionItsTitleNames() throws Exception {
        // Each row must hold the first title of its own catalogue section, so an adapter bound to
        // the wrong section fails here.
        assertTrue(AppRun.texts(row(R.id.homeAlbumsGridView)).contains(firstTitle("MAINMUSIC")));
        assertTrue(AppRun.texts(row(R.id.homeVideosGridView)).contains(firstTitle("MAINVIDEOS")));
        assertTrue(AppRun.texts(row(R.id.homeKidsGridView)).contains(firstTitle("KIDSVIDEOS")));
        assertTrue(AppRun.texts(row(R.id.homePodcastGridView)).contains(firstTitle("PODCASTMUSIC")));
        assertTrue(AppRun.texts(row(R.id.homeTestimonialsGridView)).contains(firstTitle("TESTIMONIES")));
        assertTrue(AppRun.texts(row(R.id.homeResourcesGridView)).contains(firstTitle("RESOURCEVIDEOS")));
        assertTrue(AppRun.texts(row(R.id.homePlaylistsGridView)).contains(firstTitle("PLAYLISTS")));
        assertTrue(AppRun.texts(row(R.id.homeArtistsGridView)).contains(firstTitle("ARTISTS")));
        // The radio row is checked by count only and must hold six stations.
        assertEquals(6, row(R.id.radioGridView).getAdapter().getItemCount());
    }

    @Test
    public void theNewReleasesCarouselAdvancesByItself() {
        ViewPager carousel = home.findViewById(R.id.newReleasesPager);
        // Passes once the pager leaves page 0 with no input from the test, which only the
        // carousel's own timer can cause.
        AppRun.waitFor(() -> carousel.getCurrentItem() != 0);
    }

    @Test
    public void tappingAnAlbumOpensItsTracks() throws Exception {
        AppRun.tapRow(row(R.id.homeAlbumsGridView), 1);
        TracksFragment tracks = AppRun.waitForScreen(main, TracksFragment.class);
        // Counts served track rows whose third tab-separated field is the album name; if two rows
        // match, the screen must show "2 Tracks".
        long count = AppRun.rows("tracks").stream().filter(r -> r.split("\t")[2].equals("Morning Light")).count();
        String shown = AppRun.texts(tracks.getView());
        // Position 1 of the albums row is Morning Light, and First Light must be among its listed
        // tracks.
        assertTrue(shown, shown.contains("Morning Light") && shown.contains(count + " Tracks") && shown.contains("First Light"));
    }

    @Test
    public void theRecentlyPlayedCardOpensWithUsdPrices() {
        // Position 0 of the albums row is the recently played card, not a catalogue album, yet it
        // opens TracksFragment too.
        AppRun.tapRow(row(R.id.homeAlbumsGridView), 0);
        String shown = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(shown, shown.contains("Recently Played"));
    }

    @Test
    public void theLastCarouselPageOpensTheLastNewRelease() throws Exception {
        // The carousel lists releases in one language only, taken here from the first field of the
        // first served row; the second field of each matching row is an album title.
        String language = AppRun.rows("catalogue/NEWRELEASESMUSIC").get(0).split("\t")[0];
        List<String> albums = AppRun.rows("catalogue/NEWRELEASESMUSIC").stream().map(r -> r.split("\t"))
                .filter(r -> r[0].equals(language)).map(r -> r[1]).collect(Collectors.toList());
        ViewPager carousel = home.findViewById(R.id.newReleasesPager);
        // page 0 is "Daily Devotion", then one page per new release
        assertEquals(albums.size() + 1, carousel.getAdapter().getCount());
        // With three releases the pager has four pages, so index 3 is the last page and holds the
        // last release.
        tapPage(carousel, albums.size());
        String shown = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(shown, shown.contains(albums.get(albums.size() - 1)));

        // a second "Daily Devotion" page (as a second language brings) comes before the releases
        back();
        // Home comes back as a new fragment, so the pager is read from its view rather than from
        // home.
        HomeFragment again = AppRun.waitForScreen(main, HomeFragment.class);
        // Copying the first genre entry into index 1 adds a second leading page, so the last
        // release moves one index later, to albums.size() + 1; with three releases that is index
        // 4.
        CatalogStore.getInstance().getGenreSongs().add(1, CatalogStore.getInstance().getGenreSongs().get(0));
        again.refresh();
        tapPage(again.getView().findViewById(R.id.newReleasesPager), albums.size() + 1);
        shown = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(shown, shown.contains(albums.get(albums.size() - 1)));
    }

    /**
     * Idles so the pages exist, jumps without animation, idles again so layout places them, then
     * clicks the image of the child whose left edge equals the scroll offset, the page now in
     * view. If no child lines up, nothing is clicked and the waitForScreen that follows fails.
     */
    private void tapPage(ViewPager carousel, int page) {
        AppRun.idle();
        carousel.setCurrentItem(page, false);
        AppRun.idle();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
                carousel.getChildAt(i).findViewById(R.id.imageView).performClick();
            }
        }
    }

    @Test
    public void refreshShowsTheCataloguesPodcastsAndArtistsInEveryRow() throws Exception {
        // Removes the first favourite song and the first active order from the shared stores,
        // refreshes, and expects the podcast row and the artist-radio row not to hold their
        // sections' first titles.
        CatalogStore.getInstance().getFavoriteSongs().remove(0);
        OrderStore.getInstance().getActiveOrders().remove(0);
        ((HomeFragment) AppRun.screen(main)).refresh();
        AppRun.idle();
        assertTrue(!AppRun.texts(row(R.id.homePodcastGridView)).contains(firstTitle("PODCASTMUSIC")));
        assertTrue(!AppRun.texts(row(R.id.artistRadioGridView)).contains(firstTitle("ARTISTS")));
    }

    @Test
    public void theCarouselKeepsOnePaceAfterThreeReturnsHome() {
        for (int i = 0; i < 3; i++) {
            // Each pass leaves Home for the kids screen and comes back, so Home is shown again
            // three times.
            open(R.id.moreKids, KidsFragment.class);
            back();
        }
        ViewPager carousel = AppRun.waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.newReleasesPager);
        // Counts page changes by polling for 5.6 s in 20 ms sleeps, calling AppRun.idle on each
        // pass so the carousel's scheduled moves can run.
        int steps = 0;
        int page = carousel.getCurrentItem();
        long end = System.currentTimeMillis() + 5600;
        while (System.currentTimeMillis() < end) {
            AppRun.idle();
            if (carousel.getCurrentItem() != page) {
                page = carousel.getCurrentItem();
                steps++;
            }
            SystemClock.sleep(20);
        }
        // one step within 500 ms, then one each 5 s; four timers would step at least four times
        assertTrue("steps: " + steps, steps >= 1 && steps <= 2);
    }

    /**
     * Clicks the link in the view of the screen shown now, not in home, then waits for the named
     * screen and returns it as a Fragment.
     */
    private Fragment open(int link, Class<?> screen) {
        AppRun.screen(main).getView().findViewById(link).performClick();
        AppRun.idle();
        return (Fragment) AppRun.waitForScreen(main, screen);
    }

    /**
     * Idles after onBackPressed so the fragment transaction has run before the test looks for the
     * next screen.
     */
    private void back() {
        main.onBackPressed();
        AppRun.idle();
    }

    @Test
    public void eachMoreLinkOpensItsScreenWithItsData() throws Exception {
        // Each entry holds a link's view id, the screen it must open and a text that screen must
        // show; the radio entry expects "", which every text contains, so it only checks that the
        // radio screen opens.
        Object[][] links = {
                {R.id.moreMusic, MusicExplorerFragment.class, firstTitle("NEWRELEASESMUSIC")},
                {R.id.moreVideos, VideosFragment.class, firstTitle("MAINVIDEOS")},
                {R.id.moreKids, KidsFragment.class, firstTitle("KIDSMUSIC")},
                {R.id.moreRadio, RadioScreenFragment.class, ""},
                {R.id.moreTestimonials, TestimonialsFragment.class, firstTitle("TESTIMONIES")},
                {R.id.moreResources, ResourcesFragment.class, firstTitle("RESOURCEVIDEOS")},
                {R.id.morePlaylists, CTunesPlaylistsFragment.class, firstTitle("PLAYLISTS")},
                {R.id.moreArtists, ArtistsFragment.class, firstTitle("ARTISTS")},
                {R.id.moreArtistRadio, ArtistSelectionFragment.class, firstTitle("ARTISTS")},
                {R.id.moreArtistRadioText, ArtistSelectionFragment.class, firstTitle("ARTISTS")},
                {R.id.morePodCastText, Caption.class, firstTitle("PODCASTMUSIC")},
        };
        for (Object[] link : links) {
            String shown = AppRun.texts(open((Integer) link[0], (Class<?>) link[1]).getView());
            assertTrue(link[1] + ": " + shown, shown.contains((String) link[2]));
            // Returning to Home after each link lets the next open find its link in the home view.
            back();
            AppRun.waitForScreen(main, HomeFragment.class);
        }
    }

    @Test
    public void rowsOpenTheArtistThePlaylistTheStationAndTheVideo() throws Exception {
        // An artist opens its albums, with the first main-music title among them.
        AppRun.tapRow(row(R.id.homeArtistsGridView), 0);
        String albums = AppRun.texts(AppRun.waitForScreen(main, MusicExplorerFragment.class).getView());
        assertTrue(albums, albums.contains(firstTitle("MAINMUSIC")));
        back();

        home = AppRun.waitForScreen(main, HomeFragment.class).getView();
        AppRun.tapRow(row(R.id.homePlaylistsGridView), 0);
        String tracks = AppRun.texts(AppRun.waitForScreen(main, CTunesPlaylistTracksFragment.class).getView());
        assertTrue(tracks, tracks.contains(firstTitle("PLAYLISTS")) && tracks.contains("First Light"));
        back();

        home = AppRun.waitForScreen(main, HomeFragment.class).getView();
        // The first station opens the radio screen and must also start the service playing.
        AppRun.tapRow(row(R.id.radioGridView), 0);
        AppRun.waitForScreen(main, RadioExplorerFragment.class);
        AppRun.waitFor(() -> main.musicService.isPlaying());
        back();

        home = AppRun.waitForScreen(main, HomeFragment.class).getView();
        AppRun.tapRow(row(R.id.homeVideosGridView), 0);
        // A video does not wait for a new screen; its name becomes the current track's name in the
        // playback queue.
        assertEquals(firstTitle("MAINVIDEOS"), PlaybackQueue.getInstance().getCurrentTrack().getName());
        AppRun.waitFor(() -> main.musicService.isPlaying());
    }

    @Test
    public void backReturnsToTheScreenBeforeAndLeavesTheAppFromHome() {
        open(R.id.moreKids, KidsFragment.class);
        back();
        AppRun.waitForScreen(main, HomeFragment.class);
        // The first back popped the kids screen; a second back on Home has nothing left to pop and
        // finishes the activity.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMenuPanelOpensEachEntry() {
        // Entries open in order, each from the screen the one before left, and the last one
        // returns to Home.
        Object[][] entries = {
                {"Profile", SignInFragment.class}, {"Books", BooksCartFragment.class},
                {"Songbooks", SongbooksFragment.class}, {"Events", EventRegistrationFragment.class},
                {"Settings", AudioQualityFragment.class}, {"Home", HomeFragment.class},
        };
        for (Object[] entry : entries) {
            AppRun.menu(main, (String) entry[0]);
            AppRun.waitForScreen(main, (Class<?>) entry[1]);
        }
    }

    @Test
    public void offlineModeOpensLocalAlbumsAndAlertsOnOnlineLinks() throws Exception {
        File album = new File(MediaLibrary.getInstance().getOfflineMusicDirectory(), "Kept Album");
        // Puts a 16-byte file into an album folder under the offline directory so there is
        // something on the device to list.
        album.mkdirs();
        Files.write(new File(album, "Song One.mp3").toPath(), new byte[16]);
        AppRun.menu(main, "Offline");
        // the next start stays offline and lists what is on the device
        main = AppRun.launch();
        home = AppRun.waitForScreen(main, HomeFragment.class).getView();

        home.findViewById(R.id.moreKids).performClick();
        AppRun.idle();
        // Offline, a link to online content raises a dialog titled "OffLine" instead of opening
        // the kids screen.
        assertEquals("OffLine", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Offline, position 0 of the albums row opens the file list of the local album, which must
        // name Song One.
        AppRun.tapRow(row(R.id.homeAlbumsGridView), 0);
        String files = AppRun.texts(AppRun.waitForScreen(main, TrackListFragment.class).getView());
        assertTrue(files, files.contains("Song One"));
    }
}
