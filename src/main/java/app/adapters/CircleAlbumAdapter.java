/*
 * Shows TrackInfo entries as album cards in a RecyclerView, with the caller's layout, and clips
 * remote artwork to a circle. onCreateViewHolder inflates the layout, and CircleAlbumViewHolder
 * caches its art, name and menu views. onBindViewHolder picks the artwork by purchase state. A
 * purchased album is decoded from a local file; any other album is fetched by Glide as a bitmap
 * and wrapped in a circular drawable. Each bind also attaches a popup menu to the card's menu
 * button. The adapter reads the caller's list in place.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class CircleAlbumAdapter extends RecyclerView.Adapter<CircleAlbumAdapter.CircleAlbumViewHolder> {

    private Context context;
    private int layoutResId;
    /**
     * The constructor keeps this reference rather than a copy. Item count and binding both index
     * straight into it.
     */
    private ArrayList<TrackInfo> albums;

    public CircleAlbumAdapter(Context context, int layoutResId, ArrayList<TrackInfo> albums) {
        this.albums = albums;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * A recycled holder may still show an earlier album, so both artwork branches set the image
     * again instead of leaving the old one.
     */
    @Override
    public void onBindViewHolder(final CircleAlbumViewHolder holder, int position) {

        TrackInfo album = albums.get(position);
        // getArtist supplies the artwork location. It is a local file path for purchased albums
        // and a Glide source for the rest.
        String albumArtSource = album.getArtist();

        if (album.isPurchased()) {
            // cancels a load still running for the album this holder showed before
            Glide.clear(holder.albumArt);
            // decodeFile returns null for a path that is missing or cannot be decoded. The else
            // branch then shows the default album art.
            Bitmap bitmap = BitmapFactory.decodeFile(albumArtSource);
            if(bitmap != null) {
                holder.albumArt.setImageBitmap(bitmap);
            }
            else {
                holder.albumArt.setImageResource(R.drawable.default_album_art);
            }
        } else {

            // load the artwork as a bitmap and show it clipped to a circle
            Glide.with(context)
                    .load(albumArtSource)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_radio_artist_artwork_circle)
                    .into(new BitmapImageViewTarget(holder.albumArt) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            // setResource runs only with the loaded bitmap. The placeholder is
                            // drawn as given, so the placeholder drawable has to look circular by
                            // itself.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            // setCircular clips to a circle with a diameter equal to the bitmap's
                            // shorter side. After centerCrop, that side matches the view's shorter
                            // side.
                            drawable.setCircular(true);
                            holder.albumArt.setImageDrawable(drawable);
                        }
                    });
        }

        holder.albumName.setText(album.getName());

        // The click listener is replaced on each bind, so a recycled holder never opens a menu for
        // its previous album.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, holder.menuButton);

                // inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.menu_albums, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any item chosen from the menu is reported as handled by returning true.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public CircleAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's XML layout width and height are not
        // applied. RecyclerView gives the card default layout params when it attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
        return new CircleAlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    class CircleAlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView albumName;
        protected Button menuButton;

        CircleAlbumViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.albumArt);
            albumName = itemView.findViewById(R.id.albumName);
            menuButton = itemView.findViewById(R.id.menu);

        }
    }
}
