/*
 * Backs a ListView of video rows built from TrackInfo entries and sends row actions to a
 * LocalVideoListener. getView inflates or reuses a row and caches its views in a TrackViewHolder
 * stored as the row's tag. It then sets the title and artwork. A purchased video shows its local
 * thumbnail and a delete icon that calls requestDelete. Any other video loads its thumbnail
 * through Glide and shows a cloud icon that calls addToPlaylist. The count and each row come from
 * the tracks list held here.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.LocalVideoListener;
import app.media.TrackInfo;
import app.screens.VideoListFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MyVideosAdapter extends ArrayAdapter<TrackInfo> {

    private LocalVideoListener listener;
    /**
     * This field is static, so every MyVideosAdapter shares one inflater. Each constructor call
     * replaces it with one from its own context.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<TrackInfo> tracks;
    /**
     * getView inflates this layout itself, so rowLayoutId has to contain the videoTitle,
     * videoThumbnail, deleteVideo and cloudVideo ids.
     */
    private int rowLayoutId;

    /**
     * The VideoListFragment is kept as the LocalVideoListener that receives delete and add
     * requests. textViewResourceId only goes to super, because getView inflates rowLayoutId
     * itself.
     */
    public MyVideosAdapter(Context context, int rowLayoutId, int textViewResourceId, ArrayList<TrackInfo> tracks, VideoListFragment listener) {
        super(context, rowLayoutId, textViewResourceId, tracks);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tracks = tracks;
        this.rowLayoutId = rowLayoutId;
        this.listener = listener;
    }

    /**
     * The count comes from this adapter's own reference to the list passed to the constructor.
     */
    public int getCount() {
        return this.tracks.size();
    }

    /**
     * Positions serve as ids, so an id names a row slot rather than a particular video.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class TrackViewHolder {
        public TextView title;
        ImageView thumbnail;
        ImageView deleteIcon;
        ImageView cloudIcon;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        TrackViewHolder holder;

        // A new row is inflated only when ListView offers no recycled view. A recycled row already
        // carries its holder as a tag, set just below.
        if (convertView == null) {
          convertView = inflater.inflate(rowLayoutId, null);
          holder = new TrackViewHolder();
          holder.title = convertView.findViewById(R.id.videoTitle);
          holder.thumbnail = convertView.findViewById(R.id.videoThumbnail);
          holder.deleteIcon = convertView.findViewById(R.id.deleteVideo);
          holder.cloudIcon = convertView.findViewById(R.id.cloudVideo);
          convertView.setTag(holder);
        } else {
          holder = (TrackViewHolder) convertView.getTag();
        }

        // track is final because the click listeners created below capture it.
        final TrackInfo track = tracks.get(pos);

        String cleanedTitle = track.getName();
        // replace removes every occurrence, not only the leading one. For example,
        // "subscriptionsDemo" becomes "Demo", and "subscriptionsMy subscriptions" becomes "My ".
        if(cleanedTitle.startsWith("subscriptions")) {
            cleanedTitle = cleanedTitle.replace("subscriptions", "");
        }
        holder.title.setText(cleanedTitle);

        // The thumbnail location comes from getArtist. It is a file path for purchased videos and
        // a Glide source otherwise.
        String trackImageSource = tracks.get(pos).getArtist();

        holder.deleteIcon.setVisibility(View.VISIBLE);

        // Both branches set the visibility of both icons and attach a fresh listener, so a
        // recycled row never keeps the other state's icon or a listener bound to an earlier track.
        if(track.isPurchased()){
            // When the file cannot be decoded, decodeFile returns null and the row shows the promo
            // drawable instead.
            Bitmap bitmap = BitmapFactory.decodeFile(trackImageSource);
            if(bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
            }
            else {
                holder.thumbnail.setImageResource(R.drawable.tricon_promo);
            }
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.cloudIcon.setVisibility(View.GONE);

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.requestDelete(track);
                }
            });
        } else {
            // getContext returns the context given to the ArrayAdapter constructor. Glide ties the
            // load to it.
            Glide.with(getContext())
                    .load(trackImageSource)
                    .placeholder(R.drawable.missed)
                    .into(holder.thumbnail);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.cloudIcon.setVisibility(View.VISIBLE);

            holder.cloudIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addToPlaylist(track);
                }
            });
        }
        return convertView;
    }
}
