/*
 * onAddMoney passes the amount as an int, and the two gift calls pass nothing.
 */
package app.listeners;

/**
 * Host of WalletFragment.
 */
public interface WalletListener {
    void onAddMoney(int amount);
    void onRedeemGift();
    void onSendGift();
}
