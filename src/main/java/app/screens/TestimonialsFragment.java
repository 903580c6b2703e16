/*
 * Fills two lists from CatalogStore's playlist songs and puts one of them in a grid whose cells
 * report share, download, buy, play and purchased-download actions back through VideoListener.
 * Navigation goes through the hosting activity, cast to DialogListener in onCreateView, and
 * download requests go to it as MainHost. The fill logic runs in onCreateView and again in
 * refreshData, and the row callbacks index bottomVideos by the cell position.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapters.MediaListAdapter;
import app.media.IndexTracker;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.listeners.DialogListener;
import app.listeners.VideoListener;
import callbacks.MainHost;

/**
 * Screen with a home button and a grid of videos. The grid shows bottomVideos, and both lists are
 * rebuilt from CatalogStore.
 */
public class TestimonialsFragment extends Fragment implements VideoListener {

    /**
     * Holds the first three playlist songs, or three placeholders.
     */
    private ArrayList<TrackInfo> topVideos = new ArrayList<TrackInfo>();
    /**
     * The list given to MediaListAdapter; row positions passed to the callbacks index into it.
     */
    private ArrayList<TrackInfo> bottomVideos = new ArrayList<TrackInfo>();
    private CatalogStore artistStore = CatalogStore.getInstance();
    private ImageView homeButton;
    private GridView videoGrid;
    private MediaListAdapter videoAdapter;
    private IndexTracker scrollState = IndexTracker.getInstance();
    /**
     * Set from the activity in onCreateView; every navigation call here goes through it.
     */
    private DialogListener navigator;

    public TestimonialsFragment() {
    }


    /**
     * Requires videoAdapter from onCreateView. The lists are refilled in place because the adapter
     * holds bottomVideos by reference.
     */
    public void refreshData(){
        if (topVideos.size() > 0){
            topVideos.clear();
        }

        // More than two songs are needed: with exactly two, both lists get placeholders instead of
        // songs. The placeholders are one new empty TrackInfo added several times, so all
        // placeholder rows are the same object.
        if (artistStore.getPlaylistSongs().size() > 2){
            topVideos.add(artistStore.getPlaylistSongs().get(0));
            topVideos.add(artistStore.getPlaylistSongs().get(1));
            topVideos.add(artistStore.getPlaylistSongs().get(2));
        }else{
            TrackInfo itm = new TrackInfo();
            topVideos.add(itm);
            topVideos.add(itm);
            topVideos.add(itm);

        }

        if (bottomVideos.size() > 0){
            bottomVideos.clear();
        }

        if (artistStore.getPlaylistSongs().size() > 2){
            bottomVideos.add(artistStore.getPlaylistSongs().get(0));
            bottomVideos.add(artistStore.getPlaylistSongs().get(1));
        }else{
            TrackInfo itm = new TrackInfo();
            bottomVideos.add(itm);
            bottomVideos.add(itm);

        }

        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_testimonials, container, false);

        Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/weezerfont.ttf");
        this.navigator = (DialogListener) this.getActivity();
        TextView heading = (TextView) view.findViewById(R.id.testimonialsHeading);
        this.homeButton = (ImageView) view.findViewById(R.id.homeTestimonials);
        this.videoGrid = (GridView) view.findViewById(R.id.testimonialsVideosGridView);

        heading.setTypeface(font);

        // Same fill as refreshData, done here because the adapter is built just below from
        // bottomVideos.
        if (topVideos.size() > 0){
            topVideos.clear();
        }

        if (artistStore.getPlaylistSongs().size() > 2){
            topVideos.add(artistStore.getPlaylistSongs().get(0));
            topVideos.add(artistStore.getPlaylistSongs().get(1));
            topVideos.add(artistStore.getPlaylistSongs().get(2));
        }else{
            TrackInfo itm = new TrackInfo();
            topVideos.add(itm);
            topVideos.add(itm);
            topVideos.add(itm);

        }

        if (bottomVideos.size() > 0){
            bottomVideos.clear();
        }

        if (artistStore.getPlaylistSongs().size() > 2){
            bottomVideos.add(artistStore.getPlaylistSongs().get(0));
            bottomVideos.add(artistStore.getPlaylistSongs().get(1));
        }else{
            TrackInfo itm = new TrackInfo();
            bottomVideos.add(itm);
            bottomVideos.add(itm);

        }

        // The adapter gets the cell layout, the title view id and this fragment as its
        // VideoListener.
        this.videoAdapter = new MediaListAdapter(this.getActivity(), R.layout.cell_home_video, R.id.videoTitle, bottomVideos, this);
        this.videoGrid.setAdapter(this.videoAdapter);

        setupListeners();

        return view;
    }

    private void setupListeners() {
        this.homeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                navigator.onHomeClicked();
            }
        });



        this.videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // The shared index tracker is reset before navigating on a cell tap; the buy, play
                // and purchased-download callbacks navigate without resetting it.
                scrollState.reset();
                navigator.onVideoSelected();
            }
        });
    }

    // A row's actions, as the videos screen (VideosFragment) does them for its rows.

    @Override
    public void onShareClicked(int position) {
        TrackInfo video = bottomVideos.get(position);
        // The link query joins language, the name with spaces as %20, "TESTIMONIES" and
        // "MAINVIDEOS_" plus the duration with '$'; "My Story" in English with duration 5 gives
        // English$My%20Story$TESTIMONIES$MAINVIDEOS_5.
        String textToShare = "\n Watch to This Wonderful Video \"" + video.getName() + "\"\nhttp://www.videohub.example/share/?" + video.getLanguage() + "$" + video.getName()
                .replace(" ", "%20") + "$" + "TESTIMONIES" + "$MAINVIDEOS_" + video.getDuration();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    public void onDownloadClicked(int position) {
        // Signed-out users only get a dialog; the premium check comes after the Track is built,
        // and non-premium users get the premium dialog instead of a download.
        if (!AccountInfo.getInstance().isSignedIn()) {
            MediaLibrary.getInstance().showDialog("Sign in", "Please Sign In to your account to download this Album.");
            return;
        }
        TrackInfo videoItem = bottomVideos.get(position);
        Track video = new Track();
        video.setPlayable(false);
        // The end-date field supplies the download path, with spaces percent-encoded as %20 and
        // '#' as %23; the file goes to the library's videos directory under the video's name.
        video.setPath(videoItem.getEndDate().replaceAll(" ", "%20").replaceAll("#", "%23"));
        video.setName(videoItem.getName());
        video.setAlbum(videoItem.getName());
        video.setImagePath(videoItem.getArtist());
        video.setUrl(MediaLibrary.getInstance().getVideosDirectory() + "/" + videoItem.getName());
        ArrayList<Track> items = new ArrayList<>();
        items.add(video);
        if (AccountInfo.getInstance().isPremium()) {
            ((MainHost) getActivity()).downloadVideos(items);
        } else {
            ((MainHost) getActivity()).showPremiumDialog();
        }
    }

    /** Buying and playing or downloading a bought video happen on the testimonies' videos screen. */
    @Override
    public void onBuyClicked(int position) {
        navigator.onVideoSelected();
    }

    @Override
    public void onPlayClicked(int position) {
        navigator.onVideoSelected();
    }

    @Override
    public void onDownloadPurchasedClicked(int position) {
        navigator.onVideoSelected();
    }
}
