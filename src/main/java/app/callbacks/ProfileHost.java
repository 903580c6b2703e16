package app.callbacks;

/**
 * Host of the profile screen (Entry).
 */
public interface ProfileHost {
    void openEditProfile();
    void openMyMusic();
    void openMyPlaylists();
    void openMyVideos();
    void openWallet();
}
