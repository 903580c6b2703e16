package app.listeners;

/**
 * Video row actions from MediaListAdapter; implemented by VideosFragment.
 */
public interface VideoListener {
    void onBuyClicked(int position);
    void onDownloadClicked(int position);
    void onDownloadPurchasedClicked(int position);
    void onPlayClicked(int position);
    void onShareClicked(int position);
}
