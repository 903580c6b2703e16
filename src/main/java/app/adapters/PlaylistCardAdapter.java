/*
 * Shows playlist names as cards in a RecyclerView and reports taps to a PlaylistClickListener. The
 * adapter only puts the name into each card's title. PlaylistViewHolder sends the taps on to the
 * listener. The title and thumbnail both trigger onPlaylistClick, while the overflow icon triggers
 * onPlaylistLongClick. Each call receives the tapped view and the holder's position.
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

import app.listeners.PlaylistClickListener;
import app.screens.PlaylistsFragment;

import java.util.List;

public class PlaylistCardAdapter extends RecyclerView.Adapter<PlaylistCardAdapter.PlaylistViewHolder> {

    private PlaylistClickListener listener;
    private List<String> names;

    /**
     * The context argument is not stored, and the fragment is kept as the PlaylistClickListener.
     */
    public PlaylistCardAdapter(Context context, List<String> names, PlaylistsFragment listener) {
        this.names = names;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        String name = names.get(position);
        holder.title.setText(name);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_card, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }


    /**
     * The holder is its own click listener, attached once when it is created. Because of that,
     * binding has nothing to rewire when the holder is recycled.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        ImageView thumbnail;
        ImageView overflow;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            overflow = itemView.findViewById(R.id.overflow);

            // The ids switched on in onClick must match these three views. A tap on a view with
            // any other id does nothing.
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
            overflow.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title:
                case R.id.thumbnail:
                    // getAdapterPosition reads the position at tap time, so it stays correct after
                    // items move. It is RecyclerView.NO_POSITION (-1) while the holder is unbound.
                    listener.onPlaylistClick(view, getAdapterPosition());
                    break;
                case R.id.overflow:
                    // The overflow tap is reported as a long click, with the overflow view passed
                    // in, for example so that a menu can be anchored to it.
                    listener.onPlaylistLongClick(view, getAdapterPosition());
                    break;
            }
        }
    }
}
