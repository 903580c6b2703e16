/*
 * Binds each BookItem of the list passed in to a cell_bookscart row, with its cover loaded by
 * Glide from the shared server address. Rows are reused through a ViewHolder kept in the view's
 * tag. Tapping a row's publisher, language or author passes that filter kind and the tapped value
 * to the BooksCartFragment that created the adapter.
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
import app.listeners.BookFilterListener;
import app.media.BookItem;
import app.media.SharedAppState;
import app.screens.BooksCartFragment;

import java.util.ArrayList;

public class BooksCartAdapter extends ArrayAdapter<BookItem> {
    /**
     * The caller's own list is kept, not a copy, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    ArrayList<BookItem> books;
    LayoutInflater inflater;
    Context context;

    BookFilterListener callback;

    public BooksCartAdapter(BooksCartFragment caller, @NonNull Context context, @LayoutRes int resource, ArrayList<BookItem> items) {
        // The superclass is given no list, so getCount below counts books directly.
        super(context, resource);
        this.context = context;
        books = items;
        // The fragment is stored as a BookFilterListener, so it must implement that interface.
        callback = caller;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {

        ViewHolder holder;
        if(view==null){
            view = inflater.inflate(R.layout.cell_bookscart, null);
            holder = new ViewHolder();

            holder.cover = view.findViewById(R.id.bookImage);
            holder.name=view.findViewById(R.id.bookName);
            holder.author = view.findViewById(R.id.bookAuthor);
            holder.price = view.findViewById(R.id.bookPrice);
            holder.publisher= view.findViewById(R.id.bookPublisher);
            holder.language = view.findViewById(R.id.bookLanguage);

            // Click listeners are attached only when a row is first inflated; each reads the text
            // its view shows at tap time, so a recycled row still reports the book it now shows.
            holder.publisher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView selected = (TextView)view;
                    callback.onFilterSelected("Publisher",selected.getText().toString());
                }
            });

            holder.language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The language is displayed with " , " appended, so that suffix is removed
                    // before sending: "Tamil , " is sent as "Tamil".
                    String selected = ((TextView) view).getText().toString().replace(" , ","");
                    callback.onFilterSelected("Language",selected);
                }
            });

            holder.author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView selected = (TextView)view;
                    callback.onFilterSelected("Author",selected.getText().toString());
                }
            });

            view.setTag(holder);



        }else {
            holder = (ViewHolder) view.getTag();


        }

        final BookItem book =  books.get(position);

        // The address is the shared URL prefix, then the HTTP port, then /BooksCart/ and the
        // book's image file name; the placeholder shows while it loads.
        String imagePath = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/BooksCart/" + book.getImageFile();
        Glide.with(context).load(imagePath).placeholder(R.drawable.default_album_artwork).into(holder.cover);

        holder.name.setText(book.getName());
        holder.author.setText(book.getAuthor());
        holder.language.setText(book.getLanguage()+" , ");
        // The price follows a rupee sign and a space, so 250 shows as "₹ 250".
        holder.price.setText("₹ "+book.getPrice());
        holder.publisher.setText(book.getPublisher());

        return view;
    }

    private class ViewHolder {
        private ImageView cover;
        private TextView name,author, price, publisher, language;
    }
}
