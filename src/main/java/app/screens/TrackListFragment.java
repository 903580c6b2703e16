/*
 * Shows the favorite-marked tracks of the album currently chosen in CatalogStore, with its
 * heading, subtitle and artwork. reloadTracks fills the list, updates the cloud-download icon and
 * loads the artwork. loadAlbumArt reads either a local file or, through Glide and ArtFetchTask, a
 * remote image, and colors the heading and back button from a Palette of it. A row tap fills
 * PlaybackQueue and asks the AlbumHost activity to play. Row actions from TrackListAdapter arrive
 * through the TrackActions callbacks to download a track, delete it or add it to a playlist;
 * deleting refreshes the list from disk and the catalog.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.TrackListAdapter;
import app.callbacks.AlbumHost;
import app.listeners.TrackActions;
import com.bumptech.glide.Glide;
import app.media.NetworkUtils;
import app.media.Track;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.TradeSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TrackListFragment extends Fragment implements TrackActions {
    /**
     * Filtered view of the catalog's results, shared with the adapter and refilled in place.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private TrackListAdapter trackAdapter;
    private ImageView albumArt, cloudArt;
    private TextView artistName, heading, totalViewsText;
    private PlaybackQueue playbackState = PlaybackQueue.getInstance();
    private CatalogStore library = CatalogStore.getInstance();
    private Button backButton;
    /**
     * Tracks whose isSelected flag is false. updateCloudVisibility rebuilds it, and it is sent to
     * the host when the cloud icon is tapped.
     */
    private ArrayList<Track> cloudTracks = new ArrayList<>();
    private MediaLibrary mediaStore = MediaLibrary.getInstance();
    private PendingPlaylist playlists = PendingPlaylist.getInstance();
    private TradeSession downloads = TradeSession.getInstance();
    private RelativeLayout parentLayout;
    AlbumHost host;
    private ListView tracksList;
    private Bitmap loadedArt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_my_tracks, container, false);
        // The activity must implement AlbumHost, or this cast throws ClassCastException.
        host = (AlbumHost) getActivity();
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        heading = (TextView) view.findViewById(R.id.musicExplorerHeading);
        tracksList = (ListView) view.findViewById(R.id.tracksListView);
        albumArt = (ImageView) view.findViewById(R.id.albumArtInTracksView);
        backButton = (Button) view.findViewById(R.id.backToAlbums);
        parentLayout = (RelativeLayout) view.findViewById(R.id.parentOfTracks);
        artistName = (TextView) view.findViewById(R.id.albumArtistName);
        cloudArt = (ImageView) view.findViewById(R.id.albumArtFromCloud);
        totalViewsText = (TextView) view.findViewById(R.id.totalViews);
        heading.setTypeface(myFont);
        trackAdapter = new TrackListAdapter(getActivity(), R.layout.cell_my_track_list_item, R.id.trackName, tracks);
        // Row buttons in the adapter call back into this fragment through TrackActions.
        trackAdapter.setListener(this);
        tracksList.setAdapter(trackAdapter);
        // reloadTracks writes to the heading and artist views and notifies the adapter, so it runs
        // only after those are bound.
        reloadTracks();
        bindListeners();
        return view;
    }

    /**
     * Fallback colors used when no usable palette exists or the art fetch fails.
     */
    public void resetTextColors() {
        heading.setTextColor(Color.BLACK);
        backButton.setTextColor(Color.BLACK);
    }


    /**
     * Takes the light vibrant swatch: its title color goes to the heading and its body color to
     * the back button. Without that swatch, both turn black.
     */
    public void applyPalette(Palette palette) {
        Palette.Swatch textSwatch = palette.getLightVibrantSwatch();
        if (textSwatch == null) {
            resetTextColors();
            return;
        }
        heading.setTextColor(textSwatch.getTitleTextColor());
        backButton.setTextColor(textSwatch.getBodyTextColor());


    }

    public void loadAlbumArt() {
        String url = library.getImageUrl();
        // When isLoading is true the URL is decoded directly as a local file path; otherwise the
        // image is fetched over the network.
        if (library.isLoading()) {
            // A url of two characters or fewer counts as absent, and "folder.jpg" in the first
            // track's location is used instead. With no tracks the default artwork is shown.
            if (url.length() <= 2 && tracks.size() > 0) {
                url = tracks.get(0).getUrl() + "/folder.jpg";
            }
            // A null from decodeFile, as for a missing or undecodable file, selects the default
            // artwork.
            Bitmap loadedBitmap = BitmapFactory.decodeFile(url);
            if (loadedBitmap != null) {
                albumArt.setImageBitmap(loadedBitmap);
                // Palette generation runs asynchronously, then recolors the text.
                Palette.from(loadedBitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {

                        applyPalette(palette);
                    }
                });
            } else {
                albumArt.setImageResource(R.drawable.default_track_artwork);
            }
        } else {


            // Glide only displays the image. ArtFetchTask downloads the same URL again just
            // to build the palette.
            Glide
                    .with(getActivity())
                    .load(url)
                    .placeholder(R.drawable.default_track_artwork)
                    .into(albumArt);
            new ArtFetchTask().execute(library.getImageUrl());
        }


    }


    @Override
    public void setDownloadAllowed(boolean setVisible) {
        if (setVisible) {
            cloudArt.setVisibility(View.VISIBLE);
        } else {
            cloudArt.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Queue fields are filled from the tapped track as written, e.g. the artist name
                // from getName and the image URL from getType.
                playbackState.setArtistName(tracks.get(i).getName());
                playbackState.setQueueTitle(tracks.get(i).getAlbum());
                playbackState.setCurrentIndex(i);
                playbackState.setTracks(tracks);
                playbackState.setPlaying(tracks.get(i).isSelected());
                playbackState.setImageUrl(tracks.get(i).getType());
                playbackState.setLanguage(tracks.get(i).getTitle());
                String artUrl = tracks.get(i).getImagePath();
                // Spaces and '#' are percent-encoded so the path works in a URL, e.g. "a b#1"
                // becomes "a%20b%231".
                artUrl = artUrl.replaceAll(" ", "%20");
                artUrl = artUrl.replaceAll("#", "%23");
                playbackState.setSourceUrl(artUrl);
                // All queue fields are set before the host's preparePlayer and playTrack run.
                host.preparePlayer();
                playbackState.setAvailable(false);
                host.playTrack(i);

                trackAdapter.notifyDataSetChanged();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.showAlbums();
            }
        });
        cloudArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads every track collected by the most recent updateCloudVisibility call.
                host.downloadTracks(cloudTracks);

            }
        });
    }

    @Override
    public void onDownloadTrack(int i) {
        ArrayList<Track> toQueue = new ArrayList<>();
        toQueue.add(tracks.get(i));
        host.downloadTracks(toQueue);

    }

    @Override
    public void onDeleteTrack(int i) {
        Track selectedTrack = tracks.get(i);
        final String name = selectedTrack.getName();
        final String path = selectedTrack.getUrl();
        // A track whose name matches the running download gets a refusal dialog instead of a
        // confirmation.
        if (downloads.isEnabled()) {
            if (downloads.matchesName(name)) {
                mediaStore.showDialog("Download in Progress", "You Can't delete this file.");
                return;
            }
        }
        confirmDelete(name, path);

    }

    /**
     * Deletes only after confirmation and only if a file exists at path; Cancel leaves everything
     * unchanged.
     */
    private void confirmDelete(final String name, final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning");
        builder.setMessage("Are you sure? ");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                File f = new File(path);
                if (f.exists()) {
                    mediaStore.deleteChildContaining(f, name);
                    // The list is rebuilt after the deletion so the removed file no longer shows.
                    refreshAfterDelete();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }




    @Override
    public void onAddToPlaylist(int i) {
        final Track track = tracks.get(i);
        // With no playlists yet, playlist creation opens instead of an empty picker, and the
        // track goes into the new playlist.
        if (playlists.getNames().size() == 0) {
            ArrayList<Track> selectedTracks = new ArrayList<>();
            selectedTracks.add(track);
            host.showCreatePlaylist(selectedTracks);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select a Playlist!");

        // toArray fills and returns an array of exact size, so names keeps the order of getNames
        // and the picked index points straight into it.
        final String[] types = new String[playlists.getNames().size()];
        final String[] names = playlists.getNames().toArray(types);
        builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ArrayList<Track> selectedTracks = new ArrayList<>();
                selectedTracks.add(track);
                // The chosen playlist receives this one track.
                mediaStore.savePlaylist(names[which], selectedTracks);

            }
        });

        builder.create().show();

    }

    public void reloadTracks() {
        // Only the catalog results marked favorite are shown.
        tracks.clear();
        for (Track track : library.getTrackResults()) {
            if (track.isFavorite()) {
                tracks.add(track);
            }
        }
        updateCloudVisibility();
        trackAdapter.notifyDataSetChanged();
        String playListName = library.getAlbumTitle();
        String artistName = library.getSubtitle();
        // replace strips every occurrence of "subscriptions", not just a leading one, e.g.
        // "subscriptionsRock" becomes "Rock".
        if (playListName.startsWith("subscriptions")) {
            playListName = playListName.replace("subscriptions", "");
        }
        // Strings longer than 18 characters keep their first 16 characters plus "..", e.g. a
        // 20-character title becomes 18 characters; the subtitle below follows the same rule.
        if (playListName.length() > 18)
            playListName = playListName.substring(0, 16) + "..";

        if (artistName.length() > 18)
            artistName = artistName.substring(0, 16) + "..";

        heading.setText(playListName);
        this.artistName.setText(artistName);
        loadAlbumArt();
    }

    /**
     * Rescans the folder of the first track, merges the files into the library, then refilters the
     * catalog results. With an empty list there is no folder to scan, and nothing happens.
     */
    public void refreshAfterDelete() {
        if (tracks.size() > 0) {
            String path = tracks.get(0).getUrl();
            tracks.clear();
            // tracks holds the scan results only until mergeLibraryItems has them; it is then
            // refilled from the catalog.
            tracks.addAll(mediaStore.listMusicFiles(path));
            mediaStore.mergeLibraryItems(tracks);
            tracks.clear();
            for (Track track : library.getTrackResults()) {
                if (track.isFavorite()) {
                    tracks.add(track);
                }
            }
            trackAdapter.notifyDataSetChanged();
            updateCloudVisibility();
            loadAlbumArt();
        }

    }

    public void updateCloudVisibility() {

        // cloudTracks is rebuilt from scratch on each call.
        if (cloudTracks.size() > 0)
            cloudTracks.clear();

        boolean anyInCloud = false;
        for (Track track : tracks) {
            if (track.isSelected()) {
                continue;
            }
            anyInCloud = true;
            cloudTracks.add(track);
        }

        // The icon shows only when at least one track is not on the device and the network is
        // connected.
        if (anyInCloud && NetworkUtils.isNetworkConnected(getActivity())) {
            cloudArt.setVisibility(View.VISIBLE);
        } else {
            cloudArt.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the remote artwork on a worker thread only to derive a palette. A failed fetch
     * resets the text colors to black.
     */
    private class ArtFetchTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {


            // loadedArt is a fragment field, reset before each fetch; onPostExecute reads its own
            // result, which another fetch can't reset.
            loadedArt = null;
            String urlToFetch = url[0];
            try {

                URL src = new URL(urlToFetch);
                HttpURLConnection connection = (HttpURLConnection) src.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                loadedArt = BitmapFactory.decodeStream(input);
            } catch (IOException io) {
                loadedArt = null;
            }
            return loadedArt;
        }


        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                Palette.from(result).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {

                        applyPalette(palette);
                    }
                });
                // Drops the field's reference once the palette has been requested.
                loadedArt = null;
            } else {
                resetTextColors();
            }
        }
    }

}
