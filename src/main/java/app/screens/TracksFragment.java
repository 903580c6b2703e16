/*
 * Shows one album's tracks in a one-column list and works out, from catalog, purchase, download
 * and account state, what the main action button does: buy the album, play it, download it, or buy
 * it at once. onCreateView reads the selected album from CatalogStore, or rebuilds a recently
 * played list from stored records. It then subtracts flagged tracks from the price, sets the
 * buttons and actionMode, and wires the click handlers. TrackAdapter rows call back through
 * TrackActionListener to play, open menus, download and buy single tracks. playTrack fills the
 * PlaybackQueue, restarts playback through the host activity, and appends each non-recent play to
 * a "<#>"-joined record string that the Recent view later parses back.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.adapters.TrackAdapter;
import app.callbacks.AlbumHost;
import app.callbacks.TrackActionListener;
import com.bumptech.glide.Glide;
import app.media.Album;
import app.media.GridSpacingItemDecoration;
import app.media.NetworkUtils;
import app.media.SharedAppState;
import app.media.Track;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.PlaybackQueue;
import app.state.PlayerSettings;
import app.state.PositionBook;
import app.state.SearchIndex;
import app.state.TradeSession;

/**
 * The hosting activity must implement AlbumHost, because onCreateView casts getActivity() to it
 * and every host call goes through that reference.
 */
public class TracksFragment extends Fragment implements TrackActionListener {

    // ---- Primary views -----------------------------------------------------
    private TextView headingView;
    private TextView totalViewsView;
    private Button backButton;
    private ImageView backImage;
    private Button actionButton;
    private ImageView downloadIcon;
    private ImageView shareButton;
    private ImageView moreButton;
    private ImageView favoriteButton;
    private RelativeLayout parentLayout;

    // ---- State -------------------------------------------------------------
    private TrackAdapter trackAdapter;
    /**
     * Set in onCreateView from the subscription index; it also picks which list the BUY_DUAL_ALBUM
     * click sends.
     */
    private boolean purchased;
    /**
     * These two flags come from PlayerSettings and are only read by updateButtonVisibility, which
     * hides views when they are false.
     */
    private boolean downloadVisible = false;
    private boolean subscribeVisible = false;
    private boolean favorited = false;
    /**
     * Decides what a click on actionButton does; it starts as BUY_ALBUM and is reassigned by the
     * branches in onCreateView.
     */
    private ActionType actionMode = ActionType.BUY_ALBUM;

    // ---- Data --------------------------------------------------------------
    AlbumHost host;
    /**
     * The list shown by TrackAdapter; it is cleared and refilled in onCreateView, and adapter
     * callbacks use their position as a direct index into it.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private ArrayList<Track> selectedTracks = new ArrayList<>();
    /**
     * Collects the genre value of each non-recent track played during this fragment's life, in
     * memory only.
     */
    private ArrayList<String> recentTrackNames = new ArrayList<>();
    private ArrayList<String> trackIds = new ArrayList<>();
    private int clickedPosition = 0;

    // ---- Singletons / app state -------------------------------------------
    private PlaybackQueue playerState = PlaybackQueue.getInstance();
    private CatalogStore albumStore = CatalogStore.getInstance();
    private PendingPlaylist playlistStore = PendingPlaylist.getInstance();
    private PlayerSettings downloadSettings = PlayerSettings.getInstance();
    private AccountInfo loginSession = AccountInfo.getInstance();
    private MediaLibrary mediaLibrary = MediaLibrary.getInstance();
    private TradeSession offlineStore = TradeSession.getInstance();
    private SearchIndex subscriptions = SearchIndex.getInstance();

    // ---- Helpers -----------------------------------------------------------

