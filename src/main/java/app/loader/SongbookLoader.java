/*
 * Declares two load operations, each taking an Android Context and a callback object from the
 * app's loading package.
 */
package app.loader;

import android.content.Context;

import app.loading.ImageLoader;
import app.loading.IndexCallback;

public interface SongbookLoader {
    void loadSongbooks(Context context, ImageLoader callback);
    void loadIndex(Context context, IndexCallback callback);
}
