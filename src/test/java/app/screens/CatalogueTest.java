package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.media.Track;
import app.state.AccountInfo;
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
        AccountInfo.getInstance().reset();
        server = AppRun.startServer();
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
        AppRun.idle();
        return AppRun.waitForScreen(main, screen);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view().findViewById(id);
    }

    private String shared() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private List<String> queued() {
        return PlaybackQueue.getInstance().getTracks().stream().map(Track::getName).collect(Collectors.toList());
    }

    private void scrollToEndUntilItGrows(RecyclerView grid) {
        int before = grid.getAdapter().getItemCount();
        grid.scrollToPosition(before - 1);
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() > before);
    }

    @Test
    public void musicExplorerLoadsMoreTwiceSearchesAndOpensAnAlbum() throws Exception {
        open(R.id.moreMusic, MusicExplorerFragment.class);
        int first = AppRun.rows("catalogue/NEWRELEASESMUSIC").size() + AppRun.rows("catalogue/MAINMUSIC").size() + 3;
        RecyclerView grid = list(R.id.recycler_view);
        assertEquals(first, grid.getAdapter().getItemCount());
        // each scroll to the end loads one further page of the data's rows, and no row twice
        scrollToEndUntilItGrows(grid);
        scrollToEndUntilItGrows(grid);
        assertEquals(first + AppRun.rows("catalogue_more/MAINMUSIC").size(), grid.getAdapter().getItemCount());
        ((EditText) view().findViewById(R.id.searchEditText)).setText("Harbour");
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertTrue(AppRun.texts(grid).contains("Harbour Lights"));
        ((EditText) view().findViewById(R.id.searchEditText)).setText("Morning");
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        AppRun.tapRow(grid, 0);
        String tracks = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(tracks, tracks.contains("First Light"));
    }
}
