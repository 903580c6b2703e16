/*
 * Keeps the app's song catalog in memory as one shared instance: many named lists of TrackInfo,
 * two lists of Track, and the text fields that describe the current section. Most lists follow one
 * pattern. A set or replace method clears the list and copies the argument in, and an add method
 * appends without removing duplicates. Getters hand out the live lists, so a change made by one
 * caller shows up for every other caller. loadTracks parses a delimited string into Track objects
 * and reads the section title, image URL and release date set earlier, so those setters must run
 * before it.
 */
package app.state;

import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;

import java.util.ArrayList;

public class CatalogStore {
    //region [Fields]
    private static CatalogStore instance = new CatalogStore();
    private String queryText = "";
    private ArrayList<TrackInfo> featuredSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> recentSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> favoriteSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> downloadedSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> newSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> chartSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> topSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> genreSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> albumSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> similarSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> relatedSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> playlistSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> moodSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> queueSongs = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> searchResults = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> pendingSongs = new ArrayList<TrackInfo>();
    /**
     * trackResults is refilled by each non-empty loadTracks call or by setTrackResults. trackList
     * is a second copy of the parsed tracks, and getTrack indexes into it.
     */
    private ArrayList<Track> trackResults = new ArrayList<Track>();
    private ArrayList<Track> trackList = new ArrayList<Track>();

    private String sectionTitle = "";
    private String albumTitle = "";
    private String extraInfo = "";
    private String subtitle = "";
    /**
     * Kept as text, starting at "-1".
     */
    private String selectedIndex = "-1";
    private String releaseDate = "";
    private String imageUrl = "";

    private boolean loading = false;
    private boolean complete = false;
    private String errorMessage = "";

    /**
     * Starts as an empty TrackInfo rather than null, so getCurrentSong returns null only after
     * setCurrentSong has been passed null.
     */
    private TrackInfo currentSong = new TrackInfo();
    /**
     * Both are fetched from their singletons at construction; loadTracks fetches config again if
     * it finds it null.
     */
    private MediaLibrary config = MediaLibrary.getInstance();
    private AccountInfo account = AccountInfo.getInstance();
    private String language = "";
    //endregion [Fields]

    private CatalogStore() {}

    public static CatalogStore getInstance() {
        return instance;
    }

