package app.listeners;

/**
 * Host of GiftFragment.
 */
public interface GiftPaymentListener {
    void onGiftRequested(String recipient, int amount);
}
