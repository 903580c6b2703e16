/*
 * Eagerly created singleton holding an enabled flag, a list of tracks and two lists of track info.
 * Every call to setEnabled empties all three lists, whatever value it sets. matchesName compares
 * names loosely, by substring in either direction, while hasEntryWithName needs an exact match.
 */
package app.state;

import app.media.Track;
import app.media.TrackInfo;

import java.util.ArrayList;

public class TradeSession {
    private static TradeSession instance = new TradeSession();
    private boolean enabled = false;
    private ArrayList<Track> items = new ArrayList<>();
    private ArrayList<TrackInfo> entries = new ArrayList<>();
    private ArrayList<TrackInfo> extraEntries = new ArrayList<>();

    private TradeSession() { }

    /**
     * Shared by setEnabled, so changing the flag always starts from empty lists.
     */
    private void clearAll() {
        if (entries.size() > 0) entries.clear();
        if (extraEntries.size() > 0) extraEntries.clear();

        if (items.size() > 0) items.clear();
    }

    public static TradeSession getInstance() {
        return instance;
    }

    /**
     * Clears then copies, so the session keeps its own list and the caller's list is not held.
     */
    public void replaceItems(ArrayList<Track> tracks) {
        if (items.size() > 0)
            items.clear();

        items.addAll(tracks);
    }

    public void addItems(ArrayList<Track> tracks) {
        items.addAll(tracks);
    }

    /**
     * Does nothing on an empty list instead of throwing.
     */
    public void removeFirstItem() {
        if (items.size() > 0)
            items.remove(0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Runs even when the flag keeps its value, so setEnabled(true) twice still empties the
        // lists.
        clearAll();
    }

    public void addEntry(TrackInfo info) {
        entries.add(info);
    }

    public ArrayList<TrackInfo> getEntries() {
        return entries;
    }

    public boolean matchesName(String name) {
        for (Track item : items) {
            // Matches when either name contains the other; for example, "Song" matches an item
            // named "Song Remix", and so does "Song Remix" against an item named "Song".
            if (item.getName().contains(name) || name.contains(item.getName()))
                return true;
        }

        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasEntryWithName(String name) {
        for (TrackInfo entry : getEntries()) {
            // Exact, case-sensitive comparison on the name.
            if (entry.getName().equals(name))
                return true;
        }

        return false;
    }
}
