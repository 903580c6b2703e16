/*
 * Shows a two-column grid of artists taken from the order store's active orders, with a search box
 * that filters the grid and a horizontal strip of artists picked for a combined radio. The picks
 * live in the store's pending orders; selectedArtists is a local copy that is cleared and refilled
 * from the store after each add or remove, and updateSelectionUi then refreshes the count label
 * and the strip. Taps, shares and radio adds arrive through the listener callbacks of the two
 * adapters, which are given this fragment. Navigation goes through the hosting activity, cast to
 * ArtistNavigator. onCreateView must run before refreshArtists or any callback, because it binds
 * the views and adapters they use, and it also loads or seeds a small language map kept in a
 * private file.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.ArtistAdapter;
import app.adapters.SelectedArtistAdapter;
import app.media.GridSpacingItemDecoration;
import app.media.IndexTracker;
import app.media.SharedAppState;
import app.media.TrackInfo;
import app.state.MediaLibrary;
import app.state.OrderStore;
import app.listeners.ArtistActionListener;
import app.listeners.ArtistNavigator;
import app.listeners.SelectionListener;

public class ArtistsFragment extends Fragment implements ArtistActionListener, SelectionListener {
    /**
     * Rows shown in the grid; this same list object is handed to ArtistAdapter and is refilled in
     * place from the store's active orders.
     */
    private ArrayList<TrackInfo> artists = new ArrayList<>();
    private OrderStore favouriteStore = OrderStore.getInstance();
    /**
     * Shared index tracker; its third index holds the grid position that onResume scrolls back to.
     */
    private IndexTracker scrollState = IndexTracker.getInstance();
    private RecyclerView artistGrid;
    private RelativeLayout noContentsView;
    private EditText searchEditText;
    private ImageView searchButton;
    private ImageView searchCancelButton;
    private ImageView doneAllButton;
    private RelativeLayout searchView;
    /**
     * Flipped only by toggleSearch; showSearch makes the bar visible without changing it.
     */
    private boolean searchOpen = false;
    private ArtistAdapter artistAdapter;
    /**
     * Local copy of the store's pending orders and the list object given to SelectedArtistAdapter;
     * it is cleared and refilled, never reassigned.
     */
    private ArrayList<TrackInfo> selectedArtists = new ArrayList<>();
    private TextView selectionTotal;
    private RecyclerView selectionRecycler;
    private SelectedArtistAdapter selectionAdapter;
    private ArtistNavigator navigator;
    private MediaLibrary alerts = MediaLibrary.getInstance();
    /**
     * Index-to-language-name table, read from the private file "map" in onCreateView and written
     * there with six defaults when the read leaves it empty.
     */
    private HashMap<Integer, String> languageMap = new HashMap<Integer, String>();

    public ArtistsFragment() {
    }

    public void showToast(String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onArtistClicked(View caller, TrackInfo info, int position) {

        // The position is saved first so onResume can return to this artist; the artist then
        // becomes the store's selected order before navigation by name.
        this.scrollState.setThirdIndex(position);
        this.favouriteStore.setSelectedOrder(info);
        this.navigator.openArtist(info.getName());


    }

    /**
     * Asks for confirmation before removing the pending order at position; Cancel does nothing. On
     * Okay the store removes it and selectedArtists is rebuilt from the store, so the strip and
     * count follow the store's order.
     */
    @Override
    public void onSelect(final int position) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Delete from list");
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                favouriteStore.removePendingOrder(position);

                if (selectedArtists.size() > 0) {
                    selectedArtists.clear();
                }
                selectedArtists.addAll(favouriteStore.getPendingOrders());
                updateSelectionUi();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shares plain text through a chooser: a line naming the playlist, then a link whose query is
     * the language, '$', the name with each space turned into %20, and '$ARTIST_RADIO'. For name
     * "Top Hits" and language "English" the query is English$Top%20Hits$ARTIST_RADIO.
     */
    @Override
    public void onShareClicked(View caller, TrackInfo info, int position) {

        Uri imageUri = Uri.parse(info.getArtist());
        String artist = info.getArtist();
        String playlist = info.getName();
        String contextTitle = info.getLanguage();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody =  "\n"+" Listen to This Wonderful Artist Radio " + "\""+playlist + "\""+"\n"+ "http://www.radio-share.example/share/?"+contextTitle+"$"+playlist.replace(" ", "%20") +"$"+"ARTIST_RADIO";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(sharingIntent, "Share via"));


    }

    @Override
    public void onArtistHold(View caller, TrackInfo info, int position) {

    }

    @Override
    public void onArtistSelected(View caller, TrackInfo info, int position) {
    }

    /**
     * Adds an artist to the pending picks unless one with an equal name is already in
     * selectedArtists, in which case only a toast is shown. Duplicates are matched by name, so a
     * second TrackInfo object for the same artist is still refused.
     */
    @Override
    public void onRadioClicked(View caller, TrackInfo info, int position) {
        // Recorded even for a duplicate, so onResume returns to this grid position either way.
        this.scrollState.setThirdIndex(position);
        boolean artistExists = false;


        for (TrackInfo artist : this.selectedArtists) {
            if (artist.getName().equals(info.getName())) {
                artistExists = true;
                break;
            }
        }
        if (artistExists) {
            showToast("This Artist already added..!");

        } else {
            this.favouriteStore.addPendingOrder(info);

            if (this.selectedArtists.size()>0) this.selectedArtists.clear();
            this.selectedArtists.addAll(this.favouriteStore.getPendingOrders());
        }

        // Runs in both branches, so the label and strip are refreshed even when nothing was added.
        this.updateSelectionUi();
    }

    /**
     * Label choice: 0 picks gives the prompt text, 1 the singular form, 2 or more the plural, so 3
     * gives "3 Artists Selected". The strip then scrolls to index size, one past its last item,
     * which brings its end into view.
     */
    private void updateSelectionUi() {

        final int size = selectedArtists.size();

        if (size == 1) {
            this.selectionTotal.setText(String.valueOf(size) + " Artist Selected");
        } else if (size <= 1) {
            this.selectionTotal.setText("Select your favourite artists..");
        } else {
            this.selectionTotal.setText(String.valueOf(size) + " Artists Selected");
        }

        selectionAdapter.notifyDataSetChanged();
        selectionRecycler.smoothScrollToPosition(size);
    }

    /**
     * Used while typing, so the bar opens for input without touching searchOpen.
     */
    private void showSearch() {
        if (this.searchView.getVisibility() == View.GONE) {
            this.searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closing also clears the text, which fires onTextChanged and re-runs the adapter filter with
     * an empty string.
     */
    private void toggleSearch() {
        this.searchOpen = !this.searchOpen;
        if (this.searchOpen) {
            this.searchView.setVisibility(View.VISIBLE);
        } else {
            this.searchView.setVisibility(View.GONE);
            this.searchEditText.setText("");
        }
    }

    /**
     * Converts density-independent pixels to pixels for this display and rounds; at density 2.0,
     * 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void setupListeners() {
        this.artistGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because onCreateView gives this grid a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Request more artists when nearing the end of the grid
                if (layoutManager.findFirstVisibleItemPosition() > layoutManager.getItemCount() - 10 && !SharedAppState.isPlaying) {
                    // SharedAppState.isPlaying acts as the in-flight guard here: it is set before
                    // asking for more, so while it stays true later scroll events make no further
                    // request. With 40 items the request fires once the first visible position
                    // passes 30.
                    SharedAppState.isPlaying = true;
                    navigator.loadMoreArtists();
                }

            }
        });
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change filters the grid; count > 0 means characters were inserted, so the bar
            // is shown, while deletions leave its visibility as is.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                artistAdapter.getFilter().filter(s.toString());
                if (count > 0) {
                    showSearch();
                }

            }
        });
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleSearch();
            }
        });
        this.searchCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleSearch();
            }
        });


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_artists, container, false);
        // The hosting activity must implement ArtistNavigator or this cast throws.
        this.navigator = (ArtistNavigator) this.getActivity();


        Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/weezerfont.ttf");
        TextView musicExplorerHeading = (TextView) view.findViewById(R.id.musicExplorerHeading);
        Button backToAlbums = (Button) view.findViewById(R.id.backToAlbums);
        this.artistGrid = (RecyclerView) view.findViewById(R.id.musicScreenExplorerGridView);
        this.noContentsView = (RelativeLayout) view.findViewById(R.id.noContents);
        this.searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        this.searchView = (RelativeLayout) view.findViewById(R.id.searchView);
        this.searchButton = (ImageView) view.findViewById(R.id.search);
        this.searchCancelButton = (ImageView) view.findViewById(R.id.searchCancel);
        this.selectionTotal = (TextView) view.findViewById(R.id.selectionTotal);
        this.selectionRecycler = (RecyclerView) view.findViewById(R.id.selectionRecycler);
        this.doneAllButton = (ImageView) view.findViewById(R.id.selectionDoneAll);

        if (backToAlbums.getVisibility() == View.VISIBLE) backToAlbums.setVisibility(View.GONE);
        // The list is refilled from the store each time the view is built; the no-contents view is
        // hidden first and shown again only when the store has no active orders.
        if (this.artists.size() > 0) this.artists.clear();

        if (this.noContentsView.getVisibility() == View.VISIBLE) {
            this.noContentsView.setVisibility(View.GONE);
        }

        if (this.favouriteStore.getActiveOrders().size() > 0)
            this.artists.addAll(this.favouriteStore.getActiveOrders());
        else this.noContentsView.setVisibility(View.VISIBLE);

        musicExplorerHeading.setTypeface(font);

        this.artistAdapter = new ArtistAdapter(this.getActivity(), this.artists, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 2);
        this.artistGrid.setLayoutManager(layoutManager);

        // Offline mode spaces the two columns 10 dp apart, otherwise 5 dp.
        if (SharedAppState.isOffline){
            this.artistGrid.addItemDecoration(new GridSpacingItemDecoration(2, this.dpToPx(10), true));
        }
        else {
            this.artistGrid.addItemDecoration(new GridSpacingItemDecoration(2, this.dpToPx(5), true));
        }


        this.artistGrid.setItemAnimator(new DefaultItemAnimator());
        this.artistGrid.setAdapter(this.artistAdapter);

        this.selectionAdapter = new SelectedArtistAdapter(this.getActivity(), this.selectedArtists, this);
        LinearLayoutManager selectionLayoutManager = new LinearLayoutManager(this.getActivity());
        selectionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.selectionRecycler.setLayoutManager(selectionLayoutManager);
        this.selectionRecycler.setAdapter(this.selectionAdapter);

        // Any IOException, including a missing file on first run, or an unknown class is only
        // printed; languageMap then keeps whatever it held before, and the defaults below fill it
        // if that is empty.
        try {
            File dir1 = getActivity().getDir("data", getActivity().MODE_PRIVATE); //Creating an internal dir;
            File fileWithinMyDir = new File(dir1, "map"); //Getting a file within the dir.
            FileInputStream fileIn = new FileInputStream(fileWithinMyDir);
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);

            languageMap = (HashMap) objectIn.readObject();
            objectIn.close();

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        //create a map
        if (languageMap.keySet().size() == 0) {

        // Runs only when nothing was loaded or the stored map is empty: six fixed entries keyed 0
        // to 5 are added and written back to the same file, so later reads find them; a write
        // failure is only printed.
        languageMap.put(0,"English");
        languageMap.put(1,"Hindi");
        languageMap.put(2,"Telugu");
        languageMap.put(3,"Tamil");
        languageMap.put(4,"Malayalam");
        languageMap.put(5,"Kannada");

            try {

                File dir1 = getActivity().getDir("data", getActivity().MODE_PRIVATE); //Creating an internal dir;
                File fileWithinMyDir = new File(dir1, "map"); //Getting a file within the dir.
                FileOutputStream fileOut = new FileOutputStream(fileWithinMyDir);
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(languageMap);
                objectOut.flush();
                objectOut.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The strip is rebuilt from the store's pending orders, so picks made before the view was
        // recreated reappear.
        this.selectedArtists.clear();
        this.selectedArtists.addAll(this.favouriteStore.getPendingOrders());
        this.updateSelectionUi();

        this.setupListeners();

        this.doneAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no picks a dialog is shown and nothing navigates.
                if (selectedArtists.size() == 0) {
                    alerts.showDialog("Select Artist!", "Please select your fav. Artists to continue");
                    return;
                }

                // Join the selected artist names with the "0x01A9" separator
                String artistNames = "";
                // Each name gets the separator appended, then the substring cuts at the last
                // separator; for names A and B this gives "A0x01A9B". The first pick and the
                // joined names go to the navigator.
                for (TrackInfo artist : selectedArtists) {
                    String entry = artist.getName() + "0x01A9";
                    artistNames += entry;
                }

                artistNames = artistNames.substring(0, artistNames.lastIndexOf("0x01A9"));

                navigator.openArtistPlaylist(selectedArtists.get(0), artistNames);
            }
        });

        return view;
    }

    public void onResume() {
        super.onResume();
        // Restores the position stored by onArtistClicked or onRadioClicked.
        this.artistGrid.scrollToPosition(this.scrollState.getThirdIndex());
    }

    /**
     * Same refill as in onCreateView, then hands the list to the adapter; it needs onCreateView to
     * have run, since noContentsView and artistAdapter are set there.
     */
    public void refreshArtists() {
        if (this.artists.size() > 0) {
            this.artists.clear();

        }

        if (this.noContentsView.getVisibility() == View.VISIBLE) {
            this.noContentsView.setVisibility(View.GONE);
        }

        if (this.favouriteStore.getActiveOrders().size() > 0)
            this.artists.addAll(this.favouriteStore.getActiveOrders());
        else this.noContentsView.setVisibility(View.VISIBLE);

        this.artistAdapter.updateArtists(this.artists);


    }
}