    public TrackInfo getCurrentSong() {
        return this.currentSong;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ArrayList<TrackInfo> getQueueSongs() {
        return this.queueSongs;
    }

    public String getSelectedIndex() {
        return this.selectedIndex;
    }

    public ArrayList<Track> getTrackList() {
        return this.trackList;
    }

    public String getQueryText() {
        return this.queryText;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLanguage() {
        return this.language;
    }

    public ArrayList<TrackInfo> getAlbumSongs() {
        return this.albumSongs;
    }

    public ArrayList<TrackInfo> getRelatedSongs() {
        return this.relatedSongs;
    }

    public ArrayList<TrackInfo> getSimilarSongs() {
        return this.similarSongs;
    }

    public ArrayList<TrackInfo> getMoodSongs() {
        return this.moodSongs;
    }

    public ArrayList<TrackInfo> getPlaylistSongs() {
        return this.playlistSongs;
    }

    public ArrayList<TrackInfo> getPendingSongs() {
        return this.pendingSongs;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isComplete() {
        return this.complete;
    }

    /**
     * Checks for an exact, case-sensitive name match in searchResults, not pendingSongs; an empty
     * list gives false. Compare hasSongContaining, which does a substring test on a different
     * list.
     */
    public boolean hasSong(String title) {
        boolean containsSong = false;
        if (this.searchResults.size() > 0) {
            for (TrackInfo track : this.searchResults) {
                if (track.getName().equals(title)) {
                    containsSong = true;
                    break;
                }
            }
        }
        return containsSong;
    }

    /**
     * Substring test on pendingSongs. An empty fragment matches any entry, so it returns true
     * whenever the list is non-empty.
     */
    public boolean hasSongContaining(String fragment) {
        boolean containsSong = false;
        if (this.pendingSongs.size() > 0) {
            for (TrackInfo track : this.pendingSongs) {
                if (track.getName().contains(fragment)) {
                    containsSong = true;
                    break;
                }
            }
        }
        return containsSong;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    /**
     * Turns the packed string into Track objects and makes them the contents of both trackResults
     * and trackList; an empty data string leaves both lists as they were. Each entry is split into
     * fields on the literal text "0x01A9" and needs at least ten fields (indices 0 to 9), an
     * integer in field 7 and a '/' in field 0, or parsing throws. The price label and availability
     * come from trackInfo and are copied onto every track.
     */
    public void loadTracks(String data, TrackInfo trackInfo) {
        String extra = trackInfo.getPriceLabel();
        boolean hidden = trackInfo.isAvailable();
        if (this.config == null) {
            this.config = MediaLibrary.getInstance();
        }
        if (!data.isEmpty()) {
            if (this.trackResults.size() > 0) {
                this.trackResults.clear();
            }
            // Entries are separated by "<#>", or by the omega sign when no "<#>" is present
            String delim = "<#>";
            // lastIndexOf returns -1 only when "<#>" does not occur anywhere in data.
            if (-1 == data.lastIndexOf(delim)) {
                delim = new String("\u03a9");
            }
            String[] tkItems = data.split(delim);

            for (String item : tkItems) {
                Track tk = new Track();
                String[] vals = item.split("0x01A9");
                // The stream path is built by appending a section folder, a language folder and
                // the file path to the shared base URL.
                String path = SharedAppState.baseUrl;
                // First field: folder digit, language code, then the '/'-separated file path
                String notification = vals[0];
                int pathIdx = notification.indexOf("/");
                int nameIdx = notification.lastIndexOf("/");
                // The album name is the text between the first and last '/' of field 0. With a
                // single '/', both indices are equal and the name is empty.
                String name = notification.substring(pathIdx + 1, nameIdx);
                if (pathIdx != -1) {
                    // Example: field 0 "12/Album/a.mp3" gives pathIdx 2, folder digit "1" and
                    // language code "2" (the characters from index 1 up to the first '/'). The
                    // path becomes base + "/main/music/" + "Hindi/" + "Album/a.mp3", and the album
                    // name is "Album".
                    String folderType = notification.substring(0, 1);
                    String langCode = notification.substring(1, pathIdx);

                    // Digits 0 and 1 share the same folder and differ only in label. "3" appends a
                    // folder without setting a label, and any other digit appends nothing and sets
                    // no label.
                    if (folderType.equals("0")) {
                        path = path + "/main/music/";
                        tk.setLabel("NEWRELEASES");
                    } else if (folderType.equals("1")) {
                        path = path + "/main/music/";
                        tk.setLabel("MAINMUSIC");
                    } else if (folderType.equals("2")) {
                        path = path + "/kids/music/";
                        tk.setLabel("KIDSMUSIC");
                    } else if (folderType.equals("3")) {
                        path = path + "/testies/music/";
                    } else if (folderType.equals("4")) {
                        path = path + "/Resources/music/";
                        tk.setLabel("RESOURCEMUSIC");
                    } else if (folderType.equals("5")) {
                        path = path + "/Podcasts/music/";
                        tk.setLabel("PODCASTMUSIC");
                    }

                    // A language code not listed here adds no language folder, so the file path
                    // follows the section folder directly.
                    if (langCode.equals("1")) {
                        path = path + "English/";
                    } else if (langCode.equals("2")) {
                        path = path + "Hindi/";
                    } else if (langCode.equals("3")) {
                        path = path + "Telugu/";
                    } else if (langCode.equals("4")) {
                        path = path + "Tamil/";
                    } else if (langCode.equals("5")) {
                        path = path + "Malayalam/";
                    } else if (langCode.equals("6")) {
                        path = path + "Kannada/";
                    }

                    path = path + notification.substring(pathIdx + 1);
                }

                // Genre receives the raw path, and path receives the same text with spaces turned
                // into "%20". PlaybackQueue.selectTrack returns the first and selectTrackUrl
                // returns the second.
                tk.setGenre(path);
                tk.setPath(tk.getGenre().replaceAll(" ", "%20"));
                tk.setName(vals[1]);
                tk.setAlbum(name);
                // Artist, thumbnail and description come from the store's own fields at parse
                // time. setSectionTitle, setImageUrl and setReleaseDate must therefore be called
                // first, or the tracks get the previous or empty values.
                tk.setArtist(getSectionTitle());
                tk.setYear(vals[0]);
                tk.setDuration(vals[2]);
                tk.setHidden(hidden);
                // The badge field is optional and is read only when an entry has at least eleven
                // fields.
                if (vals.length > 10) {
                    tk.setBadge(vals[10]);
                }

                tk.setComposer(vals[3]);
                tk.setDisplayName(extra);
                tk.setType(vals[4]);
                tk.setParentId(vals[5]);
                tk.setQuality(vals[6]);
                // Field 7 is stored both as a number and as text. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException, which ends the call partway through
                // with trackResults already cleared.
                tk.setCount(Integer.valueOf(vals[7]));
                tk.setTitle(vals[7]);
                // Only the exact text "PURCHASED" marks the track as favorite.
                if (vals[8].equals("PURCHASED")) {
                    tk.setFavorite(true);
                } else {
                    tk.setFavorite(false);
                }
                String durationActual = vals[2];
                String durationPreview = vals[9];
                // Accounts with enabled set get the full duration from field 2; all others get the
                // preview duration from field 9. AccountInfo starts with enabled true.
                if (this.account.isEnabled()) {
                    tk.setDuration(durationActual);
                } else {
                    tk.setDuration(durationPreview);
                }
                // The local URL joins the offline music directory with the album name, not the
                // file name.
                tk.setUrl(this.config.getOfflineMusicDirectory() + "/" + name);
                tk.setThumbnail(getImageUrl());
                tk.setDescription(getReleaseDate());
                this.trackResults.add(tk);
            }
            // trackList is replaced only after every entry has parsed, so a throw during parsing
            // leaves it unchanged.
            if (this.trackList.size() > 0) {
                this.trackList.clear();
            }
            this.trackList.addAll(this.trackResults);
        }
    }

    /**
     * Replaces trackResults with a copy of the given list. trackList is not touched, so getTrack
     * still sees the last loadTracks result.
     */
    public void setTrackResults(ArrayList<Track> trackResults) {
        if (this.trackResults.size() > 0) {
            this.trackResults.clear();
        }
        this.trackResults.addAll(trackResults);
    }

    /**
     * Appends without clearing or checking for duplicates; setFeaturedSongs is the replacing
     * counterpart. Methods without public are reachable only from inside app.state.
     */
    void addFeaturedSongs(ArrayList<TrackInfo> featuredSongs) {
        this.featuredSongs.addAll(featuredSongs);
    }

    public void setFeaturedSongs(ArrayList<TrackInfo> featuredSongs) {
        if (this.featuredSongs.size() > 0) {
            this.featuredSongs.clear();
        }
        this.featuredSongs.addAll(featuredSongs);
    }

    void addRecentSongs(ArrayList<TrackInfo> recentSongs) {
        this.recentSongs.addAll(recentSongs);
    }

    void setRecentSongs(ArrayList<TrackInfo> recentSongs) {
        if (this.recentSongs.size() > 0) {
            this.recentSongs.clear();
        }
        this.recentSongs.addAll(recentSongs);
    }

    void addTopSongs(ArrayList<TrackInfo> topSongs) {
        this.topSongs.addAll(topSongs);
    }

    void setTopSongs(ArrayList<TrackInfo> topSongs) {
        if (this.topSongs.size() > 0) {
            this.topSongs.clear();
        }
        this.topSongs.addAll(topSongs);
    }

    void addFavoriteSongs(ArrayList<TrackInfo> favoriteSongs) {
        this.favoriteSongs.addAll(favoriteSongs);
    }

    void setFavoriteSongs(ArrayList<TrackInfo> favoriteSongs) {
        if (this.favoriteSongs.size() > 0) {
            this.favoriteSongs.clear();
        }
        this.favoriteSongs.addAll(favoriteSongs);
    }

    public void addChartSongs(ArrayList<TrackInfo> chartSongs) {
        this.chartSongs.addAll(chartSongs);
    }

    /**
     * The replacing counterpart of addChartSongs, using the same clear-then-copy steps as the set
     * methods.
     */
    public void replaceChartSongs(ArrayList<TrackInfo> chartSongs) {
        if (this.chartSongs.size() > 0) {
            this.chartSongs.clear();
        }
        this.chartSongs.addAll(chartSongs);
    }

    void addAlbumSongs(ArrayList<TrackInfo> albumSongs) {
        this.albumSongs.addAll(albumSongs);
    }

    void setDownloadedSongs(ArrayList<TrackInfo> downloadedSongs) {
        if (this.downloadedSongs.size() > 0) {
            this.downloadedSongs.clear();
        }
        this.downloadedSongs.addAll(downloadedSongs);
    }

    void addSimilarSongs(ArrayList<TrackInfo> similarSongs) {
        this.similarSongs.addAll(similarSongs);
    }

    void addRelatedSongs(ArrayList<TrackInfo> relatedSongs) {
        this.relatedSongs.addAll(relatedSongs);
    }

    public void setSearchResults(ArrayList<TrackInfo> searchResults) {
        if (this.searchResults.size() > 0) {
            this.searchResults.clear();
        }
        this.searchResults.addAll(searchResults);
    }

    public void addMoodSongs(ArrayList<TrackInfo> moodSongs) {
        this.moodSongs.addAll(moodSongs);
    }

    public void setNewSongs(ArrayList<TrackInfo> newSongs) {
        if (this.newSongs.size() > 0) {
            this.newSongs.clear();
        }
        this.newSongs.addAll(newSongs);
    }

    void addPlaylistSongs(ArrayList<TrackInfo> playlistSongs) {
        this.playlistSongs.addAll(playlistSongs);
    }

    void setGenreSongs(ArrayList<TrackInfo> genreSongs) {
        if (this.genreSongs.size() > 0) {
            this.genreSongs.clear();
        }
        this.genreSongs.addAll(genreSongs);
    }

    /**
     * Empties the song and track lists it names. The text fields, the loading and complete flags,
     * selectedIndex and currentSong keep their values.
     */
    public void clearAll() {
        if (this.featuredSongs.size() > 0) {
            this.featuredSongs.clear();
        }
        if (this.recentSongs.size() > 0) {
            this.recentSongs.clear();
        }
        if (this.downloadedSongs.size() > 0) {
            this.downloadedSongs.clear();
        }
        if (this.newSongs.size() > 0) {
            this.newSongs.clear();
        }
        if (this.chartSongs.size() > 0) {
            this.chartSongs.clear();
        }
        if (this.topSongs.size() > 0) {
            this.topSongs.clear();
        }
        if (this.albumSongs.size() > 0) {
            this.albumSongs.clear();
        }
        if (this.relatedSongs.size() > 0) {
            this.relatedSongs.clear();
        }
        if (this.favoriteSongs.size() > 0) {
            this.favoriteSongs.clear();
        }
        if (this.similarSongs.size() > 0) {
            this.similarSongs.clear();
        }
        if (this.playlistSongs.size() > 0) {
            this.playlistSongs.clear();
        }
        if (this.moodSongs.size() > 0) {
            this.moodSongs.clear();
        }
        if (this.queueSongs.size() > 0) {
            this.queueSongs.clear();
        }
        if (this.searchResults.size() > 0) {
            this.searchResults.clear();
        }
        if (this.pendingSongs.size() > 0) {
            this.pendingSongs.clear();
        }
        if (this.trackResults.size() > 0) {
            this.trackResults.clear();
        }
        if (this.trackList.size() > 0) {
            this.trackList.clear();
        }
    }

    /**
     * Returns null for an index at or past the end instead of throwing. A negative index still
     * reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public Track getTrack(int index) {
        return (this.trackList == null || this.trackList.size() <= index) ? null : this.trackList.get(index);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Empties searchResults as well as pendingSongs, so hasSong returns false afterwards.
     */
    public void clearPendingSongs() {
        if (this.pendingSongs.size() > 0) {
            this.pendingSongs.clear();
        }
        if (this.searchResults.size() > 0) {
            this.searchResults.clear();
        }
    }

    public void setCurrentSong(TrackInfo currentSong) {
        this.currentSong = currentSong;
    }

    public void clearTrackList() {
        if (this.trackList.size() > 0)
            this.trackList.clear();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSectionTitle() {
        return this.sectionTitle;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Queue songs can be replaced only from inside app.state, while getQueueSongs exposes the live
     * list to any caller.
     */
    void setQueueSongs(ArrayList<TrackInfo> queueSongs) {
        if (this.queueSongs.size() > 0) {
            this.queueSongs.clear();
        }
        this.queueSongs.addAll(queueSongs);
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public void setSelectedIndex(String selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getAlbumTitle() {
        return this.albumTitle;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public ArrayList<Track> getTrackResults() {
        return this.trackResults;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<TrackInfo> getFeaturedSongs() {
        return this.featuredSongs;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ArrayList<TrackInfo> getNewSongs() {
        return this.newSongs;
    }

    public void setAlbumSongs(ArrayList<TrackInfo> albumSongs) {
        if (this.albumSongs.size() > 0) {
            this.albumSongs.clear();
        }
        this.albumSongs.addAll(albumSongs);
    }

    public ArrayList<TrackInfo> getRecentSongs() {
        return this.recentSongs;
    }

    void setRelatedSongs(ArrayList<TrackInfo> relatedSongs) {
        if (this.relatedSongs.size() > 0) {
            this.relatedSongs.clear();
        }
        this.relatedSongs.addAll(relatedSongs);
    }

    public ArrayList<TrackInfo> getTopSongs() {
        return this.topSongs;
    }

    void setSimilarSongs(ArrayList<TrackInfo> similarSongs) {
        if (this.similarSongs.size() > 0) {
            this.similarSongs.clear();
        }
        this.similarSongs.addAll(similarSongs);
    }

    public ArrayList<TrackInfo> getFavoriteSongs() {
        return this.favoriteSongs;
    }

    public void setMoodSongs(ArrayList<TrackInfo> moodSongs) {
        if (this.moodSongs.size() > 0) {
            this.moodSongs.clear();
        }
        this.moodSongs.addAll(moodSongs);
    }

    public ArrayList<TrackInfo> getChartSongs() {
        return this.chartSongs;
    }

    void setPlaylistSongs(ArrayList<TrackInfo> playlistSongs) {
        if (this.playlistSongs.size() > 0) {
            this.playlistSongs.clear();
        }
        this.playlistSongs.addAll(playlistSongs);
    }

    public ArrayList<TrackInfo> getDownloadedSongs() {
        return this.downloadedSongs;
    }

    /**
     * Copies the argument, so later changes to the caller's list do not reach the store; lists
     * obtained from the getters, by contrast, are shared.
     */
    public void setPendingSongs(ArrayList<TrackInfo> pendingSongs) {
        if (this.pendingSongs.size() > 0) {
            this.pendingSongs.clear();
        }
        this.pendingSongs.addAll(pendingSongs);
    }

    public ArrayList<TrackInfo> getSearchResults() {
        return this.searchResults;
    }

    public ArrayList<TrackInfo> getGenreSongs() {
        return this.genreSongs;
    }
}
