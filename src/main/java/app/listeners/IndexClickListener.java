package app.listeners;

/**
 * Song index taps from PdfIndexAdapter and PdfIndexListAdapter (0-based page).
 */
public interface IndexClickListener {
    void onIndexClick(int page);
}
