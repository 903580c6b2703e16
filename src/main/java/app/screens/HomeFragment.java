/*
 * Builds the home screen: a new-releases ViewPager carousel plus ten horizontal RecyclerView rows,
 * backed by lists this fragment owns and fills from shared singleton stores. populateLists copies
 * store data into those lists. It pads empty rows with blank TrackInfo entries and raises a
 * per-row placeholder flag that makes that row's tap handler ignore taps; refresh clears, refills
 * and then notifies the adapters. Taps either open a screen through the host's HomeNavigator,
 * build a Track queue in PlaybackQueue and open the player, or start LoadTracksTask, which fetches
 * an item's tracks over the shared socket and calls navigator.onTracksLoaded when it ends. A Timer
 * created in onCreateView and scheduled in onViewCreated posts a carousel step to the main thread
 * every five seconds until onDestroyView cancels it. In compact mode only the albums and videos
 * rows are filled, and the links routed through onClick show an offline dialog instead of
 * navigating.
 */
package app.screens;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import garneRa.products.cTuneStore.R;
import app.adapters.AlbumCardAdapter;
import app.adapters.CircleAlbumAdapter;
import app.adapters.NewReleasesPagerAdapter;
import app.adapters.PodcastCardAdapter;
import app.adapters.RadioStationAdapter;
import app.adapters.VideoAdapter;
import app.listeners.HomeNavigator;
import app.listeners.ItemClickListener;
import app.listeners.PageListener;
import app.media.ContactInfo;
import app.media.IndexTracker;
import app.media.NetworkUtils;
import app.media.RecyclerTouchListener;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.OrderStore;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.SearchIndex;
import app.state.StoreContents;
import app.state.ViewPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment implements
        PageListener,
        View.OnClickListener {

    /**
     * Row data lists owned by this fragment. onCreateView hands these list objects to the
     * adapters, and later updates clear and refill them in place and then only notify the
     * adapters, so none of these fields is reassigned anywhere in the class.
     */
    private ArrayList<TrackInfo> albums = new ArrayList<>();
    private ArrayList<TrackInfo> newReleases = new ArrayList<>();
    /**
     * Pages of the new-releases carousel, filled from getGenreSongs with no placeholder padding.
     * Its size becomes pageCount, which carouselTask uses to wrap, and onNewReleaseSelected
     * indexes it directly by page position.
     */
    private ArrayList<TrackInfo> featuredItems = new ArrayList<>();
    private ArrayList<TrackInfo> videos = new ArrayList<>();
    private ArrayList<TrackInfo> kidsVideos = new ArrayList<>();
    private ArrayList<TrackInfo> podcasts = new ArrayList<>();
    private ArrayList<TrackInfo> testimonialVideos = new ArrayList<>();
    private ArrayList<TrackInfo> resourceVideos = new ArrayList<>();
    /**
     * Shared by two rows: artistsGrid and artistRadioGrid both read this list, and both tap
     * handlers obey artistsPlaceholder.
     */
    private ArrayList<TrackInfo> artists = new ArrayList<>();

    /**
     * Filled straight from the StoreContents categories with no padding, so an empty store gives
     * an empty radio row.
     */
    private ArrayList<ContactInfo> radioStations = new ArrayList<>();


    private Button moreMusicButton;
    private Button moreVideosButton;
    private Button moreKidsButton;
    private Button moreTestimonialsButton;
    private Button moreRadioButton;
    private Button moreResourcesButton;
    private Button morePlaylistsButton;
    private Button moreArtistsButton;
    private Button moreArtistRadioButton;

    private TextView moreMusicText;
    private TextView moreVideosText;
    private TextView moreTestimonialsText;
    private TextView moreResourcesText;
    private TextView morePlaylistsText;
    private TextView moreArtistsText;
    private TextView moreRadioText;
    private TextView moreKidsText;
    private TextView morePodcastText;

    private TextView moreArtistRadioText;

    private RecyclerView albumsGrid;
    private RecyclerView videosGrid;
    private RecyclerView kidsGrid;
    private RecyclerView podcastsGrid;
    private RecyclerView radioGrid;
    private RecyclerView testimonialsGrid;
    private RecyclerView resourcesGrid;
    private RecyclerView playlistsGrid;
    private RecyclerView artistsGrid;
    private RecyclerView artistRadioGrid;

    /**
     * The host activity, cast in onCreateView; every screen change started from this fragment goes
     * through it.
     */
    private HomeNavigator navigator;

    private PlaybackQueue player = PlaybackQueue.getInstance();

    private AlbumCardAdapter albumsAdapter;
    private VideoAdapter videosAdapter;
    private VideoAdapter kidsAdapter;
    private PodcastCardAdapter podcastsAdapter;
    private VideoAdapter testimonialsAdapter;
    private VideoAdapter resourcesAdapter;
    private AlbumCardAdapter playlistsAdapter;
    private AlbumCardAdapter artistsAdapter;
    private CircleAlbumAdapter artistsRadioAdapter;
    private RadioStationAdapter radioAdapter;

    /**
     * Holds only the most recent dialog from showLoading; dismissLoading closes this one.
     */
    private ProgressDialog loadingDialog;

    /**
     * Playlists row data; populateLists pads it with three blank entries when the store has no
     * queue songs.
     */
    private ArrayList<TrackInfo> playlists = new ArrayList<>();

    private CatalogStore userPreferences = CatalogStore.getInstance();
    private StoreContents radioRepository = StoreContents.getInstance();
    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    /**
     * Language of the last item sent to LoadTracksTask; the handlers store it in the catalog store
     * through setReleaseDate.
     */
    private String currentSelection = "";

    // True while the matching list only holds empty placeholder items
    private boolean albumsPlaceholder = false;
    private boolean videosPlaceholder = false;
    private boolean kidsPlaceholder = false;
    private boolean podcastsPlaceholder = false;
    private boolean testimonialsPlaceholder = false;
    private boolean resourcesPlaceholder = false;
    private boolean artistsPlaceholder = false;

    private ServerConnection server = ServerConnection.getInstance();
    private IndexTracker clickTracker = IndexTracker.getInstance();
    private ViewPager newReleasesPager;
    private NewReleasesPagerAdapter newReleasesPagerAdapter;

    /**
     * Created in onCreateView, scheduled in onViewCreated, then cancelled and set to null in
     * onDestroyView. A cancelled Timer rejects new schedules, so each new view needs its own
     * instance.
     */
    private Timer carouselTimer;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the fragment; carousel steps from the Timer thread are posted through it so the pager is
     * only changed on that thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Number of carousel pages, refreshed from featuredItems in onCreateView and notifyAdapters.
     * carouselTask wraps to page 0 when the pager sits on page pageCount - 1.
     */
    private int pageCount = 1;

    private AccountInfo localeSettings = AccountInfo.getInstance();
    private PendingPlaylist playlistRepository = PendingPlaylist.getInstance();
    private OrderStore artistRepository = OrderStore.getInstance();
    private SearchIndex newReleaseRepository = SearchIndex.getInstance();
    private MediaLibrary alerts = MediaLibrary.getInstance();
    private ViewPreferences connectionState = ViewPreferences.getInstance();

    /**
     * Attaches tap handlers to every row and section link. It needs all views from onCreateView,
     * which calls it last. Each row handler receives a position that it uses to index its own row
     * list, and checks its row's placeholder flag first so taps on blank padding entries do
     * nothing.
     */
    private void setUpListeners() {
        albumsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Purchased items open from local files through listMusicFiles; all others are
                // fetched from the server through LoadTracksTask.
                if (!albumsPlaceholder) {
                    boolean isBought = albums.get(position).isPurchased();
                    String title = albums.get(position).getName();
                    String artist = albums.get(position).getArtist();
                    userPreferences.setSectionTitle(artist);
                    String trackUrl;
                    String description;
                    if (isBought) {
                        // For a purchased item the value of getExpiry is passed to listMusicFiles
                        // and the result goes straight into the catalog store; no network request
                        // and no loading dialog are used on this branch.
                        trackUrl = albums.get(position).getExpiry();
                        userPreferences.setTrackResults(alerts.listMusicFiles(trackUrl));
                        userPreferences.setLoading(true);
                        navigator.openPurchasedAlbum();
                    } else {
                        // Records the tapped position and shows a cancellable loading dialog,
                        // which the task's onPostExecute dismisses when the request ends.
                        clickTracker.setFirstIndex(position);
                        showLoading();

                        analytics.resetSelections();
                        description = albums.get(position).getPriceLabel();

                        currentSelection = albums.get(position).getLanguage();

                        userPreferences.setComplete(albums.get(position).isAvailable());
                        userPreferences.setCurrentSong(albums.get(position));

                        // execute returns at once. The setters below run on the main thread while
                        // the request is in flight, and the navigator hears about the result only
                        // in onPostExecute.
                        new LoadTracksTask().execute(albums.get(position));

                        userPreferences.setAlbumTitle(title);
                        userPreferences.setSubtitle(description);
                        userPreferences.setReleaseDate(currentSelection);

                        // Both fields are set to the string "0" before each server load.
                        userPreferences.setImageUrl("0");
                        userPreferences.setErrorMessage("0");

                        // The enabled flag on AccountInfo picks which TrackInfo field becomes the
                        // selected index: getImageUrl when enabled, getDownloadUrl otherwise. The
                        // same choice fills the composer of every Track the video rows build.
                        if (localeSettings.isEnabled()) {
                            userPreferences.setSelectedIndex(albums.get(position).getImageUrl());
                        } else {
                            userPreferences.setSelectedIndex(albums.get(position).getDownloadUrl());
                        }
                    }
                }
            }
        }));

        videosGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!videosPlaceholder) {
                    // Every entry of videos becomes a Track, not just the tapped one. position
                    // becomes both the queue's current index and the argument to openPlayer; since
                    // Tracks are added one per entry in list order, index position in the queue is
                    // the tapped video.
                    clickTracker.setSecondIndex(position);

                    player.setCurrentIndex(position);

                    analytics.resetSelections();

                    player.setArtistName(videos.get(position).getName());

                    ArrayList<Track> playTracks = new ArrayList<>();

                    for (TrackInfo trackInfo : videos) {
                        Track track = new Track();

                        String trackName = trackInfo.getName();

                        // Track fields are filled from these getters as written: path and genre
                        // both from getEndDate, artist and image path both from getArtist,
                        // duration from getImageUrl, subtitle from getStartDate and display name
                        // from getPriceLabel.
                        String trackPath = trackInfo.getEndDate();

                        String trackGenre = trackInfo.getEndDate();

                        String trackArtist = trackInfo.getArtist();

                        String uri = trackInfo.getArtist();

                        String trackDuration = trackInfo.getImageUrl();

                        String trackAlbum = trackInfo.getStartDate();

                        // String.replace removes every occurrence, not only the leading one:
                        // "subscriptionsNews" becomes "News". Names without the prefix pass
                        // through unchanged.
                        if (trackName.startsWith("subscriptions")) {
                            trackName = trackName.replace("subscriptions", "");
                        }


                        track.setName(trackName);
                        track.setPath(trackPath);
                        track.setGenre(trackGenre);
                        track.setArtist(trackArtist);
                        track.setImagePath(uri);
                        track.setDuration(trackDuration);

                        if (localeSettings.isEnabled()) {
                            track.setComposer(trackInfo.getImageUrl());
                        } else {
                            track.setComposer(trackInfo.getDownloadUrl());
                        }

                        track.setDisplayName(trackInfo.getPriceLabel());
                        // Each queued Track is marked not playable; the playing flag set below
                        // depends only on the tapped item's purchase state.
                        track.setPlayable(false);
                        track.setSubtitle(trackAlbum);
                        playTracks.add(track);
                    }

                    player.setTracks(playTracks);

                    // Only the videos row sets the playing flag; the kids, testimonials and
                    // resources rows leave it as it was.
                    player.setPlaying(videos.get(position).isPurchased());

                    player.setRepeat(false);

                    navigator.openPlayer(position);
                }
            }
        }));

        kidsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!kidsPlaceholder) {
                    // Unlike the videos row, this resets the index tracker instead of storing the
                    // position, and sets kidsSelected after resetSelections has run.
                    clickTracker.reset();
                    player.setCurrentIndex(position);
                    analytics.resetSelections();
                    analytics.kidsSelected = true;
                    // kidsVideos is filled from getRelatedSongs in populateLists, so the same
                    // position names the tapped item in both lists.
                    player.setArtistName(userPreferences.getRelatedSongs().get(position).getName());

                    ArrayList<Track> playTracks = new ArrayList<>();

                    // Same field mapping as the videos row, but without the prefix stripping and
                    // without setPlaying.
                    for (TrackInfo trackInfo : kidsVideos) {
                        Track track = new Track();

                        String trackName = trackInfo.getName();

                        String trackPath = trackInfo.getEndDate();

                        String trackGenre = trackInfo.getEndDate();

                        String trackArtist = trackInfo.getArtist();

                        String uri = trackInfo.getArtist();

                        String trackDuration = trackInfo.getImageUrl();

                        String trackAlbum = trackInfo.getStartDate();

                        track.setName(trackName);
                        track.setPath(trackPath);
                        track.setGenre(trackGenre);
                        track.setArtist(trackArtist);
                        track.setImagePath(uri);
                        track.setDuration(trackDuration);

                        if (localeSettings.isEnabled()) {
                            track.setComposer(trackInfo.getImageUrl());
                        } else {
                            track.setComposer(trackInfo.getDownloadUrl());
                        }

                        track.setDisplayName(trackInfo.getPriceLabel());
                        track.setSubtitle(trackAlbum);
                        track.setPlayable(false);
                        playTracks.add(track);
                    }

                    player.setTracks(playTracks);

                    player.setRepeat(false);

                    navigator.openPlayer(position);
                }
            }
        }));


        podcastsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same purchased/unpurchased split as the albums row, reading from podcasts. Both
                // rows share clickTracker's first index, the loading dialog and LoadTracksTask.
                if (!podcastsPlaceholder) {
                    boolean isBought = podcasts.get(position).isPurchased();
                    String title = podcasts.get(position).getName();
                    String artist = podcasts.get(position).getArtist();
                    userPreferences.setSectionTitle(artist);
                    String trackUrl;
                    String description;
                    if (isBought) {
                        trackUrl = podcasts.get(position).getExpiry();
                        userPreferences.setTrackResults(alerts.listMusicFiles(trackUrl));
                        userPreferences.setLoading(true);
                        navigator.openPurchasedAlbum();
                    } else {
                        clickTracker.setFirstIndex(position);
                        showLoading();

                        analytics.resetSelections();
                        description = podcasts.get(position).getPriceLabel();

                        currentSelection = podcasts.get(position).getLanguage();

                        userPreferences.setComplete(podcasts.get(position).isAvailable());
                        userPreferences.setCurrentSong(podcasts.get(position));

                        new LoadTracksTask().execute(podcasts.get(position));

                        userPreferences.setAlbumTitle(title);
                        userPreferences.setSubtitle(description);
                        userPreferences.setReleaseDate(currentSelection);

                        userPreferences.setImageUrl("0");
                        userPreferences.setErrorMessage("0");

                        if (localeSettings.isEnabled()) {
                            userPreferences.setSelectedIndex(podcasts.get(position).getImageUrl());
                        } else {
                            userPreferences.setSelectedIndex(podcasts.get(position).getDownloadUrl());
                        }
                    }
                }
            }
        }));

        testimonialsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!testimonialsPlaceholder) {
                    // Same flow as the kids row with testimonialsSelected set; the queue is built
                    // from testimonialVideos.
                    clickTracker.reset();
                    player.setCurrentIndex(position);
                    analytics.resetSelections();
                    analytics.testimonialsSelected = true;
                    // testimonialVideos is filled from getPlaylistSongs, so the position matches in
                    // both lists.
                    player.setArtistName(userPreferences.getPlaylistSongs().get(position).getName());

                    ArrayList<Track> playTracks = new ArrayList<>();

                    for (TrackInfo trackInfo : testimonialVideos) {
                        Track track = new Track();

                        String trackName = trackInfo.getName();

                        String trackPath = trackInfo.getEndDate();

                        String trackGenre = trackInfo.getEndDate();

                        String trackArtist = trackInfo.getArtist();

                        String uri = trackInfo.getArtist();

                        String trackDuration = trackInfo.getImageUrl();

                        String trackAlbum = trackInfo.getStartDate();

                        track.setName(trackName);
                        track.setPath(trackPath);
                        track.setGenre(trackGenre);
                        track.setArtist(trackArtist);
                        track.setImagePath(uri);
                        track.setDuration(trackDuration);

                        if (localeSettings.isEnabled()) {
                            track.setComposer(trackInfo.getImageUrl());
                        } else {
                            track.setComposer(trackInfo.getDownloadUrl());
                        }

                        track.setDisplayName(trackInfo.getPriceLabel());
                        track.setSubtitle(trackAlbum);
                        track.setPlayable(false);
                        playTracks.add(track);
                    }

                    player.setTracks(playTracks);

                    player.setRepeat(false);

                    navigator.openPlayer(position);
                }
            }
        }));

        resourcesGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!resourcesPlaceholder) {
                    // Same flow as the kids row with resourcesSelected set; the queue is built
                    // from resourceVideos.
                    clickTracker.reset();
                    player.setCurrentIndex(position);
                    analytics.resetSelections();
                    analytics.resourcesSelected = true;
                    // resourceVideos is filled from getMoodSongs, so the position matches in
                    // both lists.
                    player.setArtistName(userPreferences.getMoodSongs().get(position).getName());

                    ArrayList<Track> playTracks = new ArrayList<>();

                    for (TrackInfo trackInfo : resourceVideos) {
                        Track track = new Track();

                        String trackName = trackInfo.getName();

                        String trackPath = trackInfo.getEndDate();

                        String trackGenre = trackInfo.getEndDate();

                        String trackArtist = trackInfo.getArtist();

                        String uri = trackInfo.getArtist();

                        String trackDuration = trackInfo.getImageUrl();

                        String trackAlbum = trackInfo.getStartDate();

                        track.setName(trackName);
                        track.setPath(trackPath);
                        track.setGenre(trackGenre);
                        track.setArtist(trackArtist);
                        track.setImagePath(uri);
                        track.setDuration(trackDuration);

                        if (localeSettings.isEnabled()) {
                            track.setComposer(trackInfo.getImageUrl());
                        } else {
                            track.setComposer(trackInfo.getDownloadUrl());
                        }

                        track.setDisplayName(trackInfo.getPriceLabel());
                        track.setSubtitle(trackAlbum);
                        track.setPlayable(false);
                        playTracks.add(track);
                    }

                    player.setTracks(playTracks);

                    player.setRepeat(false);

                    navigator.openPlayer(position);
                }
            }
        }));

        radioGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // radioStations has no placeholder flag, so an empty list is the only case this
                // handler skips.
                if (radioStations.size() > 0) {
                    analytics.resetSelections();
                    ContactInfo contactInfo = radioStations.get(position);
                    navigator.openRadioStation(contactInfo);
                }
            }
        }));

        playlistsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This row has no placeholder check. With an empty store the row holds three blank
                // TrackInfo entries, and a tap on one passes that blank entry and its name on.
                String name = playlists.get(position).getName();
                // The title goes into PendingPlaylist before the navigator is called.
                playlistRepository.setTitle(name);
                navigator.openPlaylist(playlists.get(position));
            }
        }));

        artistsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!artistsPlaceholder) {
                    // Both artist rows read the artists list, so the one flag guards this row and
                    // the artist-radio row below.
                    String artist = artists.get(position).getName();
                    navigator.openArtist(artist);
                }
            }
        }));

        artistRadioGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!artistsPlaceholder) {
                    TrackInfo artistInfo = artists.get(position);
                    navigator.openArtistRadio(artistInfo);
                }
            }
        }));

        moreMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.reset();
                // Online music needs both a live network and compact mode off; if either fails the
                // offline music screen opens. The text link below repeats this exact check so
                // button and link behave alike.
                if (NetworkUtils.isNetworkConnected(getActivity()) &&
                        !connectionState.isCompact()) {
                    navigator.openOnlineMusic();
                } else {
                    navigator.openOfflineMusic();
                }
            }
        });

        moreMusicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.reset();
                if (NetworkUtils.isNetworkConnected(getActivity()) &&
                        !connectionState.isCompact()) {
                    navigator.openOnlineMusic();
                } else {
                    navigator.openOfflineMusic();
                }
            }
        });

        // Same network-and-compact test as the music button, choosing between the online and
        // offline video screens; the videos text link repeats it.
        moreVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.reset();
                if (NetworkUtils.isNetworkConnected(getActivity())
                        && !connectionState.isCompact()) {
                    navigator.openOnlineVideos();
                } else {
                    navigator.openOfflineVideos();
                }
            }
        });

        moreVideosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.reset();
                if (NetworkUtils.isNetworkConnected(getActivity()) &&
                        !connectionState.isCompact()) {
                    navigator.openOnlineVideos();
                } else {
                    navigator.openOfflineVideos();
                }
            }
        });

        // These links and the buttons below all route to onClick, which switches on the view id.
        // morePodCastText has no button counterpart, and the music and video links above keep
        // their own listeners.
        moreTestimonialsText.setOnClickListener(this);

        moreKidsText.setOnClickListener(this);

        moreResourcesText.setOnClickListener(this);

        morePlaylistsText.setOnClickListener(this);

        moreArtistsText.setOnClickListener(this);

        moreRadioText.setOnClickListener(this);

        morePodcastText.setOnClickListener(this);

        moreArtistRadioText.setOnClickListener(this);

        // The section buttons share the text links' actions.
        moreTestimonialsButton.setOnClickListener(this);
        moreKidsButton.setOnClickListener(this);
        moreResourcesButton.setOnClickListener(this);
        morePlaylistsButton.setOnClickListener(this);
        moreArtistsButton.setOnClickListener(this);
        moreRadioButton.setOnClickListener(this);
        moreArtistRadioButton.setOnClickListener(this);
    }

    /**
     * Empties every row list except podcasts, which populateLists clears on its own in the
     * non-compact branch. In compact mode populateLists refills only albums and videos, so after
     * refresh the other cleared rows stay empty.
     */
    private void clearLists() {
        if (albums.size() > 0) {
            albums.clear();
        }

        if (videos.size() > 0) {
            videos.clear();
        }

        if (newReleases.size() > 0) {
            newReleases.clear();
        }

        if (featuredItems.size() > 0) {
            featuredItems.clear();
        }

        if (playlists.size() > 0) {
            playlists.clear();
        }

        if (artists.size() > 0) {
            artists.clear();
        }

        if (kidsVideos.size() > 0) {
            kidsVideos.clear();
        }

        if (testimonialVideos.size() > 0) {
            testimonialVideos.clear();
        }

        if (resourceVideos.size() > 0) {
            resourceVideos.clear();
        }

        if (radioStations.size() > 0) {
            radioStations.clear();
        }
    }

    /**
     * Does nothing when showLoading never ran or the dialog is already closed, for example after
     * the user cancelled it.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Helpers for onClick; kids and testimonials reset the index tracker before navigating, radio
     * does not.
     */
    private void openKids() {
        clickTracker.reset();
        navigator.openKidsScreen();
    }

    private void openRadio() {
        navigator.openRadioScreen();
    }

    private void openTestimonials() {
        clickTracker.reset();
        navigator.openTestimonialsScreen();
    }

    /**
     * Fills the row lists from the singleton stores. Each row copies its store list or, when that
     * is empty, adds one blank TrackInfo several times and sets the row's placeholder flag: three
     * copies for albums, playlists and artists, two for kids, testimonials, resources and
     * podcasts, one for videos and newReleases. Lists are cleared here as well, so it also works
     * without clearLists, as in onCreateView.
     */
    private void populateLists() {
        // Compact mode skips the network check and takes albums and videos from SearchIndex, the
        // same source used when the device is offline; no other list is touched.
        if (connectionState.isCompact()) {
            if (albums.size() > 0) {
                albums.clear();
            }
            if (newReleaseRepository.getSongs().size() > 0) {
                albums.addAll(newReleaseRepository.getSongs());
                albumsPlaceholder = false;
            } else {
                // One blank object added three times, so all three placeholder slots hold the same
                // instance.
                TrackInfo trackInfo = new TrackInfo();
                albums.add(trackInfo);
                albums.add(trackInfo);
                albums.add(trackInfo);
                albumsPlaceholder = true;
            }


            if (videos.size() > 0) {
                videos.clear();
            }
            if (newReleaseRepository.getAlbums().size() > 0) {
                videos.addAll(newReleaseRepository.getAlbums());
                videosPlaceholder = false;
            } else {
                TrackInfo trackInfo = new TrackInfo();
                videos.add(trackInfo);
                videosPlaceholder = true;

            }
        } else {
            if (newReleases.size() > 0) {
                newReleases.clear();
            }

            if (featuredItems.size() > 0) {
                featuredItems.clear();
            }

            // The carousel gets no placeholder: an empty genre list leaves featuredItems empty and
            // pageCount 0.
            if (userPreferences.getGenreSongs().size() > 0) {
                featuredItems.addAll(userPreferences.getGenreSongs());
            }

            if (userPreferences.getTopSongs().size() > 0) {
                newReleases.addAll(userPreferences.getTopSongs());
            } else {
                TrackInfo trackInfo = new TrackInfo();
                newReleases.add(trackInfo);
            }

            // Albums come from the featured songs when the network is up, else from SearchIndex
            // songs. The connection is checked again separately for videos below.
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (albums.size() > 0) {
                    albums.clear();
                }
                if (userPreferences.getFeaturedSongs().size() > 0) {
                    albums.addAll(userPreferences.getFeaturedSongs());
                    albumsPlaceholder = false;
                } else {
                    TrackInfo trackInfo = new TrackInfo();
                    albums.add(trackInfo);
                    albums.add(trackInfo);
                    albums.add(trackInfo);
                    albumsPlaceholder = true;
                }
            } else {
                if (albums.size() > 0) {
                    albums.clear();
                }
                if (newReleaseRepository.getSongs().size() > 0) {
                    albums.addAll(newReleaseRepository.getSongs());
                    albumsPlaceholder = false;
                } else {
                    TrackInfo trackInfo = new TrackInfo();
                    albums.add(trackInfo);
                    albums.add(trackInfo);
                    albums.add(trackInfo);
                    albumsPlaceholder = true;
                }
            }


            if (playlists.size() > 0) {
                playlists.clear();
            }

            if (userPreferences.getQueueSongs().size() > 0) {
                playlists.addAll(userPreferences.getQueueSongs());
            } else {
                TrackInfo trackInfo = new TrackInfo();
                playlists.add(trackInfo);
                playlists.add(trackInfo);
                playlists.add(trackInfo);
            }

            if (artists.size() > 0) {
                artists.clear();
            }

            // Both artist rows depend on this list, so the flag set here guards two grids at once.
            if (artistRepository.getActiveOrders().size() > 0) {
                artists.addAll(artistRepository.getActiveOrders());
                artistsPlaceholder = false;
            } else {
                TrackInfo trackInfo = new TrackInfo();
                artists.add(trackInfo);
                artists.add(trackInfo);
                artists.add(trackInfo);
                artistsPlaceholder = true;
            }

            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (videos.size() > 0) {
                    videos.clear();
                }

                if (userPreferences.getAlbumSongs().size() > 0) {
                    videos.addAll(userPreferences.getAlbumSongs());
                    videosPlaceholder = false;
                } else {
                    TrackInfo trackInfo = new TrackInfo();
                    videos.add(trackInfo);
                    videosPlaceholder = true;

                }
            } else {
                if (videos.size() > 0) {
                    videos.clear();
                }

                if (newReleaseRepository.getAlbums().size() > 0) {
                    videos.addAll(newReleaseRepository.getAlbums());
                    videosPlaceholder = false;
                } else {
                    TrackInfo trackInfo = new TrackInfo();
                    videos.add(trackInfo);
                    videosPlaceholder = true;

                }
            }

            if (kidsVideos.size() > 0) {
                kidsVideos.clear();
            }

            // The flag set here also decides whether the kids handler may index getRelatedSongs,
            // which holds nothing while the row shows blank entries.
            if (userPreferences.getRelatedSongs().size() > 0) {
                kidsVideos.addAll(userPreferences.getRelatedSongs());
                kidsPlaceholder = false;
            } else {
                TrackInfo trackInfo = new TrackInfo();
                kidsVideos.add(trackInfo);
                kidsVideos.add(trackInfo);
                kidsPlaceholder = true;
            }

            if (testimonialVideos.size() > 0) {
                testimonialVideos.clear();
            }

            if (userPreferences.getPlaylistSongs().size() > 0) {
                testimonialVideos.addAll(userPreferences.getPlaylistSongs());
                testimonialsPlaceholder = false;
            } else {
                TrackInfo trackInfo = new TrackInfo();
                testimonialVideos.add(trackInfo);
                testimonialVideos.add(trackInfo);
                testimonialsPlaceholder = true;
            }

            if (resourceVideos.size() > 0) {
                resourceVideos.clear();
            }

            if (userPreferences.getMoodSongs().size() > 0) {
                resourceVideos.addAll(userPreferences.getMoodSongs());
                resourcesPlaceholder = false;
            } else {
                TrackInfo trackInfo = new TrackInfo();
                resourceVideos.add(trackInfo);
                resourceVideos.add(trackInfo);
                resourcesPlaceholder = true;
            }

            if (podcasts.size() > 0) {
                podcasts.clear();
            }

            if (userPreferences.getFavoriteSongs().size() > 0) {
                podcasts.addAll(userPreferences.getFavoriteSongs());
                podcastsPlaceholder = false;
            } else {
                TrackInfo trackInfo = new TrackInfo();
                podcasts.add(trackInfo);
                podcasts.add(trackInfo);
                podcastsPlaceholder = true;
            }

            if (radioStations.size() > 0) {
                radioStations.clear();
            }

            // Store categories are added as they are, with no padding when the store is empty.
            radioStations.addAll(radioRepository.getCategories());
        }
    }

    /**
     * The null checks let refresh run before onCreateView has built the adapters; then only the
     * lists and pageCount change. pageCount is recomputed first, so any carousel step after this
     * wraps at the new size.
     */
    private void notifyAdapters() {
        pageCount = featuredItems.size();
        if (newReleasesPagerAdapter != null) {
            // The pager adapter is given the list again through setItems rather than notified with
            // notifyDataSetChanged.
            newReleasesPagerAdapter.setItems(featuredItems);
        }

        if (albumsAdapter != null) {
            albumsAdapter.notifyDataSetChanged();
        }

        if (playlistsAdapter != null) {
            playlistsAdapter.notifyDataSetChanged();
        }

        if (artistsAdapter != null) {
            artistsAdapter.notifyDataSetChanged();
        }

        if (videosAdapter != null) {
            videosAdapter.notifyDataSetChanged();
        }

        if (kidsAdapter != null) {
            kidsAdapter.notifyDataSetChanged();
        }

        if (testimonialsAdapter != null) {
            testimonialsAdapter.notifyDataSetChanged();
        }

        if (resourcesAdapter != null) {
            resourcesAdapter.notifyDataSetChanged();
        }

        if (radioAdapter != null) {
            radioAdapter.notifyDataSetChanged();
        }

        if (podcastsAdapter != null) {
            podcastsAdapter.notifyDataSetChanged();
        }

        if (artistsRadioAdapter != null) {
            artistsRadioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates a new cancellable dialog on each call and stores it for dismissLoading;
     * setContentView after show swaps in the progress_dialog layout for the dialog's content.
     */
    private void showLoading() {
        loadingDialog = ProgressDialog.show(getActivity(), "",
                "Loading...");
        loadingDialog.setContentView(R.layout.progress_dialog);
        loadingDialog.setCancelable(true);
    }

    /**
     * Public reload from the stores: clear, refill, then notify. Notifying before populateLists
     * would show the cleared lists instead of the new data.
     */
    public void refresh() {
        clearLists();
        populateLists();
        notifyAdapters();
    }

    @Override
    public void onNewReleaseSelected(int position) {
        // Position 0 opens the full new-releases screen. Every other position opens the release
        // that its page shows, featuredItems.get(position).
        if (position == 0) {
            navigator.openNewReleases();
        } else {
            showLoading();

            // Stores the index one below the page: page 3 records 2.
            clickTracker.setFirstIndex(position - 1);

            analytics.resetSelections();
            // The newReleaseSelected flag is set only after resetSelections has run.
            analytics.newReleaseSelected = true;

            String title = featuredItems.get(position).getName();
            String description = featuredItems.get(position).getPriceLabel();

            currentSelection = featuredItems.get(position).getLanguage();

            userPreferences.setComplete(featuredItems.get(position).isAvailable());
            userPreferences.setCurrentSong(featuredItems.get(position));

            // From here this follows the same store-and-load path as an unpurchased album tap; the
            // item's purchase state is not checked on this path.
            new LoadTracksTask().execute(featuredItems.get(position));

            userPreferences.setAlbumTitle(title);
            userPreferences.setSubtitle(description);
            userPreferences.setReleaseDate(currentSelection);

            userPreferences.setImageUrl("0");
            userPreferences.setErrorMessage("0");

            if (localeSettings.isEnabled()) {
                userPreferences.setSelectedIndex(featuredItems.get(position).getImageUrl());
            } else {
                userPreferences.setSelectedIndex(featuredItems.get(position).getDownloadUrl());
            }

            // Unlike the row handlers, the section title is set after the task starts rather than
            // before.
            userPreferences.setSectionTitle(featuredItems.get(position).getArtist());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shared handler for the links and buttons given this in setUpListeners; ids not listed fall
     * to default and do nothing. In compact mode every one of them shows the offline dialog
     * instead of navigating.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (!connectionState.isCompact()) {
            switch (id) {
                case R.id.moreRadio:
                case R.id.moreRadioText:
                    openRadio();
                    break;
                case R.id.moreKids:
                case R.id.moreKidsText:
                    openKids();
                    break;
                case R.id.moreArtistRadio:
                case R.id.moreArtistRadioText:
                    navigator.openArtistRadioScreen();
                    break;
                case R.id.moreArtists:
                case R.id.moreArtistsText:
                    navigator.openArtistsScreen();
                    break;
                case R.id.morePlaylists:
                case R.id.morePlaylistsText:
                    navigator.openPlaylistsScreen();
                    break;
                case R.id.moreResources:
                case R.id.moreResourcesText:
                    clickTracker.reset();
                    navigator.openResourcesScreen();
                    break;
                case R.id.moreTestimonials:
                case R.id.moreTestimonialsText:
                    openTestimonials();
                    break;
                case R.id.morePodCastText:
                    clickTracker.reset();
                    navigator.openPodcastsScreen();
                    break;
                default:
                    break;
            }
        } else {
            alerts.showDialog("OffLine", "You are in OffLine mode. Please switch off OffLine Mode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_home_page, container, false);

        // The host activity must implement HomeNavigator; otherwise this cast throws
        // ClassCastException when the view is built.
        navigator = (HomeNavigator) getActivity();

        albumsGrid = (RecyclerView) view.findViewById(R.id.homeAlbumsGridView);

        videosGrid = (RecyclerView) view.findViewById(R.id.homeVideosGridView);

        kidsGrid = (RecyclerView) view.findViewById(R.id.homeKidsGridView);

        radioGrid = (RecyclerView) view.findViewById(R.id.radioGridView);

        podcastsGrid = (RecyclerView) view.findViewById(R.id.homePodcastGridView);

        testimonialsGrid = (RecyclerView) view.findViewById(R.id.homeTestimonialsGridView);

        resourcesGrid = (RecyclerView) view.findViewById(R.id.homeResourcesGridView);

        playlistsGrid = (RecyclerView) view.findViewById(R.id.homePlaylistsGridView);

        artistsGrid = (RecyclerView) view.findViewById(R.id.homeArtistsGridView);

        artistRadioGrid = (RecyclerView) view.findViewById(R.id.artistRadioGridView);

        TextView header = (TextView) view.findViewById(R.id.cTunesHeading);

        moreMusicButton = (Button) view.findViewById(R.id.moreMusic);
        moreVideosButton = (Button) view.findViewById(R.id.moreVideos);
        moreKidsButton = (Button) view.findViewById(R.id.moreKids);
        moreTestimonialsButton = (Button) view.findViewById(R.id.moreTestimonials);
        moreRadioButton = (Button) view.findViewById(R.id.moreRadio);
        moreResourcesButton = (Button) view.findViewById(R.id.moreResources);
        morePlaylistsButton = (Button) view.findViewById(R.id.morePlaylists);
        moreArtistsButton = (Button) view.findViewById(R.id.moreArtists);
        moreArtistRadioButton = (Button) view.findViewById(R.id.moreArtistRadio);

        moreMusicText = (TextView) view.findViewById(R.id.moreMusicText);
        // The videos link uses the view with id moreMusicText2.
        moreVideosText = (TextView) view.findViewById(R.id.moreMusicText2);
        moreTestimonialsText = (TextView) view.findViewById(R.id.moreTestimonialsText);
        moreResourcesText = (TextView) view.findViewById(R.id.moreResourcesText);
        morePlaylistsText = (TextView) view.findViewById(R.id.morePlaylistsText);
        moreArtistsText = (TextView) view.findViewById(R.id.moreArtistsText);
        moreRadioText = (TextView) view.findViewById(R.id.moreRadioText);
        moreKidsText = (TextView) view.findViewById(R.id.moreKidsText);
        morePodcastText = (TextView) view.findViewById(R.id.morePodCastText);
        moreArtistRadioText = (TextView) view.findViewById(R.id.moreArtistRadioText);

        newReleasesPager = (ViewPager) view.findViewById(R.id.newReleasesPager);

        // Keeps two pages on each side of the current one alive, so nearby carousel pages are not
        // rebuilt while it auto-scrolls.
        newReleasesPager.setOffscreenPageLimit(2);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity());

        albumsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager videosLayoutManager = new LinearLayoutManager(getActivity());

        videosLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager kidsLayoutManager = new LinearLayoutManager(getActivity());

        kidsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager radioLayoutManager = new LinearLayoutManager(getActivity());

        radioLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager testimonialsLayoutManager = new LinearLayoutManager(getActivity());

        testimonialsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager resourcesLayoutManager = new LinearLayoutManager(getActivity());

        resourcesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager playlistsLayoutManager = new LinearLayoutManager(getActivity());

        playlistsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager artistsLayoutManager = new LinearLayoutManager(getActivity());

        artistsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager artistRadioLayoutManager = new LinearLayoutManager(getActivity());

        artistRadioLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager podcastCategoriesLayoutManager = new LinearLayoutManager(getActivity());

        podcastCategoriesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        albumsGrid.setLayoutManager(albumsLayoutManager);

        videosGrid.setLayoutManager(videosLayoutManager);

        kidsGrid.setLayoutManager(kidsLayoutManager);

        radioGrid.setLayoutManager(radioLayoutManager);

        testimonialsGrid.setLayoutManager(testimonialsLayoutManager);

        resourcesGrid.setLayoutManager(resourcesLayoutManager);

        playlistsGrid.setLayoutManager(playlistsLayoutManager);

        artistsGrid.setLayoutManager(artistsLayoutManager);

        artistRadioGrid.setLayoutManager(artistRadioLayoutManager);

        podcastsGrid.setLayoutManager(podcastCategoriesLayoutManager);

        // Typeface.createFromAsset throws when the font file is missing from the app's assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/weezerfont.ttf");

        header.setTypeface(font);

        // Lists are filled before the adapters are built, so each row starts with data or its
        // placeholders.
        populateLists();

        newReleasesPagerAdapter = new NewReleasesPagerAdapter(getActivity(), featuredItems);

        newReleasesPager.setAdapter(newReleasesPagerAdapter);

        newReleasesPagerAdapter.setListener(this);

        // The timer is only created here; onViewCreated schedules it, and Android calls that after
        // onCreateView returns the view.
        carouselTimer = new Timer();

        // Sets the wrap point that carouselTask uses for the initial carousel.
        pageCount = featuredItems.size();

        albumsAdapter = new AlbumCardAdapter(getActivity(), R.layout.cell_home_album, albums);

        albumsGrid.setAdapter(albumsAdapter);

        playlistsAdapter = new AlbumCardAdapter(getActivity(), R.layout.cell_home_album, playlists);

        playlistsGrid.setAdapter(playlistsAdapter);

        artistsAdapter = new AlbumCardAdapter(getActivity(), R.layout.cell_home_album, artists);

        artistsGrid.setAdapter(artistsAdapter);

        // A second adapter over the same artists list, built with the same cell layout id as the
        // artists row.
        artistsRadioAdapter = new CircleAlbumAdapter(getActivity(),
                R.layout.cell_home_album,
                artists);

        artistRadioGrid.setAdapter(artistsRadioAdapter);

        videosAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, videos);

        videosGrid.setAdapter(videosAdapter);

        kidsAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, kidsVideos);

        kidsGrid.setAdapter(kidsAdapter);

        testimonialsAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, testimonialVideos);

        testimonialsGrid.setAdapter(testimonialsAdapter);

        resourcesAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, resourceVideos);

        resourcesGrid.setAdapter(resourcesAdapter);

        podcastsAdapter = new PodcastCardAdapter(getActivity(), podcasts);

        podcastsGrid.setAdapter(podcastsAdapter);

        radioAdapter = new RadioStationAdapter(getActivity(), R.layout.cell_home_radio, radioStations);

        radioGrid.setAdapter(radioAdapter);

        // Called last because the listeners use every view and adapter set up above.
        setUpListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops a carousel step already posted to the main thread so it cannot touch the pager
        // after the view is gone.
        uiHandler.removeCallbacks(carouselTask);

        // Stops the timer thread so no more steps get posted: the next view (back to Home) starts
        // its own. It is set to null so a second call skips this block.
        if (carouselTimer != null) {
            carouselTimer.cancel();
            carouselTimer.purge();
            carouselTimer = null;
        }
    }

    // Advances the new releases pager, wrapping back to the first page
    private Runnable carouselTask = new Runnable() {
        @Override
        public void run() {
            // With pageCount 4: on page 1 the next page is 2, and on page 3 the test below matches
            // and the pager goes back to page 0.
            int page = newReleasesPager.getCurrentItem() + 1;
            if (newReleasesPager.getCurrentItem() == pageCount - 1) {
                page = 0;
            }

            // The second argument makes the pager animate the change instead of jumping.
            newReleasesPager.setCurrentItem(page, true);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First step after 500 ms, then every 5000 ms. TimerTask runs on the Timer's own thread,
        // so it only posts carouselTask to uiHandler and the pager changes on the handler's
        // thread. schedule throws IllegalStateException on a cancelled timer, which is why
        // onCreateView builds a new one for each view.
        carouselTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(carouselTask);
            }
        }, 500, 5000);
    }

    /**
     * Requests an item's tracks over the shared socket and hands the collected text to
     * CatalogStore.loadTracks. On any failure it reconnects once through connect and repeats the
     * whole exchange.
     */
    private class LoadTracksTask extends AsyncTask<TrackInfo, String, String> {
        @Override
        protected String doInBackground(TrackInfo... params) {
            try {

                // The request is the item's getPrice value on one line; flush pushes it out before
                // the loop blocks waiting for the reply.
                SharedAppState.socketWriter.println(params[0].getPrice());

                SharedAppState.socketWriter.flush();

                // Chunks are joined with no separator: lines "ADD_TRACKS<@SITLP@>ab" then
                // "ADD_TRACKS<@SITLP@>cd" give "abcd". Only the piece at index 1 is kept, so text
                // after a second separator is dropped, and a line ending right after the separator
                // splits to one piece and adds nothing.
                String tracksData = "";

                // Collect ADD_TRACKS chunks until the server sends SAVE_DATA
                while (true) {

                    // readLine blocks until a line arrives. At end of stream it returns null and
                    // the startsWith call below throws, which sends control to the catch block.
                    // Lines with any other prefix are skipped.
                    String line = SharedAppState.socketInput.readLine();

                    if (line.startsWith("ADD_TRACKS")) {
                        List<String> pieces =
                                Arrays.asList(line.split("<@SITLP@>"));

                        if (pieces.size() > 1)
                            tracksData += pieces.get(1);

                    } else if (line.startsWith("SAVE_DATA")) {

                        break;

                    }
                }

                // Runs on the background thread, so loadTracks fills the catalog store off the
                // main thread.
                userPreferences.loadTracks(tracksData, params[0]);
            } catch (Exception jx) {


                jx.printStackTrace();

                try {

                    // One reconnect attempt; when connect reports failure nothing is sent and the
                    // store is not loaded.
                    boolean passed = server.connect();

                    if (passed) {
                        // Repeats the request and read loop unchanged on the new connection; a
                        // second failure is only printed.
                        SharedAppState.socketWriter.println(params[0].getPrice());
                        SharedAppState.socketWriter.flush();

                        String tracksData = "";

                        while (true) {

                            String line = SharedAppState.socketInput.readLine();

                            if (line.startsWith("ADD_TRACKS")) {
                                List<String> pieces =
                                        Arrays.asList(line.split("<@SITLP@>"));

                                if (pieces.size() > 1)
                                    tracksData += pieces.get(1);

                            } else if (line.startsWith("SAVE_DATA")) {

                                break;

                            }
                        }

                        userPreferences.loadTracks(tracksData, params[0]);


                    }

                } catch (Exception exx) {
                    exx.printStackTrace();


                }

            }

            // The result string is not read by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread after either path, whether the load succeeded or not, so the
            // dialog closes and the navigator is told the load has finished.
            dismissLoading();

            navigator.onTracksLoaded();

        }
    }
}
