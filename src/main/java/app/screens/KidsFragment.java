/*
 * Shows two horizontal rows, one of album cards and one of video cards, filled from the
 * CatalogStore recent and related lists, and passes navigation to the host activity through
 * FragmentCallback. Tapping an album writes its fields into the shared CatalogStore, shows a
 * progress dialog and runs LoadTracksTask. That task sends a request over the socket streams held
 * in SharedAppState, gathers reply lines until a SAVE_DATA line, hands the text to
 * CatalogStore.loadTracks and then reports onLoadFinished. Tapping a video turns the whole video
 * list into Track objects for the PlaybackQueue singleton. refresh reloads both lists and redraws
 * the rows, and it needs onCreateView to have run first because it uses the adapters.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapters.AlbumCardAdapter;
import app.adapters.VideoAdapter;
import app.listeners.FragmentCallback;
import app.listeners.ItemClickListener;
import app.media.IndexTracker;
import app.media.RecyclerTouchListener;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.PlaybackQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every helper field below is taken from a getInstance call when the fragment is constructed, so
 * values written here, such as the album fields in CatalogStore, are shared with any other code
 * that uses the same instances.
 */
public class KidsFragment extends Fragment {

    /**
     * loadData clears and refills these same list objects rather than replacing them, and
     * refreshAdapters then notifies the adapters that were built with them.
     */
    private ArrayList<TrackInfo> albums = new ArrayList<>();
    private ArrayList<TrackInfo> videos = new ArrayList<>();
    private Button musicMoreButton, videosMoreButton;
    private FragmentCallback callbacks;
    private CatalogStore playerPrefs = CatalogStore.getInstance();
    private AnalyticsTracker selection = AnalyticsTracker.getInstance();
    /**
     * Holds the getLanguage value of the last tapped album, which is also stored through
     * setReleaseDate.
     */
    private String selectedId = "";
    private RecyclerView albumsGrid, videosGrid;
    private ServerConnection connectivity = ServerConnection.getInstance();
    private IndexTracker clickGuard = IndexTracker.getInstance();
    private PlaybackQueue playlist = PlaybackQueue.getInstance();
    private AccountInfo settings = AccountInfo.getInstance();
    private AlbumCardAdapter albumAdapter;
    private VideoAdapter videoAdapter;
    private ProgressDialog progressDialog;
    private ImageView homeButton;
    private TextView moreVideoText, moreAudioText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.screen_kids, container, false);

        // The cast throws ClassCastException unless the host activity implements FragmentCallback,
        // and every click handler below calls through this reference.
        callbacks = (FragmentCallback) getActivity();

        TextView heading = (TextView) rootView.findViewById(R.id.kidsHeading);
        moreVideoText = (TextView) rootView.findViewById(R.id.moreKidVideoText);
        moreAudioText = (TextView) rootView.findViewById(R.id.moreKidsAudioText);
        homeButton = (ImageView) rootView.findViewById(R.id.homeKids);
        albumsGrid = (RecyclerView) rootView.findViewById(R.id.kidsAlbumsGridView);
        videosGrid = (RecyclerView) rootView.findViewById(R.id.kidsVideosGridView);
        musicMoreButton = (Button) rootView.findViewById(R.id.moreKidsMusic);
        videosMoreButton = (Button) rootView.findViewById(R.id.moreKidsVideos);

        Typeface headerFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        heading.setTypeface(headerFont);

        // Each row needs its own LayoutManager instance, because a LayoutManager can be attached
        // to only one RecyclerView at a time.
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity());
        albumsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager videosLayoutManager = new LinearLayoutManager(getActivity());
        videosLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        albumsGrid.setLayoutManager(albumsLayoutManager);
        videosGrid.setLayoutManager(videosLayoutManager);

        // loadData runs before the adapters are built, so their first layout already holds the
        // catalog entries or the placeholder entries.
        loadData();

        albumAdapter = new AlbumCardAdapter(getActivity(), R.layout.cell_home_album, albums);
        albumsGrid.setAdapter(albumAdapter);

        videoAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, videos);
        videosGrid.setAdapter(videoAdapter);

        // Listeners are attached after the lists are filled, because the item handlers index into
        // albums and videos by tap position.
        setListeners();

        return rootView;
    }

    private void setListeners() {

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onHomeRequested();
            }
        });

        // The tap position indexes albums directly, so this handler relies on the adapter showing
        // the list's entries in the same order.
        albumsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {

                // resetSelections runs before the flag is set, so the reset cannot undo the album
                // flag.
                selection.resetSelections();
                selection.albumSelected = true;

                // The dialog opens before the task starts and is closed in onPostExecute once the
                // task has finished.
                showProgress();

                String albumName = albums.get(pos).getName();
                String albumPrice = albums.get(pos).getPriceLabel();
                selectedId = albums.get(pos).getLanguage();

                playerPrefs.setAlbumTitle(albumName);
                playerPrefs.setSubtitle(albumPrice);
                playerPrefs.setReleaseDate(selectedId);
                playerPrefs.setImageUrl("1");
                playerPrefs.setErrorMessage("0");
                playerPrefs.setCurrentSong(albums.get(pos));

                // The same isEnabled switch picks between getImageUrl and getDownloadUrl in
                // buildTracks.
                if (settings.isEnabled()) {
                    playerPrefs.setSelectedIndex(albums.get(pos).getImageUrl());
                } else {
                    playerPrefs.setSelectedIndex(albums.get(pos).getDownloadUrl());
                }

                playerPrefs.setSectionTitle(albums.get(pos).getArtist());

                LoadTracksTask loadTracksTask = new LoadTracksTask();
                // Uses the default serial executor, so this request waits behind any other on the
                // shared server connection instead of reading its replies.
                loadTracksTask.execute(albums.get(pos));
            }
        }));

        // No network call is made for a video tap: the queue is rebuilt from the whole video list,
        // and pos is stored as the current index into that list.
        videosGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {

                selection.resetSelections();
                selection.videoSelected = true;

                playlist.setCurrentIndex(pos);
                playlist.setArtistName(videos.get(pos).getName());

                // buildTracks appends to the list it is given, so a new list is created for each
                // tap to avoid adding to an earlier queue.
                ArrayList<Track> songsToBePlayed = new ArrayList<>();
                buildTracks(songsToBePlayed);

                playlist.setTracks(songsToBePlayed);
                // Repeat is turned off before the host is told which position was chosen.
                playlist.setRepeat(false);
                callbacks.onVideoSelected(pos);
            }
        }));

        // Each button and its text label run the same two steps, reset and then the callback, so
        // both targets lead to the same screen.
        musicMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGuard.reset();
                callbacks.onMusicMoreRequested();
            }
        });

        moreAudioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGuard.reset();
                callbacks.onMusicMoreRequested();
            }
        });

        // Same pairing as the music controls, but it asks the host for more videos.
        videosMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGuard.reset();
                callbacks.onVideosMoreRequested();
            }
        });

        moreVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGuard.reset();
                callbacks.onVideosMoreRequested();
            }
        });
    }

    /**
     * Converts every entry in videos, not only the tapped one, into a Track in list order, so
     * index pos in the result matches pos in videos. Path and genre both take getEndDate, artist
     * and image path both take getArtist, duration takes getImageUrl and the subtitle takes
     * getStartDate. Each Track is marked not playable. With the two-entry placeholder list, for
     * example, the queue gets two Tracks built from empty fields.
     */
    private void buildTracks(ArrayList<Track> songsToBePlayed) {

        for (TrackInfo track : videos) {

            Track song = new Track();

            String trackName = track.getName();
            String path = track.getEndDate();
            String genre = track.getEndDate();
            String artist = track.getArtist();
            String imagePath = track.getArtist();
            String trackTime = track.getImageUrl();
            String subtitle = track.getStartDate();

            song.setName(trackName);
            song.setPath(path);
            song.setGenre(genre);
            song.setArtist(artist);
            song.setImagePath(imagePath);
            song.setDuration(trackTime);

            if (settings.isEnabled()) {
                song.setComposer(track.getImageUrl());
            } else {
                song.setComposer(track.getDownloadUrl());
            }

            song.setDisplayName(track.getPriceLabel());

            song.setSubtitle(subtitle);
            song.setPlayable(false);

            songsToBePlayed.add(song);
        }
    }

    /**
     * The null check is needed because the dialog is only created on the first album tap.
     * isShowing skips the dismiss when the dialog has already closed, for example when the user
     * cancelled it.
     */
    private void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds both lists from CatalogStore. With no recent songs, albums gets the same empty
     * TrackInfo three times, and with no related songs, videos gets one empty TrackInfo twice, so
     * the rows still show 3 and 2 cards. If either getter returned null, the size call would throw
     * NullPointerException.
     */
    private void loadData() {

        if (albums.size() > 0) {
            albums.clear();
        }

        if (playerPrefs.getRecentSongs().size() > 0) {
            albums.addAll(playerPrefs.getRecentSongs());
        } else {

            TrackInfo dummy = new TrackInfo();
            albums.add(dummy);
            albums.add(dummy);
            albums.add(dummy);
        }

        if (videos.size() > 0) {
            videos.clear();
        }

        if (playerPrefs.getRelatedSongs().size() > 0) {
            videos.addAll(playerPrefs.getRelatedSongs());
        } else {

            TrackInfo dummy = new TrackInfo();
            videos.add(dummy);
            videos.add(dummy);
        }
    }

    private void refreshAdapters() {

        albumAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Refills both lists and then notifies both adapters. It must only be called after
     * onCreateView, because refreshAdapters dereferences adapters that are created there.
     */
    public void refresh() {
        loadData();
        refreshAdapters();
    }

    /**
     * Runs the album request on a background thread and always returns an empty string. The result
     * only serves to trigger onPostExecute on the UI thread.
     */
    private class LoadTracksTask extends AsyncTask<TrackInfo, String, String> {

        @Override
        protected String doInBackground(TrackInfo... params) {

            // Only the first argument is read, and the album handler always passes exactly one
            // album.
            TrackInfo  selectedAlbum = params[0];

            try {

                // Request the album and collect ADD_TRACKS chunks until SAVE_DATA arrives
                SharedAppState.socketWriter.println(selectedAlbum.getPrice());
                SharedAppState.socketWriter.flush();
                // Chunks are appended in arrival order, so the lines ADD_TRACKS<@SITLP@>ab and
                // ADD_TRACKS<@SITLP@>cd give "ab" + "cd" = "abcd".
                String tracks = "";

                while (true) {

                    // Lines that start with neither prefix are skipped and the loop reads again. A
                    // null line would throw on startsWith and go to the catch block.
                    String line = SharedAppState.socketInput.readLine();

                    if (line.startsWith("ADD_TRACKS")) {

                        // Only the text after the first marker is kept, and any later pieces are
                        // dropped. A line that ends right after the marker splits into one piece,
                        // because split drops trailing empty strings, so it adds nothing.
                        List<String> pieces = Arrays.asList(line.split("<@SITLP@>"));

                        if (pieces.size() > 1) {
                            tracks = tracks + pieces.get(1);
                        }
                    } else if (line.startsWith("SAVE_DATA")) {

                        // loadTracks is reached only on SAVE_DATA, so an attempt that ends any
                        // other way stores nothing.
                        playerPrefs.loadTracks(tracks, selectedAlbum);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception in the first attempt leads to one reconnect through connect and a
                // second full request. Chunks from the first attempt are not kept, because the
                // second attempt starts a new local string.
                try {

                    // Retry once after reconnecting
                    boolean connected = connectivity.connect();

                    // If connect reports failure, no second request is sent and the task still
                    // returns, so the dialog is closed.
                    if (connected) {

                        SharedAppState.socketWriter.println(selectedAlbum.getPrice());
                        SharedAppState.socketWriter.flush();
                        String tracks = "";

                        while (true) {

                            String line = SharedAppState.socketInput.readLine();

                            if (line.startsWith("ADD_TRACKS")) {

                                List<String> pieces = Arrays.asList(line.split("<@SITLP@>"));

                                if (pieces.size() > 1) {
                                    tracks = tracks + pieces.get(1);
                                }
                            } else if (line.startsWith("SAVE_DATA")) {

                                playerPrefs.loadTracks(tracks, selectedAlbum);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A second failure is only printed, and onPostExecute still runs after either
                    // failure.
                    ex.printStackTrace();
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. It closes the dialog and tells the host the load ended,
            // whether or not loadTracks ran.
            super.onPostExecute(result);
            dismissProgress();
            callbacks.onLoadFinished();
        }
    }

    /**
     * Each call creates a new dialog and replaces the reference in progressDialog. The custom
     * layout is applied after show. Because the dialog is cancelable, Back can close it, but that
     * does not stop the running task.
     */
    private void showProgress() {

        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(true);
    }
}
