package app.loading;

/**
 * Callback type of SongbookLoader.loadSongbooks (no member is used).
 */
public interface ImageLoader {
}
