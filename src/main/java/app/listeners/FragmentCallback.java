/*
 * Only onVideoSelected carries data, a position. The other four callbacks take no arguments.
 */
package app.listeners;

/**
 * Host of KidsFragment.
 */
public interface FragmentCallback {
    void onHomeRequested();
    void onLoadFinished();
    void onMusicMoreRequested();
    void onVideoSelected(int position);
    void onVideosMoreRequested();
}
