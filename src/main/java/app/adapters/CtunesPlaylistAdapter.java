/*
 * Shows TrackInfo entries as playlist cards in a RecyclerView, one title and thumbnail per entry.
 * onCreateViewHolder always inflates the card_playlist_ctunes layout, and the holder caches its
 * two views. onBindViewHolder then sets the title and asks Glide for the artwork, showing the
 * default playlist image while it loads.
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

public class CtunesPlaylistAdapter extends RecyclerView.Adapter<CtunesPlaylistAdapter.CtunesPlaylistViewHolder> {

    private Context context;
    /**
     * This list is shared with the caller. Item count and binding read it as it is at that moment.
     */
    private List<TrackInfo> playlists;

    public CtunesPlaylistAdapter(Context context, List<TrackInfo> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    @Override
    public void onBindViewHolder(CtunesPlaylistViewHolder holder, int position) {
        TrackInfo playlist = this.playlists.get(position);

        holder.title.setText(playlist.getName());
        // The artwork source for a playlist is read from getArtist.
        String path = playlist.getArtist();

        // load the playlist artwork
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.default_playlist_artwork)
                .into(holder.thumbnail);
    }

    @Override
    public CtunesPlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false. The card therefore gets layout params for
        // the RecyclerView, which attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_playlist_ctunes, parent, false);
        return new CtunesPlaylistViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    class CtunesPlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;

        CtunesPlaylistViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
