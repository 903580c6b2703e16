/*
 * Lists songbook index entries from a list of BookItem objects in a RecyclerView and sends the
 * page of a tapped entry to an IndexClickListener, here the BooksCartFragment. Each row uses the
 * pdf_index_list_cell layout and shows the song name, the artist with "()" removed, and the song
 * number. A tap reads that entry's page and turns it into a zero-based page index.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.IndexClickListener;
import app.media.BookItem;
import app.screens.BooksCartFragment;

import java.util.ArrayList;

public class PdfIndexListAdapter extends RecyclerView.Adapter<PdfIndexListAdapter.PdfIndexListViewHolder> {

    ArrayList<BookItem> items;
    IndexClickListener listener;

    public PdfIndexListAdapter(ArrayList<BookItem> items, BooksCartFragment listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PdfIndexListViewHolder holder, int position) {
        BookItem item = items.get(position);
        holder.title.setText(item.getSongName());
        // Every literal "()" is removed. For example, "Band ()" becomes "Band ".
        String artist = item.getArtistName().replace("()", "");
        holder.subtitle.setText(artist);
        holder.number.setText(item.getSongNumber());

        // A new listener is attached on each bind, so a recycled row reports the page of its
        // current entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page must parse as an integer. For example, "7" is passed on as 6, while a
                // non-numeric page makes parseInt throw.
                int pageNum = Integer.parseInt(items.get(position).getPage());

                // index pages are 1-based
                listener.onIndexClick(pageNum - 1);
            }
        });
    }

    @Override
    public PdfIndexListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent and attachToRoot false, so the XML layout params apply and
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_index_list_cell, parent, false);
        return new PdfIndexListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PdfIndexListViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle, number;

        public PdfIndexListViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.songNamePDF);
            subtitle = view.findViewById(R.id.artistNamePDF);
            number = view.findViewById(R.id.songNumberPDF);
        }
    }
}
