/*
 * Shows TrackInfo entries as artist cards with a circular image and a name, and reports taps on
 * the image to a SelectionListener. Both constructors take a context for Glide, the list and a
 * fragment that becomes the listener, so both fragment types must implement SelectionListener.
 * onBindViewHolder starts two Glide loads of the same getArtist source into one image view, and
 * the second turns the decoded bitmap into a circular drawable. A tap passes the holder's current
 * adapter position to onSelect.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import app.listeners.SelectionListener;
import app.media.TrackInfo;
import app.screens.ArtistSelectionFragment;
import app.screens.ArtistsFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectedArtistAdapter extends RecyclerView.Adapter<SelectedArtistAdapter.SelectedArtistViewHolder> {

    private List<TrackInfo> artists;
    private Context context;
    /**
     * Receives onSelect calls carrying the tapped card's adapter position.
     */
    private SelectionListener clickListener;

    public SelectedArtistAdapter(Activity activity, ArrayList<TrackInfo> selectedArtists, ArtistSelectionFragment artistSelectionFragment) {
        context = activity;
        artists = selectedArtists;
        clickListener = artistSelectionFragment;
    }

    public SelectedArtistAdapter(Context con, List<TrackInfo> list, ArtistsFragment frag) {
        context = con;
        artists = list;
        clickListener = frag;
    }

    @Override
    public SelectedArtistAdapter.SelectedArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_selected_artist, viewGroup, false);

        return new SelectedArtistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectedArtistAdapter.SelectedArtistViewHolder viewHolder,
                                 final int i) {

        TrackInfo track = artists.get(i);

        // This first load uses the square artist placeholder, while the load after it uses the
        // circular one.
        Glide.with(this.context)
                .load(track.getArtist())
                .placeholder(R.drawable.default_artist_artwork)
                .into(viewHolder.albumArtView);

        // Load again as a bitmap and show it as a circular drawable
        Glide.with(this.context)
                .load(track.getArtist())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.default_radio_artist_artwork_circle)
                .into(new BitmapImageViewTarget(viewHolder.albumArtView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        // The drawable is built from the stored context's resources, so it uses
                        // that context's display density.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                                context.getResources(), bitmap);
                        drawable.setCircular(true);
                        viewHolder.albumArtView.setImageDrawable(drawable);
                    }
                });
        // getName supplies the card label, while getArtist above supplies the image source.
        String name = track.getName();
        viewHolder.artistNameView.setText(name);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    class SelectedArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView artistNameView;
        public ImageView albumArtView;

        SelectedArtistViewHolder(View itemView) {
            super(itemView);
            albumArtView = itemView.findViewById(R.id.albumArt);
            artistNameView = itemView.findViewById(R.id.artistName);
            // Only the image view gets this listener, so taps elsewhere on the card do not reach
            // onSelect.
            albumArtView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id check limits onSelect to clicks on the image view. getAdapterPosition gives
            // the item's current position, which is -1 while the adapter has a pending change.
            if (view.getId() == R.id.albumArt)
                clickListener.onSelect(getAdapterPosition());
        }
    }

}
