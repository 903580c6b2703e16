/*
 * Serializable record for one media item, holding text details, flags and counters that are set
 * one by one through setters. Most strings start empty, but title starts null, quality "1",
 * thumbnail "0" and index -1, so callers see those values until they are set. Only setPath does
 * more than assign: it also derives imagePath, so the order of setPath and setImagePath decides
 * which image path wins.
 */
package app.media;

import java.io.Serializable;

public class Track implements Serializable {


    /**
     * Same value as Album's; changing it stops previously written Track objects from
     * deserializing.
     */
    private static final long serialVersionUID = 46543445L;
    /**
     * The one field with no initializer, so getTitle returns null until setTitle is called.
     */
    private String title;
    private String name = "";
    private String path = "";
    private String genre = "";
    private String album = "";
    private String artist = "";
    private String imagePath = "";
    private String url = "";
    private String year = "";
    private String duration = "";
    /**
     * The boolean flags are independent: nothing in this class ties playable, hidden, selected and
     * favorite to one another or to the string fields.
     */
    private boolean playable = true;

    private String subtitle = "";
    private String composer = "";
    private String displayName = "";
    private boolean selected = false;
    private String type = "";

    private String parentId = "";
    private String quality = "1";
    private boolean hidden = false;
    private int index = -1;
    private String label = "";
    /**
     * count is a plain int with no bounds check; setCount stores any value, negatives included.
     */
    private int count = 0;
    private boolean favorite = false;
    private String thumbnail = "0";
    private String description = "";
    private String badge = "";

    public void setType(String type) {
        this.type = type;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
        // Takes the path up to its last slash and appends folder.jpg, so "/music/rock/song.mp3"
        // gives "/music/rock/folder.jpg". A path with no slash makes lastIndexOf return -1 and
        // substring throw StringIndexOutOfBoundsException, and a null path throws
        // NullPointerException.
        setImagePath(path.substring(0, path.lastIndexOf("/")) + "/folder.jpg");
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnail(String path) {
        this.thumbnail = path;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Calling this after setPath replaces the derived folder.jpg path; a later setPath call
     * overwrites it again.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * displayName is stored apart from name and title; setting one never fills the others.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getParentId() {
        return parentId;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getQuality() {
        return quality;
    }

    public String getGenre() {
        return genre;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
