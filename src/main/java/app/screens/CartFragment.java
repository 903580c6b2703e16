/*
 * Lists the orders held by the PositionBook singleton in a one-column RecyclerView and shows the
 * total in two labels. cartItems is the adapter's list and is refilled in place from getOrders.
 * The adapter calls back into removeItemAt, which deletes the order from PositionBook and
 * refreshes the screen. The host activity, used as a CartListener, receives checkout from the pay
 * button and onCartEmpty once the total reads "0". AccountInfo.isEnabled picks which currency sign
 * prefixes the total.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.adapters.CartRecyclerAdapter;
import app.listeners.CartListener;
import app.media.Album;
import app.media.GridSpacingItemDecoration;
import app.state.AccountInfo;
import app.state.PositionBook;

import java.util.ArrayList;

public class CartFragment extends Fragment {

    private CartRecyclerAdapter cartAdapter;
    /**
     * Adapter-owned list; it is always cleared and refilled rather than replaced, so the adapter
     * keeps seeing it.
     */
    private ArrayList<Album> cartItems = new ArrayList<>();
    private CartListener checkoutHost;
    private Button payNowButton;
    private TextView totalAmountTop, totalAmountBottom;
    private PositionBook cartManager = PositionBook.getInstance();
    private AccountInfo userSession = AccountInfo.getInstance();

    private void bindPayNowButton() {
        payNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkoutHost.checkout();
            }
        });
    }

    public CartFragment() {
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest: 5 dp is 10 px at density 2.0 and 7.5,
     * rounded to 8, at density 1.5.
     */
    private int toPixels(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    //Refreshing the cart items and total value region
    private void refreshTotals() {
        //Refreshing the Total value
        String total_value = cartManager.getTotalAmount();
        // The comparison is an exact string match, so only a total of exactly "0" counts as empty.
        // On an empty cart the list and labels are left as they were and the host takes over.
        if(total_value.equals("0")){
            //When the Cart is Empty
            checkoutHost.onCartEmpty();
        }
        else {
            //When the Cart is not Empty
            if(userSession.isEnabled()) {
                totalAmountTop.setText("Total: \u20b9" + total_value);
                totalAmountBottom.setText("Total: \u20b9" + total_value);
            }
            else{
                totalAmountTop.setText("Total: $" + total_value);
                totalAmountBottom.setText("Total: $" + total_value);
            }

            //refreshCartItems
            if (cartItems.size() > 0) {
                cartItems.clear();
            }
            // Refilled from getOrders in the same order, so adapter positions line up with
            // PositionBook's order indexes.
            cartItems.addAll(cartManager.getOrders());
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position must be an index into PositionBook's orders; because cartItems mirrors their order,
     * an adapter position works.
     */
    public void removeItemAt(int position) {
        cartManager.removeOrderAt(position);
        refreshTotals();
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceBundle) {
        // Fills the labels and list once. Unlike refreshTotals, this path never calls onCartEmpty,
        // even when the total is "0".
        View view = inflater.inflate(R.layout.screen_cart, container,false);
        // Throws ClassCastException if the host activity does not implement CartListener.
        checkoutHost = (CartListener) getActivity();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        totalAmountTop = (TextView) view.findViewById(R.id.totalAmount1);
        totalAmountBottom = (TextView) view.findViewById(R.id.totalAmount2);
        payNowButton = (Button) view.findViewById(R.id.payNow);
        //Refreshing the Total value
        String total_value = cartManager.getTotalAmount();

        if(userSession.isEnabled()) {
            totalAmountTop.setText("Total: \u20b9" + total_value);
            totalAmountBottom.setText("Total: \u20b9" + total_value);
        }
        else{
            totalAmountTop.setText("Total: $" + total_value);
            totalAmountBottom.setText("Total: $" + total_value);
        }
        //refreshCartItems
        if (cartItems.size() > 0) {
            cartItems.clear();
        }
        cartItems.addAll(cartManager.getOrders());
        // Passes this fragment so that the adapter can call removeItemAt.
        cartAdapter = new CartRecyclerAdapter(getActivity(), cartItems, this);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        int spanCount = 1; // 1 column
        int spacing = 5; // 5dp
        boolean includeEdge = true;
        // Adds 5 dp gaps around the single column, including the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, toPixels(spacing), includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cartAdapter);
        bindPayNowButton();
        return view;
    }
}
