package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.PlaylistCardAdapter;
import app.listeners.PlaylistClickListener;
import app.listeners.PlaylistHost;
import app.media.GridSpacingItemDecoration;
import app.media.PlaylistStorage;
import app.media.SharedAppState;
import app.media.Track;
import app.state.AccountInfo;
import app.state.PendingPlaylist;
import app.media.PlaylistBuilder;

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 * PlaylistsFragment — Browse and manage user-created playlists.
 *
 * ── Purpose ──────────────────────────────────────────────────────────────────
 * Shows the user's playlists in a grid with these controls:
 *   • Create a new playlist
 *   • Open a playlist (load its tracks, then PlaylistHost.showPlaylistTracks())
 *   • Rename a playlist
 *   • Delete a playlist
 *
 * ── Layout resource ──────────────────────────────────────────────────────────
 *   R.layout.screen_playlist
 *
 * ── Key views in screen_playlist.xml ─────────────────────────────────────────
 *   @id/playListScreenExplorerGridView  → RecyclerView showing playlist cards
 *   @id/musicExplorerHeading            → heading text
 *   @id/addNewPlaylist                  → button to create a new playlist
 *
 * ── Key adapter ──────────────────────────────────────────────────────────────
 *   PlaylistCardAdapter — renders one card per playlist; reports card events
 *   through this fragment's PlaylistClickListener callbacks.
 *
 * ── Storage ──────────────────────────────────────────────────────────────────
 *   PlaylistStorage  → reads, saves, renames and deletes playlists
 *   PendingPlaylist  → shared playlist names, tracks and selected title
 *
 * ── Grid spacing ──────────────────────────────────────────────────────────────
 *   When SharedAppState.isOffline is true the GridSpacingItemDecoration uses
 *   10dp spacing, otherwise 5dp.
 *
 * ─────────────────────────────────────────────────────────────────────────────
 */
public class PlaylistsFragment extends Fragment implements PlaylistClickListener {

    // ── Adapter ──────────────────────────────────────────────────────────────
    private PlaylistCardAdapter playlistAdapter;

    // ── Data ─────────────────────────────────────────────────────────────────
    /** Current list of playlist names displayed in the RecyclerView. */
    private ArrayList<String>        playlistNames   = new ArrayList<>();
    /** Set by loadTracks when the stored playlist could not be read, as against being empty. */
    private boolean                  playlistUnreadable;

    // ── Managers ─────────────────────────────────────────────────────────────
    /** Reads, saves, renames and deletes playlists. */
    private PlaylistStorage                    playlistManager = new PlaylistStorage();
    /** Singleton in-memory playlist state shared across fragments. */
    private PendingPlaylist       pendingPlaylist = PendingPlaylist.getInstance();
    /** Singleton account settings. */
    private AccountInfo                  settings        = AccountInfo.getInstance();

    // ── Host ─────────────────────────────────────────────────────────────────
    /** Activity interface used to show the selected playlist's tracks. */
    private PlaylistHost                   host;

    // ── Views ─────────────────────────────────────────────────────────────────
    /** "+" button that triggers the create-playlist dialog. */
    private ImageView                               addPlaylistButton;

    // ── Fragment lifecycle ────────────────────────────────────────────────────

