package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.listeners.VideoListener;
import app.media.TrackInfo;
import app.screens.VideosFragment;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.PlayerSettings;
import app.state.SearchIndex;

import java.util.ArrayList;

/**
* MediaListAdapter is a derived class of ArrayAdapter used to adapt the video list
*/

public class MediaListAdapter extends ArrayAdapter<TrackInfo> {
    /**
     * The list the adapter counts and draws. It starts as the caller's own list, and
     * publishResults later replaces it with the filtered list.
     */
    private ArrayList<TrackInfo> items;

    private int layoutResId;

    private VideoListener listener;

    /**
     * Static, so every constructor overwrites it. All instances use the inflater from the context
     * of the adapter built most recently.
     */
    private static LayoutInflater inflater;

    /**
     * Unfiltered copy that SearchFilter always searches, so a narrow filter never shrinks what
     * later filters can find.
     */
    private ArrayList<TrackInfo> allItems;

    private SearchFilter searchFilter;

    private AccountInfo accountInfo = AccountInfo.getInstance();

    private PlayerSettings playerSettings = PlayerSettings.getInstance();

    private CatalogStore catalogStore = CatalogStore.getInstance();

    private SearchIndex searchIndex = SearchIndex.getInstance();

    /**
     * @param context the context for creating the adapter
     * @param layoutResourceId the id of the layout of cell
     * @param textViewResourceId the id of the text view for displaying the text
     * @param objects the list of objects for populating the cells in the adapter
     *                
     * @brief Constructor of class MediaListAdapter
     * 
     * @return None
     */

    public MediaListAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<TrackInfo> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // items shares the caller's list, but allItems is a copy taken here. Later changes to
        // objects reach getCount and getView but not the search.
        items = objects;
        layoutResId = layoutResourceId;