    private int dpToPx(int dp) {
        // Converts a density-independent size to whole pixels using the display metrics, rounded
        // to the nearest pixel; at density 2.0, 8 dp gives 16 px, and the only call here passes 0,
        // which yields 0.
        Resources resources = getResources();
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics()
        ));
    }

    /**
     * Can only hide views, never show them: a false downloadVisible removes actionButton from the
     * layout, and a false subscribeVisible hides downloadIcon but keeps its space; the ownership
     * and buy-now blocks that run later in onCreateView may make them visible again.
     */
    private void updateButtonVisibility() {
        if (!downloadVisible) actionButton.setVisibility(View.GONE);
        if (!subscribeVisible) downloadIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Values below 1000, including zero and negatives, come back as plain digits; larger values
     * are scaled by a power of 1000 and printed with one decimal and a suffix letter.
     */
    private String formatCount(long count) {
        if (count < 1000) return "" + count;
        // exp counts whole groups of thousands: for 1500, log(1500)/log(1000) is about 1.06, which
        // truncates to 1; for 2,500,000 it is 2; the largest long gives 6, the last suffix index.
        int exp = (int) (Math.log(count) / Math.log(1000));
        // exp - 1 picks the suffix, so 1500 prints "1.5 k" and 2,500,000 prints "2.5 M";
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    // ---- Actions -----------------------------------------------------------

    private void addAlbumToCart() {
        // Only signed-in users reach the cart; the album takes the catalog's current selection,
        // and its price from getSelectedIndex, which onCreateView may already have replaced with
        // the reduced price.
        if (loginSession.isSignedIn()) {
            PositionBook book = PositionBook.getInstance();
            String currentAlbumName = albumStore.getSectionTitle();
            String currentAlbumId = albumStore.getAlbumTitle();
            String albumImageUrl = albumStore.getSubtitle();
            String albumPrice = albumStore.getSelectedIndex();

            // When PositionBook already has a matching order for this album id, nothing is added
            // and an alert is shown, so tapping twice does not create a second order.
            if (!book.hasMatchingOrder(currentAlbumId)) {
                Album album = new Album();
                ArrayList<Track> albumTracks = new ArrayList<>();
                album.setName(currentAlbumName);
                album.setArtist(currentAlbumId);
                album.setImageUrl(albumImageUrl);
                album.setThumbnail(albumPrice);
                // Album entries use the first mediaTypes value; single-track entries in
                // onBuyTracks use the second.
                album.setPath(SharedAppState.mediaTypes[0]);
                album.setUrl(albumStore.getReleaseDate());
                album.setGenre(albumStore.getImageUrl());

                // Tracks flagged isFavorite are left out; these are the same tracks whose
                // getDuration onCreateView subtracts from the price, so the cart entry and the
                // reduced price cover the same songs.
                for (Track track : tracks) {
                    if (!track.isFavorite()) albumTracks.add(track);
                }

                album.setSongs(albumTracks);
                book.restoreOrders();
                book.addOrder(album);
                // A new album order gets a dialog offering the cart or a return; a single track in
                // onBuyTracks only gets a toast.
                showAddedToCartDialog();
            } else {
                showAlert("Available!", "This Album is already added to Cart");
            }
        } else {
            mediaLibrary.showDialog("Sign in", "Please Sign In to add this album to cart.");
        }
    }

    @Override
    public void onMenuClicked(View anchor, int position) {
        showTrackMenu(anchor, position);
    }

    @Override
    public void onPlayTrack(int position) {
        playTrack(position);
    }

    @Override
    public void onDownloadRequested(ArrayList<Track> tracks) {
        // Passes the whole list to the host with no sign-in or premium check; the action button
        // takes this path in DOWNLOAD_ALBUM mode.
        host.downloadAlbum(tracks);
    }

    @Override
    public void onDownloadClicked(int position) {
        // Three outcomes: a signed-in premium user gets a one-track download with the retry count
        // set to 1, a signed-in user without premium is sent to the subscription screen, and a
        // signed-out user gets an alert.
        if (loginSession.isSignedIn()) {
            if (loginSession.isPremium()) {
                ArrayList<Track> downloads = new ArrayList<>();
                downloads.add(tracks.get(position));
                downloadSettings.setRetryCount(1);
                host.downloadTracks(downloads);
            } else {
                host.openSubscription();
            }
        } else {
            showAlert("Sign in", "Please Sign In to your account to download this Item.");
        }
    }

    @Override
    public void onBuyTracks(ArrayList<Track> downloads) {
        if (loginSession.isSignedIn()) {
            // Price, date and name are read from the first track only, so an empty list throws
            // IndexOutOfBoundsException; the whole list is still stored as the album's songs.
            Track clickedTrack = downloads.get(0);
            String albumName = albumStore.getSectionTitle();
            String albumId = albumStore.getAlbumTitle();
            String albumImg = albumStore.getSubtitle();
            String albumPrice = clickedTrack.getDuration();
            String albumDate = clickedTrack.getYear();
            String trackName = clickedTrack.getName();
            String trackYear = clickedTrack.getTitle();
            PositionBook book = PositionBook.getInstance();
            // The duplicate check is keyed by the track's getYear value and the album id, so a
            // track of the same album with a different getYear value is still accepted.
            if (!book.hasOpenPosition(albumDate, albumId)) {

                // Album fields come from the catalog, while the price, the type and the setYear
                // value come from the clicked track.
                Album album = new Album();
                album.setName(albumName);
                album.setArtist(albumId);
                album.setYear(trackName);
                album.setImageUrl(albumImg);
                album.setThumbnail(albumPrice);
                album.setPath(SharedAppState.mediaTypes[1]);
                album.setUrl(albumStore.getReleaseDate());
                album.setGenre(albumStore.getImageUrl());
                album.setType(albumDate);
                album.setSongs(downloads);
                book.restoreOrders();
                book.addOrder(album);
                showToast("Added to Cart..!");
            } else {
                showAlert("Available!", "This Track is already added to Cart");
            }
        } else {
            mediaLibrary.showDialog("Sign in", "Please Sign In to add this track to cart.");
        }

    }

    /**
     * Fills the PlaybackQueue from the track at clickedPosition, restarts playback through the
     * host, and records the play; without a network connection only a dialog is shown.
     */
    private void playTrack(int clickedPosition) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            playerState.setArtistName(tracks.get(clickedPosition).getName());
            playerState.setQueueTitle(tracks.get(clickedPosition).getAlbum());
            playerState.setCurrentIndex(clickedPosition);
            // Tracks rebuilt from recent records carry " | Recent" in their type, so this branch
            // queues the fragment's own list and plays from getArtist, which holds the stored
            // path.
            if (tracks.get(clickedPosition).getType().contains("Recent")) {
                playerState.setTracks(tracks);
                playerState.setSourceUrl(tracks.get(clickedPosition).getArtist());
            } else {
                // Other tracks are queued from the catalog's result list; onCreateView filled
                // tracks from that same list, so clickedPosition points at the same song in both.
                playerState.setTracks(albumStore.getTrackResults());
                String url = tracks.get(clickedPosition).getImagePath();
                // Spaces and '#' are percent-encoded so the path works as a URL: "my song#2.mp3"
                // becomes "my%20song%232.mp3"; neither pattern is a regex special character, so
                // replaceAll matches them literally.
                url = url.replaceAll(" ", "%20").replaceAll("#", "%23");
                playerState.setSourceUrl(url);
            }
            playerState.setPlaying(tracks.get(clickedPosition).isSelected());
            playerState.setImageUrl(tracks.get(clickedPosition).getType());
            playerState.setLanguage(tracks.get(clickedPosition).getTitle());
            playerState.setCodec("audioplay");

            // defaultValue holds "stop" while the old playback is stopped and the new one started,
            // and is set to "false" once the recent record is saved.
            SharedAppState.defaultValue = "stop";
            host.stopPlayback();
            // Availability is cleared before startPlayback, and the adapter is refreshed
            // afterwards so the rows redraw against the new queue state.
            playerState.setAvailable(false);
            host.startPlayback(clickedPosition);
            trackAdapter.notifyDataSetChanged();

            // Only non-recent plays are recorded, so replaying from the Recent view does not store
            // the same track again.
            if (!tracks.get(clickedPosition).getType().contains("Recent")) {
                recentTrackNames.add(tracks.get(clickedPosition).getGenre());
                SharedPreferences settings;
                SharedPreferences.Editor editor;
                settings = getActivity().getSharedPreferences("PACKAGE", Context.MODE_PRIVATE);
                // On the first play nothing is stored yet, so the string starts as "DefaultValue",
                // and every later save keeps that prefix as its first piece.
                String storedRecords = settings.getString("Key", "DefaultValue");
                // Each record joins seven fields with "<@>" in the order genre, name, title, image
                // path, parent id, type, album; onCreateView reads them back by index 0 to 6, so
                // changing this order or count breaks that parser.
                String allRecords = saveRecentTrack(storedRecords, tracks.get(clickedPosition).getGenre() + "<@>" + tracks.get(clickedPosition).getName() + "<@>" + tracks.get(clickedPosition).getTitle() + "<@>" + tracks.get(clickedPosition).getImagePath() + "<@>" + tracks.get(clickedPosition).getParentId() + "<@>" + tracks.get(clickedPosition).getType() + "<@>" + tracks.get(clickedPosition).getAlbum());
                editor = settings.edit();
                editor.putString("Key", allRecords);
                // SharedPreferences applies an editor's clear before its puts, whatever the call
                // order, so the file ends up holding only the new Key value.
                editor.clear();
                editor.apply();
            }
            SharedAppState.defaultValue = "false";

        } else {
            mediaLibrary.showDialog("Connection error", "Please connect to internet to play this song.");
        }
    }

    // ---- Dialogs & menus ---------------------------------------------------

    private void showAlert(String title, String message) {
        // A one-button alert whose Okay just dismisses it; getActivity supplies the context, so
        // the fragment must be attached.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    private void showAddedToCartDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Added to Cart!");
        alertDialog.setMessage("This item available in your cart..");
        alertDialog.setPositiveButton("Show my cart",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Show my cart opens the cart through the host, while Continue below calls
                        // the host's onBackPressed and leaves this screen.
                        host.showCart();
                    }
                });
        alertDialog.setNegativeButton("Continue",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.onBackPressed();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Album-wide menu: the playlist entry uses the fragment's tracks, but the queue entry uses the
     * catalog's result list, which differs from tracks on the Recent view.
     */
    private void showAlbumMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_track_screen, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addToPlaylist:
                        addToPlaylist(tracks);
                        return true;
                    case R.id.addToQueue:
                        addToQueue(albumStore.getTrackResults());
                        return true;
                    case R.id.playAlbum:
                        // Play Album starts at index 0, which throws on an empty list.
                        playTrack(0);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * clickedPosition is final so the anonymous listener can read it; each action wraps that one
     * track in a new single-item list.
     */
    private void showTrackMenu(View view, final int clickedPosition) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_track, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addToPlaylist:
                        // This local list shadows the selectedTracks field, which this menu leaves
                        // unchanged.
                        ArrayList<Track> selectedTracks = new ArrayList<>();
                        selectedTracks.add(tracks.get(clickedPosition));
                        addToPlaylist(selectedTracks);
                        return true;
                    case R.id.addToQueue:
                        ArrayList<Track> queuedTracks = new ArrayList<>();
                        queuedTracks.add(tracks.get(clickedPosition));
                        addToQueue(queuedTracks);
                        return true;
                    case R.id.playTrack:
                        playTrack(clickedPosition);
                        return true;
                    case R.id.shareTrack:
                        shareTrack(clickedPosition);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    // ---- Utilities used across actions -------------------------------------

    private void updateTotalDuration() {
        // Sums getTitle of every track as an integer and stores its formatCount label in the
        // queue's language field, which onCreateView shows in totalViewsView; titles "400" and
        // "800" give 1200, stored as "1.2 k", and a title that is not a whole number throws
        // NumberFormatException.
        int duration = 0;
        for (int x = 0; x < tracks.size(); x++) {
            duration = duration + Integer.parseInt(tracks.get(x).getTitle());
        }
        playerState.setLanguage(formatCount(duration));
    }

    private void setupClickListeners() {
        // The back button and the back image both return to the album list through the host.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.backToAlbums();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.backToAlbums();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreateView has already fixed actionMode, so the same button buys, plays,
                // downloads or buys at once depending on what that method decided.
                switch (actionMode) {
                    case BUY_ALBUM:
                        addAlbumToCart();
                        break;
                    case PLAY_ALBUM:
                        playTrack(0);
                        break;
                    case DOWNLOAD_ALBUM:
                        onDownloadRequested(tracks);
                        break;
                    case BUY_DUAL_ALBUM:
                        // Writes the album price into both the country code and theme settings,
                        // where the host's buy-now reads it, and pays for the album at once.
                        ArrayList<Track> selectedTracks = new ArrayList<>();
                        // A purchased album sends the catalog's full track list; otherwise the
                        // fragment's current tracks are sent.
                        selectedTracks.addAll(purchased ? albumStore.getTrackList() : tracks);
                        String albumPrice = albumStore.getSelectedIndex();
                        downloadSettings.setCountryCode(albumPrice);
                        downloadSettings.setTheme(albumPrice);
                        host.buyNow(selectedTracks);
                        break;
                }
            }
        });

        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sign-in and premium gate as onDownloadClicked, but for every track; once
                // the download starts, the catalog's current song is added to offlineStore (the
                // store onCreateView checks with hasEntryWithName) and the icon hides so it cannot
                // be pressed again on this screen.
                if (loginSession.isSignedIn()) {
                    if (loginSession.isPremium()) {
                        downloadSettings.setRetryCount(1);
                        host.downloadTracks(tracks);
                        offlineStore.addEntry(albumStore.getCurrentSong());
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        host.openSubscription();
                    }
                } else {
                    showAlert("Sign in", "Please Sign In to your account to download this Album.");
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album link is built from the first track, so an empty list throws; it
                // matches shareTrack's text without the trailing track suffix.
                Uri imageUri = Uri.parse(tracks.get(0).getImagePath());
                String name = tracks.get(0).getDisplayName();
                String albumName = tracks.get(0).getAlbum();
                String id = tracks.get(0).getDescription();
                String label = tracks.get(0).getLabel();
                StringBuilder sb = new StringBuilder();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The link carries the id, the album name with spaces as %20, and the label,
                // separated by '$'.
                sb.append("\n Listen to This Wonderful Album \"").append(albumName).append("\"").append("\nhttp://www.songshare.example/share/?").append(id).append("$").append(albumName.replace(" ", "%20")).append("$").append(label);
                String text = sb.toString();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");

                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the local favorited flag and the heart icon; the flag starts false
                // each time the fragment is created.
                if (!favorited) {
                    favoriteButton.setImageResource(R.drawable.favpink);
                    Toast.makeText(getActivity(), "Added to Favourites album", Toast.LENGTH_SHORT).show();
                    favorited = true;
                } else {
                    favoriteButton.setImageResource(R.drawable.heartiicon);
                    favorited = false;
                    Toast.makeText(getActivity(), "Removed to Favourites album", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumMenu(v);
            }
        });
    }

    private void addToQueue(ArrayList<Track> selectedTracks) {
        // Appends to the PlaybackQueue and then notifies the host about the changed queue.
        playerState.addTracks(selectedTracks);
        host.onQueueUpdated();
    }

    // ---- Lifecycle ---------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the album and its tracks, works out ownership and price, and sets the action
        // button through layered blocks in which later ones override earlier ones. It then wires
        // the listeners and may autoplay.
        try {
            View view = inflater.inflate(R.layout.screen_tracks, container, false);
            // Throws ClassCastException if the hosting activity does not implement AlbumHost.
            host = (AlbumHost) getActivity();
            Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/worldofwater.ttf");
            headingView = view.findViewById(R.id.musicExplorerHeading);
            totalViewsView = view.findViewById(R.id.totalViews);
            RecyclerView tracksListView = view.findViewById(R.id.tracksListView);
            ImageView albumArtImage = view.findViewById(R.id.albumArtInTracksView);
            backButton = view.findViewById(R.id.backToAlbums);
            backImage = view.findViewById(R.id.backToAlbumsImg);
            actionButton = view.findViewById(R.id.download);
            parentLayout = view.findViewById(R.id.parentOfTracks);
            TextView albumArtistName = view.findViewById(R.id.albumArtistName);
            downloadIcon = view.findViewById(R.id.downloadSubscribe);
            shareButton = view.findViewById(R.id.share);
            moreButton = view.findViewById(R.id.more);

            favoriteButton = view.findViewById(R.id.favAdd);
            TextView totalNumberOfTracks = view.findViewById(R.id.totalNumberOfTracks);

            TextView finalPrice = view.findViewById(R.id.regularPrice);
            headingView.setTypeface(customFont);
            // The regular price line stays hidden unless a flagged track reduces the cost below.
            finalPrice.setVisibility(View.GONE);
            String albumTitle = "";
            String albumSubtitle = "";
            // The tracks field outlives the view, and onCreateView can run again for the same
            // fragment, so the list is emptied before refilling to avoid duplicates.
            tracks.clear();

            albumTitle = albumStore.getAlbumTitle();
            albumSubtitle = albumStore.getSubtitle();
            tracks.addAll(albumStore.getTrackResults());

            // A subtitle of exactly "Recent" replaces the catalog tracks with the recently played
            // list that saveRecentTrack stored.
            if (albumSubtitle.equals("Recent")) {
                PrefsStringStore recentTracksDb = new PrefsStringStore(getActivity());
                ArrayList<String> recentRecords = recentTracksDb.getStringList("recentTracksTb");
                Log.e("data", String.valueOf(recentRecords));
                tracks.clear();
                for (int i = 0; i < recentRecords.size(); i++) {
                    Track track = new Track();
                    // the first stored row is skipped
                    if (i != 0) {
                        // Row 0 is the piece before the first "<#>", the "DefaultValue" filler
                        // from the first save rather than a real record; every other row must
                        // split into at least seven pieces, or data[6] throws.
                        String record = recentRecords.get(i);
                        String[] data = record.split("<@>");
                        track.setName(data[1]);
                        track.setGenre(data[0]);
                        track.setDuration("0");
                        // The appended " | Recent" is what makes playTrack treat this track as
                        // recent.
                        track.setType(data[5] + " | Recent");
                        track.setTitle(data[2]);
                        track.setArtist(data[3]);
                        track.setParentId(data[4]);
                        // Artist and image path both get the stored path, because playTrack plays
                        // a recent track from getArtist.
                        track.setImagePath(data[3]);
                        track.setAlbum(data[6]);
                        tracks.add(track);
                    }
                }
                // newest first
                Collections.reverse(tracks);
            }
            // hasMyAlbum comes from the catalog and purchased from the subscription index, both
            // matched on the album title.
            boolean hasMyAlbum = albumStore.hasSong(albumTitle);
            purchased = subscriptions.hasSongMatching(albumTitle);
            boolean hasOfflineEntry = false;
            downloadVisible = downloadSettings.isAutoplay();
            subscribeVisible = downloadSettings.isNotifications();
            String albumPrice = albumStore.getSelectedIndex();
            boolean purchasable = albumStore.isComplete();
            StringBuilder sb = new StringBuilder();
            // isEnabled selects the rupee sign; otherwise a dollar sign is used.
            if (loginSession.isEnabled()) {
                sb.append("Regular Price: \u20B9");
                sb.append(albumPrice);
            } else {
                sb.append("Regular Price: $").append(albumPrice);
            }
            finalPrice.setText(sb.toString());
            // The price must be numeric, or Double.valueOf throws; each flagged track's
            // getDuration is then subtracted, so price "100" with one flagged track of "50" gives
            // cost 50.0.
            double cost = Double.valueOf(albumPrice);
            for (Track track : tracks) {
                if (track.isFavorite()) {
                    cost -= Double.valueOf(track.getDuration());
                    finalPrice.setVisibility(View.VISIBLE);
                }
            }
            // For an owned album, the matching folder under the offline music directory is scanned
            // and merged into the library; tracks is then reloaded from the catalog, and flagged
            // tracks get quality "1".
            if (purchased || hasMyAlbum) {
                String albumPath = mediaLibrary.findFileContaining(mediaLibrary.getOfflineMusicDirectory(), albumTitle);
                ArrayList<Track> tracksArrayList = mediaLibrary.listMusicFiles(albumPath);
                mediaLibrary.mergeLibraryItems(tracksArrayList);
                tracks.clear();
                tracks.addAll(albumStore.getTrackResults());
                for (Track t : tracks) {
                    if (t.isFavorite()) {
                        t.setQuality("1");
                    }
                }

            } else {
                // The offline entry is checked only for albums that are not owned; for owned
                // albums hasOfflineEntry stays false.
                hasOfflineEntry = offlineStore.hasEntryWithName(albumTitle);
            }
            // The adapter gets this fragment as its TrackActionListener, so row events come back
            // to the callbacks above; the list has one column and no spacing.
            trackAdapter = new TrackAdapter(getActivity(), tracks, this);
            tracksListView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            tracksListView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
            tracksListView.setItemAnimator(new DefaultItemAnimator());
            tracksListView.setAdapter(trackAdapter);

            // Titles over 18 characters keep their first 16 and add "..", so a 20-character title
            // shows as 18 characters.
            if (albumTitle.length() > 18) {
                albumTitle = albumTitle.substring(0, 16) + "..";
            }
            // The subtitle is shortened the same way; the later contains("Recent") check still
            // works, since "Recent" is only six characters.
            if (albumSubtitle.length() > 18) {
                albumSubtitle = albumSubtitle.substring(0, 16) + "..";
            }

            headingView.setText(albumTitle);
            albumArtistName.setText(albumSubtitle);
            // The button and icon start visible and enabled; each block below adjusts them, and
            // the last block to touch a view decides its state.
            actionButton.setEnabled(true);
            actionButton.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);

            // A purchasable album offers Buy at the catalog price.
            if (purchasable) {
                actionButton.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
                if (loginSession.isEnabled()) actionButton.setText("Buy at \u20B9" + albumPrice);
                else actionButton.setText("Buy at $" + albumPrice);
                actionMode = ActionType.BUY_ALBUM;
            } else {
                actionButton.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                // Otherwise the price string picks the state: "-1" disables a button labelled
                // Download and hides the icon, "0" hides the button and shows the download icon,
                // and any other price offers Buy.
                if (albumPrice.equals("-1")) {
                    actionButton.setEnabled(false);
                    downloadIcon.setVisibility(View.INVISIBLE);
                    actionButton.setText("Download");
                } else if (albumPrice.equals("0")) {
                    actionButton.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                } else if (albumPrice.equals("0") || albumPrice.equals("-1")) {

                } else {
                    actionButton.setEnabled(true);
                    actionButton.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.VISIBLE);
                    if (loginSession.isEnabled()) actionButton.setText("Buy at \u20B9" + albumPrice);
                    else actionButton.setText("Buy at $" + albumPrice);
                    actionMode = ActionType.BUY_ALBUM;
                }
            }

            // Applied after the price branches and before the ownership overrides below.
            updateButtonVisibility();

            // A purchased album becomes Play Album unless cost is positive, in which case it
            // offers Buy at the reduced price; with no flagged tracks, cost equals the full price,
            // so any positive price leads to Buy.
            if (purchased) {
                actionButton.setText("Play Album");
                actionButton.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
                actionMode = ActionType.PLAY_ALBUM;

                if (cost > 0) {
                    actionButton.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.INVISIBLE);
                    String reducedPrice = String.format(Locale.US, "%.2f", cost);
                    // The reduced cost is written back rounded to cents, such as "50.00", so a
                    // later addAlbumToCart stores that figure rather than the original price.
                    albumStore.setSelectedIndex(reducedPrice);
                    if (loginSession.isEnabled()) actionButton.setText("Buy at \u20B9" + reducedPrice);
                    else actionButton.setText("Buy at $" + reducedPrice);
                    actionMode = ActionType.BUY_ALBUM;
                    updateButtonVisibility();
                }
            } else if (hasMyAlbum) {
                actionButton.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
                actionButton.setText("Download");
                actionMode = ActionType.DOWNLOAD_ALBUM;

                if (cost > 0) {
                    actionButton.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.INVISIBLE);
                    String reducedPrice = String.format(Locale.US, "%.2f", cost);
                    albumStore.setSelectedIndex(reducedPrice);
                    if (loginSession.isEnabled()) actionButton.setText("Buy at \u20B9" + reducedPrice);
                    else actionButton.setText("Buy at $" + reducedPrice);
                    actionMode = ActionType.BUY_ALBUM;
                    updateButtonVisibility();
                }
            } else if (hasOfflineEntry) {
                actionButton.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.INVISIBLE);
            }

            // A priced album that is not purchasable, not among the catalog's songs and not saved
            // offline gets a buy-now button at the full price; this overrides PLAY_ALBUM when the
            // album was purchased, and the icon shows only when it was not purchased.
            if (!purchasable && !hasMyAlbum && !hasOfflineEntry && !albumPrice.equals("0") && !albumPrice.equals("-1")) {
                actionButton.setEnabled(true);
                actionButton.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
                if (loginSession.isEnabled()) actionButton.setText("Buy at \u20B9" + albumPrice);
                else actionButton.setText("Buy at $" + albumPrice);
                actionMode = ActionType.BUY_DUAL_ALBUM;
                if (purchased) {
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
            // The image comes from the catalog's getSectionTitle value; only the placeholder
            // differs between the Recent view and others.
            if (albumSubtitle.contains("Recent")) {
                Glide.with(getActivity()).load(albumStore.getSectionTitle()).placeholder(R.drawable.recently).into(albumArtImage);
            } else {
                Glide.with(getActivity()).load(albumStore.getSectionTitle()).placeholder(R.drawable.missed).into(albumArtImage);
            }
            // Counted after all the reloading above, so the number matches the list the adapter
            // shows.
            totalNumberOfTracks.setText(String.valueOf(tracks.size()) + " Tracks");
            setupClickListeners();
            updateTotalDuration();

            // When the shared flag equals "yes", startDate is parsed as a track index and that
            // track is played at once; a non-numeric value throws NumberFormatException.
            if (SharedAppState.expiryDate.equals("yes")) {
                int autoplayIndex = Integer.parseInt(SharedAppState.startDate);
                playTrack(autoplayIndex);
            }
            // Shows the label that updateTotalDuration stored, unless autoplay just played a
            // track, since playTrack overwrites that field with the track's title.
            totalViewsView.setText(playerState.getLanguage());
            return view;
        } catch (Exception e) {
            // Logs the failure and rethrows it, so it still reaches the framework.
            Log.e("onCreateView", String.valueOf(e));
            throw e;
        }
    }

    // ---- Playlists & sharing ----------------------------------------------

    public void addToPlaylist(final ArrayList<Track> selectedTracks) {
        // With no playlists, the host is asked to create one, and the given tracks go into it.
        if (playlistStore.getNames().size() == 0) {
            host.createPlaylist(selectedTracks);
        } else {
            // With playlists present, a single-choice list of their names is shown; picking one
            // dismisses the dialog and saves the tracks into that playlist by name.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Select a Playlist!");
            String[] init = new String[playlistStore.getNames().size()];
            // The names are copied into an array because the dialog's item list and the index
            // passed to onClick both refer to it.
            final String[] names = playlistStore.getNames().toArray(init);
            builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    mediaLibrary.savePlaylist(names[item], selectedTracks);
                }
            });
            builder.create().show();
        }
    }

    public void shareTrack(int clickedPosition) {
        String name = tracks.get(clickedPosition).getDisplayName();
        String albumName = tracks.get(clickedPosition).getAlbum();
        String id = tracks.get(clickedPosition).getDescription();
        String label = tracks.get(clickedPosition).getLabel();
        StringBuilder sb = new StringBuilder();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Same link as the album share, plus "$Tracks_" and the position, so position 3 ends the
        // text with "$Tracks_3".
        sb.append("\n Listen to This Wonderful Album \"").append(albumName).append("\"").append("\nhttp://www.songshare.example/share/?").append(id).append("$").append(albumName.replace(" ", "%20")).append("$").append(label).append("$Tracks_").append(clickedPosition);
        String text = sb.toString();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    protected String saveRecentTrack(String storedRecords, String newRecord) {
        // The new record goes after a "<#>" separator, and the whole string is split back into
        // rows: stored "DefaultValue" plus record R gives rows ["DefaultValue", R].
        String allRecords = storedRecords + "<#>" + newRecord;
        String[] records = allRecords.split("<#>");
        Log.e("ContentValues", String.valueOf(records));
        PrefsStringStore recentTracksDb = new PrefsStringStore(getActivity());
        // These rows are the list onCreateView reads for the Recent view, while the joined string
        // is returned for playTrack to keep under Key.
        recentTracksDb.putStringList("recentTracksTb", records);
        return allRecords;
    }

    /**
     * Modes for the action button's click handler, chosen in onCreateView.
     */
    private enum ActionType {
        PLAY_ALBUM,
        BUY_ALBUM,
        BUY_DUAL_ALBUM,
        DOWNLOAD_ALBUM
    }

}
