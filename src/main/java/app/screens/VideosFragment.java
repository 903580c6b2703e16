/*
 * Shows a grid of videos taken from one of several catalog lists, chosen by flags on
 * AnalyticsTracker, and routes taps to playback, sharing, buying and downloading through the
 * hosting activity. loadVideos fills the videos list that the grid adapter shows, and
 * refreshVideos repeats that fill and pushes the result to the adapter. Playback turns every
 * loaded item into a Track and places them all on the shared PlaybackQueue before the host opens
 * the player. A search bar filters the adapter as text changes. Scrolling near the end asks the
 * host for more videos, guarded by a shared flag.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.MainHost;
import app.listeners.VideoListener;
import app.callbacks.AlbumHost;

import app.adapters.MediaListAdapter;
import app.media.NetworkUtils;
import app.media.PlaylistStorage;
import app.media.SharedAppState;
import app.media.IndexTracker;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.PlayerSettings;

import java.io.File;
import java.util.ArrayList;

public class VideosFragment extends Fragment implements VideoListener {


    /**
     * Holds the current catalog list, indexed by the same positions the grid and the per-item
     * callbacks use.
     */
    private ArrayList<TrackInfo> videos = new ArrayList<>();
    private GridView videoGrid;
    private ImageView homeButton, searchButton, searchCancel;
    private EditText searchText;
    private MainHost host;
    private MediaListAdapter videoAdapter;
    private RelativeLayout noContents, searchView;
    private PlaybackQueue playbackQueue = PlaybackQueue.getInstance();
    private AnalyticsTracker category = AnalyticsTracker.getInstance();
    private CatalogStore dataManager = CatalogStore.getInstance();
    private PendingPlaylist playlistManager = PendingPlaylist.getInstance();
    private PlaylistStorage videoItemFactory = new PlaylistStorage();
    /**
     * Mirrors whether the search bar is open; toggleSearch flips it.
     */
    private boolean searchVisible = false;
    private IndexTracker scrollState = IndexTracker.getInstance();
    private AccountInfo session = AccountInfo.getInstance();
    private MediaLibrary dialogs = MediaLibrary.getInstance();
    private PlayerSettings downloadManager = PlayerSettings.getInstance();

    /**
     * Called after the views are found and the adapter is set, since each listener uses them.
     */
    private void attachListeners() {
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the first visible row so onResume can restore the scroll position when the
                // user returns from the player.
                scrollState.setSecondIndex(parent.getFirstVisiblePosition());
                playbackQueue.setRepeat(false);
                playVideo(position);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goHome();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters the adapter. count > 0 means characters were inserted, so
                // typing opens the search bar if it is hidden, while deleting only refilters.
                videoAdapter.getFilter().filter(s.toString());
                if (count > 0) {
                    showSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
    }

    private void toggleSearch() {
        searchVisible = !searchVisible;
        if (searchVisible) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
            // Clearing the text fires the watcher, which runs the filter with an empty string.
            searchText.setText("");
        }
    }
    /**
     * Refills the videos list from the catalog and shows the empty-state view when the chosen list
     * has no items, leaving videos empty.
     */
    private void loadVideos() {
        if (videos.size() > 0)
            videos.clear();
        if (noContents.getVisibility() == View.VISIBLE) {
            noContents.setVisibility(View.GONE);
        }
        // Flags are checked in order: related, playlist, similar, mood, and album songs when none
        // is set, so only the first set flag decides the source.
        if (category.showRelated) {
            if (dataManager.getRelatedSongs().size() == 0) {
                noContents.setVisibility(View.VISIBLE);
                return;
            }
            videos.addAll(dataManager.getRelatedSongs());
        } else if (category.showPlaylist) {
            if (dataManager.getPlaylistSongs().size() == 0) {
                noContents.setVisibility(View.VISIBLE);
                return;
            }
            videos.addAll(dataManager.getPlaylistSongs());
        } else if (category.showSimilar) {
            if (dataManager.getSimilarSongs().size() == 0) {
                noContents.setVisibility(View.VISIBLE);
                return;
            }
            videos.addAll(dataManager.getSimilarSongs());
        } else if (category.showMood) {
            if (dataManager.getMoodSongs().size() == 0) {
                noContents.setVisibility(View.VISIBLE);
                return;
            }
            videos.addAll(dataManager.getMoodSongs());
        } else {
            if (dataManager.getAlbumSongs().size() == 0) {
                noContents.setVisibility(View.VISIBLE);
                return;
            }
            videos.addAll(dataManager.getAlbumSongs());
        }
    }
    /**
     * Only opens the bar; unlike toggleSearch, it never closes it or clears the text.
     */
    private void showSearch() {
        if (searchView.getVisibility() == View.GONE) {
            searchView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Without a network connection it shows a dialog and leaves the queue untouched. Otherwise it
     * queues the whole list, not just the tapped video, so the player can move between items
     * starting at position.
     */
    private void playVideo(int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            playbackQueue.setCurrentIndex(position);
            playbackQueue.setArtistName(videos.get(position).getName());
            playbackQueue.setPlaying(videos.get(position).isPurchased());
            ArrayList<Track> items = new ArrayList<>();

            for (TrackInfo item : videos) {
                Track track = new Track();
                // Path and genre both come from getEndDate, artist and image from getArtist, and
                // duration from getImageUrl; composer is the image URL when the session is enabled
                // and the download URL otherwise.
                String name = item.getName(), path = item.getEndDate(), genre = item.getEndDate(), artist = item.getArtist(), image = item.getArtist(), duration = item.getImageUrl(), composer = session.isEnabled() ? item.getImageUrl() : item.getDownloadUrl();
                String subtitle = item.getStartDate();
                track.setName(name);
                track.setPath(path);
                track.setGenre(genre);
                track.setArtist(artist);
                track.setImagePath(image);
                track.setDuration(duration);
                track.setSubtitle(subtitle);
                track.setPlayable(false);
                track.setComposer(composer);
                track.setDisplayName(item.getPriceLabel());
                items.add(track);
            }
            // The tracks are set after the index, artist name and playing flag, and repeat is
            // turned off again before the player opens.
            playbackQueue.setTracks(items);
            playbackQueue.setRepeat(false);

            host.openPlayer(position);
        } else {
            dialogs.showDialog("Connection error", "Please connect to internet to play this video.");
        }
    }
    /**
     * Builds a plain-text share message from the item's name, its getLanguage value, its code and
     * its duration, and opens the system chooser.
     */
    @Override
    public void onShareClicked(int position) {
        String songName = videos.get(position).getName(), songID = videos.get(position)
                .getLanguage(), type = videos.get(position).getCode();
        // Four codes are rewritten into share type names; any other code is sent unchanged.
        if (type.equals("KIDSVIDEOS")) {
            type = "KIDS_VIDEOS";
        } else if (type.equals("VIDEOS")) {
            type = "MAIN_VIDEOS";
        } else if (type.equals("RESOURCESVIDEOS")) {
            type = "RESOURCES_VIDEOS";
        } else if (type.equals("TESTIMONIESVIDEOS")) {
            type = "TESTIMONIES";
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The link query joins id, name, type and "MAINVIDEOS_" plus duration with "$" separators;
        // only spaces in the name are encoded, as "%20".
        String textToShare = "\n Watch to This Wonderful Video \"" + songName + "\"\nhttp://www.videohub.example/share/?" + songID + "$" + songName
                .replace(" ", "%20") + "$" + type + "$MAINVIDEOS_" + videos.get(position).getDuration();
        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share via"));
    }
    @Override
    public void onPlayClicked(int position) {
        playVideo(position);
    }
    /**
     * Requires a signed-in session; it builds a one-track list for the tapped video, writes
     * purchase details into CatalogStore and PlayerSettings, then calls the host's buyNow.
     */
    @Override
    public void onBuyClicked(int position) {
        if (session.isSignedIn()) {
            ArrayList<Track> items = new ArrayList<>();
            TrackInfo videoItem = videos.get(position);
            Track video = new Track();
            video.setPlayable(false);
            // Encodes spaces and "#" so the path works inside a URL; "My #1 clip" becomes
            // "My%20%231%20clip".
            String path = videoItem.getEndDate().replaceAll(" ", "%20").replaceAll("#", "%23");
            video.setPath(path);
            video.setName(videoItem.getName());
            video.setAlbum(videoItem.getName());
            video.setImagePath(videoItem.getArtist());
            video.setYear(videoItem.getType());
            video.setLabel(videoItem.getCode());
            // The local target is a "videos" folder inside an app-private directory from getDir,
            // followed by the video's name.
            File videosDirectory = getActivity().getDir("cTunes",
                    Context.MODE_PRIVATE);
            video.setUrl(new File(videosDirectory, "videos").getPath() + "/" + videoItem.getName());

            items.add(video);

            // The selected index comes from the same choice as the composer in playVideo: the
            // image URL when the session is enabled, the download URL otherwise.
            if (session.isEnabled()) {
                dataManager.setSelectedIndex(videoItem.getImageUrl());
            } else {
                dataManager.setSelectedIndex(videoItem.getDownloadUrl());
            }

            // "1" marks the related list and "2" the playlist; every other source, mood and
            // similar included, writes "0".
            if (category.showRelated) {
                dataManager.setErrorMessage("1");
            } else if (category.showPlaylist) {
                dataManager.setErrorMessage("2");
            } else {
                dataManager.setErrorMessage("0");
            }
            dataManager.setImageUrl("1");
            dataManager.setReleaseDate(videoItem.getLanguage());

            // Reads back the value set just above and copies it to both the country code and the
            // theme.
            String message = dataManager.getSelectedIndex();

            downloadManager.setCountryCode(message);
            downloadManager.setTheme(message);
            // the price written above is what the host's buy-now pays, as an album's buy now does
            ((AlbumHost) getActivity()).buyNow(items);

        } else {
            dialogs.showDialog("Sign in", "Please Sign In to your account to download this Album.");
        }
    }
    /**
     * A signed-in user without premium gets the host's premium dialog instead of a download;
     * signed-out users get a sign-in prompt.
     */
    @Override
    public void onDownloadClicked(int position) {
        if (session.isSignedIn()) {
            ArrayList<Track> items = new ArrayList<>();
            TrackInfo videoItem = videos.get(position);
            Track video = new Track();
            video.setPlayable(false);
            String path = videoItem.getEndDate().replaceAll(" ", "%20").replaceAll("#", "%23");
            video.setPath(path);
            video.setName(videoItem.getName());
            video.setAlbum(videoItem.getName());
            video.setImagePath(videoItem.getArtist());
            video.setUrl(dialogs.getVideosDirectory() + "/" + videoItem.getName());
            items.add(video);

            if (session.isPremium()) {
                host.downloadVideos(items);
            } else {
                host.showPremiumDialog();
            }
        } else {
            dialogs.showDialog("Sign in", "Please Sign In to your account to download this Album.");
        }
    }
    /**
     * Hands the item to prepareDownload and queues only a non-empty result, so an empty list
     * starts nothing.
     */
    @Override
    public void onDownloadPurchasedClicked(int position) {
        TrackInfo videoItem = videos.get(position);
        ArrayList<Track> trackItems = dialogs.prepareDownload(videoItem);
        if (trackItems.size() > 0) {
            host.queueDownload(trackItems);
        }
    }
    /**
     * The hosting activity must implement MainHost, and must implement AlbumHost for buying, or
     * the casts throw ClassCastException.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View pageView = inflater.inflate(R.layout.screen_videos, container, false);
        Typeface headingFont = Typeface
                .createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        host = (MainHost) getActivity();


        TextView videosHeading = (TextView) pageView.findViewById(R.id.videosHeading);
        homeButton = (ImageView) pageView.findViewById(R.id.homeVideos);
        videoGrid = (GridView) pageView.findViewById(R.id.videosGridView);
        noContents = (RelativeLayout) pageView.findViewById(R.id.noContents);
        searchText = (EditText) pageView.findViewById(R.id.searchEditText);
        searchView = (RelativeLayout) pageView.findViewById(R.id.searchView);
        searchButton = (ImageView) pageView.findViewById(R.id.search);
        searchCancel = (ImageView) pageView.findViewById(R.id.searchCancel);
        videosHeading.setTypeface(headingFont);

        // The list is filled before the adapter is built over it, so the grid starts with the
        // loaded items or, when the list is empty, with the empty-state view.
        loadVideos();
        videoAdapter = new MediaListAdapter(getActivity(), R.layout.cell_video, R.id
                .videoTitle, videos, this);
        videoGrid.setAdapter(videoAdapter);
        attachListeners();
        return pageView;
    }
    /**
     * The scroll listener is attached here rather than in attachListeners, so it is set again on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoGrid.setSelection(scrollState.getSecondIndex());

        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once fewer than ten items remain below the first visible one: with 30
                // items, when the first visible index passes 20; with under 10 items, right away.
                // The shared flag stays set until it is cleared, so further scroll events do not
                // request again.
                if (firstVisibleItem > totalItemCount - 10 && !SharedAppState.isPlaying) {
                    SharedAppState.isPlaying = true;
                    host.loadMoreVideos();
                }
            }
        });
    }
    /**
     * Refills the list, then passes it to the adapter.
     */
    public void refreshVideos() {
        loadVideos();
        videoAdapter.updateItems(videos);
    }
}
