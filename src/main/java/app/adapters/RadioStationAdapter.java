/*
 * Binds ContactInfo entries to RecyclerView items that each show one station image, inflating the
 * layout id passed to the constructor. Each item's image comes from the entry's getZipCode value,
 * loaded by Glide with a radio placeholder. The supplied layout must hold a radioStationArt view
 * for the holder lookup.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bumptech.glide.Glide;

import app.media.ContactInfo;

import java.util.ArrayList;

public class RadioStationAdapter extends RecyclerView.Adapter<RadioStationAdapter.RadioStationViewHolder> {

    private ArrayList<ContactInfo> stations;
    private Context context;
    private int layoutId;

    public RadioStationAdapter(Context con, int layoutId, ArrayList<ContactInfo> list) {
        stations = list;
        context = con;
        this.layoutId = layoutId;
    }

    @Override
    public void onBindViewHolder(RadioStationViewHolder viewHolder, int i) {
        // The list is read by position at bind time, so this lookup and getItemCount both follow
        // the same list object.
        String url = stations.get(i).getZipCode();
        Glide.with(this.context)
                .load(url)
                .placeholder(R.drawable.default_radio_artwork)
                .into(viewHolder.artView);
    }

    @Override
    public RadioStationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(this.layoutId, null);

        return new RadioStationViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.stations.size();
    }

    class RadioStationViewHolder extends RecyclerView.ViewHolder{

        protected ImageView artView;

        RadioStationViewHolder(View v) {
            super(v);
            artView = v.findViewById(R.id.radioStationArt);
        }
    }

}
