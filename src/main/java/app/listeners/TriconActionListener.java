package app.listeners;

/**
 * Download taps from TriconAdapter; implemented by TriconFragment.
 */
public interface TriconActionListener {
    void onDownloadClicked(int position);
}
