/*
 * Shows a list of TrackInfo entries as album cards in a RecyclerView, using a card layout that the
 * caller passes in. onCreateViewHolder inflates that layout, and AlbumViewHolder looks up the art,
 * name and menu views once per card. onBindViewHolder then fills the card. A purchased entry gets
 * its artwork decoded from a local file. Any other entry is loaded by Glide, with a placeholder
 * picked from its price label. Each card's menu button opens a popup menu. The list is the
 * caller's own list, so changes to it reach the screen only after the caller notifies the adapter.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.media.TrackInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumCardAdapter extends RecyclerView.Adapter<AlbumCardAdapter.AlbumViewHolder> {

    private Context context;
    private int layoutResId;
    /**
     * The constructor stores this reference as given. getItemCount and onBindViewHolder both read
     * it directly, so the caller and the adapter share one list.
     */
    private ArrayList<TrackInfo> albums;

    public AlbumCardAdapter(Context context, int layoutResId, ArrayList<TrackInfo> albums) {
        this.albums = albums;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * The holder may still be showing an earlier item, so every view it uses is set again on each
     * bind.
     */
    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {

        TrackInfo album = albums.get(position);
        // For album entries, the artwork location comes from getArtist. For purchased albums it is
        // a file path given to BitmapFactory; for other albums it is the source handed to Glide.
        String albumArtSource = album.getArtist();

        if (album.isPurchased()) {

            // decodeFile returns null when the file cannot be read or decoded, and that case falls
            // back to the bundled default artwork.
            Bitmap bitmap = BitmapFactory.decodeFile(albumArtSource);
            if(bitmap != null) {
                holder.albumArt.setImageBitmap(bitmap);
            }
            else {
                holder.albumArt.setImageResource(R.drawable.default_album_art);
            }
        } else {

            // Only the exact label "Recent" gets the recently placeholder. Every other label,
            // including "recent" in lower case, gets the missed placeholder. A null label throws
            // here.
            if (albums.get(position).getPriceLabel().equals("Recent")) {
                Glide.with(context)
                        .load(albumArtSource)
                        .placeholder(R.drawable.recently)
                        .into(holder.albumArt);
            } else {
                Glide.with(context)
                        .load(albumArtSource)
                        .placeholder(R.drawable.missed)
                        .into(holder.albumArt);
            }

        }

        holder.albumName.setText(album.getName());

        // A new listener is attached on each bind and replaces the one left from the holder's
        // previous item.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to this card's own menu button, so it opens next to the
                // card that was tapped.
                PopupMenu popup = new PopupMenu(context, holder.menuButton);

                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.menu_albums, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks the click as handled, for every item in the menu.
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });
    }

    /**
     * The layout is inflated with no parent. Because of that, the root view's XML layout width and
     * height are not applied, and RecyclerView supplies default layout params when it adds the
     * card.
     */
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView albumName;
        protected Button menuButton;

        AlbumViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in every layout passed as layoutResId, or the fields stay null
            // and onBindViewHolder throws.
            albumArt = itemView.findViewById(R.id.albumArt);
            albumName = itemView.findViewById(R.id.albumName);
            menuButton = itemView.findViewById(R.id.menu);
        }
    }
}
