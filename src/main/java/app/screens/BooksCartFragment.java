/*
 * Shows a grid of books that can be filtered by name text or by author, language or publisher.
 * Tapping a book opens a detail pane, from which a signed-in user can add the book to the cart or
 * buy it. Books arrive from two loads started in onCreateView: an HTTP page parsed with Jsoup, and
 * a GET_BOOKS_CART command sent over the socket held in SharedAppState. Both loads append to
 * displayedBooks, but only the socket reply fills originalBooks, the unfiltered list that filters
 * and resets copy from. Buying first asks the server for the user's stored address, and the reply
 * decides whether the address form, a confirmation dialog or buyNow comes next. Orders go to the
 * PositionBook singleton, and the host activity, used as a QueueListener, is asked to show the
 * cart.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import app.adapters.BooksCartAdapter;
import app.adapters.PdfIndexListAdapter;
import com.bumptech.glide.Glide;
import app.listeners.BookFilterListener;
import app.listeners.IndexClickListener;
import app.listeners.QueueListener;
import app.media.Album;
import app.media.BookItem;
import app.media.SharedAppState;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.state.PositionBook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Acts as its own IndexClickListener for the PDF index adapter and as the BookFilterListener whose
 * onFilterSelected narrows the grid.
 */
public class BooksCartFragment extends Fragment implements IndexClickListener, BookFilterListener {

    /**
     * Stepped forward by nextPdfButton and moved to a chosen page by PageJumpTask.
     */
    PDFView pdfView;
    private RecyclerView indexList;
    Button nextPdfButton;
    Button indexPdfButton;
    Button continueBuyNowButton;
    PdfIndexListAdapter indexAdapter;
    private ProgressDialog loadingDialog;
    private TextView pdfNameView;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private TextView bookLanguageView;
    private TextView bookPriceView;
    private TextView bookPublisherView;
    private TextView bookDescriptionView;
    private ImageView bookImageView;
    private GridView songsGrid;
    private LinearLayout bookDetailsLayout;
    private LinearLayout buyLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout addressLayout;
    private Button buyButton;
    private Button addToCartButton;
    private Button backButton;
    private EditText gotoPageBox;
    private EditText addressLine1Input, addressLine2Input, addressCityInput, addressStateInput, addressCountryInput, addressPincodeInput, addressPhoneInput, receiverNameInput;

    /**
     * Backing list handed to indexAdapter in onCreateView.
     */
    private ArrayList<BookItem> allBooks = new ArrayList<BookItem>();
    /**
     * Unfiltered catalogue that the name search, onFilterSelected and resetToBookList copy from;
     * only the GET_BOOKS_CART reply adds to it.
     */
    private ArrayList<BookItem> originalBooks = new ArrayList<BookItem>();
    /**
     * The grid adapter holds this exact list, so every change is made in place with clear and
     * addAll and then followed by notifyDataSetChanged. Assigning a new list to the field would
     * leave the adapter showing the old one.
     */
    private ArrayList<BookItem> displayedBooks = new ArrayList<BookItem>();

    /**
     * Position in displayedBooks of the book whose details are open. It is -1 until a grid item is
     * tapped, so addToCart and buyNow must only run after a tap has set it.
     */
    private int selectedIndex;
    /**
     * The host activity, cast in onCreateView; that cast throws ClassCastException if the activity
     * does not implement QueueListener.
     */
    QueueListener hostNavigator;
    BooksCartAdapter songsAdapter;
    private AccountInfo userSession = AccountInfo.getInstance();
    /**
     * Used only for the sign-in-required dialogs.
     */
    private MediaLibrary dialogHelper= MediaLibrary.getInstance();


    public BooksCartFragment(){
        // -1 marks that no book has been selected yet.
        selectedIndex = -1;
    }

