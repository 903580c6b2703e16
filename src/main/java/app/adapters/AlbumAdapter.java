/*
 * Shows a list of TrackInfo entries as album cards in a RecyclerView and lets the user narrow them
 * by name. The adapter keeps two lists: albums is what is displayed, and allAlbums is the full set
 * the filter searches. Because of that split, a new query always starts from everything rather
 * than from the last result. A tap on a card's title, subtitle, image or badge goes to the
 * listener with the TrackInfo and its adapter position. Callers swap in new data with
 * updateAlbums, which refreshes both lists.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.TrackInfo;
import app.screens.MusicExplorerFragment;

import app.listeners.AlbumActionListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>{
    private Context context;
    private List<TrackInfo> albums;
    private AlbumActionListener listener;
    AlbumFilter filter;
    ArrayList<TrackInfo> allAlbums;

    public AlbumAdapter(Context context, List<TrackInfo> albumList, MusicExplorerFragment listener) {
        this.context = context;
        this.albums = albumList;
        // The fragment is stored through the AlbumActionListener type, so it must implement that
        // interface.
        this.listener = listener;
        // allAlbums holds its own copy of the list passed in, while albums refers to the caller's
        // list; filtering replaces albums but never changes this copy.
        allAlbums = new ArrayList<>();
        allAlbums.addAll(albumList);
    }

    public Filter getFilter()
    {
        // The filter is built on first request and then reused, so every search goes through the
        // same AlbumFilter instance.
        if (filter == null)
        {
            filter = new AlbumFilter();
        }
        return filter;
    }

    private class AlbumFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Android's Filter runs this on a worker thread. The query and each name are
            // lowercased, so matching ignores case: "Rock" becomes "rock" and matches a name like
            // "Soft Rock Hits". An empty query matches every name and so restores the full list.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            ArrayList<TrackInfo> list = new ArrayList<TrackInfo>();
            TrackInfo album;
            ArrayList<TrackInfo> all = allAlbums;
            for (int i = 0, l = all.size(); i < l; i++) {
                album = all.get(i);

                if (album.getName().toLowerCase().contains(constraint.toString())) {
                    list.add(album);
                }
            }

            result.count = list.size();
            result.values = list;

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // This runs on the UI thread. The displayed list becomes the filtered copy, and
            // allAlbums stays as it is for the next query.
            albums = (ArrayList<TrackInfo>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_album, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        TrackInfo album = albums.get(position);
        holder.titleView.setText(album.getName());
        // The subtitle view shows the price label. The value of getArtist() is what Glide loads as
        // the thumbnail, with the missed drawable shown until it arrives.
        holder.artistName.setText(album.getPriceLabel());
        Glide.with(context).load(album.getArtist()).placeholder(R.drawable.missed).into(holder.thumbnail);

        boolean albumBuy = album.isAvailable();

        // The badge is shown only where isAvailable() is true. Otherwise it is set to GONE, so a
        // recycled view does not keep an earlier row's state.
        if(albumBuy){
            holder.newLogo.setVisibility(View.VISIBLE);
        }else{
            holder.newLogo.setVisibility(View.GONE);
        }
    }

    public void setAlbums(List<TrackInfo> albums) {
        // Unlike updateAlbums, this touches neither allAlbums nor notifyDataSetChanged, so the
        // list redraws only when something else triggers a refresh.
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void updateAlbums(ArrayList<TrackInfo> albums) {
        this.albums = albums;
        // A fresh copy makes later filtering search the new data instead of the old list.
        allAlbums = new ArrayList<>(albums);
        notifyDataSetChanged();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView artistName;
        ImageView thumbnail;
        ImageView overflowMenu;
        ImageView newLogo;

        AlbumViewHolder(View itemView){
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            artistName = itemView.findViewById(R.id.artistName);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            overflowMenu = itemView.findViewById(R.id.overflow);
            newLogo = itemView.findViewById(R.id.newLogo);

            titleView.setOnClickListener(this);
            artistName.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
            newLogo.setOnClickListener(this);
            overflowMenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title:
                case R.id.artistName:
                case R.id.thumbnail:
                case R.id.newLogo:
                    // The row is looked up at click time by adapter position, so it reflects the
                    // current albums list, filtered or not. The overflow icon shares this handler
                    // but falls through to default.
                    TrackInfo track = albums.get(getAdapterPosition());
                    listener.onTrackSelected(view, track, getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }
}
