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

import com.bumptech.glide.Glide;
import app.listeners.MyAlbumListener;
import app.media.TrackInfo;

import java.util.ArrayList;

/**
* AlbumListAdapter is a derived class of ArrayAdapter used to adapt the album list
*/

public class AlbumListAdapter extends ArrayAdapter<TrackInfo> {
    private ArrayList<TrackInfo> items;
    private int layoutResId;
    /**
     * Set only through setListener. The delete and download taps call it, so it must be set before
     * they can be clicked.
     */
    private MyAlbumListener listener;

    /**
     * Static, so the inflater comes from whichever instance was constructed last.
     */
    private static LayoutInflater inflater;

    /**
     * @param context the context for creating the adapter
     * @param layoutResourceId the id of the layout of cell
     * @param textViewResourceId the id of the text view for displaying the text
     * @param objects the list of objects for populating the cells in the adapter
     *                
     * @brief Constructor of class AlbumListAdapter
     * 
     * @return None
     */

    public AlbumListAdapter(Context context, int layoutResourceId, int textViewResourceId,
                            ArrayList<TrackInfo> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = objects;
        layoutResId = layoutResourceId;
    }

    /**
     * @param listener the listener for handling the action events of album list
     *
     * @brief Function for setting the album action listener for the adapter
     * 
     * @return None
     */

    public void setListener(MyAlbumListener listener) {
        this.listener = listener;
    }

    /**
     * @param None
     * @brief Get the number of items in the adapter at a moment
     * 
     * @return Count of items in the adapter
     */

    @Override
    public int getCount() {

        return items.size();
    }

    /**
     * @param position the position of the item
     * @brief get the item id
     * 
     * @return Item id
     */

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position the position of the given cell
     * @param rowView   the view to be reused
     * @param parent the parent view groust where the view will be attached
     * @brief  creates the cell view
     * 
     * @return returns the cell view corresponding to the given position
     */

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
     
        ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(layoutResId, null);

            holder = new ViewHolder();

            holder.albumName = rowView.findViewById(R.id.albumName);
            holder.albumArt = rowView.findViewById(R.id.albumArt);
            holder.artistName = rowView.findViewById(R.id.artistName);
            holder.albumFrom = rowView.findViewById(R.id.albumFrom);
            holder.deleteButton = rowView.findViewById(R.id.deleteAlbum);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        final TrackInfo track = items.get(position);

        String title = track.getName();

        // replace removes every occurrence, not just the leading one: "subscriptionsJazz" becomes
        // "Jazz".
        if(title.startsWith("subscriptions")){
            title=title.replace("subscriptions","");
        }

        holder.albumName.setText(title);
        holder.artistName.setText(track.getPriceLabel());

        final ImageView image = holder.albumArt;
        String imagePath = track.getArtist();

        boolean inMyCollection = track.isPurchased();

        // Reset for recycled rows. Both branches below set it again.
        holder.deleteButton.setVisibility(View.VISIBLE);

        if (inMyCollection){
            // Purchased items are decoded from a local file path on the calling thread. A null
            // bitmap, from a missing or unreadable file, falls back to the default art.
            Bitmap bm = BitmapFactory.decodeFile(imagePath);

            if(bm != null) holder.albumArt.setImageBitmap(bm);
            else holder.albumArt.setImageResource(R.drawable.default_album_art);

            holder.albumFrom.setImageResource(R.drawable.icon_smart_phone);

            // A no-op handler clears the download handler a recycled row may still hold.
            holder.albumFrom.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                }
            });

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These handlers capture the item itself, not its position, so they act on
                    // that track even if the list shifts.
                    listener.onDeleteAlbum(track);
                }
            });

        } else {

            holder.deleteButton.setVisibility(View.GONE);
            // Items not purchased load their art through Glide from the same getArtist()
            // value.
            Glide.with(getContext()).load(imagePath).placeholder(R.drawable.missed).into(image);

            holder.albumFrom.setImageResource(R.drawable.icon_cloud);

            holder.albumFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDownloadAlbum(track);
                }
            });
        }
        return rowView;
    }


    /**
     * Holder class to hold reference to various views in the album list row
     */

    public static class ViewHolder {
        public TextView albumName;
        public TextView artistName;
        public ImageView albumArt;
        public ImageView albumFrom;
        public ImageView deleteButton;
    }

}
