/*
 * Shows the radio categories from StoreContents as a two-column card grid and opens the tapped one
 * through the hosting activity. onCreateView copies the categories into stations, builds the grid
 * adapter over that list and then attaches a touch listener that maps a tapped position back into
 * the same list, so grid positions and list indices stay aligned. The hosting activity must
 * implement KidsListener, or the cast in onCreateView throws ClassCastException.
 */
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

import app.adapters.RadioCardAdapter;
import app.listeners.ItemClickListener;
import app.listeners.KidsListener;
import app.media.ContactInfo;
import app.media.GridSpacingItemDecoration;
import app.media.RecyclerTouchListener;
import app.media.SharedAppState;
import app.state.StoreContents;

import java.util.ArrayList;

public class RadioScreenFragment extends Fragment {
    private RecyclerView radioGrid;
    private ArrayList<ContactInfo> stations = new ArrayList<ContactInfo>();
    private StoreContents library = StoreContents.getInstance();
    private KidsListener navigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_radio, container, false);

        navigator = (KidsListener) getActivity();

        Typeface typeFaceWeezer = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        radioGrid = (RecyclerView) rootView.findViewById(R.id.radioScreenExplorerGridView);
        TextView musicExplorerHeading = (TextView) rootView.findViewById(R.id.musicExplorerHeading);

        musicExplorerHeading.setTypeface(typeFaceWeezer);

        // Cleared first because the field survives view recreation; otherwise the categories would
        // be appended again.
        if (stations.size() > 0)
            stations.clear();
        stations.addAll(library.getCategories());

        RadioCardAdapter explorerCardAdapter = new RadioCardAdapter(getActivity(), stations);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 2);
        radioGrid.setLayoutManager(recyclerViewLayoutManager);
        // Cells get 10 dp of spacing in offline mode and 5 dp otherwise.
        if (SharedAppState.isOffline) {
            radioGrid.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        } else {
            radioGrid.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));

        }
        radioGrid.setItemAnimator(new DefaultItemAnimator());

        radioGrid.setAdapter(explorerCardAdapter);

        setupTouchListener();
        return rootView;
    }

    private void setupTouchListener() {
        radioGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes stations, the same list the adapter was built over.
                ContactInfo station = stations.get(position);
                navigator.openStation(station);
            }
        }));
    }

    /**
     * Rounds the dp value converted with the display density, e.g. 10 dp at density 1.5 gives 15
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
