package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.PlaylistTrackAdapter;
import app.listeners.PlaylistTracksHost;
import app.listeners.TrackClickListener;
import app.media.GridSpacingItemDecoration;
import app.media.PlaylistBuilder;
import app.media.PlaylistStorage;
import app.media.Track;
import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.ViewPreferences;
import com.bumptech.glide.Glide;

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 * PlaylistTracksFragment — Displays the track list inside an open playlist.
 *
 * ── Purpose ──────────────────────────────────────────────────────────────────
 *   Shows every track in the selected playlist together with an album-art
 *   image, the playlist title, and the track count.
 *   Tapping a track plays it; long-pressing opens a menu to delete it or
 *   all tracks of the playlist.
 *
 * ── Layout resource ──────────────────────────────────────────────────────────
 *   R.layout.screen_playlist_tracks
 *
 * ── Key views in screen_playlist_tracks.xml ──────────────────────────────────
 *   @id/tracksListView          → RecyclerView that shows tracks in the playlist
 *   @id/albumArtInTracksView    → ImageView with album art
 *   @id/musicExplorerHeading    → playlist title heading
 *   @id/backToAlbums            → ImageButton that asks the host to go back
 *   @id/shareCustomPlaylist     → ImageButton that shares the playlist via Intent
 *   @id/totalNumberOfTracks     → TextView "N Tracks.."
 *
 * ── Key adapter ──────────────────────────────────────────────────────────────
 *   PlaylistTrackAdapter — one row per track; calls onTrackClick/onTrackLongClick
 *   on this fragment.
 *
 * ── Storage ──────────────────────────────────────────────────────────────────
 *   PlaylistStorage  → loads/saves playlists
 *   PendingPlaylist  → active playlist title and tracks
 *   PlaybackQueue    → playback state updated when a track is selected
 *   MediaLibrary     → shows message dialogs
 *
 * ── Navigation ───────────────────────────────────────────────────────────────
 *   Tap a track  → PlaylistTracksHost.playTrack / restartTrack
 *   Long-press   → delete menu
 *   Back button  → PlaylistTracksHost.navigateBack()
 *   Share button → Android Intent chooser with a text link to the playlist
 *
 * ── Editing support ──────────────────────────────────────────────────────────
 * This fragment also supports removing tracks from the playlist:
 *   - showDeleteAllDialog(position) – "Delete all tracks?" confirmation
 *   - deleteTrack(position) – remove one track and save the playlist
 *   - removeTrackFromPlaylist(playlistName, position) – modifies the in-memory
 *     list and saves the playlist via PlaylistStorage
 *
 * ─────────────────────────────────────────────────────────────────────────────
 */
public class PlaylistTracksFragment extends Fragment implements TrackClickListener {

    // ── Adapter ──────────────────────────────────────────────────────────────
    private PlaylistTrackAdapter                     trackAdapter;

    // ── Data ─────────────────────────────────────────────────────────────────
    /** Tracks currently shown in this playlist view. */
    private ArrayList<Track>                    tracks         = new ArrayList<>();

    // ── Managers ─────────────────────────────────────────────────────────────
    /** Host activity callback for playback and navigation. */
    PlaylistTracksHost                navigator;
    /** Handles reading/saving playlists. */
    private PlaylistStorage                         playlistManager = new PlaylistStorage();
    /** Tracks playback state (track title, album, art URL, etc.). */
    private PlaybackQueue                 playbackState   = PlaybackQueue.getInstance();
    /** Shared in-memory playlist title + data source. */
    private PendingPlaylist            pendingPlaylist = PendingPlaylist.getInstance();
    /** Whether the app is in offline (compact) mode. */
    private ViewPreferences                     viewPreferences = ViewPreferences.getInstance();
    /** Account-level settings. */
    private AccountInfo                       settings        = AccountInfo.getInstance();
    /** Shows message dialogs. */
    private MediaLibrary                          dialogs         = MediaLibrary.getInstance();

