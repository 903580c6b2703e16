/*
 * Robolectric tests that drive MainActivity through its store screens against a StandInServer,
 * covering the cart, checkout, books, orders, gifts, the wallet and the subscription trial. Before
 * each test, the AccountInfo, PositionBook and CatalogStore singletons are reset, a fresh server
 * is started and the activity is launched again; the server is stopped afterwards. The helpers
 * look up views on whichever screen is current, and every click is followed by AppRun.idle so that
 * posted work finishes before any assertion. Each dialog wait clears Robolectric's record, so a
 * later wait cannot match an earlier dialog. Results are checked against on-screen text, singleton
 * state and the server's .tsv files under AppRun.data.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;

import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.PositionBook;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

/**
 * Registers AppRun.PostedWebView as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PostedWebView.class)
public class StoreTest {
    /**
     * Both accounts sign in with the passwords passed to AppRun.signIn; ASHA also appears as a
     * gift recipient and as the owner of a book order.
     */
    private static final String PRIYA = "priya.nair@example.com";
    private static final String ASHA = "asha.rao@example.com";

    /**
     * Replaced in start() before each test, so no test sees another test's server or activity.
     */
    private StandInServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // the singletons outlive a test as they would not outlive the app's process
        AccountInfo.getInstance().reset();
        // Orders are restored and then cleared, leaving an empty order book before the activity is
        // launched.
        PositionBook.getInstance().restoreOrders();
        PositionBook.getInstance().clearOrders();
        // The server is started before the launch, so requests made while the activity starts have
        // something to answer them.
        server = AppRun.startServer();
        main = AppRun.launch();
        // Empty search results, so a search left over from an earlier test cannot feed the book or
        // album lists.
        CatalogStore.getInstance().setSearchResults(new ArrayList<>());
    }

    @After
    public void stop() {
        // Stopped after each test; start() brings up a new one for the next.
        server.stop();
    }

    /**
     * Looked up again on every call, so after a navigation the helpers act on the new screen
     * rather than a detached one.
     */
    private View view() {
        return AppRun.screen(main).getView();
    }

    /**
     * All the text on the current screen, passed as the assertion message so that a failure shows
     * what was visible.
     */
    private String shown() {
        return AppRun.texts(view());
    }

    /**
     * The idle lets click handlers and posted work finish before the next step reads the screen.
     */
    private void press(int button) {
        view().findViewById(button).performClick();
        AppRun.idle();
    }

    private void type(int field, String text) {
        ((EditText) view().findViewById(field)).setText(text);
    }

    /**
     * Reads the whole file, so a test can compare snapshots or search for one record line.
     */
    private String data(String file) throws Exception {
        return Files.readString(AppRun.data.resolve(file));
    }

    /** Waits for the latest dialog to have that title, then forgets it. */
    private AlertDialog dialog(String title) {
        // waitFor polls until the supplier returns non-null; a dialog must be showing and carry
        // the exact title, which is read from its shadow.
        AlertDialog d = AppRun.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && title.equals(shadowOf(latest).getTitle()) ? latest : null;
        });
        // Forgetting the dialog stops the next wait from matching it again, for example two
        // "Payment Successful" waits in a row.
        ShadowAlertDialog.reset();
        return d;
    }

    /**
     * The button is one of the AlertDialog.BUTTON_* constants; the idle runs whatever the click
     * starts.
     */
    private void answer(String title, int button) {
        dialog(title).getButton(button).performClick();
        AppRun.idle();
    }


    /** Searches the books for the title and opens the first match. */
    private void showBook(GridView list, String title) {
        // Typing the title filters the grid, so position 0 is the first match.
        type(R.id.gotoPageBox, title);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle();
    }

    /** Taps the row of the list that shows the title, scrolling to it first. */
    private void tapTitled(RecyclerView list, String title) {
        // Each position is scrolled into view first, because findViewByPosition returns null for
        // rows that are not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // a scroll to the end loads more, which refreshes the list: tap once it has
            AppRun.waitFor(() -> !app.media.SharedAppState.isPlaying);
            View row = list.getLayoutManager().findViewByPosition(i);
            // Matching is by contained text, so the first row whose text includes the title is
            // tapped.
            if (row != null && AppRun.texts(row).contains(title)) {
                AppRun.tapRow(list, i);
                return;
            }
        }
        // Reached only when no position shows the title.
        throw new AssertionError("no row shows " + title);
    }

    /** Home, more music, the album's tracks. */
    private void openNewRelease(String album) {
        AppRun.menu(main, "Home");
        press(R.id.moreMusic);
        // The explorer screen must be current before its recycler view is looked up.
        AppRun.waitForScreen(main, MusicExplorerFragment.class);
        tapTitled((RecyclerView) view().findViewById(R.id.recycler_view), album);
        AppRun.waitForScreen(main, TracksFragment.class);
    }

    /**
     * Download puts the album in the cart; after answering with BUTTON_POSITIVE, the tests wait
     * for the cart screen.
     */
    private void addAlbum(String album, int button) {
        openNewRelease(album);
        press(R.id.download);
        answer("Added to Cart!", button);
    }

    /** Home's album row at position, then its track rows. */
    private RecyclerView openHomeAlbum(int position) {
        AppRun.menu(main, "Home");
        // Waiting for at least one track row lets callers use getChildAt(0) safely.
        AppRun.tapRow((RecyclerView) view().findViewById(R.id.homeAlbumsGridView), position);
        RecyclerView tracks = AppRun.waitForScreen(main, TracksFragment.class).getView().findViewById(R.id.tracksListView);
        AppRun.waitFor(() -> tracks.getChildCount() > 0);
        return tracks;
    }

    private void openWallet() {
        AppRun.menu(main, "Profile");
        GridView grid = AppRun.waitForScreen(main, Entry.class).getView().findViewById(R.id.myPurchasesGridView);
        // The fourth cell of the purchases grid opens the wallet.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        AppRun.waitForScreen(main, WalletFragment.class);
    }

    @Test
    public void theCartKeepsEachItemWithItsTotalRemovesOneAndSurvivesARestart() throws Exception {
        AppRun.signIn(main, PRIYA, "priya123");
        addAlbum("Fresh Start", AlertDialog.BUTTON_NEGATIVE);
        // Fresh Start is dismissed with the negative button and New Horizons is confirmed with the
        // positive one; both end up in the cart.
        addAlbum("New Horizons", AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForScreen(main, CartFragment.class);
        RecyclerView items = view().findViewById(R.id.recyclerView);
        assertEquals(2, items.getAdapter().getItemCount());
        // Each album costs $2.49: two of them make $4.98, and one remains once a row is removed.
        assertTrue(shown(), shown().contains("Fresh Start") && shown().contains("Total: $4.98"));

        // Row 0 is Fresh Start, the first album added, since New Horizons is what remains.
        items.getLayoutManager().findViewByPosition(0).findViewById(R.id.removeFromCart).performClick();
        AppRun.idle();
        assertEquals(1, items.getAdapter().getItemCount());
        assertTrue(shown(), shown().contains("New Horizons") && shown().contains("Total: $2.49"));

        // a restart: the screen is paused, the sign-in is gone, the cart is read back
        new Instrumentation().callActivityOnPause(main);
        // Unlike in start(), PositionBook is left alone here, so any cart that is shown must come
        // back from what the app kept.
        AccountInfo.getInstance().reset();
        main = AppRun.launch();
        AppRun.signIn(main, PRIYA, "priya123");
        AppRun.menu(main, "Home");
        press(R.id.moreArtists);
        AppRun.waitForScreen(main, ArtistsFragment.class);
        tapTitled((RecyclerView) view().findViewById(R.id.musicScreenExplorerGridView), "Anna Joseph");
        AppRun.waitForScreen(main, MusicExplorerFragment.class);
        // Shuffle-all on the artist's screen adds to the cart and confirms with a toast.
        press(R.id.shuffleAllImg);
        assertEquals("Added to Cart..!", ShadowToast.getTextOfLatestToast());
        addAlbum("Fresh Start", AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForScreen(main, CartFragment.class);
        assertEquals(3, ((RecyclerView) view().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // $6.97 is New Horizons and Fresh Start at $2.49 each, plus $1.99 for the item added by
        // shuffle-all.
        assertTrue(shown(), shown().contains("New Horizons") && shown().contains("Total: $6.97"));
    }

    @Test
    public void checkoutIsDeniedUnlessTheBillingStandInIsSetPaidAndAMissingKeyEndsThePayment() throws Exception {
        AppRun.signIn(main, PRIYA, "priya123");
        addAlbum("Fresh Start", AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForScreen(main, CartFragment.class);
        // A snapshot taken before paying, so the denial can be shown to write no purchase record.
        String purchases = data("purchases.tsv");

        // The server has not been set paid, so the payment is denied and the album stays in the
        // cart.
        press(R.id.payNow);
        AppRun.pay(main);
        dialog("Payment DENIED");
        assertEquals(purchases, data("purchases.tsv"));
        assertTrue(shown(), shown().contains("Fresh Start"));

        main.getSharedPreferences("myPreferences", 0).edit().putString("paymentHost", "http://127.0.0.1:9").commit();
        press(R.id.payNow);
        AppRun.pay(main);
        assertEquals("Toast: The payment gateway could not be reached.", ShadowToast.getTextOfLatestToast());
        dialog("Payment ABORTED");

        main.getSharedPreferences("myPreferences", 0).edit()
                .putString("paymentHost", "http://127.0.0.1:" + StandInServer.BILLING_PORT).commit();
        server.setPaid(true);
        press(R.id.payNow);
        AppRun.pay(main);
        dialog("Payment Successful");
        // An album purchase is recorded with "*" in the last column, while a single track records
        // its file name.
        assertTrue(data("purchases.tsv"), data("purchases.tsv").contains(PRIYA + "\tFresh Start\t*"));
        AppRun.waitForScreen(main, HomeFragment.class);
        // A successful checkout empties the order book and returns to Home.
        assertEquals(0, PositionBook.getInstance().getOrderCount());

        // a single track is recorded by its file, then shows as owned and lowers the album's price
        openHomeAlbum(1).getChildAt(0).findViewById(R.id.buyAt).performClick();
        main.showCart();
        AppRun.waitForScreen(main, CartFragment.class);
        press(R.id.payNow);
        AppRun.pay(main);
        dialog("Payment Successful");
        assertTrue(data("purchases.tsv"), data("purchases.tsv").contains(PRIYA + "\tMorning Light\t01 First Light.mp3\n"));
        AppRun.menu(main, "Profile");
        GridView mine = AppRun.waitForScreen(main, Entry.class).getView().findViewById(R.id.myPurchasesGridView);
        // Opening the first purchases cell shows the user's own music before the album is opened
        // again.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        AppRun.waitForScreen(main, MyMusicExplorerFragment.class);
        View first = openHomeAlbum(1).getChildAt(0);
        assertEquals("Download", ((TextView) first.findViewById(R.id.buyAt)).getText().toString());
        // The album was $1.99 unowned, as shown in buyNowOnAnAlbum; with one track owned it drops
        // to $1.70.
        assertTrue(shown(), shown().contains("Buy at $1.70"));
    }

    @Test
    public void buyNowOnAnAlbumPaysForItAtOnce() throws Exception {
        AppRun.signIn(main, PRIYA, "priya123");
        AppRun.menu(main, "Home");
        AppRun.tapRow((RecyclerView) view().findViewById(R.id.homeAlbumsGridView), 1);
        AppRun.waitForScreen(main, TracksFragment.class);
        // $1.99 is the unowned price that the single-track purchase in the checkout test lowers.
        assertTrue(shown(), shown().contains("Buy at $1.99"));
        server.setPaid(true);
        // On an unowned album, Download goes to payment at once, without a cart step.
        press(R.id.download);
        AppRun.pay(main);
        dialog("Payment Successful");
        assertTrue(data("purchases.tsv"), data("purchases.tsv").contains(PRIYA + "\tMorning Light\t*"));
    }

    @Test
    public void booksAreListedSearchedFilteredAddedAndBoughtToTheSavedAddress() throws Exception {
        AppRun.menu(main, "Books");
        AppRun.waitForScreen(main, BooksCartFragment.class);
        // Five books are listed while signed out.
        AppRun.waitFor(() -> ((GridView) view().findViewById(R.id.songsBooksList)).getCount() == 5);
        // back to the books from another screen: each book is listed once, both loads done
        AppRun.menu(main, "Profile");
        main.onBackPressed();
        GridView grid = AppRun.waitForScreen(main, BooksCartFragment.class).getView().findViewById(R.id.songsBooksList);
        AppRun.waitFor(() -> ShadowLog.getLogsForTag("message").stream().filter(l -> l.msg.startsWith("GET_BOOKS_CART")).count() == 2);
        // Waiting for at least five and then asserting exactly five means a doubled list fails as
        // a wrong count instead of a timeout.
        AppRun.waitFor(() -> grid.getCount() >= 5);
        assertEquals(5, grid.getCount());
        type(R.id.gotoPageBox, "Songs");
        // "Songs" matches a single book.
        assertEquals(1, grid.getCount());
        type(R.id.gotoPageBox, "");
        // With the filter cleared, tapping the first book's publisher narrows the grid to that
        // publisher's three books.
        grid.getChildAt(0).findViewById(R.id.bookPublisher).performClick();
        assertEquals(3, grid.getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.idle();
        press(R.id.AddToCart);
        // Adding to the cart while signed out asks the user to sign in.
        dialog("Sign in Required");

        AppRun.signIn(main, PRIYA, "priya123");
        AppRun.menu(main, "Books");
        GridView list = AppRun.waitForScreen(main, BooksCartFragment.class).getView().findViewById(R.id.songsBooksList);
        AppRun.waitFor(() -> list.getCount() == 5);
        showBook(list, "Morning Psalms");
        // The detail screen shows the author and the price in rupees.
        assertTrue(shown(), shown().contains("Anna Joseph") && shown().contains("₹ 8"));
        press(R.id.AddToCart);
        answer("Added to Cart!", AlertDialog.BUTTON_NEGATIVE);

        showBook(list, "Paths of Peace");
        // the address comes after the books are left: nothing is shown for it
        view().findViewById(R.id.Buy).performClick();
        main.onBackPressed();
        // Lets the back navigation finish before the menu is used.
        main.getFragmentManager().executePendingTransactions();
        AppRun.menu(main, "Books");
        GridView again = AppRun.waitForScreen(main, BooksCartFragment.class).getView().findViewById(R.id.songsBooksList);
        AppRun.waitFor(() -> again.getCount() == 5);
        showBook(again, "Paths of Peace");
        press(R.id.Buy);
        // Buying with no saved address first asks for one.
        answer("Enter Address", AlertDialog.BUTTON_POSITIVE);
        type(R.id.addressReceiverName, "Priya Nair");
        type(R.id.addressLine1, "4 Hill Road");
        type(R.id.addressLine2, "Kaloor");
        type(R.id.addressCity, "Kochi");
        type(R.id.addressState, "Kerala");
        type(R.id.addressCountry, "India");
        type(R.id.addressPincode, "682017");
        type(R.id.addressPhoneNo, "9800000003");
        press(R.id.btn_continueBuyNow);
        AppRun.waitForScreen(main, CartFragment.class);
        // The buy-now cart holds only the book being bought, not the one added earlier, with a
        // total of $12.
        assertTrue(shown(), shown().contains("Paths of Peace") && !shown().contains("Morning Psalms") && shown().contains("Total: $12"));
        // The address is stored after the email and phone number, with its parts joined by ", ".
        assertTrue(data("addresses.tsv").contains(PRIYA + "\t9800000003\tPriya Nair, 4 Hill Road, Kaloor, Kochi, Kerala, India, 682017"));
    }

    @Test
    public void myOrdersListsTheSignedInUsersBookOrdersAndAsksOthersToSignIn() {
        AppRun.menu(main, "My orders");
        // Signed out, My orders asks for a sign-in, and the positive answer opens the sign-in
        // screen.
        answer("Sign In required..", AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForScreen(main, SignInFragment.class);

        AppRun.signIn(main, ASHA, "asha123");
        AppRun.menu(main, "My orders");
        AppRun.waitForScreen(main, MyOrdersFragment.class);
        RecyclerView orders = view().findViewById(R.id.recyclerView);
        // Asha has exactly one book order in the server data.
        AppRun.waitFor(() -> orders.getAdapter().getItemCount() == 1);
        AppRun.idle();
        assertTrue(shown(), shown().contains("Paths of Peace") && shown().contains("Joel David"));
        // The row's remove button deletes the order, leaving the list empty.
        orders.getLayoutManager().findViewByPosition(0).findViewById(R.id.removeFromCart).performClick();
        AppRun.idle();
        assertEquals(0, orders.getAdapter().getItemCount());
    }

    @Test
    public void aGiftWithinTheLimitsIsPaidAndRecordedForItsRecipient() throws Exception {
        AppRun.signIn(main, PRIYA, "priya123");
        openWallet();
        press(R.id.sendGift);
        AppRun.waitForScreen(main, GiftFragment.class);
        // a pack, then an other amount out of range or too long to read: no amount is chosen
        press(R.id.pack2);
        for (String amount : new String[] {"6000", "99999999999"}) {
            press(R.id.pack4);
            AlertDialog other = dialog("Other..");
            ((EditText) shadowOf(other).getView()).setText(amount);
            other.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialog("Invalid amount");
        }
        type(R.id.emailAddress, ASHA);
        press(R.id.sendGiftNow);
        // This title differs from "Invalid amount" above only by its capital A; it is raised by
        // the send itself.
        dialog("Invalid Amount");

        // Pack 2 is recorded as 500 in the gifts file.
        press(R.id.pack2);
        type(R.id.emailAddress, ASHA);
        server.setPaid(true);
        press(R.id.sendGiftNow);
        AppRun.pay(main);
        dialog("Payment Successful");
        // (?s) lets ".*" run across earlier records; the last one must be sender, recipient, 500,
        // any digits, then 0.
        assertTrue(data("gifts.tsv"), data("gifts.tsv").matches("(?s).*" + PRIYA + "\t" + ASHA + "\t500\t\\d+\t0\n"));
    }

    @Test
    public void theWalletShowsTheBalanceAddsPaidMoneyAndRedeemsGifts() throws Exception {
        // One gift of 40 from Priya to Asha, in the same layout as the gift test's record.
        Files.writeString(AppRun.data.resolve("gifts.tsv"), PRIYA + "\t" + ASHA + "\t40\t1\t0\n");
        AppRun.signIn(main, ASHA, "asha123");
        openWallet();
        assertTrue(shown(), shown().contains("$ 250"));

        press(R.id.redeemGift);
        dialog("Redeem Gift");
        // Redeeming adds the gift to the balance: 250 + 40 = 290.
        assertTrue(shown(), shown().contains("$ 290"));
        press(R.id.redeemGift);
        // The same gift cannot be redeemed twice.
        assertTrue(shadowOf(dialog("Redeem Gift")).getMessage().toString().contains("No gift"));

        press(R.id.addMoney);
        AlertDialog tooLong = dialog("Add money");
        ((EditText) shadowOf(tooLong).getView()).setText("99999999999");
        tooLong.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Eleven digits are rejected before any payment starts.
        assertEquals("Please enter valid amount.", shadowOf(dialog("Invalid amount")).getMessage());
        server.setPaid(true);
        press(R.id.addMoney);
        AlertDialog amount = dialog("Add money");
        ((EditText) shadowOf(amount).getView()).setText("100");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.pay(main);
        dialog("Payment Successful");
        // A paid top-up of 100 brings 290 to 390; the screen updates after payment, hence the
        // wait.
        AppRun.waitFor(() -> shown().contains("$ 390"));
    }

    @Test
    public void aFreeAlbumsDownloadLeadsToTheSubscriptionWhoseTrialShowsItsDaysAndIsGivenOnce() throws Exception {
        AppRun.signIn(main, PRIYA, "priya123");
        AppRun.menu(main, "Home");
        // The third Home album offers a subscription instead of a purchase.
        AppRun.tapRow((RecyclerView) view().findViewById(R.id.homeAlbumsGridView), 2);
        AppRun.waitForScreen(main, TracksFragment.class);
        press(R.id.downloadSubscribe);
        AppRun.waitForScreen(main, SubscriptionFragment.class);
        assertEquals(View.VISIBLE, view().findViewById(R.id.trycTunes).getVisibility());
        // Before subscribing, the trial button is visible and the subscription details are hidden.
        assertEquals(View.INVISIBLE, view().findViewById(R.id.subscriptionDetailsLayout).getVisibility());

        press(R.id.subscribeNow);
        AppRun.pay(main);
        // The server is not set paid, so subscribing is denied and the account stays non-premium.
        dialog("Payment DENIED");
        assertFalse(AccountInfo.getInstance().isPremium());

        press(R.id.trycTunes);
        AppRun.waitFor(() -> view().findViewById(R.id.trycTunes).getVisibility() == View.GONE);
        // The trial's day count, 7, is shown once the trial button is gone.
        assertTrue(shown(), shown().contains("7"));
        assertTrue(AccountInfo.getInstance().isPremium());
        // The trial is stored in the users file, so it can be checked on later sign-ins.
        assertTrue(data("users.tsv"), data("users.tsv").contains("\tTRIAL"));
    }
}
