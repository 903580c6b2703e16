package app.listeners;

/**
 * Filter choice from BooksCartAdapter; implemented by BooksCartFragment.
 */
public interface BookFilterListener {
    void onFilterSelected(String filter, String value);
}
