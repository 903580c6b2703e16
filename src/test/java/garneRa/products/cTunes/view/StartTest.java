package garneRa.products.cTunes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import app.screens.HomeFragment;
import garneRa.products.cTuneStore.R;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A section's rows in the stand-in's catalogue files. */
    static List<String> rows(String section) throws Exception {
        return Files.readAllLines(Paths.get("stubs/server/data/catalogue/" + section + ".tsv")).stream()
                .filter(l -> !l.startsWith("#")).collect(Collectors.toList());
    }

    static String firstTitle(String section) throws Exception {
        return rows(section).get(0).split("\t")[1];
    }

    @Test
    public void homeListsTheBackendsAlbumsVideosAndNewReleases() throws Exception {
        StandInServer server = AppRun.startServer();
        try {
            MainActivity main = AppRun.launch();
            Fragment screen = main.getFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(screen instanceof HomeFragment);
            String shown = AppRun.texts(screen.getView());
            assertTrue(shown, shown.contains(firstTitle("MAINMUSIC")));
            assertTrue(shown, shown.contains(firstTitle("MAINVIDEOS")));
            ViewPager carousel = screen.getView().findViewById(R.id.newReleasesPager);
            // each language's new releases come after its Daily Devotion banner
            List<String> releases = rows("NEWRELEASESMUSIC");
            long languages = releases.stream().map(r -> r.split("\t")[0]).distinct().count();
            assertEquals(releases.size() + languages, carousel.getAdapter().getCount());
        } finally {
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
