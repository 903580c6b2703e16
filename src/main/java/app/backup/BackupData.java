package app.backup;

import java.io.Serializable;
import java.util.ArrayList;

import app.media.Album;
import app.media.TrackInfo;

/**
 * What MediaLibrary.saveState writes and restoreSavedState reads back: the chosen artists and the
 * albums in the cart.
 */
public class BackupData implements Serializable {
    private static final long serialVersionUID = 46543445L;
    private ArrayList<TrackInfo> tracks = new ArrayList<TrackInfo>();
    private ArrayList<Album> albums = new ArrayList<Album>();

    public ArrayList<TrackInfo> getTracks() {
        return tracks;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public void setTracks(ArrayList<TrackInfo> tracks) {
        this.tracks = tracks;
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }
}
