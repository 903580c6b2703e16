package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.listeners.CTunesPlaylistListener;

import java.util.ArrayList;

import app.adapters.CtunesPlaylistAdapter;
import app.media.GridSpacingItemDecoration;
import app.media.RecyclerTouchListener;
import app.media.SharedAppState;
import app.media.TrackInfo;
import app.state.CatalogStore;
import app.state.PendingPlaylist;

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 * CTunesPlaylistsFragment — Grid of playlists from the catalog.
 *
 * ── Purpose ──────────────────────────────────────────────────────────────────
 * Displays a grid of the playlists held by CatalogStore (as TrackInfo objects).
 * Unlike {@link PlaylistsFragment} it has no create/rename/delete controls.
 *
 * ── Layout resource ──────────────────────────────────────────────────────────
 *   R.layout.screen_playlist_ctunes
 *
 * ── Key views ────────────────────────────────────────────────────────────────
 *   @id/playListScreenExplorerGridView → RecyclerView with CtunesPlaylistAdapter
 *   @id/musicExplorerHeading           → heading
 *
 * ── Data source ──────────────────────────────────────────────────────────────
 *   CatalogStore.getQueueSongs()  → list of TrackInfo
 *   PendingPlaylist.setTitle(playlistName) on item click
 *
 * ── Navigation ───────────────────────────────────────────────────────────────
 *   Item click → CTunesPlaylistListener.onPlaylistSelected(TrackInfo)
 *
 * ── SharedAppState ───────────────────────────────────────────────────────────
 * Grid item spacing is dpToPx(10) when SharedAppState.isOffline is set,
 * otherwise dpToPx(5).
 *
 * ─────────────────────────────────────────────────────────────────────────────
 */
public class CTunesPlaylistsFragment extends Fragment {

    // ── Managers ─────────────────────────────────────────────────────────────
    /** Singleton in-memory playlist state shared across fragments. */
    private PendingPlaylist           pendingPlaylist = PendingPlaylist.getInstance();
    /** Singleton catalog store. */
    private CatalogStore                playlistCatalog = CatalogStore.getInstance();

    // ── Data ─────────────────────────────────────────────────────────────────
    /** Playlists currently displayed in the RecyclerView. */
    private ArrayList<TrackInfo>                    playlists       = new ArrayList<>();

    // ── Views ─────────────────────────────────────────────────────────────────
    private RecyclerView                                       recyclerView;

    // ── Listener ─────────────────────────────────────────────────────────────
    /** Host activity callback notified when a playlist is selected. */
    private CTunesPlaylistListener                                listener;

    // ── Fragment lifecycle ────────────────────────────────────────────────────

    /**
     * Inflates R.layout.screen_playlist_ctunes, binds views, sets up
     * the RecyclerView grid with {@link CtunesPlaylistAdapter}, and
     * configures item-click handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_playlist_ctunes, parent, false);

        // The hosting activity must implement CTunesPlaylistListener, or this cast throws
        // ClassCastException.
        listener = (CTunesPlaylistListener) getActivity();

        Typeface        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        /* ── Bind views ── */
        recyclerView = (RecyclerView) view.findViewById(R.id.playListScreenExplorerGridView);
        TextView     heading      = (TextView)     view.findViewById(R.id.musicExplorerHeading);
        heading.setTypeface(typeFace);

        /* ── Populate playlists from CatalogStore ── */
        if (playlists.size() > 0) {
            // The field outlives the view, so entries from an earlier onCreateView would otherwise
            // be shown twice.
            playlists.clear();
        }
        // playlists is cleared and refilled, never reassigned, so the click handler indexes the
        // same list the adapter displays.
        playlists.addAll(playlistCatalog.getQueueSongs());

        CtunesPlaylistAdapter adapter = new CtunesPlaylistAdapter(getActivity(), playlists);

        /* ── Set up grid layout ── */
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The span count of 2 must match the first argument of GridSpacingItemDecoration below;
        // spacing is 10dp offline and 5dp otherwise.
        recyclerView.setLayoutManager(layoutManager);
        if (SharedAppState.isOffline) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        } else {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Must run after recyclerView is assigned above, since the touch listener is attached to
        // that field.
        setupItemClicks();
        return view;
    }

    // ── Touch / click handling ────────────────────────────────────────────────

    /**
     * Attaches a {@link RecyclerTouchListener} to the RecyclerView.
     * On single tap: stores the playlist title in PendingPlaylist and
     * notifies the {@link CTunesPlaylistListener}.
     */
    private void setupItemClicks() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position indexes playlists, the list given to CtunesPlaylistAdapter, so the
                // tapped card and the item match.
                TrackInfo   playlist     = playlists.get(position);
                String      playlistName = playlist.getName();
                // The title is stored before the listener is called, so whatever
                // onPlaylistSelected opens can already read it from PendingPlaylist.
                pendingPlaylist.setTitle(playlistName);
                listener.onPlaylistSelected(playlists.get(position));
            }
        }));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Converts dp to pixels using the screen density. */
    private int dpToPx(int dp) {
        Resources resources = getResources();
        // The float result is rounded; for example, 10dp at density 2.625 is 26.25, which rounds
        // to 26px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
