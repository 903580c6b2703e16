/*
 * Launches MainActivity with view intents that carry share links, and with a push-message intent,
 * then checks which screen opens and what plays. Each link's query is a run of fields separated by
 * '$': a leading field, a percent-encoded name, a type, and for tracks and videos an item id. open
 * builds the ACTION_VIEW intent from the link text, and every test runs against a server started
 * in start and stopped in stop.
 */
package app.screens;

import static garneRa.products.cTunes.view.AppRun.firstTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.state.PlaybackQueue;
import app.state.SavedState;
import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static MainActivity open(String link) {
        return AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void aTrackLinkOpensItsAlbumAndPlaysItThenANormalStartPlaysNothingByItself() throws Exception {
        // The id Tracks_1 names Morning Light's second track, Golden Hour, after First Light, and
        // that is the track expected to start playing.
        MainActivity main = open("http://www.songshare.example/share/?1$Morning%20Light$MAINMUSIC$Tracks_1");
        String shown = AppRun.texts(AppRun.waitForScreen(main, TracksFragment.class).getView());
        assertTrue(shown, shown.contains("Morning Light") && shown.contains("Golden Hour"));
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals("Golden Hour", PlaybackQueue.getInstance().getCurrentTrack().getName());

        // A plain launch follows; the earlier service is paused first, so playback seen afterwards
        // could only come from the new start.
        MainActivity next = AppRun.launch();
        main.musicService.pause();
        // Opening an album in the new activity must show its tracks without playing one, unlike
        // the link did.
        AppRun.tapRow((RecyclerView) AppRun.waitForScreen(next, HomeFragment.class).getView()
                .findViewById(R.id.homeAlbumsGridView), 1);
        AppRun.waitForScreen(next, TracksFragment.class);
        assertFalse(next.musicService.isPlaying());
    }

    @Test
    public void videoArtistAndPlaylistLinksOpenWhatTheyName() throws Exception {
        // Spaces in the title become %20 so the name stays one field of the link.
        MainActivity main = open("http://www.videohub.example/share/?1$" + firstTitle("MAINVIDEOS").replace(" ", "%20")
                + "$MAIN_VIDEOS$MAINVIDEOS_0");
        AppRun.waitFor(() -> main.musicService.isPlaying());
        assertEquals(firstTitle("MAINVIDEOS"), PlaybackQueue.getInstance().getCurrentTrack().getName());

        // An ARTIST link has no item id and opens the artist's albums.
        MainActivity artist = open("http://www.appshare.example/share/?1$Anna%20Joseph$ARTIST");
        String albums = AppRun.texts(AppRun.waitForScreen(artist, MusicExplorerFragment.class).getView());
        assertTrue(albums, albums.contains("Morning Light"));

        MainActivity playlist = open("http://www.musicshare.example/share/?1$" + firstTitle("PLAYLISTS").replace(" ", "%20") + "$PLAYLIST");
        String tracks = AppRun.texts(AppRun.waitForScreen(playlist, CTunesPlaylistTracksFragment.class).getView());
        assertTrue(tracks, tracks.contains(firstTitle("PLAYLISTS")));

        // a playlist of mine shares its first track's album, with an empty type
        MainActivity mine = open("http://www.playlist-share.example/share/?$Morning%20Light$");
        // With an empty type, the name alone must open that album's tracks screen.
        String album = AppRun.texts(AppRun.waitForScreen(mine, TracksFragment.class).getView());
        assertTrue(album, album.contains("Golden Hour"));
    }

    @Test
    public void aPushMessageStartsTheAppOnHome() {
        Intent push = new Intent();
        // An intent carrying only a pushtype extra must land on Home with SavedState not restored.
        push.putExtra("pushtype", "news");
        MainActivity main = AppRun.launch(push);
        AppRun.waitForScreen(main, HomeFragment.class);
        assertFalse(SavedState.getInstance().isRestored());
    }
}