    // ── Views ─────────────────────────────────────────────────────────────────
    /** Album art shown in the tracks view. */
    private ImageView                           albumArtView;
    /** "Back" button – asks the host to go back. */
    private ImageButton                         backButton;
    /** Share button – opens the Android share sheet for this playlist. */
    private ImageButton                         shareButton;

    /** Label showing the number of tracks, e.g. "12 Tracks..". */
    private TextView                            trackCountView;

    // ── Fragment lifecycle ────────────────────────────────────────────────────

    /**
     * Inflates R.layout.screen_playlist_tracks, populates tracks from
     * {@link PendingPlaylist}, sets up the RecyclerView, and wires click listeners.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.screen_playlist_tracks, parent, false);

        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        /* ── Bind player callback ── */
        navigator = (PlaylistTracksHost) getActivity();

        /* ── Bind views ── */
        TextView                   heading    = (TextView)       view.findViewById(R.id.musicExplorerHeading);
        RelativeLayout             tracksLayout = (RelativeLayout) view.findViewById(R.id.tracksView);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tracksListView);
        albumArtView                           = (ImageView)      view.findViewById(R.id.albumArtInTracksView);
        heading.setTypeface(typeFace);
        backButton                                             = (ImageButton)    view.findViewById(R.id.backToAlbums);
        shareButton                                            = (ImageButton)    view.findViewById(R.id.shareCustomPlaylist);
        trackCountView                        = (TextView)       view.findViewById(R.id.totalNumberOfTracks);

        /* ── Populate tracks from storage ── */
        tracks.clear();
        // Tracks come only from PendingPlaylist, so they must be stored there before this
        // fragment's view is created.
        tracks.addAll(pendingPlaylist.getTracks());

        trackAdapter = new PlaylistTrackAdapter   (getActivity(), tracks, this);

        /* ── Set up list layout ── */
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        // A single-column grid lays the tracks out as a list; the decoration below uses the same
        // span of 1 with 0dp spacing.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(trackAdapter);
        String playlistName = pendingPlaylist.getTitle();

        // Titles longer than 18 characters are cut to 16 plus "..": a 20-character title shows as
        // 18 characters. Titles of 17 or 18 are kept whole.
        if(playlistName.length() > 18)
            playlistName = playlistName.substring(0,16)+"..";

        // The counter reads PendingPlaylist's size, not the local tracks list.
        updateTrackCount();
        heading.setText(playlistName);

        /* ── Load album art (first track's artPath) ── */
        String playlistImg = tracks.get(0).getArtist();

        // The art comes from tracks.get(0).getArtist(), which holds the "artPath" value. An empty
        // track list throws before this point.
        Glide.with(getActivity())
                .load(playlistImg)
                .placeholder(R.drawable.missed)
                .into(albumArtView);

        setupListeners();
        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the back button and share button to their handlers.
     */
    private void setupListeners() {
        /* ── Back button → ask the host to go back ── */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigateBack();
            }
        });

        /* ── Share button → open Android share sheet ── */
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every share field is taken from the first track, so sharing also needs at least
                // one track.
                String      imgPath         = tracks.get(0).getImagePath();
                Uri         imgUri          = Uri.parse(imgPath);
                String      band            = tracks.get(0).getDisplayName();
                String      playlistTitle   = tracks.get(0).getAlbum();
                String      artistId        = tracks.get(0).getDescription();
                String      organization    = tracks.get(0).getLabel();
                Intent      shareIntent     = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                // Link shape is artistId$title$organization, with spaces in the title turned into
                // %20; for example, "Road Trip" becomes "Road%20Trip".
                String   shareText = "\n Listen to This Wonderful PlayList \""+playlistTitle
                        +"\""+"\nhttp://www.playlist-share.example/share/?"+artistId+"$"+playlistTitle.replace(" ", "%20")+"$"+organization;
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser( shareIntent , "Share via"));
            }
        });
    }

    /** Converts dp to pixels using the display density. */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Loads tracks from the stored playlist into PendingPlaylist.
     * The loaded (possibly empty) list is stored even when parsing fails.
     *
     * @return {@code true} if at least one track was loaded.
     */
    private boolean loadTracks(String playlistName) {

        // Unlike the copy in PlaylistsFragment, this version writes the result to PendingPlaylist
        // on every path: filled, empty or failed. The callers then copy PendingPlaylist straight
        // into the shown list.
        PlaylistBuilder contents    = (PlaylistBuilder) playlistManager.readPlaylist(getActivity(), playlistName);
        String          playList    = contents.getPlaylistJson();
        JSONArray       playListTracks;
        JSONObject      playListObject;
        ArrayList<Track> playlistDetailsList = new ArrayList<Track>();

        try {

            playListObject          = new JSONObject(playList);
            playListTracks          = (JSONArray) playListObject.get("Tracks");

            for (int trackIndex = 0; trackIndex < playListTracks.length(); trackIndex++) {

                JSONObject  track               = playListTracks.getJSONObject(trackIndex);
                Track       trackDetails        = new Track ();

                trackDetails.setGenre(track.getString("playableLink"));
                trackDetails.setPath(track.getString("downloadableLink"));
                trackDetails.setName(track.getString ("songTitle"));
                trackDetails.setAlbum(track.getString("albumName"));
                trackDetails.setType(track.getString("contributingArtist"));
                trackDetails.setArtist(track.getString("artPath"));
                trackDetails.setYear(track.getString("standAlonePath"));
                trackDetails.setDuration(track.getString("price"));
                trackDetails.setUrl(track.getString("directoryPath"));
                trackDetails.setPlayable(track.getBoolean("isAudio"));
                trackDetails.setSelected(track.getBoolean("isFromSDCard"));
                trackDetails.setImagePath(track.getString("dAlbumArtPath"));
                settings.isEnabled();
                trackDetails.setComposer("");
                trackDetails.setDisplayName("");
                playlistDetailsList.add(trackDetails);
            }

            if (playlistDetailsList.size()>0) {
                pendingPlaylist.setTracks(playlistDetailsList);
                return true;
            }
            // An empty Tracks array is still stored, so after deleting the last track
            // PendingPlaylist holds an empty list.
            pendingPlaylist.setTracks(playlistDetailsList);
        }
        catch(Exception ex) {
            ex.toString();
            // A parse failure stores whatever tracks were read before the error.
            pendingPlaylist.setTracks(playlistDetailsList);
        }
        return false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Shows a short Toast message. */
    private void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the shown tracks and overwrites the stored playlist with an
     * empty tracks array.
     * Called by {@link #showDeleteAllDialog}.
     */
    private boolean savePlaylist(String playlistName) {

        // The shown list is emptied first, before anything is written.
        tracks.clear();
        JSONArray playListTracks    = new JSONArray();
        JSONObject playListObject;

        try {
            playListObject = new JSONObject();
            playListObject.put("playListName", playlistName);
            playListObject.put("Tracks", playListTracks);
            // The stored PlaylistBuilder is read back and given the new JSON through replaceTracks
            // before saving.
            PlaylistBuilder playlist = (PlaylistBuilder) playlistManager.readPlaylist(getActivity(), playlistName);
            playlist.replaceTracks(playListObject.toString());
            playlistManager.savePlaylist(getActivity(), playlist, playlistName);
            // true means only that the JSON was built; the result of savePlaylist is not checked.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the track at {@code position} from the in-memory list,
     * rebuilds the playlist JSON with the remaining tracks, and saves it.
     *
     * @param playlistName The name of the playlist to modify.
     * @param position     Index of the track to remove.
     * @return {@code true} unless building the JSON failed.
     */
    private boolean removeTrackFromPlaylist(String playlistName, int position) {

        JSONArray      playListTracks    = new JSONArray();
        JSONObject      playListObject;
        // position refers to the list as currently shown. The track is removed before the
        // remaining ones are serialised.
        tracks.remove(position);

        try {

            for (int trackIndex=0;trackIndex<tracks.size();trackIndex++){

                Track trackCatalog     = tracks.get(trackIndex);

                // This reverses loadTracks' mapping: getGenre goes to "playableLink", getType to
                // "contributingArtist", getArtist to "artPath" and isSelected to "isFromSDCard". A
                // key renamed on one side must be renamed on the other.
                String  trackName      = trackCatalog.getName(), trackPath = trackCatalog.getPath(), trackGenre = trackCatalog.getGenre();
                String  albumName      = trackCatalog.getAlbum(), albumType = trackCatalog.getType(), artPath = trackCatalog.getArtist();
                String  dAlbumArtPath  = trackCatalog.getImagePath(), directoryPath = trackCatalog.getUrl(), standAlonePath = trackCatalog.getYear();
                String  trackPrice     = trackCatalog.getDuration(); boolean isAudio = trackCatalog.isPlayable(), isFromSDCard = trackCatalog.isSelected();

                JSONObject  track      = new JSONObject();

                track.put("songTitle", trackName);
                track.put("downloadableLink", trackPath);
                track.put("playableLink", trackGenre);
                track.put("albumName", albumName);
                track.put("contributingArtist", albumType);
                track.put("artPath", artPath);
                track.put("dAlbumArtPath", dAlbumArtPath);
                track.put("directoryPath", directoryPath);
                track.put("standAlonePath", standAlonePath);
                track.put("price", trackPrice);
                track.put("isAudio", isAudio);
                track.put("isFromSDCard", isFromSDCard);
                playListTracks.put(track);
            }

            playListObject = new JSONObject();
            playListObject.put("playListName", playlistName);
            playListObject.put("Tracks", playListTracks);
            PlaylistBuilder playlist = (PlaylistBuilder) playlistManager.readPlaylist(getActivity(), playlistName);
            playlist.replaceTracks(playListObject.toString());
            playlistManager.savePlaylist(getActivity(), playlist, playlistName);
            return true;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // ── Track popup menu ──────────────────────────────────────────────────────

    /**
     * Shows a popup menu on a track row with "Delete all" / "Delete" options.
     */
    private void showTrackPopupMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_playlist_track, popup.getMenu());
        // R.menu.menu_playlist_track must define R.id.deleteAll and R.id.delete; any other item
        // returns false.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.deleteAll:
                        showDeleteAllDialog(position);
                        return true;

                    case R.id.delete:
                        deleteTrack(position);
                        return true;

                    default:
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Updates the "N Tracks.." counter label from the current playlist size.
     */
    private void updateTrackCount() {
        // The count comes from PendingPlaylist, which the delete paths reload before calling this.
        int trackCount = pendingPlaylist.getTracks().size();
        trackCountView.setText(String.valueOf(trackCount)+" Tracks..");
    }

    // ── TrackClickListener ────────────────────────────────────────────────────

    /**
     * Long-press on a track row → opens the track popup menu.
     */
    @Override
    public void onTrackLongClick(View view, int position) {
        showTrackPopupMenu(view, position);
    }

    /**
     * Single-click on a track row → updates the playback state, shows the
     * track's art and starts playback.
     *
     * In offline mode only tracks from the SD card can be played.
     */
    @Override
    public void onTrackClick(int position) {
        // The artist name is set from the track name. The delete guards later compare track names
        // against this value.
        playbackState.setArtistName(tracks.get(position).getName());
        playbackState.setQueueTitle(tracks.get(position).getAlbum());
        playbackState.setCurrentIndex(position);
        playbackState.setTracks(pendingPlaylist.getTracks());
        playbackState.setPlaying(tracks.get(position).isSelected());
        playbackState.setImageUrl(tracks.get(position).getType());
        playbackState.setLanguage(tracks.get(position).getTitle());
        // Spaces become %20 and then # becomes %23; for example, "art/My #1.jpg" becomes
        // "art/My%20%231.jpg".
        String artPath = (tracks.get(position).getArtist().replaceAll(" ", "%20")).replaceAll("#","%23");
        playbackState.setSourceUrl(artPath);
        // isSelected holds the "isFromSDCard" value. Such tracks get their art decoded from a
        // local file; the rest load it by URL.
        boolean isFromSD = tracks.get(position).isSelected();
        if (isFromSD) {
            // decodeFile returns null when the file cannot be decoded, and the default art is used
            // instead.
            Bitmap bitmap =BitmapFactory.decodeFile(tracks.get(position).getImagePath());
            if(bitmap!=null)
                albumArtView.setImageBitmap(bitmap);
            else
                albumArtView.setImageResource(R.drawable.default_album_art);
        }
        else {
            Glide.with(getActivity())
                    .load(artPath)
                    .placeholder(R.drawable.missed)
                    .into(albumArtView);
        }
        // In compact mode only SD-card tracks play; any other track shows a dialog and returns.
        // playbackState has already been updated above by then.
        if (viewPreferences.isCompact()) {
            if (!isFromSD) {
                dialogs.showDialog("Offline!", "Can't play this item in Offline mode.");
                return;
            }
            else{
                // isPlayable holds "isAudio". When it is false, repeat is switched off and
                // playTrack is called; when it is true, playback stops, the queue is marked
                // unavailable and restartTrack is called.
                if (!tracks.get(position).isPlayable()){
                    playbackState.setRepeat(false);
                    navigator.playTrack(position);
                }
                else{
                    navigator.stopPlayback();
                    playbackState.setAvailable(false);
                    navigator.restartTrack(position);
                }
                return;
            }
        }
        // The same two branches as in compact mode, reached when compact mode is off.
        if (!tracks.get(position).isPlayable()){
            playbackState.setRepeat(false);
            navigator.playTrack(position);
        }
        else{
            navigator.stopPlayback();
            playbackState.setAvailable(false);
            navigator.restartTrack(position);
        }
    }

    // ── Delete helpers ────────────────────────────────────────────────────────

    /**
     * Shows a confirmation dialog: "Delete all songs from playlist?"
     * (refused if the track at {@code position} might be playing).
     * On confirmation calls {@link #savePlaylist} to overwrite the playlist
     * with an empty tracks array, then reloads tracks and updates the adapter.
     */
    public void showDeleteAllDialog(final int position) {

        String  playingArtist   = playbackState.getArtistName();

        // The guard matches by track name, so any track whose name equals the last-played name is
        // refused too.
        if(tracks.get(position).getName().equals(playingArtist)){
            dialogs.showDialog("Delete Failed!", "This song might be playing..");
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set up the dialog box
            builder.setTitle("Delete All?");
            builder.setMessage("Delete all songs from playlist?");

            // Set up the buttons
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After saving, tracks are reloaded from storage so the shown list matches
                    // what was written.
                    if (savePlaylist(pendingPlaylist.getTitle())){
                        loadTracks(pendingPlaylist.getTitle());
                        tracks.clear();
                        tracks.addAll(pendingPlaylist.getTracks());
                        trackAdapter.notifyDataSetChanged();
                        if (tracks.size()==0){
                            // Leaving on an empty list keeps this view from showing no tracks;
                            // updateTrackCount still runs afterwards.
                            navigator.navigateBack();
                        }
                        updateTrackCount();
                    }
                    else{
                        showToast("Edit failed");
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                // Nothing to do; the dialog dismisses itself when a button is clicked.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * Deletes the track at {@code position} from the stored playlist
     * (via {@link #removeTrackFromPlaylist}), then reloads tracks from the
     * updated storage and refreshes the adapter.
     */
    public void deleteTrack(int position) {

        String  playingArtist   = playbackState.getArtistName();

        if(tracks.get(position).getName().equals(playingArtist)){
            dialogs.showDialog("Delete Failed!", "This song might be playing..");
        }
        else{
            // removeTrackFromPlaylist removes the track from the shown list itself before saving.
            if (removeTrackFromPlaylist(pendingPlaylist.getTitle(), position)){

                // loadTracks refills PendingPlaylist even when the saved playlist is now empty, so
                // the copy below reflects storage.
                loadTracks(pendingPlaylist.getTitle());
                tracks.clear();
                tracks.addAll(pendingPlaylist.getTracks());
                trackAdapter.notifyDataSetChanged();
                if (tracks.size()==0){
                    navigator.navigateBack();
                }
                updateTrackCount();
            }
            else{
                showToast("Edit failed");
            }
        }
    }
}
