package app.listeners;

/**
 * Host of WalletFragment.
 */
public interface ArtistListener {
    void onAddMoney(int amount);
    void onRedeemGift();
    void onSendGift();
}
