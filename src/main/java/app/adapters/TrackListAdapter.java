package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.TrackActions;
import app.media.Track;
import app.screens.TrackListFragment;
import app.state.TradeSession;

import java.util.ArrayList;

/**
 * TrackListAdapter is a derived class of ArrayAdapter used to adapt the track list
 */

public class TrackListAdapter extends ArrayAdapter<Track> {
    private ArrayList<Track> items;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called. Binding a row that is not selected while downloadStore is
     * enabled and the name matches calls it directly.
     */
    private TrackActions listener;

    private TradeSession downloadStore = TradeSession.getInstance();

    /**
     * @param context the context for creating the adapter
     * @param layoutResourceId the id of the layout of cell
     * @param textViewResourceId the id of the text view for displaying the text
     * @param objects the list of objects for populating the cells in the adapter
     * 
     * @brief Constructor of class TrackListAdapter
     * 
     * @return None
     */

    public TrackListAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<Track> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);

        items = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @param listener the action listener for handling the action events for the adapter
     * 
     * @brief sets the actions listener for the adapter
     * 
     * @return None
     */
    public void setListener(TrackListFragment listener) {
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
            // The layout is fixed here. The layout id given to the constructor only reaches super.
            rowView = inflater.inflate(R.layout.cell_my_track_list_item, null);

            holder = new ViewHolder();

            holder.trackName = rowView.findViewById(R.id.trackName);
            holder.albumFrom = rowView.findViewById(R.id.albumFrom);
            holder.deleteButton = rowView.findViewById(R.id.deleteMyTrack);
            holder.addToPlaylist = rowView.findViewById(R.id.addToPlaylist);
            holder.playCount = rowView.findViewById(R.id.countListen);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        final Track track = items.get(position);

        String title = track.getName();
        holder.trackName.setText(title);

        String count= track.getTitle();
        holder.playCount.setText(count);


        // Hidden by default because rows are recycled. Only selected tracks show it.
        holder.deleteButton.setVisibility(View.GONE);

        // A selected track shows the phone icon and delete. Otherwise, an enabled downloadStore
        // with a name match shows the download icon with no action. Every other case shows the
        // cloud icon and downloads on tap.
        if (track.isSelected()) {
            holder.albumFrom.setImageResource(R.drawable.icon_smart_phone);
            holder.deleteButton.setVisibility(View.VISIBLE);

            holder.albumFrom.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteTrack(position);
                }
            });

        } else {
            if (downloadStore.isEnabled()){
                if (downloadStore.matchesName(title)) {
                    holder.albumFrom.setImageResource(R.drawable.ic_file_download_black_24dp);
                    // Runs during binding, so it repeats each time a matching row is drawn.
                    // Nothing here sets it back to true.
                    listener.setDownloadAllowed(false);

                    // A no-op handler replaces the download handler a recycled row may hold.
                    holder.albumFrom.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    } else {
                    holder.albumFrom.setImageResource(R.drawable.icon_cloud);
                    holder.albumFrom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onDownloadTrack(position);
                        }
                    });
                }

            } else {
                holder.albumFrom.setImageResource(R.drawable.icon_cloud);

                holder.albumFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDownloadTrack(position);
                    }
                });

            }

        }
        // Every row gets the playlist action, whatever state the branches above chose.
        holder.addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddToPlaylist(position);
            }
        });

        return rowView;
    }
    /**
     * Holder class to hold reference to various views in the local track row
     */

    private class ViewHolder {
        TextView trackName;
        TextView playCount;
        ImageView albumFrom;
        ImageView addToPlaylist;
        ImageView deleteButton;
    }
}
