package app.listeners;

/**
 * Host of PlaylistsFragment.
 */
public interface PlaylistHost {
    void showPlaylistTracks();
}
