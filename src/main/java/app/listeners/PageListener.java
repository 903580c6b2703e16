package app.listeners;

/**
 * Page taps from NewReleasesPagerAdapter; implemented by HomeFragment.
 */
public interface PageListener {
    void onNewReleaseSelected(int position);
}
