/*
 * Builds a screen of two horizontal strips, albums derived from CatalogStore's chart songs and
 * videos from its mood songs, and sends taps to the hosting activity through
 * PlaybackStateListener. loadData fills both lists in place and the adapters are created over
 * those same lists, so refresh reloads and notifies without making new adapters. An album tap
 * stores that album's language code as the catalog query text before opening the audio screen. A
 * video tap rebuilds PlaybackQueue's tracks from every video, then asks the activity to play the
 * tapped position.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapters.AlbumCardAdapter;
import app.adapters.VideoAdapter;
import app.listeners.ItemClickListener;
import app.listeners.PlaybackStateListener;
import app.media.IndexTracker;
import app.media.RecyclerTouchListener;
import app.media.ServerConnection;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.PlaybackQueue;

import java.util.ArrayList;

public class ResourcesFragment extends Fragment {

    private PlaybackStateListener navigator;

    private ImageView homeKidsImage;

    private RecyclerView kidsAlbumsGrid;
    private RecyclerView kidsVideosGrid;

    private Button moreMusicButton;
    private Button moreVideosButton;

    private TextView audioText;
    private TextView videoText;

    /**
     * Backing lists for the two strips; loadData refills them in place, so the adapters built over
     * them only need notifying.
     */
    private ArrayList<TrackInfo> albums = new ArrayList<TrackInfo>();
    private ArrayList<TrackInfo> videos = new ArrayList<TrackInfo>();

    private CatalogStore playback = CatalogStore.getInstance();
    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();

    private AlbumCardAdapter albumAdapter;
    private VideoAdapter videoAdapter;

    private String queryText = "";

    private ServerConnection router = ServerConnection.getInstance();

    private IndexTracker indexTracker = IndexTracker.getInstance();
    private PlaybackQueue playlist = PlaybackQueue.getInstance();
    private AccountInfo userSession = AccountInfo.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.screen_resources, rootContainer, false);

        // The cast throws ClassCastException unless the hosting activity implements
        // PlaybackStateListener.
        navigator = (PlaybackStateListener) getActivity();

        TextView kidsHeading = (TextView) homeView.findViewById(R.id.kidsHeading);
        homeKidsImage = (ImageView) homeView.findViewById(R.id.homeKids);

        kidsAlbumsGrid = (RecyclerView) homeView.findViewById(R.id.kidsAlbumsGridView);
        kidsVideosGrid = (RecyclerView) homeView.findViewById(R.id.kidsVideosGridView);

        moreMusicButton = (Button) homeView.findViewById(R.id.moreKidsMusic);
        moreVideosButton = (Button) homeView.findViewById(R.id.moreKidsVideos);

        audioText = (TextView) homeView.findViewById(R.id.moreResourcesAudioText);
        videoText = (TextView) homeView.findViewById(R.id.moreResourcesVideoText);

        Typeface typeFaceWeezer = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");

        kidsHeading.setTypeface(typeFaceWeezer);

        // Each RecyclerView gets its own layout manager, since one manager instance cannot be
        // attached to two lists.
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        final LinearLayoutManager horizontalLayoutVideoManager = new LinearLayoutManager(getActivity());
        horizontalLayoutVideoManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        kidsAlbumsGrid.setLayoutManager(horizontalLayoutManager);
        kidsVideosGrid.setLayoutManager(horizontalLayoutVideoManager);

        // Filled before the adapters are created, so each strip starts with data or placeholders.
        loadData();

        albumAdapter = new AlbumCardAdapter(getActivity(), R.layout.cell_home_album, albums);
        kidsAlbumsGrid.setAdapter(albumAdapter);

        videoAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, videos);
        kidsVideosGrid.setAdapter(videoAdapter);

        setupClickListeners();

        return homeView;
    }

    private void setupClickListeners() {
        homeKidsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.showHome();
            }
        });

        kidsAlbumsGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                indexTracker.reset();

                playback = CatalogStore.getInstance();
                // The album's language field holds the code loadData took from the price, so the
                // audio screen is opened with that one code as query text; the "more" actions set
                // an empty query instead.
                playback.setQueryText(albums.get(position).getLanguage());

                navigator.showAudioResources();
            }
        }));

        kidsVideosGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Earlier selections are cleared and video mode switched on before the queue is
                // rebuilt.
                analytics.resetSelections();
                analytics.videoMode = true;

                // The queue gets the tapped index and that video's name, then a track list built
                // from every video in strip order, so the index points at the tapped video.
                playlist.setCurrentIndex(position);
                playlist.setArtistName(videos.get(position).getName());

                ArrayList<Track> tracks = new ArrayList<Track>();

                // Turn each video entry into a playable track
                for (TrackInfo video : videos) {
                    Track track = new Track();
                    track.setName(video.getName());
                    track.setPath(video.getEndDate());
                    track.setGenre(video.getEndDate());
                    track.setArtist(video.getArtist());
                    track.setImagePath(video.getArtist());
                    track.setDuration(video.getImageUrl());
                    track.setSubtitle(video.getStartDate());

                    // The composer field gets the image URL when the account is enabled and the
                    // download URL otherwise.
                    if (userSession.isEnabled()) {
                        track.setComposer(video.getImageUrl());
                    } else {
                        track.setComposer(video.getDownloadUrl());
                    }

                    track.setDisplayName(video.getPriceLabel());
                    track.setPlayable(false);
                    tracks.add(track);
                }

                playlist.setTracks(tracks);

                // Called only after setTracks, so the activity finds the full list in the queue
                // when it starts the video at this position.
                navigator.playVideo(position);
            }
        }));

        moreMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playback = CatalogStore.getInstance();
                // Clears any language code left by an album tap before opening the audio screen.
                playback.setQueryText("");

                indexTracker.reset();

                navigator.showAudioResources();
            }
        });

        audioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playback = CatalogStore.getInstance();
                playback.setQueryText("");

                indexTracker.reset();

                navigator.showAudioResources();
            }
        });

        videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTracker.reset();
                // Video screens are opened without touching the catalog query text.
                navigator.showVideoResources();
            }
        });

        moreVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTracker.reset();
                navigator.showVideoResources();
            }
        });
    }

    /**
     * Maps codes 1 to 6 to a language-specific title; any other code, including 0, gives "Bible".
     */
    private String bibleTitle(int code) {
        switch (code) {
            case 1:
                return "English Bible";
            case 2:
                return "Hindi Bible";
            case 3:
                return "Telugu Bible";
            case 4:
                return "Tamil Bible";
            case 5:
                return "Malayalam Bible";
            case 6:
                return "Kannada Bible";
            default:
                return "Bible";
        }
    }

    private void loadData() {
        if (albums.size() > 0)
            albums.clear();
        // Groups chart songs by the language code in the second field of their price, keeping one
        // entry per code in first-seen order with the first such song's artist. Worked example:
        // songs with codes 2, 2 and 5 produce two albums, "Hindi Bible" then "Malayalam Bible".
        if (playback.getChartSongs().size() > 0) {
            ArrayList<TrackInfo> chartSongs = playback.getChartSongs();
            ArrayList<TrackInfo> updatedChartSongs = new ArrayList<TrackInfo>();
            // The language codes already seen.
            ArrayList<String> seenCodes = new ArrayList<String>();
            // One album entry per distinct language code
            for (int i = 0; i < chartSongs.size(); i++) {
                String price = chartSongs.get(i).getPrice();
                // A price without the separator has no second field and throws
                // ArrayIndexOutOfBoundsException, and a non-numeric code makes parseInt throw
                // NumberFormatException.
                String[] pricing = price.split("<@SITLP@>");
                if (!seenCodes.contains(pricing[1])) {
                    TrackInfo t = new TrackInfo();
                    t.setName(bibleTitle(Integer.parseInt(pricing[1])));
                    t.setArtist(chartSongs.get(i).getArtist());
                    t.setLanguage(pricing[1]);
                    seenCodes.add(pricing[1]);
                    updatedChartSongs.add(t);
                }
            }
            this.albums.addAll(updatedChartSongs);
        } else {
            // With no chart songs the strip shows three placeholder cells, all the same empty
            // TrackInfo.
            TrackInfo t = new TrackInfo();

            this.albums.add(t);
            this.albums.add(t);
            this.albums.add(t);
        }

        if (videos.size() > 0)
            videos.clear();
        // Mood songs fill the video strip as they are; with none, two references to one empty
        // TrackInfo are shown.
        if (playback.getMoodSongs().size() > 0) {
            videos.addAll(playback.getMoodSongs());
        } else {
            TrackInfo t = new TrackInfo();
            videos.add(t);
            videos.add(t);
        }
    }

    /**
     * Reloads into the lists the adapters already hold, then notifies both; it uses adapters made
     * in onCreateView, so call it only after the view exists.
     */
    public void refresh() {
        loadData();
        albumAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
    }


}
