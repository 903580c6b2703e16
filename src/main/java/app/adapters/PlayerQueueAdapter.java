/*
 * Fills a list with queued tracks, one row per Track showing its name, its getType text and its
 * artwork, and picks out one row by position. getView reuses rows through a holder kept on each
 * view's tag, turns the title white only at playingPosition, and picks the artwork source from
 * each track's isSelected flag. getCount and getView read the list given to the constructor
 * directly.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;

import app.media.Track;

import java.util.ArrayList;

public class PlayerQueueAdapter extends ArrayAdapter<Track> {

    private LayoutInflater inflater;
    private ArrayList<Track> tracks;

    /**
     * Index of the row drawn with a white title. The default of -1 matches no row, because
     * positions start at 0. getView reads this value only while drawing a row, so a new value
     * shows only on rows drawn after the change.
     */
    public int playingPosition = -1;

    public PlayerQueueAdapter(Context con, int rowId, int textId, ArrayList<Track> items) {

        super(con, rowId, textId, items);
        tracks = items;

        inflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder holder = null;

        // A null convertView means there is no row to recycle. A new row is inflated and its three
        // child views are cached on its tag, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_player_track_list_item, null);
            holder = new TrackViewHolder();
            holder.titleView = convertView.findViewById(R.id.trackName);
            holder.artistView = convertView.findViewById(R.id.contributingArtist);
            holder.artView = convertView.findViewById(R.id.albumArt);

            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        // Highlight the row at playingPosition
        holder.titleView.setTextColor(Color.BLACK);
        // The black reset just above must come first because a recycled row keeps its last colour.
        // Without it, a row that once held the playing position would stay white.
        if (position == this.playingPosition) {
            holder.titleView.setTextColor(Color.WHITE);
        }

        Track track = tracks.get(position);

        holder.titleView.setText(track.getName());
        holder.artistView.setText(track.getType());

        String url = track.getImagePath();



        // isSelected chooses the source. Unselected tracks go through the Glide chain, and
        // selected ones decode getImagePath as a local file.
        if (!track.isSelected()) {
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.default_track_artwork)
                    .into(holder.artView);
        } else {
            // decodeFile gives null when the path can't be decoded, and that case falls back to
            // the bundled default album art.
            Bitmap myBitmap = BitmapFactory.decodeFile(url);
            if(myBitmap!=null)
                holder.artView.setImageBitmap(myBitmap);
            else
                holder.artView.setImageResource(R.drawable.default_album_art);
        }

        return convertView;
    }

    private class TrackViewHolder {
        ImageView artView;
        TextView titleView;
        TextView artistView;
    }

}
