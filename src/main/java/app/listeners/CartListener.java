package app.listeners;

/**
 * Host of CartFragment.
 */
public interface CartListener {
    void checkout();
    void onCartEmpty();
}