        allItems = new ArrayList<TrackInfo>();
        allItems.addAll(objects);
    }

    /**
     * @param context the context for creating the adapter
     * @param layoutResourceId the id of the layout of cell
     * @param textViewResourceId the id of the text view for displaying the text
     * @param object the list of objects for populating the cells in the adapter
     * @param listener the listener for handling the video item click events
     *                 
     * @brief Constructor of class MediaListAdapter
     * 
     * @return None
     */

    public MediaListAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<TrackInfo> object, VideoListener listener) {
        super(context, layoutResourceId, textViewResourceId, object);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = object;
        layoutResId = layoutResourceId;

        allItems = new ArrayList<TrackInfo>();
        allItems.addAll(object);

        // Only this constructor sets listener. The other leaves it null, and its rows' taps do nothing.
        this.listener = listener;
    }

    /**
     * @param object the list of items for updating the adapter items    
     * @brief updateItems updates the adapter items currently in the adapter
     *                    and reset the original list with the version in the parameter object
     * 
     * @return None
     */

    public void updateItems(ArrayList<TrackInfo> object) {
        // Swaps in the new list and a new copy for allItems, so the next filter searches the new
        // content and a filter still running keeps the old copy whole.
        items = object;
        allItems = new ArrayList<TrackInfo>(object);

        notifyDataSetChanged();
    }

    /**
     * @param None
     * @brief Get the number of items in the adapter at a moment
     * 
     * @return Count of items in the adapter
     */


    @Override
    public int getCount() {

        // Counts items rather than ArrayAdapter's own list, so the count follows filter results
        // and updateItems.
        return items.size();
    }

    /**
     * @brief Get a filter for the list, which can be used to constrain
     *              the data with a particular filter string.
     *
     * @return a filter that can be used to constrain content
     *
     */

    @Override
    public Filter getFilter(){
        // Created on first request and then reused.
        if(searchFilter== null) {
            searchFilter = new SearchFilter();
        }
        return searchFilter;
    }

    /**
     * @param position the position of the item
     * @brief get the item id
     * 
     * @return Item id
     */

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when filtering moves it.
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

            holder.title = rowView.findViewById(R.id.videoTitle);
            holder.thumbnail = rowView.findViewById(R.id.videoThumbnail);
            holder.buyButton = rowView.findViewById(R.id.buyAt);
            holder.downloadIcon = rowView.findViewById(R.id.downloadVideo);
            holder.shareIcon = rowView.findViewById(R.id.shareVideo);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        final TrackInfo videoItem = items.get(position);
        String name = videoItem.getName();

        holder.title.setText(name);

        String price = accountInfo.isEnabled() ? videoItem.getImageUrl() : videoItem.getDownloadUrl();

        // Recycled rows keep the last visibility, so both views are reset here. Each branch below
        // then sets its own state.
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.buyButton.setVisibility(View.GONE);


        boolean autoplay = playerSettings.isAutoplay();
        boolean notification= playerSettings.isNotifications();
        // Click handlers capture position and are reassigned on every bind, so a recycled row
        // reports its current position.
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onShareClicked(position);
            }
        });

        // price is the one of the currency in use and must be non-null. "0" shows download only when
        // notifications are on. "-1" hides both controls. Any other value hides download and shows
        // buy only when autoplay is on.
        if(price.equals("0")) {
            if (notification==true){
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            else    holder.downloadIcon.setVisibility(View.GONE);

            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onDownloadClicked(position);
                }
            });
        }
        else if(price.equals("-1")){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);
            // A no-op handler replaces any handler left from the recycled row's previous item.
            holder.downloadIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                }
            });
        }
        else{
            holder.downloadIcon.setVisibility(View.GONE);
            if (autoplay) holder.buyButton.setVisibility(View.VISIBLE);
            else holder.buyButton.setVisibility(View.GONE);


           // The symbol depends on accountInfo.isEnabled(). A price of "49" gives "Buy at ₹ 49" or
           // "Buy at $ 49".
           if (accountInfo.isEnabled()){
                holder.buyButton.setText("Buy at ₹ " + price);
            }
            else holder.buyButton.setText("Buy at $ " + price);


            holder.downloadIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                }
            });

            holder.buyButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if (listener != null) listener.onBuyClicked(position);
                }
            });


        }

        // These checks run after the price branch and override its result. isInList wins over
        // preloaded. Both force the buy button visible and download hidden. If neither matches,
        // the price branch stands.
        boolean preloaded = catalogStore.hasSongContaining(name);
        boolean isInList = searchIndex.hasAlbumMatching(name);

        if(isInList){
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.buyButton.setText("Play Video");
            
            holder.buyButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if (listener != null) listener.onPlayClicked(position);
                }

            });
        }

        else if (preloaded){
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.buyButton.setText("Download");
            
            holder.buyButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if (listener != null) listener.onDownloadPurchasedClicked(position);
                }

            });
         
        }        

        ImageView image = holder.thumbnail;
        String imagePath = videoItem.getArtist();
        // The thumbnail address comes from getArtist(). The placeholder shows until loading ends.
        Glide.with(getContext()).load(imagePath).placeholder(R.drawable.missed).into(image);


        return rowView; }

    private class SearchFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint){

            // constraint must be non-null. An empty constraint keeps every item, because
            // contains("") is always true. Matching ignores case on both sides.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            ArrayList<TrackInfo> filteredList = new ArrayList<TrackInfo>();
            // Reads allItems, never items, so each search starts from the full set.
            ArrayList<TrackInfo> all = allItems;
            int count = all.size();

            for (int i=0;i<count;i++){
                TrackInfo videoItem = all.get(i);
                if (videoItem.getName().toLowerCase().contains(constraint.toString())){
                    
                    filteredList.add(videoItem);
                }
            }
            result.count = filteredList.size();
            result.values = filteredList;

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // clear() and add() act on the list ArrayAdapter received in the constructor. That
            // list ends up holding the filtered items, while items points at the new result list.
            items = (ArrayList<TrackInfo>) results.values;

            notifyDataSetChanged();
            clear();

            int count = items.size();

            for (int i=0;i<count;i++){
                add(items.get(i));
            }

            notifyDataSetInvalidated();

        }

    }

    /**
     * Holder class to hold reference to various views in the video list row
     */
    public static class ViewHolder {
        public TextView title;
        ImageView thumbnail;
        Button buyButton;
        ImageView downloadIcon;
        ImageView shareIcon;
        
    }

}
