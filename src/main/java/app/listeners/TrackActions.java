package app.listeners;

/**
 * Row actions from TrackListAdapter; implemented by TrackListFragment.
 */
public interface TrackActions {
    void onAddToPlaylist(int position);
    void onDeleteTrack(int position);
    void onDownloadTrack(int position);
    void setDownloadAllowed(boolean allowed);
}
