package app.listeners;

/**
 * Host of TestimonialsFragment.
 */
public interface DialogListener {
    void onHomeClicked();
    void onVideoSelected();
}