    /**
     * Inflates R.layout.screen_playlist, wires up the RecyclerView grid,
     * and sets the "Add" button click listener.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_playlist, parent, false);

        // Typeface.createFromAsset throws if this file is missing from the app's assets, so
        // renaming the font breaks view creation.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");

        // The hosting activity must implement PlaylistHost; any other activity fails with a
        // ClassCastException here.
        host = (PlaylistHost) getActivity();

        /* ── Bind views ── */
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.playListScreenExplorerGridView);
        TextView     heading      = (TextView)     view.findViewById(R.id.musicExplorerHeading);
        addPlaylistButton         = (ImageView)   view.findViewById(R.id.addNewPlaylist);
        heading.setTypeface(typeFace);

        /* ── Populate playlist names from storage ── */
        if (playlistNames.size() > 0)
            playlistNames.clear();
        // playlistNames is only ever cleared and refilled, never reassigned. The object handed to
        // PlaylistCardAdapter below is therefore the same one every later create, rename and
        // delete edits.
        playlistNames.addAll(pendingPlaylist.getNames());

        /* ── Set up adapter & grid layout ── */
        playlistAdapter = new PlaylistCardAdapter(getActivity(), playlistNames, this);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The span count of 2 must equal the first argument of GridSpacingItemDecoration below.
        // Spacing is 10dp when offline and 5dp otherwise, converted by dpToPx; for example, 10dp
        // at density 2.0 gives 20px.
        recyclerView.setLayoutManager(layoutManager);

        /* Apply different grid spacing depending on the isOffline flag */
        if (SharedAppState.isOffline)
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        else
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(playlistAdapter);

        // Must run after addPlaylistButton is bound above, or the listener is set on null.
        setupAddButton();

        return view;

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ── Playlist card interaction (PlaylistClickListener) ─────────────────────

    /**
     * Long-press on a playlist card → shows a popup with Rename / Delete options.
     */
    @Override public void onPlaylistLongClick(View view, int position) {
        showPopupMenu(view, position);
    }

    /**
     * Single tap on a playlist card → loads that playlist's tracks from storage
     * and asks the host to show them.
     *
     * If the playlist is empty a Toast is shown instead of navigating.
     */
    @Override public void onPlaylistClick(View view, int position) {

        // position indexes playlistNames, the list the adapter was built from, so card order and
        // list order match.
        String playlistName = playlistNames.get(position);

        // loadTracks returns false both for an empty Tracks array and for any read or parse error;
        // playlistUnreadable tells the two apart.
        if (loadTracks(playlistName)) {
            // The title is set only after loadTracks has stored the tracks, so PendingPlaylist's
            // title and tracks name the same playlist before the host shows them.
            pendingPlaylist.setTitle(playlistName);
            host.showPlaylistTracks();
        }
        else if (playlistUnreadable) {
            showToast("Playlist could not be read..!");
        }
        else{
            showToast("Playlist is empty..!");
        }

    }

    // ── Delete ────────────────────────────────────────────────────────────────

    /**
     * Shows a confirmation dialog before deleting a playlist.
     * On confirmation, removes the playlist from storage
     * and refreshes the adapter.
     */
    public void showDeleteDialog(final int position,final String playlistName) {

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
        alertDialogBuilderUserInput.setTitle("Delete "+playlistName+"?");
        alertDialogBuilderUserInput.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                        // Storage is changed first; the in-memory names change only when
                        // deletePlaylist returns true, so a failed delete leaves the grid as it
                        // was.
                        if (playlistManager.deletePlaylist(getActivity(), playlistName)){

                            // position is the index captured when the popup menu was opened, not a
                            // lookup by name.
                            playlistNames.remove(position);
                            pendingPlaylist.setNames(playlistNames);
                            // The grid is refilled from PendingPlaylist, so it shows exactly what
                            // the shared store now holds.
                            playlistNames.clear();
                            playlistNames.addAll(pendingPlaylist.getNames());
                            playlistAdapter.notifyDataSetChanged();
                            showToast(playlistName+" deleted..");
                        }
                        else
                            showToast(playlistName+" delete failed");
                    }
                });

        alertDialogBuilderUserInput
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    // ── PopupMenu ─────────────────────────────────────────────────────────────

    /**
     * Displays the Rename / Delete popup menu anchored to the long-pressed card view.
     *
     * @param v        The view that was long-pressed (used as popup anchor).
     * @param position Index of the playlist in {@link #playlistNames}.
     */
    private void showPopupMenu(View v,final int position) {
        // menu_playlist must define R.id.rename and R.id.delete, or PlaylistMenuListener never
        // reaches either dialog.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_playlist, popup.getMenu());
        popup.setOnMenuItemClickListener(new PlaylistMenuListener(position));
        popup.show();
    }

    /** Handles selections from the playlist card popup menu. */
    class PlaylistMenuListener implements PopupMenu.OnMenuItemClickListener {

        /** Index of the playlist the menu was opened for. */
        private final int position;

        /**
         * The index is fixed when the menu is built; later list changes do not update it.
         */
        PlaylistMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {

                case R.id.rename:
                    showRenameDialog(position,playlistNames.get(position));
                    break;

                case R.id.delete:
                    showDeleteDialog(position,playlistNames.get(position));
                    break;

                default:
                    break;
            }
            // Every item, including unknown ones, is reported as handled.
            return true;
        }
    }

    // ── Rename ────────────────────────────────────────────────────────────────

    /**
     * Shows an input dialog asking for the playlist's new name.
     * On confirmation, renames the playlist in storage and refreshes the adapter.
     */
    public void showRenameDialog(final int position,final String oldName) {

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());

        alertDialogBuilderUserInput.setTitle("Rename "+oldName+"?");

        final EditText inputField = new EditText(getActivity());
        inputField.setHint("Enter new name");
        alertDialogBuilderUserInput.setView(inputField);

        alertDialogBuilderUserInput
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {

                                // The text is used as typed, with no trimming. The only check
                                // before storage is the exact, case-sensitive duplicate test
                                // below. Entering the old name unchanged hits that test, because
                                // the old name is still in the list.
                                String newName = inputField.getText().toString();

                                if (playlistNames.contains(newName)){
                                    showToast("A Playlist with this name already exist.. Please give another name");
                                }
                                else if (playlistManager.renamePlaylist(getActivity(), oldName, newName)){

                                    // Replacing at the same index keeps the renamed card in its
                                    // place in the grid.
                                    playlistNames.remove(position);
                                    playlistNames.add(position,newName);
                                    pendingPlaylist.setNames(playlistNames);
                                    playlistNames.clear();
                                    playlistNames.addAll(pendingPlaylist.getNames());
                                    playlistAdapter.notifyDataSetChanged();
                                    showToast(oldName+" renamed to "+newName);
                                }
                                else
                                    showToast("Rename failed");
                            }
                        });

        alertDialogBuilderUserInput
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    // ── Create ────────────────────────────────────────────────────────────────

    /**
     * Wires the "+" button (#addNewPlaylist) to show the create-playlist dialog.
     */
    private void setupAddButton() {
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });
    }

    /**
     * Shows an input dialog asking for the new playlist's name.
     * On "Create", persists an empty playlist to storage and updates the adapter.
     */
    private void showCreateDialog() {

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());

        alertDialogBuilderUserInput.setTitle("New Playlist !");

        final EditText inputField = new EditText(getActivity());
        inputField.setHint("Enter name for new playlist..");
        alertDialogBuilderUserInput.setView(inputField);

        alertDialogBuilderUserInput
                .setPositiveButton("Create",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                // The EditText keeps its text after the dialog is dismissed, so
                                // reading it on the next line still works.
                                dialogBox.cancel();
                                // As in rename, an existing title is refused, so savePlaylist
                                // never overwrites that playlist with an empty one.
                                String playlistTitle = inputField.getText().toString();
                                PlaylistBuilder playlist = new PlaylistBuilder();
                                playlist.createPlaylist(playlistTitle);

                                // PendingPlaylist gains the name only after the save succeeds, so
                                // the grid never lists an unsaved playlist.
                                if (playlistNames.contains(playlistTitle)){
                                    showToast("A Playlist with this name already exist.. Please give another name");
                                }
                                else if (playlistManager.savePlaylist(getActivity(), playlist, playlistTitle)){
                                    pendingPlaylist.addName(playlistTitle);
                                    playlistNames.clear();
                                    playlistNames.addAll(pendingPlaylist.getNames());
                                    playlistAdapter.notifyDataSetChanged();
                                }
                                else
                                    showToast("Playlist creation failed");
                            }
                        });

        alertDialogBuilderUserInput
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    // ── Data loading ──────────────────────────────────────────────────────────

    /**
     * Reads a playlist from storage and parses its JSON tracks into
     * {@link PendingPlaylist#setTracks(ArrayList)}.
     *
     * @param playlistName The name of the playlist to load.
     * @return {@code true} if at least one track was loaded; {@code false} otherwise.
     */
    private boolean loadTracks(String playlistName) {

        // These two calls sit outside the try. Only errors from JSON parsing and track fields are
        // turned into a false return.
        PlaylistBuilder contents    = (PlaylistBuilder) playlistManager.readPlaylist(getActivity(), playlistName);
        String          playList    = contents.getPlaylistJson();
        JSONArray       playListTracks;
        JSONObject      playListObject;
        ArrayList<Track> playlistDetailsList = new ArrayList<Track>();
        playlistUnreadable = false;

        try {

            playListObject     = new JSONObject(playList);
            // A missing "Tracks" key throws JSONException, and a non-array value throws
            // ClassCastException; both end in a false return.
            playListTracks     = (JSONArray)  playListObject.get("Tracks");

            // Every track must carry every key read below. One missing key aborts the whole load,
            // not just that track.
            for (int trackIndex = 0; trackIndex < playListTracks.length(); trackIndex++) {

                JSONObject track      = playListTracks.getJSONObject(trackIndex);
                Track trackDetails    = new Track();

                // Keys map to Track setters exactly as written: "playableLink" goes to setGenre,
                // "artPath" to setArtist, "isFromSDCard" to setSelected, and so on.
                // PlaylistTracksFragment reads and writes through the same pairs, so both sides
                // must change together.
                trackDetails.setGenre(track.getString("playableLink"));
                trackDetails.setPath(track.getString("downloadableLink"));
                trackDetails.setName(track.getString("songTitle"));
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
                // Composer and display name are always empty strings for tracks loaded here.
                trackDetails.setComposer("");
                trackDetails.setDisplayName("");

                playlistDetailsList.add(trackDetails);
            }

            // An empty Tracks array returns false and leaves PendingPlaylist's previous tracks
            // untouched.
            if (playlistDetailsList.size() > 0) {
                pendingPlaylist.setTracks(playlistDetailsList);
                return true;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            playlistUnreadable = true;
        }
        return false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Converts dp to pixels using the current display density. */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension gives a float that is rounded to whole pixels; for example, 5dp at
        // density 1.5 is 7.5, which rounds to 8px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /** Shows a long Android Toast message. */
    private void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
