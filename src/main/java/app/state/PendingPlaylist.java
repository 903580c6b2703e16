/*
 * Holds a playlist being assembled in one shared instance: a title, a list of names and a list of
 * tracks. addName skips names already present, while setNames and setTracks clear their list and
 * copy the given one in. getNames and getTracks return the live lists.
 */
package app.state;

import app.media.Track;

import java.util.ArrayList;

public class PendingPlaylist {
    //region [Fields]
    private static PendingPlaylist instance = new PendingPlaylist();
    private ArrayList<String> names = new ArrayList<String>();
    private String title = "";
    private ArrayList<Track> tracks = new ArrayList<Track>();
    //endregion [Fields]

    private PendingPlaylist() {}

    public static PendingPlaylist getInstance() {
        return instance;
    }

    /**
     * Appends a name not held yet, so each name appears once.
     */
    public void addName(String name) {
        if (!this.names.contains(name)) {
            this.names.add(name);
        }
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList<String> getNames() {
        return this.names;
    }

    public ArrayList<Track> getTracks() {
        return this.tracks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Duplicates inside the given list are kept, unlike with addName.
     */
    public void setNames(ArrayList<String> names) {
        if (this.names.size() > 0) {
            this.names.clear();
        }
        this.names.addAll(names);
    }

    public void setTracks(ArrayList<Track> tracks) {
        if (this.tracks.size() > 0) {
            this.tracks.clear();
        }
        this.tracks.addAll(tracks);
    }
}
