package app.listeners;

/**
 * Host of EditProfileFragment.
 */
public interface MenuListener {
    void showHome();
}
