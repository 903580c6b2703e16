/*
 * Lists TrackInfo entries as artist cards and filters them by name the same way the album list
 * does: artists is the displayed list and allArtists is the full copy the filter searches. The
 * constructor chosen sets the mode. Built for an ArtistSelectionFragment it sets showTrackCount;
 * built for an ArtistsFragment it clears it. That flag changes how a row binds and which listener
 * method a title or thumbnail tap calls. Radio and share taps go to their own listener methods in
 * either mode.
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
import app.screens.ArtistSelectionFragment;
import app.screens.ArtistsFragment;

import app.listeners.ArtistActionListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder>{
    private Context context;
    private List<TrackInfo> artists;
    private ArrayList<TrackInfo> allArtists;
    private ArtistActionListener listener;
    private ArtistFilter filter;
    /**
     * The constructor fixes this flag: true for the selection screen, false for the artists
     * screen.
     */
    private boolean showTrackCount = false;

    /**
     * Both fragment types are stored as ArtistActionListener, so each must implement it. The list
     * passed in is shown directly, and allArtists gets a separate copy for filtering.
     */
    public ArtistAdapter(Context context, ArrayList<TrackInfo> artistList, ArtistSelectionFragment listener) {
        this.context = context;
        this.artists = artistList;
        allArtists = new ArrayList<>();
        allArtists.addAll(artistList);
        this.listener = listener;
        showTrackCount = true;
    }

    public ArtistAdapter(Context context, List<TrackInfo> artistList, ArtistsFragment listener) {
        this.context = context;
        this.artists = artistList;
        allArtists = new ArrayList<>();
        allArtists.addAll(artistList);
        this.listener = listener;
        showTrackCount = false;
    }


    public Filter getFilter()
    {
        // The filter is built once on first request and reused afterwards.
        if (filter == null)
        {
            filter = new ArtistFilter();
        }
        return filter;
    }

    private class ArtistFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Android's Filter runs this on a worker thread. Both sides are lowercased, so case is
            // ignored and "jazz" matches "Jazz Trio". An empty query keeps every artist.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            ArrayList<TrackInfo> list = new ArrayList<TrackInfo>();
            TrackInfo artist;
            ArrayList<TrackInfo> all = allArtists;
            for (int i = 0, l = all.size(); i < l; i++) {
                artist = all.get(i);

                if (artist.getName().toLowerCase().contains(constraint.toString())) {
                    list.add(artist);
                }
            }

            result.count = list.size();
            result.values = list;

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // On the UI thread the filtered list replaces the displayed one. allArtists is kept
            // whole, so clearing the query brings everything back.
            artists = (ArrayList<TrackInfo>) results.values;
            notifyDataSetChanged();
        }
    }


    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_artist, parent, false);
        return new ArtistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        TrackInfo track = artists.get(position);
        holder.titleView.setText(track.getName());

        // In selection mode the track count view is shown, though with empty text; otherwise it is
        // removed with GONE. The radio button is visible in both modes.
        if(showTrackCount) {
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.trackCount.setVisibility(View.VISIBLE);
            holder.trackCount.setText("");
        }else{
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.trackCount.setVisibility(View.GONE);
        }

        // getArtist() supplies the image source for Glide, with the default artist artwork as the
        // placeholder.
        Glide.with(context).load(track.getArtist()).placeholder(R.drawable.default_artist_artwork).into(holder.thumbnail);
    }

    /**
     * Replaces the displayed list, and the filter source with a new copy of it.
     */
    public void updateArtists(ArrayList<TrackInfo> artists) {
        this.artists = artists;
        allArtists = new ArrayList<>(artists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from the displayed list, so after filtering only the matches are laid
        // out.
        return artists.size();
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView trackCount;
        ImageView thumbnail;
        ImageView shareButton;
        ImageView radioButton;

        ArtistViewHolder(View itemView){
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            radioButton = itemView.findViewById(R.id.radio);
            trackCount = itemView.findViewById(R.id.noOfTracks);
            shareButton = itemView.findViewById(R.id.artistRadioShare);

            // Only these four views get the click handler; trackCount has none.
            titleView.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
            radioButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title:
                case R.id.thumbnail:
                    // The same tap means different things per mode: onArtistSelected on the
                    // selection screen and onArtistClicked on the artists screen. Each branch
                    // reads the row's TrackInfo at the current adapter position.
                    TrackInfo track = artists.get(getAdapterPosition());
                    if(showTrackCount)
                        listener.onArtistSelected(view, track, getAdapterPosition());
                    else
                        listener.onArtistClicked(view, track, getAdapterPosition());
                    break;

                case R.id.radio:
                    TrackInfo radioTrack= artists.get(getAdapterPosition());
                    listener.onRadioClicked(view, radioTrack, getAdapterPosition());
                    break;

                case R.id.artistRadioShare:
                    TrackInfo sharedTrack= artists.get(getAdapterPosition());
                    listener.onShareClicked(view, sharedTrack, getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }
}
