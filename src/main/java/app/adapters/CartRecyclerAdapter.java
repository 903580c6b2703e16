/*
 * Fills card_cart cards from a list of Album entries for the cart screen. Each card shows a price
 * in rupees or dollars chosen by the shared AccountInfo setting, a kind label picked by matching
 * the entry's path against SharedAppState.mediaTypes, three text fields and a thumbnail loaded
 * with Glide. The remove button reports the card's position to the CartFragment.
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

import com.bumptech.glide.Glide;
import app.media.Album;
import app.media.SharedAppState;
import app.screens.CartFragment;
import app.state.AccountInfo;

import java.util.List;

public class CartRecyclerAdapter extends RecyclerView.Adapter<CartRecyclerAdapter.ViewHolder> {
    private List<Album> items;
    private Context context;
    /**
     * Shared AccountInfo instance; when isEnabled() is true the price gets the rupee sign,
     * otherwise the dollar sign.
     */
    private AccountInfo currency = AccountInfo.getInstance();
    private CartFragment listener;


    public CartRecyclerAdapter(Context context, List<Album> items, CartFragment listener){
        this.context= context;
        this.items=items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = items.get(position);

        // The amount comes from getThumbnail(), so 99 shows as "₹99" or "$99".
        if (currency.isEnabled()){
            holder.price.setText("₹"+album.getThumbnail());
        }else holder.price.setText("$"+album.getThumbnail());

            // getPath() must be non-null. A track (mediaTypes[1]) fills title, artist and album
            // name from getYear, getImageUrl and getArtist, which reverses the order used below
            // for album, video and book, and then returns early. A path matching none of the four
            // sets only the thumbnail.
            if (album.getPath().equals(SharedAppState.mediaTypes[0])){
                holder.itemKind.setText("ALBUM");
            } else if(album.getPath().equals(SharedAppState.mediaTypes[1])){
                holder.itemKind.setText("TRACK");
                holder.title.setText(album.getYear());
                holder.artist.setText(album.getImageUrl());
                holder.albumName.setText(album.getArtist());
                Glide.with(context).load(album.getName()).placeholder(R.drawable.default_album_artwork).into(holder.thumbnail);
                return;
            }else if(album.getPath().equals(SharedAppState.mediaTypes[2])){
                holder.itemKind.setText("VIDEO");
            }else if(album.getPath().equals(SharedAppState.mediaTypes[3])){
                holder.itemKind.setText("BOOK");
            }else {
                Glide.with(context).load(album.getName()).placeholder(R.drawable.default_album_artwork).into(holder.thumbnail);
                return;
            }
            // Reached only for mediaTypes[0], [2] and [3].
            holder.title.setText(album.getArtist());
            holder.artist.setText(album.getImageUrl());
            holder.albumName.setText(album.getYear());
            Glide.with(context).load(album.getName()).placeholder(R.drawable.default_album_artwork).into(holder.thumbnail);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cart, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView title,artist,albumName, price, itemKind;
        ImageView thumbnail;
        ImageView removeButton;


        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            artist = v.findViewById(R.id.artist);
            albumName = v.findViewById(R.id.albumName);
            price = v.findViewById(R.id.price);
            itemKind = v.findViewById(R.id.itemKind);
            thumbnail = v.findViewById(R.id.thumbnail);
            removeButton = v.findViewById(R.id.removeFromCart);
            // The holder handles the click itself; the id check confirms that the tap came from
            // the remove button.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.removeFromCart){
                // getAdapterPosition() gives the card's position at tap time, so it stays right
                // after earlier removals; RecyclerView returns NO_POSITION (-1) while the card is
                // being removed.
                listener.removeItemAt(getAdapterPosition());
            }
        }


    }

}
