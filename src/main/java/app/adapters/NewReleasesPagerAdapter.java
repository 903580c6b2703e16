/*
 * Supplies the pages of a ViewPager that shows new-release artwork from a list of TrackInfo
 * entries. instantiateItem inflates one page per position, starts a Glide load for its image, and
 * adds the page to the container. destroyItem removes it again. setItems swaps in a new list, and
 * because getItemPosition reports every page as gone, all pages are rebuilt. A tap on a page's
 * image passes its position to the PageListener, which setListener must set before any page is
 * tapped.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.listeners.PageListener;
import app.media.TrackInfo;
import app.screens.HomeFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewReleasesPagerAdapter extends PagerAdapter {

    private ArrayList<TrackInfo> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This stays null until setListener is called. A tap before then throws a NullPointerException
     * in the click handler.
     */
    private PageListener listener;

    public NewReleasesPagerAdapter(Context context, ArrayList<TrackInfo> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public void setListener(HomeFragment listener) {
        this.listener = listener;
    }

    /**
     * This replaces the reference and notifies the pager. Together with getItemPosition below,
     * every visible page is then inflated again from the new list.
     */
    public void setItems(ArrayList<TrackInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The page view itself is the key object returned by instantiateItem, so identity comparison
     * is enough to match a view to its key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the container explicitly a few lines
        // below.
        View itemView = inflater.inflate(R.layout.cell_new_releases_pager, container, false);
        final ImageView imageView = itemView.findViewById(R.id.imageView);

        TrackInfo item = items.get(position);
        // The page image is loaded from the value of getArtist.
        String imgPath = item.getArtist();

        Glide.with(context)
                .load(imgPath)
                .placeholder(R.drawable.default_album_artwork)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the position this page was built for. After setItems, the
                // pages are rebuilt, so that position matches the new list.
                listener.onNewReleaseSelected(position);
            }
        });

        // Both adding the view and returning it are required. The pager looks it up again through
        // isViewFromObject and gives it back to destroyItem.
        container.addView(itemView);
        return itemView;
    }

    /**
     * The cast requires the root of cell_new_releases_pager to be a RelativeLayout. A different
     * root type throws a ClassCastException here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    // forces every page to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
