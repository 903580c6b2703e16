/*
 * Shows TrackInfo entries as podcast cards in a RecyclerView. onCreateViewHolder inflates the
 * podcast_card layout, and PodcastViewHolder caches its title and thumbnail. onBindViewHolder sets
 * the title from the entry's name and starts a Glide load of the artwork, with the default radio
 * artwork shown until it arrives.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.TrackInfo;
import com.bumptech.glide.Glide;

import java.util.List;

public class PodcastCardAdapter extends RecyclerView.Adapter<PodcastCardAdapter.PodcastViewHolder> {

    private Context context;
    /**
     * This list is the caller's own list. The count and each bind read it directly.
     */
    private List<TrackInfo> podcasts;

    public PodcastCardAdapter(Context context, List<TrackInfo> podcasts) {
        this.context = context;
        this.podcasts = podcasts;
    }

    @Override
    public void onBindViewHolder(PodcastViewHolder holder, int position) {

        TrackInfo podcast = podcasts.get(position);

        // getArtist provides the artwork source handed to Glide below.
        String path = podcast.getArtist();
        String title = podcast.getName();

        holder.title.setText(title);

        // load the podcast artwork
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.default_radio_artwork)
                .into(holder.thumbnail);
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the card keeps layout params for the RecyclerView, which
        // attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_card, parent, false);
        return new PodcastViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return podcasts.size();
    }


    class PodcastViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;

        PodcastViewHolder(View itemView) {
            super(itemView);
            // The podcast_card layout must define the podcastthumbnail and podTitle ids. Otherwise
            // these fields stay null and binding throws.
            thumbnail = itemView.findViewById(R.id.podcastthumbnail);
            title = itemView.findViewById(R.id.podTitle);
        }
    }
}
