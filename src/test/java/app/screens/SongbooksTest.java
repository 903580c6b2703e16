/*
 * Covers the songbook and magazine-issue screens in Robolectric on a small screen: listing covers
 * from a local server, downloading PDFs and their index files to external storage, reopening from
 * the saved copies, the song index's sort, filter and go-to, and the error path once the server is
 * gone. open() picks a menu entry and keeps the fragment's view in screen, which every helper then
 * searches. Downloads run as AsyncTasks, so finishTasks queues a marker on the serial executor and
 * waits for it before the files or the PDF viewer are checked.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
// the index columns read are the rows a small phone's screen shows
@Config(qualifiers = "w320dp-h470dp")
public class SongbooksTest {
    private StandInServer server;
    private MainActivity main;
    private View screen;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        main = AppRun.launch();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open(String entry, Class<?> type) {
        AppRun.menu(main, entry);
        // The screen types are framework fragments, so the cast is to android.app.Fragment.
        screen = ((android.app.Fragment) AppRun.waitForScreen(main, type)).getView();
    }

    /** Taps a cover in the screen's grid once the listing has filled it. */
    private void tapCover(int position) {
        GridView grid = screen.findViewById(R.id.songsBooksList);
        // The wait holds until the adapter has more items than position, so a grid that is still
        // being listed is never clicked on a missing child.
        AppRun.waitFor(() -> grid.getCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppRun.idle();
    }

    private PDFView pdf() {
        return screen.findViewById(R.id.pdfView);
    }

    private void press(int button) {
        screen.findViewById(button).performClick();
        AppRun.idle();
    }

    /** The text of view id in each shown row of a list, in order (the screen shows two or three rows). */
    private String column(int list, int id) {
        // Only the children the RecyclerView has laid out are read, so the result depends on the
        // small screen set in @Config; each text is followed by a comma, as in "1,2,".
        RecyclerView rows = screen.findViewById(list);
        AppRun.idle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(((TextView) rows.getChildAt(i).findViewById(id)).getText()).append(',');
        }
        return out.toString();
    }

    /** Waits for the tasks the screen started so far; they run one after another. */
    private static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown runs only after
        // every task queued before it has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 30-second bound makes a stuck task fail the test instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Idling afterwards lets the results that the tasks posted to the main looper, such as
        // closing dialogs, take effect.
        AppRun.idle();
    }

    private static File saved(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
    }

    private static Path served(String path) {
        // The server's files live under http/ in AppRun.data, so deleting one there takes the book
        // off the server, as the tests do to show that reopening reads the saved copy.
        return AppRun.data.resolve("http/" + path);
    }

    @Test
    public void aSongbookDownloadsOpensAndOpensAgainFromTheSavedCopy() throws Exception {
        open("Songbooks", SongbooksFragment.class);
        // The listing is waited for until Hymns shows, and that same text must also hold Praise
        // Songs.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("Hymns") ? AppRun.texts(screen) : null)
                .contains("Praise Songs"));
        tapCover(0);
        finishTasks();
        // The saved PDF must be the same size as the served one, and the .htm index beside it must
        // not be empty.
        assertEquals(Files.size(served("SongsBooks/AKK/praise_songs.pdf")), saved("songbooks", "praise_songs.pdf").length());
        assertTrue(saved("songbooks", "praise_songs.htm").length() > 0);
        press(R.id.nextPDF);
        // Pages count from 0, so one press of next moves to page 1.
        assertEquals(1, pdf().getCurrentPage());
        // the stand-in no longer has the book: the second opening reads the saved copies
        Files.delete(served("SongsBooks/AKK/praise_songs.pdf"));
        Files.delete(served("SongsBooks/AKK/praise_songs.htm"));
        main.onBackPressed();
        open("Songbooks", SongbooksFragment.class);
        tapCover(0);
        finishTasks();
        // The index read from the saved .htm file lists songs by name, which the second opening
        // must show without the server.
        assertEquals("Bright Star,Crown of Glory,", column(R.id.IndexList, R.id.songNamePDF));
        press(R.id.nextPDF);
        assertEquals(1, pdf().getCurrentPage());
    }

    @Test
    public void theSongIndexSortsFiltersAndGoesToASongWithTheNearbySongsOfItsPage() throws Exception {
        open("Songbooks", SongbooksFragment.class);
        tapCover(0);
        finishTasks();
        assertEquals("Bright Star,Crown of Glory,", column(R.id.IndexList, R.id.songNamePDF));
        // The sort button toggles between orders: one press lists the numbers 1,2, and a second
        // press returns to the names.
        press(R.id.sortButton);
        assertEquals("1,2,", column(R.id.IndexList, R.id.songNumberPDF));
        press(R.id.sortButton);
        assertEquals("Bright Star,Crown of Glory,", column(R.id.IndexList, R.id.songNamePDF));
        ((EditText) screen.findViewById(R.id.gotoPageBox)).setText("Valley");
        assertEquals("Valley Walk,", column(R.id.IndexList, R.id.songNamePDF));
        AppRun.tapRow(screen.findViewById(R.id.IndexList), 0);
        // Valley Walk is song 20 on page 7; the strip shows songs 14 to 28 around the page's first song, 19
        AppRun.waitFor(() -> pdf().getCurrentPage() == 6);
        assertTrue(column(R.id.updateList, R.id.songNumberPDF).startsWith("14,15,"));
        // After next the viewer is on page index 7, and the strip's numbers are taken again for
        // the page now shown.
        press(R.id.nextPDF);
        assertEquals(7, pdf().getCurrentPage());
        assertTrue(column(R.id.updateList, R.id.songNumberPDF).startsWith("19,20,"));
    }

    @Test
    public void anIssueDownloadsIntoTheFolderItOpensFromAndItsPageIndexGoesToAPage() throws Exception {
        open("Vidyarthi Velugu", SongbookFragment.class);
        // Issues share SongbookFragment; the songbols title tells which series is open.
        assertEquals("Vidyarthi Velugu", ((TextView) screen.findViewById(R.id.songbols)).getText().toString());
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("February.pdf") ? AppRun.texts(screen) : null)
                .contains("January.pdf"));
        tapCover(0);
        finishTasks();
        // The loading dialog must be closed once the download task has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Files.size(served("VV/2018/01_January.pdf")), saved("vv", "01_January.pdf").length());
        press(R.id.nextPDF);
        assertEquals(1, pdf().getCurrentPage());
        ((EditText) screen.findViewById(R.id.gotoPageBox)).setText("4");
        assertEquals("Page 4,", column(R.id.IndexList, R.id.songNamePDF));
        AppRun.tapRow(screen.findViewById(R.id.IndexList), 0);
        AppRun.waitFor(() -> pdf().getCurrentPage() == 3);
        // opened again with the stand-in's copy gone: the saved one loads from the first page
        Files.delete(served("VV/2018/01_January.pdf"));
        // backButton returns to the issue list, and the second opening must be answered from the
        // file saved in vv.
        press(R.id.backButton);
        tapCover(0);
        finishTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        press(R.id.nextPDF);
        assertEquals(1, pdf().getCurrentPage());
        // Switching series reuses the same fragment type, which must show the new series' name and
        // its listing.
        open("Vidyarthi Jwala", SongbookFragment.class);
        assertEquals("Vidyarthi Jwala", ((TextView) screen.findViewById(R.id.songbols)).getText().toString());
        AppRun.waitFor(() -> AppRun.texts(screen).contains("March.pdf"));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndTheNextTryOpensTheBook() throws Exception {
        // The book's bytes are kept and its file removed so the first try fails; they are written
        // back to serve the second try.
        Path pdf = served("SongsBooks/AKK/hymns.pdf");
        byte[] book = Files.readAllBytes(pdf);
        Files.delete(pdf);
        open("Songbooks", SongbooksFragment.class);
        tapCover(1);
        finishTasks();
        // The failed download must leave no hymns.pdf behind.
        assertFalse(saved("songbooks", "hymns.pdf").exists());
        Files.write(pdf, book);
        main.onBackPressed();
        open("Songbooks", SongbooksFragment.class);
        tapCover(1);
        finishTasks();
        assertEquals(book.length, saved("songbooks", "hymns.pdf").length());
        press(R.id.nextPDF);
        assertEquals(1, pdf().getCurrentPage());
    }

    /** No loading dialog is left up, and the user is told the listing or book could not be read. */
    private static void assertToldNotLoading() {
        // Every dialog shown so far is searched for a ProgressDialog still up; reset then clears
        // the latest alert, so a later call cannot pass on this one.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("Connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.reset();
    }

    @Test
    public void aListingOrIssueThatCannotBeReadClosesTheLoadingDialogAndSaysSo() throws Exception {
        open("Vidyarthi Velugu", SongbookFragment.class);
        AppRun.waitFor(() -> AppRun.texts(screen).contains("January.pdf"));
        // The server stops after the issue list has shown, so the download fails, and every
        // listing opened afterwards fails as well.
        server.stop();
        tapCover(0);
        finishTasks();
        assertToldNotLoading();
        assertFalse(saved("vv", "01_January.pdf").exists());
        open("Songbooks", SongbooksFragment.class);
        // No cover is tapped here: the listing's own task must fail and report the error.
        finishTasks();
        assertToldNotLoading();
        open("Vidyarthi Jwala", SongbookFragment.class);
        finishTasks();
        assertToldNotLoading();
    }
}
