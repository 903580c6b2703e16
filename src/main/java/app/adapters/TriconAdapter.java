/*
 * Feeds a list of BookItem clips, each with a preview image, its file name and a download icon
 * that reports the row's position to the listener. Items live only in triconList and the base
 * ArrayAdapter is given none, so getCount is overridden to return the list's size. Views are
 * recycled through a holder stored in each view's tag.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.BookItem;
import app.media.SharedAppState;
import app.screens.TriconFragment;

import app.listeners.TriconActionListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TriconAdapter extends ArrayAdapter<BookItem> {
    Context context;
    ArrayList<BookItem> triconList;
    TriconActionListener listener;

    boolean selectedA = false;
    boolean selectedB = false;

    LayoutInflater inflater;

    public TriconAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<BookItem> triconList, TriconFragment listener) {
        super(context, resource);
        this.context = context;
        this.triconList = triconList;
        // The inflater is fetched once here and reused for every new cell.
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Without this override the count would come from the empty base adapter and no cells
        // would show.
        return triconList.size();
    }

    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        TriconViewHolder holder;

        // A new cell is inflated only when there is no recycled view. Otherwise the holder saved
        // in its tag gives the child views without another lookup.
        if (convertView == null){

            convertView = inflater.inflate( R.layout.cell_tricon, null );

            holder = new TriconViewHolder();
            holder.imageView = convertView.findViewById( R.id.triocnImage );
            holder.nameView = convertView.findViewById( R.id.triocnName );
            holder.downloadView = convertView.findViewById( R.id.triconDownload );

            convertView.setTag( holder );

        } else{
            holder = (TriconViewHolder) convertView.getTag();
        }

        // The listener is set on every call, not just at creation, because a recycled view may now
        // show a different position.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClicked(position);
            }
        });

        BookItem book = triconList.get(position);

        // the preview image has the clip's name with a .jpg extension
        String baseURI = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/TRICON/@";
        String imageName = book.getFileName();
        // For example, "intro.mp4" becomes "intro.jpg", which is appended to the prefix, the port
        // and "/TRICON/@".
        imageName = imageName.replace(".mp4", ".jpg");
        String imageUri = baseURI + imageName;

        Glide.with(context).load(imageUri).placeholder(R.drawable.missed).into(holder.imageView);
        // The name label shows the file name with its original extension.
        holder.nameView.setText(book.getFileName());

        return convertView;
    }

    private class TriconViewHolder{
        private TextView nameView;
        private ImageView imageView;
        private ImageView downloadView;

    }
}
