package garneRa.products.cTunes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.screens.HomeFragment;
import garneRa.products.cTuneStore.R;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeListsTheBackendsAlbumsVideosAndNewReleases() throws Exception {
        StandInServer server = AppRun.startServer();
        try {
            MainActivity main = AppRun.launch();
            Fragment screen = main.getFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(screen instanceof HomeFragment);
            String shown = AppRun.texts(screen.getView());
            // firstTitle takes the second tab-separated column of the first row that is not a "#"
            // comment, so the check holds whichever title sits first in the data file.
            assertTrue(shown, shown.contains(AppRun.firstTitle("MAINMUSIC")));
            assertTrue(shown, shown.contains(AppRun.firstTitle("MAINVIDEOS")));
            ViewPager carousel = screen.getView().findViewById(R.id.newReleasesPager);
            // the first language's new releases come after one Daily Devotion banner
            List<String> releases = AppRun.rows("catalogue/NEWRELEASESMUSIC");
            // The first column of a release row is its language, so only the first language's
            // releases are counted: three rows starting with that language means the adapter must
            // hold four pages, the extra one being the banner.
            String first = releases.get(0).split("\t")[0];
            assertEquals(releases.stream().filter(r -> r.startsWith(first + "\t")).count() + 1,
                    carousel.getAdapter().getCount());
        } finally {
            // Stopping in finally frees the server's ports even when an assertion fails, so the
            // next test that starts a server is not blocked.
            server.stop();
        }
    }

    @Test
    public void withTheServerDownTheOfflinePathStillOpensHome() {
        MainActivity main = AppRun.launch();
        assertEquals("cTunes server offline", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }
}
