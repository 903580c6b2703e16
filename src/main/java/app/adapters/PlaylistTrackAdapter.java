/*
 * Shows the tracks of a playlist in a RecyclerView and sends taps to a TrackClickListener.
 * onBindViewHolder fills the name, the numbered position and the album. It takes the thumbnail
 * from a local image file when a track is selected, and otherwise loads it through Glide from an
 * escaped source string. Which constructor is used decides whether the per-row menu icon is
 * visible. PlaylistTrackViewHolder routes taps on the text and the thumbnail to onTrackClick, and
 * a tap on the menu icon to onTrackLongClick.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.TrackClickListener;
import app.media.Track;
import app.screens.PlaylistTracksFragment;
import app.screens.CTunesPlaylistTracksFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PlaylistTrackAdapter extends RecyclerView.Adapter<PlaylistTrackAdapter.PlaylistTrackViewHolder> {

    private Context context;
    private TrackClickListener listener;
    private ArrayList<Track> tracks;
    /**
     * This flag is fixed by the constructor and applied to each row on every bind.
     */
    private boolean hideMenu;

    /**
     * This constructor shows the menu icon. The CTunesPlaylistTracksFragment constructor hides it.
     */
    public PlaylistTrackAdapter(Activity context, ArrayList<Track> tracks, PlaylistTracksFragment listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
        this.hideMenu = false;
    }

    /**
     * This is the same as the other constructor, except that hideMenu is true. The menu icon is
     * then gone, so onTrackLongClick cannot be reached by a tap.
     */
    public PlaylistTrackAdapter(Activity context, ArrayList<Track> tracks, CTunesPlaylistTracksFragment listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
        this.hideMenu = true;
    }

    @Override
    public void onBindViewHolder(PlaylistTrackViewHolder holder, int position) {

        Track track = tracks.get(position);


        holder.trackName.setText(track.getName());
        // The number shown is one-based. For example, position 2 displays "3. ".
        holder.trackNumber.setText(String.valueOf(position + 1) + ". ");
        holder.albumName.setText(track.getAlbum());

        // Only spaces and # are escaped, so that the source works as a URL for Glide. For example,
        // "My Art #1.jpg" becomes "My%20Art%20%231.jpg". Both patterns are plain characters in the
        // regex, so replaceAll matches them literally.
        String trackImageSource = tracks.get(position).getArtist();
        trackImageSource = trackImageSource.replaceAll(" ", "%20");
        trackImageSource = trackImageSource.replaceAll("#", "%23");

        // A selected track takes its thumbnail from getImagePath rather than from the escaped
        // source above. When decoding fails or finds no file, the missed drawable is shown.
        if (track.isSelected()) {
            Bitmap bitmap = BitmapFactory.decodeFile(track.getImagePath());
            if(bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
            }
            else {
                holder.thumbnail.setImageResource(R.drawable.missed);
            }
        } else {
            Glide.with(context)
                    .load(trackImageSource)
                    .placeholder(R.drawable.missed)
                    .into(holder.thumbnail);
        }

        // Visibility is set on every bind, so a recycled holder always follows this adapter's
        // setting.
        holder.menu.setVisibility(hideMenu ? View.GONE : View.VISIBLE);

    }

    @Override
    public PlaylistTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_playlist_track_list_item, parent, false);
        return new PlaylistTrackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * The holder listens to its own child views. The listeners are set once, in the constructor,
     * and the position is read when a tap happens.
     */
    class PlaylistTrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView trackName;
        TextView trackNumber;
        TextView albumName;
        ImageView menu;
        ImageView thumbnail;

        PlaylistTrackViewHolder(View view) {
            super(view);
            trackName = view.findViewById(R.id.trackName);
            trackNumber = view.findViewById(R.id.trackNumber);
            menu = view.findViewById(R.id.menu);
            thumbnail = view.findViewById(R.id.thumbnail);
            albumName = view.findViewById(R.id.albumName);

            // All five views are wired to this holder, and the switch in onClick must list each of
            // their ids.
            trackName.setOnClickListener(this);
            trackNumber.setOnClickListener(this);
            menu.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
            albumName.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.albumName:
                case R.id.thumbnail:
                case R.id.trackName:
                case R.id.trackNumber:
                    // getAdapterPosition gives the holder's current position, or
                    // RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
                    listener.onTrackClick(getAdapterPosition());
                    break;
                case R.id.menu:
                    // The menu view is passed on as well, for example so that the listener can
                    // anchor a popup to it.
                    listener.onTrackLongClick(view, getAdapterPosition());
                    break;
            }
        }
    }
}
