package app.loading;

/**
 * Callback type of SongbookLoader.loadIndex (no member is used).
 */
public interface IndexCallback {
}
