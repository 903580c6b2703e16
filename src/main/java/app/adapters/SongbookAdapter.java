/*
 * Shows BookItem entries as cells, each with a network image and a name. The image URL is built
 * from the shared server settings in SharedAppState plus a path taken from the book. The
 * showPdfArt flag, fixed at construction, decides which book path and folder are used. Cells are
 * recycled through a holder kept on each view's tag.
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
import com.bumptech.glide.Glide;

import app.media.BookItem;
import app.media.SharedAppState;

import java.util.ArrayList;

public class SongbookAdapter extends ArrayAdapter<BookItem> {

    LayoutInflater inflater;
    Context context;
    ArrayList<BookItem> songbooks;
    boolean showPdfArt = false;

    public SongbookAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<BookItem> songbooks, boolean showPdfArt) {
        // Only the layout id goes to the superclass. The items live in songbooks, which getCount
        // and getView read, so the superclass's own item list stays empty.
        super(context, resource);

        this.context = context;
        this.songbooks = songbooks;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.showPdfArt = showPdfArt;
    }

    @Override
    public int getCount() {
        return songbooks.size();
    }


    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        SongbookViewHolder holder = null;

        // A new cell is inflated, and its image and name views are cached on its tag, only when no
        // recycled view comes in.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_songbooks, null);
            holder = new SongbookViewHolder();
            holder.imageView = convertView
                    .findViewById(R.id.songbookImage);
            holder.nameView = convertView
                    .findViewById(R.id.songbookName);
            convertView.setTag(holder);
        } else {

            holder = (SongbookViewHolder) convertView.getTag();
        }

        BookItem book = songbooks.get(position);

        // With showPdfArt the path is primaryUrlPrefix + httpPort + serverPath + the pdf path with
        // ".pdf" changed to ".png" (for example "a/b.pdf" becomes "a/b.png"). Otherwise it is
        // primaryUrlPrefix + httpPort + "/SongsBooks/AKK/" + getPath.
        String imagePath = showPdfArt? SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + SharedAppState.serverPath +
                book.getPdfPath().replaceAll("\\.pdf$", ".png")
                : SharedAppState.primaryUrlPrefix + SharedAppState.httpPort+"/SongsBooks/AKK/"+book.getPath();

        // The missed drawable shows while the image loads.
        Glide.with(this.context)
                .load(imagePath)
                .placeholder(R.drawable.missed)
                .into(holder.imageView);

        holder.nameView.setText(book.getName());

        return convertView;
    }


    private class SongbookViewHolder {

        private ImageView imageView;
        private TextView nameView;
    }
}
