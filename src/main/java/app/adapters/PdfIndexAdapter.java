/*
 * Lists songbook index entries, held as BookItem objects, in a RecyclerView and sends the page of
 * a tapped entry to an IndexClickListener. Every constructor fills exactly one of two lists. The
 * two constructors that take hideSubtitle store the list in altItems and leave items null; all the
 * others store it in items. Binding, counting and clicks all use items when it is set and altItems
 * otherwise. Each row shows the song name, the artist with "()" removed, and the song number, and
 * the artist line is hidden when hideSubtitle is true.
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
import app.screens.SongbookFragment;
import app.screens.SongbooksFragment;

import java.util.ArrayList;

public class PdfIndexAdapter extends RecyclerView.Adapter<PdfIndexAdapter.PdfIndexViewHolder> {

    ArrayList<BookItem> items;
    /**
     * altItems is non-null only when items is null, so exactly one of the two is ever set.
     */
    ArrayList<BookItem> altItems = null;
    IndexClickListener listener;
    /**
     * This flag is fixed when the adapter is built. When it is false, the subtitle is never
     * hidden, so a recycled row keeps its default visibility.
     */
    boolean hideSubtitle;

    public PdfIndexAdapter(ArrayList<BookItem> items, SongbooksFragment listener) {
        this.items = items;
        this.listener = listener;
        this.hideSubtitle = false;
    }

    /**
     * This overload stores the list in altItems. Rows then come from altItems, because items stays
     * null.
     */
    public PdfIndexAdapter(ArrayList<BookItem> items, SongbooksFragment listener, boolean hideSubtitle) {
        this.altItems = items;
        this.listener = listener;
        this.hideSubtitle = hideSubtitle;
    }

    public PdfIndexAdapter(ArrayList<BookItem> items, IndexClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.hideSubtitle = false;
    }

    public PdfIndexAdapter(ArrayList<BookItem> items, SongbookFragment listener) {
        this.items = items;
        this.listener = listener;
        this.hideSubtitle = false;
    }

    public PdfIndexAdapter(ArrayList<BookItem> items, SongbookFragment listener, boolean hideSubtitle) {
        this.altItems = items;
        this.listener = listener;
        this.hideSubtitle = hideSubtitle;
    }

    @Override
    public void onBindViewHolder(PdfIndexViewHolder holder, int position) {
        // The same choice between items and altItems is made in getItemCount and in the click
        // handler, so all three always read the same list.
        BookItem item = items != null ? items.get(position) : altItems.get(position);
        holder.title.setText(item.getSongName());
        // replace removes every literal "()". For example, "Singer ()" becomes "Singer ", and an
        // artist with no bracket text is left as it is.
        String artist = item.getArtistName().replace("()", "");
        holder.subtitle.setText(artist);
        holder.number.setText(item.getSongNumber());
        if (hideSubtitle) {
            holder.subtitle.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.parseInt throws a NumberFormatException when the page is not a plain
                // integer, such as an empty string.
                int pageNum = Integer.parseInt((items != null ? items : altItems).get(position).getPage());

                // index pages are 1-based
                listener.onIndexClick(pageNum - 1);
            }
        });
    }

    @Override
    public PdfIndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_index_list_cell, parent, false);
        return new PdfIndexViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // This throws if both lists are null, which a null list passed to any constructor would
        // cause.
        return items != null ? items.size() : altItems.size();
    }

    public class PdfIndexViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle, number;

        public PdfIndexViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.songNamePDF);
            subtitle = view.findViewById(R.id.artistNamePDF);
            number = view.findViewById(R.id.songNumberPDF);
        }
    }
}
