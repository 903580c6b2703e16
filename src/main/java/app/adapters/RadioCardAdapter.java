/*
 * Binds a list of ContactInfo entries to RecyclerView cards that each show one thumbnail.
 * onCreateViewHolder inflates the card layout and looks up its image view once. onBindViewHolder
 * passes the entry's getZipCode value to Glide as the image source and shows a radio placeholder
 * while the image loads.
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

import java.util.List;

public class RadioCardAdapter extends RecyclerView.Adapter<RadioCardAdapter.RadioCardViewHolder>{

    private List<ContactInfo> radioCards;
    private Context context;

    public RadioCardAdapter(Context context, List<ContactInfo> radioCards) {
        this.context = context;
        this.radioCards = radioCards;
    }

    @Override
    public RadioCardAdapter.RadioCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.radio_card, viewGroup, false);

        return new RadioCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RadioCardAdapter.RadioCardViewHolder viewHolder, int i) {
        ContactInfo radio = radioCards.get(i);
        String url = radio.getZipCode();
        Glide.with(this.context).load(url).placeholder(R.drawable.default_radio_artwork).into(viewHolder.thumbnailView);
    }

    @Override
    public int getItemCount() {
        return radioCards.size();
    }

    class RadioCardViewHolder extends RecyclerView.ViewHolder{

        public ImageView thumbnailView;

        RadioCardViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
        }
    }
}
