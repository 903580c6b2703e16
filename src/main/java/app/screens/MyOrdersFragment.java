/*
 * Shows the signed-in user's book orders in a one-column list. onCreateView builds the list over
 * the orders field; when an account is signed in it sends an order request over the shared socket
 * on a background task, and otherwise it asks the user to sign in. onPostExecute parses the reply
 * into Album entries that replace the pending orders in the PositionBook singleton. The displayed
 * list is only ever refilled from that book, never edited directly. removeOrder follows the same
 * path: it changes the book, then copies the book's pending orders back into the list.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapters.PurchasedAdapter;
import app.callbacks.MainHost;
import app.media.Album;
import app.media.GridSpacingItemDecoration;
import app.media.SharedAppState;
import app.state.AccountInfo;
import app.state.PositionBook;

import java.util.ArrayList;

public class MyOrdersFragment extends Fragment {
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same object.
     */
    private ArrayList<Album> orders = new ArrayList<>();

    private PositionBook cart = PositionBook.getInstance();
    private PurchasedAdapter adapter;
    private AccountInfo account = AccountInfo.getInstance();
    /**
     * Created only on the signed-in path. onPostExecute dismisses it, so the fetch task must start
     * only after the dialog exists.
     */
    private ProgressDialog progressDialog;
    private MainHost host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.screen_myorders, container, false);
        // The hosting activity must implement MainHost, or this cast throws ClassCastException.
        host = (MainHost) getActivity();
        RecyclerView recyclerView = (RecyclerView) myView.findViewById(R.id.recyclerView);
        cart.getTotalAmount();
        adapter = new PurchasedAdapter(getActivity(), orders, this);
        // A GridLayoutManager with a span count of 1 lays items out in a single column. The
        // decoration below uses the same span count, with 5dp spacing.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        prepareLoad();
        if (account.isSignedIn()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading, Please Wait");
            progressDialog.show();
            // The request line is the command name, the separator and the account id. A successful
            // reply starts with the same command name.
            String command = "GET_BOOK_ORDERS<@SITLP@>" + account.getIdLabel();
            new FetchOrdersTask().execute(command);

        } else {
            showSignInPrompt();
        }
        return myView;
    }

    private void prepareLoad() {

    }

    /**
     * Multiplies by the display density and rounds, e.g. 5dp at density 2.0 gives 10px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Replaces the list contents with the book's pending orders and redraws. When the list is
     * already empty it returns without reading the book.
     */
    private void reloadOrders() {

        if (orders.size() == 0) {
            return;
        }
        if (orders.size() > 0) {
            orders.clear();
        }
        orders.addAll(cart.getPendingOrders());
        adapter.notifyDataSetChanged();


    }

    private void showSignInPrompt() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sign In required..");

        builder.setMessage("Please Sign in to see your Orders.");

        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                host.showSignIn();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Removes the entry at position from the book, then reloads. Position indexes the book's
     * pending orders, which the list mirrors.
     */
    public void removeOrder(int position) {
        cart.removePendingAt(position);
        reloadOrders();
    }

    /**
     * Runs one request/reply exchange on the shared socket off the UI thread. Any exception leaves
     * response empty, which onPostExecute reports as a failure.
     */
    private class FetchOrdersTask extends AsyncTask<String, String, String> {
        String response = "";

        private void showMessage(String title, String message) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);

            builder.setMessage(message);

            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // println sends the command as one line, and flush pushes it out before the
                // blocking readLine waits for a single reply line.
                SharedAppState.socketWriter.println(strings[0]);
                SharedAppState.socketWriter.flush();
                String newMessage = SharedAppState.socketInput.readLine();
                Log.e("message", newMessage);
                response = newMessage;
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            return response;
        }


        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // The screen was left before the reply came: its window may be gone with it.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // An empty reply, from a failed exchange, leaves the list as it was and says so.
            if (message.length() > 0) {
                if (message.startsWith("GET_BOOK_ORDERS")) {
                    // Orders follow the header, separated by "0x03A9"; fields of an order by "<#>"
                    String[] replyParts = message.split("<@SITLP@>");
                    // A reply with no separator carries no orders, and the current pending orders
                    // are kept.
                    if (replyParts.length == 1) {
                        return;
                    }
                    // For "GET_BOOK_ORDERS<@SITLP@>A<#>i<#>t<#>a.pdf0x03A9" this yields one
                    // record, "A<#>i<#>t<#>a.pdf". split drops the trailing empty string, and
                    // empty records from leading or doubled separators are skipped below.
                    String[] orderRecords = replyParts[1].split("0x03A9");
                    // Old pending orders are dropped only after a reply with a payload has
                    // arrived, so the book then holds just this reply's orders.
                    cart.clearPendingOrders();
                    for (int i = 0; i < orderRecords.length; i++) {
                        if (orderRecords[i].length() == 0) {
                            continue;
                        }
                        // Each record needs at least four fields: artist, image URL, thumbnail and
                        // file name, in that order.
                        String[] parts = orderRecords[i].split("<#>");
                        // The display name is primaryUrlPrefix + httpPort + "/BooksCart/" + the
                        // fourth field, e.g. "http://h:" + "2048" + "/BooksCart/" + "a.pdf" gives
                        // "http://h:2048/BooksCart/a.pdf".
                        String name = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/BooksCart/" + parts[3];
                        String artist = parts[0];
                        String imageUrl = parts[1];
                        String thumbnail = parts[2];
                        Album order = new Album();
                        order.setName(name);
                        order.setArtist(artist);
                        order.setImageUrl(imageUrl);
                        order.setThumbnail(thumbnail);
                        // Every parsed order gets the fourth entry of mediaTypes as its path.
                        order.setPath(SharedAppState.mediaTypes[3]);
                        cart.restoreOrders();
                        cart.addPendingOrder(order);
                    }
                    // The list is refilled from the book rather than from the parsed records, so
                    // it matches whatever the book holds.
                    if (orders.size() > 0) {
                        orders.clear();
                    }
                    orders.addAll(cart.getPendingOrders());
                    adapter.notifyDataSetChanged();

                } else {
                    showMessage("Not Found", "User Does Not Exist.....");
                }
            } else {
                showMessage("Failed", "Could not load your orders. Please try again.");
            }
        }
    }

}
