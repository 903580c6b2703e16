/*
 * Fills card_cart cards from a list of purchased Album entries for the orders screen, reusing the
 * cart card layout. Each card gets a price in rupees or dollars chosen by the shared AccountInfo
 * setting, a kind label, the same three text fields for every kind with the album line fixed to
 * "Purchased", and a Glide thumbnail. The card's remove button passes the card's current position
 * to MyOrdersFragment.removeOrder.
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
import app.screens.MyOrdersFragment;
import app.state.AccountInfo;

import java.util.List;

public class PurchasedAdapter extends RecyclerView.Adapter<PurchasedAdapter.ViewHolder> {
    private List<Album> items;
    private Context context;
    /**
     * Shared AccountInfo instance; when isEnabled() is true the price shows in rupees, otherwise
     * in dollars.
     */
    private AccountInfo currency = AccountInfo.getInstance();
    private MyOrdersFragment listener;


    public PurchasedAdapter(Context context, List<Album> items, MyOrdersFragment listener){
        this.context= context;
        this.items=items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = items.get(position);

        // The price text is the sign followed by getThumbnail(), so 150 shows as "₹150" or "$150".
        if (currency.isEnabled()){
            holder.price.setText("₹"+album.getThumbnail());
        }else holder.price.setText("$"+album.getThumbnail());


            // Every kind fills the text fields, so a recycled card never keeps another item's
            // text. The kind shown is the path, one of mediaTypes.
            if(album.getPath().equals(SharedAppState.mediaTypes[3])){
                holder.itemKind.setText("BOOK");
            } else {
                // Any other kind shows its path string itself as the label.
                holder.itemKind.setText(album.getPath());
            }
            holder.title.setText(album.getArtist());
            holder.artist.setText(album.getImageUrl());
            holder.albumName.setText("Purchased");

            // The missed drawable shows while the image at getName() loads.
            Glide.with(context).load(album.getName()).placeholder(R.drawable.missed).into(holder.thumbnail);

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
            // The click is handled by this anonymous listener rather than by the holder's own
            // onClick. getAdapterPosition() is read at tap time, so it gives the card's current
            // place even after earlier orders were removed.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.removeOrder(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.removeFromCart:
                    break;

            }
        }


    }

}
