/*
 * Shows the tracks of the playlist held in the PendingPlaylist singleton as a single-column list,
 * with its title, a track count and artwork taken from the first track. The tracks are copied into
 * a local list that backs the adapter. Tapping a row fills the shared PlaybackQueue singleton from
 * that track and hands playback to the host activity. The host is also used for back navigation,
 * while the share button sends a text intent. Every click handler relies on fields that
 * onCreateView sets.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapters.PlaylistTrackAdapter;
import app.listeners.TrackClickListener;
import app.listeners.CatalogPlaylistHost;
import app.media.GridSpacingItemDecoration;
import app.media.PlaylistStorage;
import app.media.Track;
import app.state.AccountInfo;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import com.bumptech.glide.Glide;

public class CTunesPlaylistTracksFragment extends Fragment implements TrackClickListener {
    /**
     * The host activity, assigned in onCreateView; the back button and track clicks call it.
     */
    private CatalogPlaylistHost playbackListener;
    private TextView totalTracksText;
    private ImageView albumArt;
    private ImageButton backButton;
    private ImageButton shareButton;
    private PlaylistTrackAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private PlaybackQueue nowPlaying = PlaybackQueue.getInstance();
    private PendingPlaylist playlist = PendingPlaylist.getInstance();
    private PlaylistStorage playbackHelper = new PlaylistStorage();
    private AccountInfo preferences = AccountInfo.getInstance();

    public CTunesPlaylistTracksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_playlist_tracks, container, false);
        // The host activity must implement CatalogPlaylistHost, or this cast throws ClassCastException.
        playbackListener = (CatalogPlaylistHost) getActivity();

        Typeface typeface =
                Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");

        TextView tracksHeading = (TextView) view.findViewById(R.id.musicExplorerHeading);
        RelativeLayout tracksView = (RelativeLayout) view.findViewById(R.id.tracksView);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tracksListView);

        albumArt = (ImageView) view.findViewById(R.id.albumArtInTracksView);
        backButton = (ImageButton) view.findViewById(R.id.backToAlbums);
        shareButton = (ImageButton) view.findViewById(R.id.shareCustomPlaylist);
        totalTracksText = (TextView) view.findViewById(R.id.totalNumberOfTracks);
        tracksHeading.setTypeface(typeface);

        // The field outlives the view, so clearing it first keeps a recreated view from showing
        // each track twice.
        tracks.clear();
        tracks.addAll(playlist.getTracks());
        adapter = new PlaylistTrackAdapter(getActivity(), tracks, this);

        // A grid with a span count of 1 acts as a vertical list, and the decoration adds zero
        // spacing.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        String title = playlist.getTitle();
        // Titles over 18 characters become their first 16 plus "..", so a 20-character title is
        // shown as 18 characters; titles of 17 or 18 stay whole.
        if (title.length() > 18) {
            title = title.substring(0, 16) + "..";
        }
        tracksHeading.setText(title);
        // An empty playlist throws IndexOutOfBoundsException here. The placeholder is shown until
        // Glide finishes loading.
        Glide.with(getActivity()).load(tracks.get(0).getArtist())
                .placeholder(R.drawable.default_track_artwork).into(albumArt);
        updateTrackCount();
        setupClickListeners();

        return view;
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackListener.navigateBack();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the first track, so this also throws on an empty list.
                Uri imgUri = Uri.parse(tracks.get(0).getImagePath());
                String songName = tracks.get(0).getDisplayName();
                String playlistName = playlist.getTitle();
                String albumArt = tracks.get(0).getDescription();
                String playlistID = tracks.get(0).getLabel();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // replace swaps every space, so a playlist named "Road Trip" appears in the link
                // as "Road%20Trip".
                String finalString = "\n" +
                        " Listen to This Wonderful PlayList \"" + playlistName + "\"\n" +
                        "http://www.musicshare.example/share/?1$" + playlistName.replace(" ", "%20")
                        + "$PLAYLIST";
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, finalString);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }

    // dp to px converting method
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales by the screen density and rounds to whole pixels; dpToPx(0) is 0 on any screen.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
    }

    private void updateTrackCount() {
        // Counted from the pending playlist, which holds the same tracks as the local copy made in
        // onCreateView.
        int trackCount = playlist.getTracks().size();
        totalTracksText.setText(String.valueOf(trackCount) + " Tracks..");

    }

    @Override
    public void onTrackClick(int index) {
        // The index comes from the adapter and points into the local list, which is in the same
        // order as the playlist.
        nowPlaying.setArtistName(tracks.get(index).getName());
        nowPlaying.setQueueTitle(tracks.get(index).getAlbum());
        nowPlaying.setCurrentIndex(index);
        // The queue gets the whole playlist plus the tapped index, so playback can move on from
        // that track.
        nowPlaying.setTracks(playlist.getTracks());
        nowPlaying.setPlaying(false);
        nowPlaying.setImageUrl(tracks.get(index).getType());
        nowPlaying.setLanguage(tracks.get(index).getTitle());
        // Spaces and "#" are escaped before use as a URL, so "My Art #1.jpg" becomes
        // "My%20Art%20%231.jpg"; both patterns match literally even though replaceAll takes a
        // regex.
        final String artUrl = tracks.get(index).getArtist()
                .replaceAll(" ", "%20").replaceAll("#", "%23");
        nowPlaying.setSourceUrl(artUrl);
        Glide.with(getActivity()).load(artUrl)
                .placeholder(R.drawable.default_track_artwork).into(albumArt);
        // Playable tracks are prepared and then played on the available path; others turn repeat
        // off and take the unavailable path.
        if (tracks.get(index).isPlayable()) {
            playbackListener.preparePlayback();
            nowPlaying.setAvailable(false);
            playbackListener.playAvailableTrack(index);
        }
        else {
            nowPlaying.setRepeat(false);
            playbackListener.playUnavailableTrack(index);
        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onTrackLongClick(View view, int position) {

    }


}
