/*
 * Shows one radio station's artwork and its program schedule, both taken from the StoreContents
 * singleton. The image is loaded with Glide from the value of getTitle, with a default artwork
 * shown as placeholder until it arrives, and the schedule entries are copied into a list that
 * backs a ListView adapter.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapters.RadioProgramAdapter;
import com.bumptech.glide.Glide;
import app.media.KeyValueEntry;
import app.state.StoreContents;

import java.util.ArrayList;

public class RadioExplorerFragment extends Fragment {

    private StoreContents station = StoreContents.getInstance();

    private ArrayList<KeyValueEntry> schedule = new ArrayList<KeyValueEntry>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_radio_explorer, container, false);
        ListView scheduleListView = (ListView) rootView.findViewById(R.id.scheduleListView);
        ImageView radioStationArt = (ImageView) rootView.findViewById(R.id.radioStationArt);

        // The field outlives the view, so it is cleared before each refill to avoid listing the
        // schedule twice.
        if (schedule.size() > 0)
            schedule.clear();


        Glide
                .with(getActivity())
                .load(station.getTitle())
                .placeholder(R.drawable.default_radio_artwork)
                .into(radioStationArt);

        schedule.addAll(station.getItems());

        // Each row uses the cell_radio_program layout, with radioProgramTime as the text view id
        // handed to the adapter.
        RadioProgramAdapter radioProgramAdapter = new RadioProgramAdapter(getActivity(), R.layout.cell_radio_program, R.id.radioProgramTime, schedule);
        scheduleListView.setAdapter(radioProgramAdapter);
        return rootView;
    }
}
