/*
 * Serializable record of an album: descriptive strings plus its list of Track objects, filled
 * through setters and read back through getters. Every string field starts as an empty string, so
 * getters return "" rather than null unless a setter was handed null.
 */
package app.media;

import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable {

    /**
     * Fixed so that stored Album objects still deserialize after the class is recompiled; Track
     * uses the same value.
     */
    private static final long serialVersionUID = 46543445L;
    private String name = "";
    private String artist = "";
    private String year = "";
    private String imageUrl = "";
    private String thumbnail = "";
    private String path = "";
    private String url = "";
    private String genre = "";
    private String type = "";
    private String sourceKey = "";

    /**
     * getSongs hands out this list itself, not a copy, so callers that change the returned list
     * change the album.
     */
    private ArrayList<Track> songs = new ArrayList<Track>();

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public ArrayList<Track> getSongs() {
        return songs;
    }

    public String getGenre() {
        return genre;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getYear() {
        return year;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    /**
     * Keeps the same list object and copies the given tracks into it; a null argument throws
     * NullPointerException from addAll after any old tracks are cleared.
     */
    public void setSongs(ArrayList<Track> songs) {
        if (this.songs.size() > 0) {
            this.songs.clear();
        }
        this.songs.addAll(songs);
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setType(String type) {
        this.type = type;
    }
}
