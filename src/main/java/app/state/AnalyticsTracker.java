package app.state;

/**
 * Eager singleton of the selection flags: the screens set which row was tapped (the *Selected
 * flags), and the host sets which list a shared explorer screen shows (the *Mode and show* flags).
 */
public class AnalyticsTracker {
    //region [Fields]
    private static AnalyticsTracker instance = new AnalyticsTracker();

    public boolean albumSelected;
    public boolean kidsSelected;
    public boolean newReleaseSelected;
    public boolean podcastSelected;
    public boolean resourcesSelected;
    public boolean testimonialsSelected;
    public boolean videoSelected;

    public boolean recentMode;
    public boolean kidsMode;
    public boolean artistMode;
    public boolean resourceMode;
    public boolean videoMode;

    public boolean showRelated;
    public boolean showPlaylist;
    public boolean showSimilar;
    public boolean showMood;
    //endregion [Fields]

    private AnalyticsTracker() {}

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void resetSelections() {
        albumSelected = kidsSelected = newReleaseSelected = podcastSelected = false;
        resourcesSelected = testimonialsSelected = videoSelected = false;
        recentMode = kidsMode = artistMode = resourceMode = videoMode = false;
        showRelated = showPlaylist = showSimilar = showMood = false;
    }
}
