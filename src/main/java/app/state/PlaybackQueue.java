/*
 * Tracks the play queue and the current position in it as one shared instance. nextTrack and
 * previousTrack move currentIndex with wrap-around and copy the chosen track's fields into
 * artistName, queueTitle, bitrate, title, imageUrl and playing, which the getters then expose.
 * selectTrack and selectTrackUrl read a track by index without moving currentIndex, but they still
 * overwrite title and bitrate. Replacing the tracks does not reset currentIndex, so callers must
 * keep the index in range.
 */
package app.state;

import app.media.Track;

import java.util.ArrayList;

public class PlaybackQueue {
    //region [Fields]
    private static PlaybackQueue instance = new PlaybackQueue();

    /**
     * Has no initial value, so getStreamUrl returns null until setStreamUrl is called.
     */
    private String streamUrl;
    private String artistName = "";
    private String queueTitle = "";
    private String language = "";
    private String imageUrl = "";
    /**
     * -1 means no current track; getCurrentTrack needs a valid index.
     */
    private int currentIndex = -1;

    private ArrayList<Track> tracks = new ArrayList<Track>();
    private ArrayList<String> names = new ArrayList<String>();
    private String sourceUrl = "";
    private boolean playing = false;
    private boolean repeat = false;
    private String bitrate = "1";
    private String title = "";

    private boolean available = false;

    private boolean buffering = false;
    private String codec = "";
    private String videoUrl = "";
    //endregion [Fields]

    private PlaybackQueue() {}

    public static PlaybackQueue getInstance() {
        return instance;
    }

    public void setQueueTitle(String queueTitle) {
        this.queueTitle = queueTitle;
    }

    /**
     * currentIndex keeps its value. If the new list is shorter, getCurrentTrack and
     * getCurrentTrackTitle throw IndexOutOfBoundsException until the index is moved back into
     * range.
     */
    public void setTracks(ArrayList<Track> tracks) {
        if (this.tracks.size() > 0) {
            this.tracks.clear();
        }
        this.tracks.addAll(tracks);
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void addTracks(ArrayList<Track> tracks) {
        this.tracks.addAll(tracks);
    }

    public String getCurrentTrackTitle() {
        // Uses the current track when one is set, otherwise the first track. An empty queue with
        // no current index gives "".
        return (this.currentIndex != -1) ? ((Track)this.tracks.get(this.currentIndex)).getImagePath() : ((this.tracks.size() > 0) ? ((Track)this.tracks.get(0)).getImagePath() : "");
    }

    public String getQueueTitle() {
        // An empty title is replaced with "Recent play" and stored, so this getter changes state
        // on its first read.
        if (this.queueTitle.isEmpty()) {
            this.queueTitle = "Recent play";
        }
        return this.queueTitle;
    }

    /**
     * Returns the track's genre, which for tracks built by CatalogStore.loadTracks is the
     * unescaped path; selectTrackUrl returns the "%20"-escaped one.
     */
    public String selectTrack(int index) {
        this.title = ((Track)this.tracks.get(index)).getParentId();
        this.bitrate = ((Track)this.tracks.get(index)).getQuality();
        return ((Track)this.tracks.get(index)).getGenre();
    }

    public ArrayList<Track> getTracks() {
        return this.tracks;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Track getCurrentTrack() {
        // Throws IndexOutOfBoundsException when currentIndex is -1 or past the end of the list.
        return this.tracks.get(this.currentIndex);
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public Track getTrackAt(int index) {
        return this.tracks.get(index);
    }

    public String selectTrackUrl(int index) {
        this.title = ((Track)this.tracks.get(index)).getParentId();
        this.bitrate = ((Track)this.tracks.get(index)).getQuality();
        return ((Track)this.tracks.get(index)).getPath();
    }

    public String getBitrate() {
        return this.bitrate;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public String getCodec() {
        return this.codec;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getTrackCount() {
        return (this.tracks != null) ? this.tracks.size() : 0;
    }

    public String getTrackNameAt(int index) {
        return ((Track)this.tracks.get(index)).getSubtitle();
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    // Advances to the next track, wrapping around to the first one
    public int nextTrack() {
        // Example with 3 tracks: index 2 wraps to 0, and index -1 goes to 0. With an empty list the
        // index stays -1 and only artistName and queueTitle are cleared, as in previousTrack.
        if (this.currentIndex < this.tracks.size() - 1) {
            this.currentIndex++;
        } else {
            this.currentIndex = -1;
        }
        if (this.currentIndex == -1 && this.tracks.size() > 0)
            this.currentIndex = 0;
        if (this.currentIndex == -1) {
            this.artistName = "";
            this.queueTitle = "";
            return this.currentIndex;
        }
        // Each move copies six fields of the new track into the queue's own fields; previousTrack
        // copies the same six. imageUrl takes the track's type, and playing takes its selected
        // flag.
        this.artistName = ((Track)this.tracks.get(this.currentIndex)).getName();
        this.queueTitle = ((Track)this.tracks.get(this.currentIndex)).getAlbum();
        this.bitrate = ((Track)this.tracks.get(this.currentIndex)).getQuality();
        this.title = ((Track)this.tracks.get(this.currentIndex)).getParentId();
        this.imageUrl = ((Track)this.tracks.get(this.currentIndex)).getType();
        this.playing = ((Track)this.tracks.get(this.currentIndex)).isSelected();
        return this.currentIndex;
    }

    // Steps back one track, wrapping around to the last one
    public int previousTrack() {
        // Example with 3 tracks: index 0 or -1 wraps to 2. With an empty list the index stays -1
        // and only artistName and queueTitle are cleared, as in nextTrack.
        if (this.currentIndex > 0) {
            this.currentIndex--;
        } else {
            this.currentIndex = -1;
        }
        // With an empty list, size() - 1 is again -1, so control falls through to the clearing
        // branch.
        if (this.currentIndex == -1)
            this.currentIndex = this.tracks.size() - 1;
        if (this.currentIndex != -1) {
            this.artistName = ((Track)this.tracks.get(this.currentIndex)).getName();
            this.queueTitle = ((Track)this.tracks.get(this.currentIndex)).getAlbum();
            this.bitrate = ((Track)this.tracks.get(this.currentIndex)).getQuality();
            this.title = ((Track)this.tracks.get(this.currentIndex)).getParentId();
            this.imageUrl = ((Track)this.tracks.get(this.currentIndex)).getType();
            this.playing = ((Track)this.tracks.get(this.currentIndex)).isSelected();
        } else {
            this.artistName = "";
            this.queueTitle = "";
        }
        return this.currentIndex;
    }

    public boolean isBuffering() {
        return this.buffering;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
