package app.listeners;

/**
 * Host of BooksCartFragment.
 */
public interface QueueListener {
    void showCart();
}
