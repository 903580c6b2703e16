/*
 * Holds song and album lists for search in one shared instance and reports whether any name
 * contains a given text. setSongs replaces the song list, while addAlbums only appends, so the
 * album list grows with each call.
 */
package app.state;

import app.media.TrackInfo;

import java.util.ArrayList;

public class SearchIndex {
    //region [Fields]
    private static SearchIndex instance = new SearchIndex();
    private ArrayList<TrackInfo> songs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> albums = new ArrayList<TrackInfo>();
    //endregion [Fields]

    private SearchIndex() {}

    public static SearchIndex getInstance() {
        return instance;
    }

    public ArrayList<TrackInfo> getSongs() {
        return this.songs;
    }

    public ArrayList<TrackInfo> getAlbums() {
        return this.albums;
    }

    /**
     * Case-sensitive substring test. An empty title matches as soon as the list has any entry, and
     * an empty list gives false.
     */
    public boolean hasSongMatching(String title) {
        boolean containsSong = false;
        for (TrackInfo track : this.songs) {
            if (track.getName().contains(title)) {
                containsSong = true;
                break;
            }
        }
        return containsSong;
    }

    /**
     * Same test as hasSongMatching, run over the album list.
     */
    public boolean hasAlbumMatching(String title) {
        boolean containsAlbum = false;
        for (TrackInfo track : this.albums) {
            if (track.getName().contains(title)) {
                containsAlbum = true;
                break;
            }
        }
        return containsAlbum;
    }

    public void setSongs(ArrayList<TrackInfo> songs) {
        if (this.songs.size() > 0) {
            this.songs.clear();
        }
        this.songs.addAll(songs);
    }

    public void addAlbums(ArrayList<TrackInfo> albums) {
        this.albums.addAll(albums);
    }
}
