/*
 * Shows a two-column grid of artists taken from OrderStore's active orders, above a horizontal
 * strip of the artists picked so far, and hands playback, paging and navigation to the hosting
 * activity through ArtistNavigator. Grid callbacks arrive through ArtistActionListener and strip
 * taps through SelectionListener. Every change to the picks goes to the store first;
 * selectedArtists is then rebuilt from getPendingOrders and updateSelectionUi redraws the count
 * and strip, so the strip lists the store's pending orders in the store's order. IndexTracker's
 * third index keeps the grid position of the last played or selected artist so onResume can scroll
 * back to it.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ArtistAdapter;
import app.adapters.SelectedArtistAdapter;
import app.listeners.ArtistActionListener;
import app.listeners.ArtistNavigator;
import app.listeners.SelectionListener;
import app.media.GridSpacingItemDecoration;
import app.media.IndexTracker;
import app.media.SharedAppState;
import app.media.TrackInfo;
import app.state.MediaLibrary;
import app.state.OrderStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ArtistSelectionFragment extends Fragment implements ArtistActionListener, SelectionListener {
    /**
     * Grid contents, refilled in place from the store's active orders by onCreateView and
     * refreshArtists.
     */
    private ArrayList<TrackInfo> artists = new ArrayList<TrackInfo>();
    private ArtistAdapter artistAdapter;
    private RecyclerView exploreGrid;
    private RelativeLayout noContentsView;
    private EditText searchEditText;
    private RelativeLayout searchView;
    private ImageView searchButton;
    private ImageView searchCancelButton;
    private TextView selectionTotal;
    private RecyclerView selectionRecycler;
    private ImageView selectionDoneButton;
    /**
     * Copy of the store's pending orders, rebuilt after each add or remove; its indices match the
     * store's, which onSelect relies on.
     */
    private ArrayList<TrackInfo> selectedArtists = new ArrayList<TrackInfo>();
    private SelectedArtistAdapter selectionAdapter;
    private OrderStore artistStore = OrderStore.getInstance();
    private IndexTracker scrollState = IndexTracker.getInstance();
    private ArtistNavigator navigator;

    /**
     * Language names keyed by index, read from the app-private "map" file in onCreateView and
     * seeded with six defaults when that read leaves it empty.
     */
    private HashMap<Integer, String> languageNames = new HashMap<Integer, String>();
    /**
     * Flipped only by toggleSearch.
     */
    private boolean searchVisible = false;
    private MediaLibrary alerts = MediaLibrary.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_radio_artists, container, false);

        // The cast throws ClassCastException unless the hosting activity implements
        // ArtistNavigator.
        navigator = (ArtistNavigator) getActivity();

        Typeface typeFaceWeezer = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");

        TextView musicExplorerHeading = (TextView) rootView.findViewById(R.id.musicExplorerHeading);
        exploreGrid = (RecyclerView) rootView.findViewById(R.id.musicScreenExplorerGridView);
        Button backButton = (Button) rootView.findViewById(R.id.backToAlbums);
        noContentsView = (RelativeLayout) rootView.findViewById(R.id.noContents);
        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        searchView = (RelativeLayout) rootView.findViewById(R.id.searchView);
        searchButton = (ImageView) rootView.findViewById(R.id.search);
        searchCancelButton = (ImageView) rootView.findViewById(R.id.searchCancel);
        selectionTotal = (TextView) rootView.findViewById(R.id.selectionTotal);
        selectionRecycler = (RecyclerView) rootView.findViewById(R.id.selectionRecycler);
        selectionDoneButton = (ImageView) rootView.findViewById(R.id.selectionDoneAll);

        if (backButton.getVisibility() == View.VISIBLE) {
            backButton.setVisibility(View.GONE);
        }

        // These fields outlive the view, so when the view is recreated for the same fragment the
        // lists are cleared before being refilled; otherwise every entry would appear twice.
        if (artists.size() > 0) {
            artists.clear();
        }
        if (selectedArtists.size() > 0) {
            selectedArtists.clear();
        }

        // Hidden first and shown again only when the store has no active orders, so the
        // empty-state view reflects the current load.
        if (noContentsView.getVisibility() == View.VISIBLE)
            noContentsView.setVisibility(View.GONE);

        if (artistStore.getActiveOrders().size() > 0) {
            artists.addAll(artistStore.getActiveOrders());
        } else {
            noContentsView.setVisibility(View.VISIBLE);
        }

        // Picks already held by the store as pending orders reappear in the strip when the view is
        // built again.
        if (artistStore.getPendingOrders().size() > 0) {
            selectedArtists.addAll(artistStore.getPendingOrders());
        }

        musicExplorerHeading.setTypeface(typeFaceWeezer);

        artistAdapter = new ArtistAdapter(getActivity(), artists, this);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 2);
        exploreGrid.setLayoutManager(recyclerViewLayoutManager);
        // Cells get 10 dp of spacing when SharedAppState.isOffline is set and 5 dp otherwise.
        if (SharedAppState.isOffline) {
            exploreGrid.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        } else {
            exploreGrid.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));

        }
        exploreGrid.setItemAnimator(new DefaultItemAnimator());
        exploreGrid.setAdapter(artistAdapter);

        // The strip shares selectedArtists with its adapter, so refilling that list and notifying
        // is enough to redraw it.
        selectionAdapter = new SelectedArtistAdapter(getActivity(), selectedArtists, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectionRecycler.setLayoutManager(linearLayoutManager);
        selectionRecycler.setAdapter(selectionAdapter);

        // Reads a serialized HashMap from the file "map" in the app-private "data" directory. A
        // missing file throws FileNotFoundException, which is an IOException, so the map keeps its
        // empty initial value and is seeded below.
        try {
            File dir = getActivity().getDir("data", Context.MODE_PRIVATE);
            File map = new File(dir, "map");

            FileInputStream fis = new FileInputStream(map);
            ObjectInputStream ois = new ObjectInputStream(fis);
            languageNames = (HashMap) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // On an empty map the six default names are stored under keys 0 to 5 and written back to
        // the same file, so later reads find them.
        if (languageNames.keySet().size() == 0) {
            languageNames.put(0, "English");
            languageNames.put(1, "Hindi");
            languageNames.put(2, "Telugu");
            languageNames.put(3, "Tamil");
            languageNames.put(4, "Malayalam");
            languageNames.put(5, "Kannada");
            try {
                File dir = getActivity().getDir("data", Context.MODE_PRIVATE);
                File map = new File(dir, "map");

                FileOutputStream fos = new FileOutputStream(map);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(languageNames);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after both adapters exist, because updateSelectionUi notifies selectionAdapter.
        updateSelectionUi();
        setupListeners();

        return rootView;
    }

    private void setupListeners() {
        exploreGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because onCreateView gives this grid a GridLayoutManager.
                GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                // Worked example: with 40 items loaded the request fires once the first visible
                // position exceeds 30; with fewer than 10 items the bound is negative, so any
                // scroll fires it.
                int pos = layoutManager.findFirstVisibleItemPosition();

                int numItems = layoutManager.getItemCount();

                // Ask for more artists when the list is close to its end
                if (pos > numItems - 10 && !SharedAppState.isPlaying) {
                    // The flag is set before asking, and while it stays true later scroll events
                    // skip the call, so a fast fling asks only once.
                    SharedAppState.isPlaying = true;
                    navigator.loadMoreArtists();
                }

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters the grid through the adapter's filter; count is the number
                // of characters inserted, so only typing, not deleting, reopens a hidden search
                // bar.
                artistAdapter.getFilter().filter(s.toString());
                if (count > 0) {
                    showSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The search icon and the cancel icon flip the same toggle, so either one can open or
        // close the bar.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearch();
            }
        });
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearch();
            }
        });

        selectionDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String artistFilter = "";

                // With nothing picked a dialog asks for a selection and nothing is played.
                if (selectedArtists.size() == 0) {
                    alerts.showDialog("Select Artist!", "Please select your fav. Artists to continue");
                } else {
                    // Join the selected artist names with the separator, dropping the trailing one
                    for (TrackInfo selected : selectedArtists) {
                        // Worked example: picks "A" and "B" build "A0x01A9B0x01A9", and cutting at
                        // the last separator leaves "A0x01A9B"; a single pick "A" leaves just "A".
                        artistFilter += selected.getName() + "0x01A9";
                    }
                    artistFilter = artistFilter.substring(0, artistFilter.lastIndexOf("0x01A9"));
                    // The first pick is passed along with the joined names of all picks.
                    navigator.playSelectedArtists(selectedArtists.get(0), artistFilter);
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels and rounds, e.g. 5 dp on a screen with density
     * 2.0 gives 10 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Hiding the bar also empties the field, which fires onTextChanged and refilters the grid with
     * an empty string.
     */
    private void toggleSearch() {
        searchVisible = !searchVisible;
        if (searchVisible) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
            searchEditText.setText("");
        }
    }

    private void updateSelectionUi() {
        int n = selectedArtists.size();
        // Shows "1 Artist Selected" for one pick, "3 Artists Selected" and so on for more, or a
        // prompt when nothing is picked.
        if (n == 1)
            selectionTotal.setText(String.valueOf(n) + " Artist Selected");
        else if (n > 1)
            selectionTotal.setText(String.valueOf(n) + " Artists Selected");
        else
            selectionTotal.setText("Select your favourite artists..");
        selectionAdapter.notifyDataSetChanged();
        // Scrolls the strip toward its end so the newest pick comes into view.
        selectionRecycler.smoothScrollToPosition(n);
    }

    private void showSearch() {
        if (searchView.getVisibility() == View.GONE)
            searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRadioClicked(View v, TrackInfo artist, int position) {
        // Stores the tapped position before playback so onResume can return the grid to it.
        scrollState.setThirdIndex(position);
        navigator.playArtist(artist.getName());
    }

    @Override
    public void onArtistHold(View v, TrackInfo artist, int position) {

    }

    @Override
    public void onShareClicked(View v, TrackInfo artist, int position) {
        // The same artist-radio link as ArtistsFragment's share: ?<language>$<name>$ARTIST_RADIO
        String shareBody = "\n" + " Listen to This Wonderful Artist Radio " + "\"" + artist.getName() + "\"" + "\n" + "http://www.radio-share.example/share/?" + artist.getLanguage() + "$" + artist.getName().replace(" ", "%20") + "$" + "ARTIST_RADIO";
        // Sends the text as plain text through the system share chooser; only spaces in the name
        // are encoded, as %20.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /** A tap on the strip takes the artist out of the selection, which mirrors the store's pending orders. */
    @Override
    public void onSelect(int position) {
        // The position is an index into the strip, which equals the store's pending-order index
        // because selectedArtists is copied from getPendingOrders in order; the list is then
        // rebuilt from the store rather than edited directly.
        artistStore.removePendingOrder(position);
        selectedArtists.clear();
        selectedArtists.addAll(artistStore.getPendingOrders());
        updateSelectionUi();
    }

    @Override
    public void onArtistSelected(View v, TrackInfo artist, int position) {
        // Selecting also records the grid position for onResume.
        scrollState.setThirdIndex(position);
        boolean duplicate = false;

        // Duplicates are found by exact name match, so two entries with the same name count as one
        // artist even if their other fields differ.
        for (TrackInfo selected : selectedArtists) {
            if (selected.getName().equals(artist.getName())) {
                duplicate = true;
                break;
            }
        }
        if (duplicate) {
            showToast("This Artist already added..!");
        } else {
            // A new pick goes into the store first and the strip list is rebuilt from it, keeping
            // both in the same order.
            artistStore.addPendingOrder(artist);
            if (selectedArtists.size() > 0)
                selectedArtists.clear();
            selectedArtists.addAll(artistStore.getPendingOrders());
        }
        // Runs for duplicates too, which only redraws the unchanged count and strip.
        updateSelectionUi();
    }

    @Override
    public void onArtistClicked(View v, TrackInfo artist, int position) {
        navigator.showArtistDetails(artist);
    }

    /**
     * Reloads the grid from the store's active orders as onCreateView does, then hands the list to
     * the adapter. It uses views set up in onCreateView, so it must only be called after the view
     * exists.
     */
    public void refreshArtists() {
        if (artists.size() > 0) {
            artists.clear();
        }
        if (noContentsView.getVisibility() == View.VISIBLE)
            noContentsView.setVisibility(View.GONE);

        if (artistStore.getActiveOrders().size() > 0) {
            artists.addAll(artistStore.getActiveOrders());
        } else {
            noContentsView.setVisibility(View.VISIBLE);
        }
        artistAdapter.updateArtists(artists);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the position last saved by onRadioClicked or onArtistSelected.
        exploreGrid.scrollToPosition(scrollState.getThirdIndex());
    }

    /**
     * Shows a long-duration toast on the hosting activity.
     */
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