    /**
     * Single-button dialog built on the current activity, so it needs the fragment to be attached.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * "Show my cart" hands navigation to the host, while "Continue" returns to the full book grid
     * through resetToBookList.
     */
    private void showCartAddedDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Added to Cart!");
        dialogBuilder.setMessage("This item available in your cart..");
        dialogBuilder.setPositiveButton("Show my cart", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hostNavigator.showCart();
            }
        });
        dialogBuilder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                resetToBookList();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Copies the selected book into an Album order, reusing Album's fields: name holds the cover
     * URL, artist the book name, imageUrl the author, thumbnail the price, sourceKey the
     * publisher, url the language and path the fourth entry of mediaTypes. Genre is set to "ADD".
     * A book whose name already matches an order only gets an alert and is not added twice.
     */
    public  void  addToCart(){
        PositionBook manager = PositionBook.getInstance();
        BookItem selectedItem = displayedBooks.get(selectedIndex);
        // Cover URL is prefix plus port plus "/BooksCart/" plus the image path, so an image path
        // of "cover.jpg" ends in "/BooksCart/cover.jpg".
        String imageUrl = SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/BooksCart/"+selectedItem.getImagePath();
        String bookName = selectedItem.getName();
        String author = selectedItem.getAuthor();
        String price = selectedItem.getPrice();
        // Duplicates are detected by book name alone, so two different books with the same name
        // count as one order.
        if(!manager.hasMatchingOrder(bookName)) {
            Album order = new Album();
            order.setGenre("ADD");
            order.setName(imageUrl);
            order.setArtist(bookName);
            order.setImageUrl(author);
            order.setThumbnail(price);
            order.setPath(SharedAppState.mediaTypes[3]);
            order.setSourceKey(selectedItem.getPublisher());
            order.setUrl(selectedItem.getLanguage());
            // ADD orders pass through restoreOrders before addOrder, whereas buyNow calls
            // commitOrders first; keep that pairing when changing either path.
            manager.restoreOrders();
            manager.addOrder(order);
            showCartAddedDialog();
        }
        else{
            showAlert("Available!", "This Item is already added to Cart");
        }


    }
    /**
     * Builds the same Album mapping as addToCart but with genre "BUY", then sends the user
     * straight to the cart.
     */
    public  void buyNow(){
        PositionBook manager = PositionBook.getInstance();
        BookItem selectedItem = displayedBooks.get(selectedIndex);
        String imageUrl = SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/BooksCart/"+selectedItem.getImagePath();
        String bookName = selectedItem.getName();
        String author = selectedItem.getAuthor();
        String price = selectedItem.getPrice();
        // Refuses only when this book is already ordered and the cart holds at most one order. If
        // the cart holds just this book, the alert shows; if it holds this book and one other, a
        // new BUY order is still added.
        if(manager.hasMatchingOrder(bookName) && manager.getOrderCount() <=1)
        {
            showAlert("Available!", "This Item is already added to Cart");
        }
        else {
            Album order = new Album();
            order.setName(imageUrl);
            order.setArtist(bookName);
            order.setImageUrl(author);
            order.setThumbnail(price);
            order.setPath(SharedAppState.mediaTypes[3]);
            order.setGenre("BUY");
            order.setUrl(selectedItem.getLanguage());
            order.setSourceKey(selectedItem.getPublisher());
            manager.commitOrders();
            manager.addOrder(order);

            hostNavigator.showCart();
        }

    }
    /**
     * Throws away any filter or search result by copying originalBooks back, then shows the grid
     * and search box and hides the detail, buy, description and address panes. It clears the
     * isNewDevice flag that the item click and onFilterSelected set.
     */
    public  void resetToBookList()
    {
        displayedBooks.clear();
        displayedBooks.addAll(originalBooks);
        bookDetailsLayout.setVisibility(View.INVISIBLE);
        buyLayout.setVisibility(View.INVISIBLE);
        songsGrid.setVisibility(View.VISIBLE);
        gotoPageBox.setVisibility(View.VISIBLE);
        descriptionLayout.setVisibility(View.INVISIBLE);
        addressLayout.setVisibility(View.GONE);
        SharedAppState.isNewDevice = false;
        songsAdapter.notifyDataSetChanged();
    }
    /**
     * Hides the index list, then lets PageJumpTask move the PDF to the chosen page on the UI
     * thread after a short background pause.
     */
    @Override
    public void onIndexClick(int pageIndex)
    {
        indexList.setVisibility(View.GONE);
        new PageJumpTask().execute(pageIndex);
    }
    /**
     * Matches are case-sensitive substrings found with String.contains against originalBooks. A
     * filter name other than Author, Language or Publisher matches nothing. For example, value
     * "Eng" under "Language" keeps books whose language is "English".
     */
    @Override
    public void onFilterSelected(String filter,String value)
    {
        ArrayList<BookItem> matches = new ArrayList<BookItem>();
        switch (filter){
            case "Author":
                for(int i =0;i <originalBooks.size();i++)
                {
                    if(originalBooks.get(i).getAuthor().contains(value))
                    {
                        matches.add(originalBooks.get(i));
                    }
                }
                break;
            case "Language":
                for(int i =0;i <originalBooks.size();i++)
                {
                    if(originalBooks.get(i).getLanguage().contains(value))
                    {
                        matches.add(originalBooks.get(i));
                    }
                }
                break;
            case "Publisher":
                for(int i =0;i <originalBooks.size();i++)
                {
                    if(originalBooks.get(i).getPublisher().contains(value))
                    {
                        matches.add(originalBooks.get(i));
                    }
                }
                break;
        }
        // A filter with no hits shows the whole catalogue again rather than an empty grid.
        if(matches.size()>0) {
            displayedBooks.clear();
            displayedBooks.addAll(matches);
        }
        else {
            displayedBooks.clear();
            displayedBooks.addAll(originalBooks);
        }
        songsAdapter.notifyDataSetChanged();
        SharedAppState.isNewDevice = true;

    }

    /**
     * Order matters here: the host cast and loading dialog come first, then view binding, adapters
     * and listeners, then the two catalogue loads. The loading dialog stays up until a load reply
     * that carries books dismisses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceBundle) {
        View v = inflater.inflate(R.layout.books_cart_fragment,
                container,
                false);
        hostNavigator = (QueueListener) getActivity();
        // One shared dialog, shown here and again on every grid tap.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle("Loading, Please Wait");
        loadingDialog.show();
        pdfView = (PDFView) v.findViewById(R.id.pdfView);
        nextPdfButton= (Button) v.findViewById(R.id.nextPDF);
        indexList = (RecyclerView) v.findViewById(R.id.IndexList);
        pdfNameView = (TextView) v.findViewById(R.id.pdfNameID);
        bookNameView = (TextView) v.findViewById(R.id.bookName);
        bookAuthorView = (TextView) v.findViewById(R.id.bookAuthor);
        bookLanguageView = (TextView) v.findViewById(R.id.bookLanguage);
        bookPriceView = (TextView) v.findViewById(R.id.bookPrice);
        bookPublisherView = (TextView) v.findViewById(R.id.bookPublisher);
        bookDescriptionView = (TextView) v.findViewById(R.id.bookDescription);
        bookImageView = (ImageView) v.findViewById(R.id.bookImage);
        indexPdfButton= (Button) v.findViewById(R.id.indexButtonPDF);
        gotoPageBox = (EditText) v.findViewById(R.id.gotoPageBox);
        addressLine1Input = (EditText) v.findViewById(R.id.addressLine1);
        addressLine2Input = (EditText) v.findViewById(R.id.addressLine2);
        addressCityInput = (EditText) v.findViewById(R.id.addressCity);
        addressStateInput = (EditText) v.findViewById(R.id.addressState);
        addressCountryInput = (EditText) v.findViewById(R.id.addressCountry);
        addressPincodeInput = (EditText) v.findViewById(R.id.addressPincode);
        addressPhoneInput = (EditText) v.findViewById(R.id.addressPhoneNo);
        receiverNameInput = (EditText) v.findViewById(R.id.addressReceiverName);
        songsGrid = (GridView) v.findViewById(R.id.songsBooksList);
        bookDetailsLayout = (LinearLayout) v.findViewById(R.id.bookDetailsLayout);
        buyLayout = (LinearLayout) v.findViewById(R.id.bookBuy);
        descriptionLayout = (LinearLayout) v.findViewById(R.id.descriptionLayout);
        addressLayout = (LinearLayout) v.findViewById(R.id.addressLayout);
        buyButton = (Button) v.findViewById(R.id.Buy);
        addToCartButton = (Button) v.findViewById(R.id.AddToCart);
        backButton = (Button) v.findViewById(R.id.back);
        continueBuyNowButton =(Button) v.findViewById(R.id.btn_continueBuyNow);
        // Passes this fragment so that index taps come back to onIndexClick.
        indexAdapter = new PdfIndexListAdapter(allBooks,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        indexList.setLayoutManager(layoutManager);
        indexList.setItemAnimator(new DefaultItemAnimator());
        indexList.setAdapter(indexAdapter);
        // The index list starts hidden; onIndexClick later hides it with GONE.
        indexList.setVisibility(View.INVISIBLE);
        bookDetailsLayout.setVisibility(View.INVISIBLE);
        addressLayout.setVisibility(View.GONE);
        buyLayout.setVisibility(View.INVISIBLE);
        songsGrid.setVisibility(View.VISIBLE);
        // The adapter receives displayedBooks itself, which is why that list is only ever changed
        // in place.
        songsAdapter = new BooksCartAdapter(this, getActivity(), R.layout.cell_album,displayedBooks);
        songsGrid.setAdapter(songsAdapter);
        nextPdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Jumps to the page after the current one.
                pdfView.jumpTo(pdfView.getCurrentPage()+1);

            }
        });
        // Returns to the grid and hides the index list, the detail panes and this button itself.
        indexPdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                songsGrid.setVisibility(View.VISIBLE);
                bookDetailsLayout.setVisibility(View.INVISIBLE);
                buyLayout.setVisibility(View.INVISIBLE);
                indexList.setVisibility(View.INVISIBLE);
                indexPdfButton.setVisibility(View.INVISIBLE);
            }
        });
        // A signed-in tap asks the server for the stored shipping address; the GET_USER_ADDRESS
        // branch of ServerRequestTask handles the reply. The address form is hidden first because
        // that branch calls buyNow directly only while the form is visible; hiding it makes the
        // reply show the confirmation dialog instead.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(userSession.isSignedIn() == true){
                    addressLayout.setVisibility(View.GONE);
                    // Command layout is the command name, the separator token, then the user's id
                    // label.
                    new ServerRequestTask().execute("GET_USER_ADDRESS<@SITLP@>"+userSession.getIdLabel());
                }
                else{
                    dialogHelper.showDialog("Sign in Required", "Please sign in to Buy this Item.");
                }
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(userSession.isSignedIn() == true){
                    // Description is shown and the address form hidden before the order is built,
                    // so the detail pane is back in its normal state.
                    descriptionLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                    addToCart();
                }
                else{
                    dialogHelper.showDialog("Sign in Required", "Please sign in to Add this item to cart.");

                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetToBookList();
            }
        });
        // The box works as a live name search: every text change filters originalBooks by book
        // names containing the typed text (case-sensitive). When nothing matches, the full
        // catalogue is shown.
        gotoPageBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<BookItem> matches = new ArrayList<BookItem>();
                for(int i =0;i <originalBooks.size();i++)
                {
                    if(originalBooks.get(i).getName().contains(s))
                    {
                        matches.add(originalBooks.get(i));
                    }
                }

                if(matches.size()>0) {
                    displayedBooks.clear();
                    displayedBooks.addAll(matches);
                }
                else {
                    displayedBooks.clear();
                    displayedBooks.addAll(originalBooks);
                }
                songsAdapter.notifyDataSetChanged();
                indexAdapter.notifyDataSetChanged();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Catalogue page on the same host and port used for cover images.
        String url = SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/BooksCart/bookscartinfo.htm";

        // Two loads fill displayedBooks: this HTTP page and the GET_BOOKS_CART socket request
        // further down. Both append, so the grid can hold items from each; a view made again on
        // return from the back stack loads into emptied lists.
        displayedBooks.clear();
        originalBooks.clear();
        new LoadBooksCartTask().execute(url);
        // The clicked position indexes displayedBooks, the same list the grid draws, so any filter
        // in force decides which book is opened. The handler fills the detail views, loads the
        // cover with a placeholder, and swaps the grid and search box for the detail and buy
        // panes.
        songsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                loadingDialog.show();
                selectedIndex = position;
                BookItem selectedItem = displayedBooks.get(position);

                bookNameView.setText(selectedItem.getName());
                bookAuthorView.setText(selectedItem.getAuthor());
                bookPriceView.setText("\u20b9 "+selectedItem.getPrice());
                bookPublisherView.setText(selectedItem.getPublisher());
                bookLanguageView.setText(selectedItem.getLanguage());
                bookDescriptionView.setText("Description:  "+selectedItem.getDescription());
                String imageUrl = SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/BooksCart/"+selectedItem.getImagePath();
                // Glide shows the default artwork until the cover loads, and it stays if the load
                // fails.
                Glide.with(getActivity()).load(imageUrl).placeholder(R.drawable.default_album_artwork).into(bookImageView);
                bookDetailsLayout.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.VISIBLE);
                songsGrid.setVisibility(View.INVISIBLE);
                SharedAppState.isNewDevice = true;
                gotoPageBox.setVisibility(View.INVISIBLE);
                descriptionLayout.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();

            }
        });

        // Checks run in order: all eight fields must be non-empty, then none of the six text
        // fields may be digits only, then pincode and phone must be digits only. For example, a
        // city of "12345" fails the second check, and a phone of "98-76" fails the third because
        // "-" is not a digit.
        continueBuyNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(receiverNameInput.getText().length() != 0
                        && addressLine1Input.getText().length() != 0
                        && addressLine2Input.getText().length() != 0
                        && addressCityInput.getText().length() != 0
                        && addressStateInput.getText().length() != 0
                        && addressCountryInput.getText().length() != 0
                        && addressPhoneInput.getText().length() != 0
                        && addressPincodeInput.getText().length() != 0

                        ) {
                    String rtext = receiverNameInput.getText().toString();
                    String l1text = addressLine1Input.getText().toString();
                    String l2text = addressLine2Input.getText().toString();
                    String ctext = addressCityInput.getText().toString();
                    String stext = addressStateInput.getText().toString();
                    String cotext = addressCountryInput.getText().toString();
                    String ptext = addressPincodeInput.getText().toString();
                    String potext = addressPhoneInput.getText().toString();

                    // String.matches needs the whole string to match, so "12 Main St" passes as
                    // not digits only, while "12" fails.
                    if (rtext.matches("[0-9]+") == false
                            && l1text.matches("[0-9]+") == false
                            && l2text.matches("[0-9]+") == false && ctext.matches("[0-9]+") == false
                            && stext.matches("[0-9]+") == false && cotext.matches("[0-9]+") == false) {
                        if (ptext.matches("[0-9]+") == true
                                && potext.matches("[0-9]+") == true) {
                            // The message joins the command, id label and phone with the separator
                            // token, followed by receiver, both address lines, city, state,
                            // country and pincode joined by ", ". The address form is still
                            // visible when any reply arrives, so a GET_USER_ADDRESS reply carrying
                            // an address goes straight to buyNow.
                            new ServerRequestTask().execute("SAVE_SHIPPING_ADDRESS<@SITLP@>"+userSession.getIdLabel()+"<@SITLP@>" + addressPhoneInput.getText()+"<@SITLP@>" + receiverNameInput.getText()+", "+addressLine1Input.getText()+", "+addressLine2Input.getText()+", "+addressCityInput.getText()+", "+addressStateInput.getText()+", "+addressCountryInput.getText()+", "+addressPincodeInput.getText());
                        } else {
                            showAlert("Validation Error", "Enter Valid Pincode and Phone Number.....");
                        }
                    } else {
                        showAlert("Validation Error", "Address Fields Should not contain only Numbers.....");
                    }
                } else{
                    showAlert("Validation Error", "Enter All Address Fields.....");
                }


            }
        });
        // Second catalogue load, sent over the shared socket after the HTTP task has been started.
        new ServerRequestTask().execute("GET_BOOKS_CART");
        return v;
    }

    /**
     * Reads the catalogue page on a background thread and returns only the page's body text, so
     * markup is stripped before the delimiters are split. An IOException is swallowed, and
     * whatever was read up to that point is still parsed.
     */
    private class LoadBooksCartTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            URL url = null;
            try {
                InputStream is = null;
                try {
                    url = new URL(params[0]);
                } catch (MalformedURLException e) {
                    url = new URL("");
                }
                is = url.openStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String readString;
                // readLine drops line breaks and nothing is put back, so text at the end of one
                // line runs straight into the next.
                while ((readString = br.readLine()) != null) {
                    sb.append(readString);
                }
            } catch (IOException e) {
            }
            // An empty read returns an empty result and skips Jsoup entirely.
            if (sb.toString().length() > 0) {
                Document resp = Jsoup.parse(sb.toString());
                // Jsoup's text() collapses runs of whitespace, so the delimiters must survive that
                // normalisation.
                return resp.body().text();
            } else {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result leaves both lists unchanged and does not dismiss the loading dialog.
            if (result.length() > 0) {
                // Records are split on the great splitter and fields on the plain splitter, and
                // empty records such as one after a trailing delimiter are skipped. For example,
                // "A<@SPLITTER@>B<@SPLITTER@>a.jpg<@SPLITTER@>English<@GREAT_SPLITTER@>" gives one
                // record with four fields. A record with fewer than four fields throws
                // ArrayIndexOutOfBoundsException.
                String[] records = result.split("<@GREAT_SPLITTER@>");
                for (int i = 0; i < records.length; i++) {
                    if (records[i].length() == 0) {
                        continue;
                    }
                    String[] fields = records[i].split("<@SPLITTER@>");
                    String name = fields[0];
                    String author = fields[1];
                    String imageFile = fields[2];
                    String language = fields[3];

                    // Fields 4 to 6 (description, price, publisher) follow when the page gives them;
                    // a book without a price could not be added to the cart's total.
                    BookItem item = new BookItem(fields);
                    // Items from the page go into displayedBooks only. A later filter, search or
                    // reset copies originalBooks back, and that holds them only if the socket
                    // reply's copy ran after they were added.
                    displayedBooks.add(item);
                }
                songsAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Waits 50 ms on a background thread, then jumps on the UI thread. The page is kept in a field
     * because doInBackground returns nothing that onPostExecute could read.
     */
    private class PageJumpTask extends AsyncTask<Integer, Void, Void> {
        int index;
        @Override
        protected Void doInBackground(Integer... pageIndex) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            index = pageIndex[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void none) {
            pdfView.jumpTo(index);
            super.onPostExecute(none);
        }
    }

    // Sends one command line over the shared socket and reads the one-line reply.
    private class ServerRequestTask extends AsyncTask<String, String, String> {

        /**
         * Starts empty, so a failed exchange returns an empty reply and onPostExecute acts on
         * nothing.
         */
        String response;

        ServerRequestTask() {
            response = "";
        }

        @Override
        protected String doInBackground(String... values) {
            try {
                // The protocol is one line out and one line back, read synchronously on the
                // background thread. Because the writer and reader are shared, a reply is tied to
                // its request only by the order of the exchanges.
                SharedAppState.socketWriter.println(values[0]);
                SharedAppState.socketWriter.flush();
                String line = SharedAppState.socketInput.readLine();
                Log.e("message", line);
                response = line;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left before the reply came: no dialog can be shown for it.
            if (getActivity() == null) {
                return;
            }
            // Replies are dispatched by their leading command name; any reply that starts with
            // neither GET_BOOKS_CART nor GET_USER_ADDRESS is ignored.
            if (result.length() > 0) {
                if (result.startsWith("GET_BOOKS_CART")) {
                    // parts[1] holds the payload after the echoed command. A reply without a
                    // separator returns early and leaves the loading dialog showing.
                    String[] parts = result.split("<@SITLP@>");
                    if (parts.length == 1) return;
                    // Records are split on the literal "0x03A9" text and fields on "<#>". The
                    // fields are read in the order name, author, image, description, then
                    // language, price and publisher at indexes 5, 6 and 7; index 4 is never read.
                    // Each record therefore needs at least eight fields.
                    String[] records = parts[1].split("0x03A9");
                    for (int i = 0; i < records.length; i++) {
                        if (records[i].length() == 0) {
                            continue;
                        }
                        String[] fields = records[i].split("<#>");
                        String name = fields[0];
                        String author = fields[1];
                        String imageFile = fields[2];
                        String language = fields[5];
                        String description = fields[3];
                        String price = fields[6];
                        String publisher = fields[7];

                        BookItem item = new BookItem(name, author, imageFile, language, description, price, publisher);
                        displayedBooks.add(item);
                    }
                    // Copies everything displayedBooks holds at this moment, so books from the
                    // HTTP page that are already in the grid also become part of the unfiltered
                    // list.
                    originalBooks.addAll(displayedBooks);
                    songsAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                }
                else if (result.startsWith("GET_USER_ADDRESS"))
                {
                    // Only two-part replies are acted on. USER_ALREADY_EXISTS shows an alert,
                    // USER_SHIPPING_ADDRESS_NOT_FOUND opens the address form, and any other
                    // payload is taken as the stored address.
                    String[] pad = result.split("<@SITLP@>");
                    if (pad.length == 2) {
                        if (pad[1].equals("USER_ALREADY_EXISTS")) {
                            showAlert("User Exists !!!","User Already Exists With the Same Email Id.");
                        } else if (pad[1].equals("USER_SHIPPING_ADDRESS_NOT_FOUND")) {
                            showAlert("Enter Address","Enter Shipping Address");
                            descriptionLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.VISIBLE);
                        } else {
                            // The payload returned as the address is what gets stored through
                            // setSessionKey.
                            userSession.setSessionKey(pad[1]);
                            // A visible form means the user has just entered an address, so the
                            // purchase goes ahead without asking. Otherwise the dialog offers the
                            // stored address, a new one, or cancel.
                            if (addressLayout.getVisibility() == View.VISIBLE) {
                                buyNow();
                                descriptionLayout.setVisibility(View.VISIBLE);
                                addressLayout.setVisibility(View.GONE);
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                dialogBuilder.setTitle("Ship To This Address !");
                                dialogBuilder.setMessage(pad[1]);
                                dialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        buyNow();
                                        descriptionLayout.setVisibility(View.VISIBLE);
                                        addressLayout.setVisibility(View.GONE);
                                    }
                                });
                                dialogBuilder.setNegativeButton("New Address", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        descriptionLayout.setVisibility(View.GONE);
                                        addressLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                dialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                                dialogBuilder.create().show();
                            }
                        }
                    }
                }
            }
        }
    }

}
