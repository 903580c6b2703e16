/*
 * Runs a screen with two horizontal card lists (episodes and videos, both taken from CatalogStore)
 * and a podcast that plays on a schedule. startCountdown reads the release time and length from
 * StoreContents and posts a one-second tick. Before the release time the tick shows the time left.
 * While the podcast is still within its length after release, the tick builds a one-track queue in
 * PlaybackQueue, asks the host to play it and seeks to the elapsed time. After that the podcast
 * plays from the start. Tapping an episode runs TrackLoadTask over the shared socket and hands the
 * reply to CatalogStore. Tapping a video queues every video. progressRunnable polls the music
 * service to drive the seek bar. SharedAppState.defaultValue gates whether the countdown may start
 * playback.
 */
package app.screens;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.MainActivity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.callbacks.PodcastHost;

import app.adapters.PodcastCardAdapter;
import app.adapters.VideoAdapter;
import com.bumptech.glide.Glide;
import app.media.RecyclerTouchListener;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.media.ServerConnection;
import app.media.IndexTracker;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.PlaybackQueue;
import app.state.StoreContents;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The hosting activity must implement PodcastHost and must also be a MainActivity, because the
 * listeners and runnables cast getActivity() to both.
 */
public class Caption extends Fragment {
    private RecyclerView trackList;
    private RecyclerView videoList;
    private PodcastCardAdapter trackAdapter;
    private VideoAdapter videoAdapter;
    private ArrayList<Track> items = new ArrayList<>();
    /**
     * Supplies the episode list (getFavoriteSongs) and the video list (getSimilarSongs), and
     * receives the fields of a tapped episode before its tracks are fetched.
     */
    private CatalogStore playbackState = CatalogStore.getInstance();
    private AccountInfo appSettings = AccountInfo.getInstance();
    private StoreContents podcastSettings = StoreContents.getInstance();
    private PlaybackQueue playlistState = PlaybackQueue.getInstance();
    private ServerConnection session = ServerConnection.getInstance();
    private PodcastHost host;
    /**
     * startCountdown overwrites this with podcastSettings.getDescription() before any tick parses
     * it. The value must match dateFormat, and it is read in the device's default time zone.
     */
    private String releaseTime = "2019-12-03 17:00:00";
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private TextView totalTimeText;
    private TextView startText;
    private TextView rightTotalTimeText;
    private SeekBar progressBar;
    private LinearLayout timerLayout;
    private TextView morePodcastText;
    private TextView moreVideoText;
    private ProgressDialog progressDialog;
    /**
     * Carries the countdown ticks and the retry loop that seeks after playback starts. It is kept
     * apart from progressHandler, so removing one runnable never cancels the other.
     */
    private Handler handler = new Handler();
    /**
     * Holds the tapped episode's getLanguage() value, which is passed on as the release date.
     */
    private String selectedId = "";
    private IndexTracker indexTracker = IndexTracker.getInstance();
    private AnalyticsTracker tapState = AnalyticsTracker.getInstance();
    private ArrayList<TrackInfo> episodes = new ArrayList<>();
    private ArrayList<TrackInfo> videos = new ArrayList<>();
    private LinearLayout contentLayout;
    private LinearLayout countdownLayout;
    private TextView daysText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private Handler progressHandler = new Handler();
    /**
     * Set only when startCountdown starts the podcast; until then the play button does not forward
     * toggles to the host.
     */
    private Boolean playing = false;
    private Boolean pauseRequested = false;
    /**
     * True only after the live join path has started playback; the seek bar's release handler
     * checks it to choose how to compute the target position.
     */
    private Boolean autoPlay = false;
    private long elapsedMillis = 0;
    private ImageView playButton;
    private TextView artistText;
    private TextView headerText;
    private ImageView albumArt;

        /**
         * Needs every view field found first, so onCreateView calls it last.
         */
        private void setListeners() {
        morePodcastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the singleton again and clears its query text and the index tracker
                // before the host opens the full podcast list.
                playbackState = CatalogStore.getInstance();
                playbackState.setQueryText("");
                indexTracker.reset();
                host.openMorePodcasts();
            }
        });

        moreVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indexTracker.reset();
                host.openMoreVideos();
            }
        });

        videoList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks a video as the current selection, then queues the whole video list with
                // position as the current index, so the queue index equals the tapped card.
                tapState.resetSelections();
                tapState.videoSelected=true;
                playlistState.setCurrentIndex(position);
                playlistState.setArtistName(videos.get(position).getName());
                // Builds one Track for each video, in list order, and marks each as not playable.
                ArrayList<Track> tracks=new ArrayList<>();
                for(TrackInfo video:videos){
                    Track currentTrack=new Track();
                    String trackName = video.getName();
                    String path = video.getEndDate();
                    String genre = video.getEndDate();

                    String artist = video.getArtist();
                    String imagePath = video.getArtist();
                    String duration = video.getImageUrl();
                    String subtitle =video.getStartDate();
                    currentTrack.setName(trackName);
                    currentTrack.setPath(path);
                    currentTrack.setGenre(genre);
                    currentTrack.setArtist(artist);
                    currentTrack.setImagePath(imagePath);
                    currentTrack.setDuration(duration);
                    String composer;
                    // The composer field takes the image URL when appSettings.isEnabled() is true
                    // and the download URL otherwise; the episode tap makes the same choice.
                    if (appSettings.isEnabled()) {
                        composer = video.getImageUrl();
                    } else {
                        composer = video.getDownloadUrl();
                    }
                    currentTrack.setComposer(composer);
                    currentTrack.setUrl(video.getPriceLabel());
                    currentTrack.setSubtitle(subtitle);
                    currentTrack.setPlayable(false);
                    tracks.add(currentTrack);
                }
                playlistState.setTracks(tracks);
                playlistState.setRepeat(false);
                host.playVideo(position);
                // Sets defaultValue to "stop" after the video starts, so a later countdown run may
                // start the podcast again.
                playlistState.setCodec("no");
                SharedAppState.defaultValue="stop";

            }

        }
        ));

        trackList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapState.resetSelections();
                tapState.podcastSelected = true;
                // The loading dialog stays up until TrackLoadTask's onPostExecute hides it, on
                // both success and failure.
                showLoading();
                String title = episodes.get(position).getName();
                String priceLabel = episodes.get(position).getPriceLabel();
                selectedId = episodes.get(position).getLanguage();
                // Copies the tapped episode's fields into CatalogStore before the fetch, so
                // loadTracks and the host see the current selection.
                playbackState.setAlbumTitle(title);
                playbackState.setSubtitle(priceLabel);
                playbackState.setReleaseDate(selectedId);
                playbackState.setImageUrl("1");
                playbackState.setErrorMessage("0");
                playbackState.setCurrentSong(episodes.get(position));
                if (appSettings.isEnabled()) {
                    playbackState.setSelectedIndex(episodes.get(position).getImageUrl());
                } else {
                    playbackState.setSelectedIndex(episodes.get(position).getDownloadUrl());
                }
                playbackState.setSectionTitle(episodes.get(position).getArtist());
                // The serial executor runs this fetch after any other request on the shared
                // connection, so their replies don't interleave.
                new TrackLoadTask().execute(episodes.get(position));
                playlistState.setCodec("no");
                SharedAppState.defaultValue="stop";

            }
        }));


        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the target position in units of progress × 1000; it is recomputed on each
            // touch release.
            long seek;
            MainActivity mainActivity = ((MainActivity) getActivity());
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change while playing removes the pending update, so a drag freezes
                // the bar until onStopTrackingTouch restarts updates. When progressRunnable itself
                // moves the bar, nothing is pending yet, because it reposts itself only after
                // setProgress.
                if (mainActivity.musicService.isPlaying()) {
                    progressHandler.removeCallbacks(progressRunnable);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MainActivity mainActivity = ((MainActivity) getActivity());
                if (mainActivity.musicService.isPlaying()) {
                    progressHandler.removeCallbacks(progressRunnable);
                    // Example: progress 50 with a 600,000 ms duration gives seek 50,000. If the
                    // live-join branch is taken, seek / 1000 × duration / 100 = 50 × 600,000 / 100
                    // = 300,000 ms, which is half way. The other branch seeks to the value from
                    // computeMillisFromPercent.
                    seek = seekBar.getProgress() * 1000;
                    long duration = mainActivity.musicService.getDuration();
                    long current = mainActivity.timeUtils.computeMillisFromPercent(seekBar.getProgress(), (int) duration);
                    if (seek < current && autoPlay) {
                        seek = seekBar.getProgress() * 1000;
                        mainActivity.musicService.seekTo((int) (seek / 1000 * duration / 100));
                    } else {
                        mainActivity.musicService.seekTo((int) current);
                    }
                    // Restarts the polling that was stopped during the drag.
                    startProgressUpdates();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the podcast has been started, a tap only sets pauseRequested and does not
                // toggle the player.
                if (playing) {
                    host.togglePlayPause();
                }
                pauseRequested = true;
            }
        });

    }
    /**
     * Switches the button to the pause image; startCountdown sets the same image itself when
     * playback starts.
     */
    public void showPauseIcon() {

        playButton.setImageResource(R.drawable.pausegray);

    }

    public void showPlayIcon() {
        playButton.setImageResource(R.drawable.playgray);
    }

    /**
     * Refills both lists in place from CatalogStore. When a source is empty, the same blank
     * TrackInfo object is added twice, so each row still shows two cards.
     */
    private void refreshLists() {
        if (episodes.size() > 0) {
            episodes.clear();
        }
        if (playbackState.getFavoriteSongs().size() > 0) {
            episodes.addAll(playbackState.getFavoriteSongs());
        } else {
            TrackInfo item = new TrackInfo();
            episodes.add(item);
            episodes.add(item);
        }


        if (videos.size() > 0) {
            videos.clear();
        }
        if (playbackState.getSimilarSongs().size() > 0) {
            videos.addAll(playbackState.getSimilarSongs());
        } else {
            TrackInfo item = new TrackInfo();
            videos.add(item);
            videos.add(item);
        }

    }


    /**
     * The adapters were built over these same list objects in onCreateView, so refilling them in
     * place and notifying is enough to redraw. Replacing the lists would leave the adapters on the
     * old ones.
     */
    private void refreshAdapter() {
        trackAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
    }


    // for podcast counter

    public void startCountdown() {

        ArrayList<Track> tracks = new ArrayList<>();

        releaseTime = podcastSettings.getDescription();
        headerText.setText(podcastSettings.getStoreId());
        artistText.setText(podcastSettings.getTitle());
        String path = podcastSettings.getSubtitle();
        String podPath = path.replace("jpg", "mp3");

        // The duration string is read as "HH:mm:ss" in UTC, so getTime() equals the length with no
        // zone offset. For example, "01:30:00" gives 5,400,000 ms, so lengthSeconds is 5400. A
        // string in another form counts as no length: once released, the podcast plays from the
        // start.
        DateFormat simple = new SimpleDateFormat("HH:mm:ss");

        simple.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The epoch default means a failed parse leaves the length at 0.
        Date dt = new Date(0);
        try {
            dt = simple.parse(podcastSettings.getImageUrl());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeInMilliseconds = dt.getTime();

        long lengthSeconds = timeInMilliseconds / 1000;
        Glide.with(this)
                .load(podcastSettings.getSubtitle())
                .placeholder(R.drawable.missed)
                .into(albumArt);


        countdownLayout.setVisibility(View.VISIBLE);
        // Each tick chooses one of three cases: not yet released, running now (elapsed time less
        // than the length), or over. The last two remove the tick, so they run once.
        countdownRunnable = new Runnable() {
            public void run() {
                try {
                    // The tick reposts itself before anything that can throw, so a bad release
                    // string or a null view keeps it retrying every second instead of stopping it.
                    // The later removeCallbacks cancels this very post.
                    handler.postDelayed(this, 1000);
                    // The local name shadows the field, which is why the pattern is read through
                    // Caption.this.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Caption.this.dateFormat);
                    Date dateEnd = dateFormat.parse(releaseTime);
                    Date dateStart = new Date();

                    long millis = dateStart.getTime() - dateEnd.getTime();
                    elapsedMillis = millis;
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    // An exact match with the release time counts as not released, because the
                    // next case requires strictly later.
                    if (!dateStart.after(dateEnd)) {
                        // not released yet: show the time left
                        long remaining = dateEnd.getTime() - dateStart.getTime();
                        // Example: 93,784,000 ms left gives 1 day, 26 % 24 = 2 hours, 1,563 % 60 =
                        // 3 minutes and 93,784 % 60 = 4 seconds, shown as "01", "02", "03", "04".
                        long days = remaining / (24 * 60 * 60 * 1000);
                        long hours = (remaining / (60 * 60 * 1000)) % 24;
                        long minutes = (remaining / (60 * 1000)) % 60;
                        long seconds = (remaining / 1000) % 60;

                        daysText.setText(String.format("%02d", days));
                        hoursText.setText(String.format("%02d", hours));
                        minutesText.setText(String.format("%02d", minutes));
                        secondsText.setText(String.format("%02d", seconds));
                        playing = false;
                        startText.setVisibility(View.VISIBLE);
                        timerLayout.setVisibility(View.VISIBLE);
                        hideProgressDialog();
                        // Seeking stays off until playback begins.
                        progressBar.setEnabled(false);
                        playlistState.setVideoUrl("no");
                    } else if (dateStart.getTime() > dateEnd.getTime() && millis < (lengthSeconds * 1000)) {
                        // running now: join at the elapsed position
                        timerLayout.setVisibility(View.GONE);
                        startText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        countdownLayout.setVisibility(View.GONE);

                        progressBar.setEnabled(true);
                        handler.removeCallbacks(countdownRunnable);
                        // The queue holds a single track, with path and genre set to the mp3 path
                        // and artist and image set to the image path.
                        Track currentTrack = new Track();
                        currentTrack.setGenre(podPath);
                        currentTrack.setPath(podPath);
                        currentTrack.setName("Podcast Audio");

                        currentTrack.setUrl("podcast");

                        currentTrack.setArtist(path);
                        currentTrack.setYear(" ");
                        currentTrack.setDuration("");
                        currentTrack.setHidden(false);
                        currentTrack.setImagePath(path);
                        tracks.add(currentTrack);

                        playlistState.setArtistName(podcastSettings.getStoreId());

                        playlistState.setImageUrl(podcastSettings.getTitle());
                        playlistState.setCurrentIndex(0);
                        playlistState.setTracks(tracks);
                        playlistState.setPlaying(false);
                        playlistState.setImageUrl("");
                        playlistState.setSourceUrl(path);


                        // Starts playback only when defaultValue is "default" or "stop", and then
                        // sets it to "playing", so other code sees that playback was started.
                        // Video and episode taps set it back to "stop".
                        if (SharedAppState.defaultValue.equals("default") || SharedAppState.defaultValue.equals("stop")) {
                            host.playPodcast(0);
                            // Seeks to the time elapsed since release, so every listener hears the
                            // same point, once the player is prepared and playing.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (mainActivity.musicService.isPlaying()) {
                                        // The elapsed time is taken again at the moment of the
                                        // seek, not at the tick, so time spent preparing the
                                        // player is included. The check repeats every 100 ms until
                                        // the service reports it is playing.
                                        mainActivity.musicService.seekTo((int) (new Date().getTime() - dateEnd.getTime()));
                                    } else {
                                        handler.postDelayed(this, 100);
                                    }
                                }
                            });
                            playlistState.setCodec("yes");
                            playlistState.setVideoUrl("yes");

                            SharedAppState.defaultValue = "playing";
                            playing = true;
                            autoPlay = true;
                            playButton.setImageResource(R.drawable.pausegray);
                            startProgressUpdates();
                        }

                        hideProgressDialog();

                    } else {
                        // already over: play from the start
                        timerLayout.setVisibility(View.GONE);
                        startText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        countdownLayout.setVisibility(View.GONE);

                        progressBar.setEnabled(true);
                        handler.removeCallbacks(countdownRunnable);
                        Track currentTrack = new Track();
                        currentTrack.setGenre(podPath);
                        currentTrack.setPath(podPath);

                        currentTrack.setArtist(path);
                        currentTrack.setYear(" ");
                        currentTrack.setHidden(false);
                        currentTrack.setImagePath(path);
                        tracks.add(currentTrack);

                        playlistState.setArtistName(podcastSettings.getStoreId());

                        playlistState.setImageUrl(podcastSettings.getTitle());
                        playlistState.setCurrentIndex(0);
                        playlistState.setTracks(tracks);
                        playlistState.setSourceUrl(path);

                        if (SharedAppState.defaultValue.equals("default") || SharedAppState.defaultValue.equals("stop")) {
                            host.playPodcast(0);
                            // autoPlay stays false here, so a later seek drag uses the
                            // computeMillisFromPercent position.
                            autoPlay = false;
                            playing = true;

                            playlistState.setPlaying(false);
                            playlistState.setCodec("yes");
                            playlistState.setVideoUrl("no");
                            SharedAppState.defaultValue = "playing";
                            // Name and description are set on the Track already placed in the
                            // queue list, after playPodcast has been called.
                            currentTrack.setName("Podcast Audio");
                            currentTrack.setDescription(" ");

                        }
                        // The icon, dialog and progress polling are updated whether or not the
                        // gate started playback.
                        playButton.setImageResource(R.drawable.pausegray);
                        hideProgressDialog();
                        startProgressUpdates();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };
        // The first tick runs on the next handler loop pass, not inside this call.
        handler.postDelayed(countdownRunnable, 0);
    }

    /**
     * Also called on every countdown tick, so it must tolerate no dialog ever having been shown.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds both lists from CatalogStore and redraws them.
     */
    public void reload() {
        refreshLists();
        refreshAdapter();

    }

    /**
     * Kept as a field so that onStop and the runnable itself can remove it from the handler.
     */
    private Runnable countdownRunnable;

    /**
     * Sends request.getPrice() as one line on the shared socket. It then appends the second token
     * of each ADD_TRACKS line until a SAVE_DATA line arrives, and passes the joined text with the
     * request to loadTracks. Other lines are skipped. The result string is always empty.
     */
    public class TrackLoadTask extends AsyncTask<TrackInfo, String, String> {
        @Override
        protected String doInBackground(TrackInfo... params) {
            TrackInfo request;
            request = params[0];
            try {

                SharedAppState.socketWriter.println(request.getPrice());
                SharedAppState.socketWriter.flush();
                String message = "";

                while (true) {
                    // readLine returns null when the stream ends; startsWith then throws, which
                    // leads to the reconnect path below.
                    String response = SharedAppState.socketInput.readLine();
                    if (response.startsWith("ADD_TRACKS")) {
                        // Example: "ADD_TRACKS<@SITLP@>abc<@SITLP@>def" splits into three tokens,
                        // and only "abc" is appended.
                        List<String> tokenArray = Arrays.asList(response.split("<@SITLP@>"));
                        if (tokenArray.size() > 1) {
                            message += tokenArray.get(1);
                        }
                    } else if (response.startsWith("SAVE_DATA")) {
                        playbackState.loadTracks(message, request);
                        break;
                    }
                }
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                // Makes one retry on a new connection. If connect() returns false or the retry
                // throws, loadTracks is skipped, but onPostExecute still runs.
                try {
                    if (session.connect()) {

                        SharedAppState.socketWriter.println(request.getPrice());
                        SharedAppState.socketWriter.flush();
                        String message = "";
                        while (true) {
                            String response = SharedAppState.socketInput.readLine();
                            if (response.startsWith("ADD_TRACKS")) {
                                List<String> tokenArray = Arrays.asList(response.split("<@SITLP@>"));
                                if (tokenArray.size() > 1) {
                                    message += tokenArray.get(1);
                                }
                            } else if (response.startsWith("SAVE_DATA")) {
                                playbackState.loadTracks(message, request);
                                break;
                            }
                        }
                        return "";
                    }

                } catch (Exception f) {
                    f.printStackTrace();

                }

                return "";

            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            host.onTracksLoaded();
        }
    }

    /**
     * Replaces any earlier dialog reference, shows the custom layout as the dialog's content, and
     * lets the user cancel it with back.
     */
    void showLoading() {
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views, casts the host, builds both adapters and notifies the host. It starts
        // the blinking digits and hides the timer, then attaches the listeners last, because they
        // use the views.
        View view = inflater.inflate(R.layout.podcast_screen, container, false);
        trackList = (RecyclerView) view.findViewById(R.id.podcastGridView);
        videoList = (RecyclerView) view.findViewById(R.id.podcastVideoGridView);
        TextView headerTitle = (TextView) view.findViewById(R.id.musicExplorerHeading);
        rightTotalTimeText = view.findViewById(R.id.podcastRightTotalTime);
        totalTimeText = view.findViewById(R.id.podcastTotalTime);
        startText = view.findViewById(R.id.startPlayText);
        progressBar = view.findViewById(R.id.podcastPlayerSeekBar);
        timerLayout = view.findViewById(R.id.timerLayout);
        morePodcastText = view.findViewById(R.id.morepodcastAudioText);
        moreVideoText = view.findViewById(R.id.moreKidsVideoText);
        contentLayout = (LinearLayout) view.findViewById(R.id.linear_layout_1);
        countdownLayout = (LinearLayout) view.findViewById(R.id.linear_layout_2);
        daysText = (TextView) view.findViewById(R.id.tv_days);
        hoursText = (TextView) view.findViewById(R.id.tv_hour);
        minutesText = (TextView) view.findViewById(R.id.tv_minute);
        secondsText = (TextView) view.findViewById(R.id.tv_second);
        artistText = (TextView) view.findViewById(R.id.podcastArtistName);
        headerText = (TextView) view.findViewById(R.id.podHeadrer);
        albumArt = (ImageView) view.findViewById(R.id.albumArtTracks);

        playButton = (ImageView) view.findViewById(R.id.morePlay);

        // Throws ClassCastException if the activity does not implement PodcastHost.
        host = (PodcastHost) getActivity();

        LinearLayoutManager trackLayout = new LinearLayoutManager(getActivity());
        trackLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager videoLayout = new LinearLayoutManager(getActivity());
        videoLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        trackList.setLayoutManager(trackLayout);
        videoList.setLayoutManager(videoLayout);

        // Unlike refreshLists, no placeholder cards are added here, so an empty store leaves a
        // list empty until reload is called.
        episodes.clear();
        episodes.addAll(playbackState.getFavoriteSongs());
        trackAdapter = new PodcastCardAdapter(getActivity(), episodes);
        trackList.setLayoutManager(trackLayout);
        trackList.setAdapter(trackAdapter);

        videos.clear();
        videos.addAll(playbackState.getSimilarSongs());
        videoAdapter = new VideoAdapter(getActivity(), R.layout.cell_home_video, videos);
        videoList.setAdapter(videoAdapter);

        // By this point the views and adapters that reload and startCountdown use already exist.
        host.onPodcastScreenCreated();

        // Fades from transparent to opaque over 700 ms and back, repeating without end. The one
        // animation is shared by all four countdown digits so they blink together.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(700);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        daysText.startAnimation(anim);
        hoursText.startAnimation(anim);
        minutesText.startAnimation(anim);
        secondsText.startAnimation(anim);

        // The timer and start text stay hidden until a countdown tick shows them.
        progressBar.setProgress(0);
        timerLayout.setVisibility(View.GONE);
        startText.setVisibility(View.GONE);

        setListeners();


        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown while the screen is stopped; only another startCountdown call posts
        // it again.
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Updates the time labels and seek bar every 100 ms while the service is playing. It stops
     * reposting once the activity is gone or playback stops, so startProgressUpdates is needed to
     * resume. When the bitrate is "0", the duration is divided by 5 (300,000 ms becomes 60,000),
     * seeking is disabled, and playback stops when the formatted elapsed time equals that
     * shortened total.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            MainActivity mainActivity = ((MainActivity) getActivity());
            if (mainActivity != null && mainActivity.musicService.getPlayer() != null && mainActivity.musicService.isPlaying()) {
                long duration = mainActivity.musicService.getDuration();
                long elapsedTime = mainActivity.musicService.getPosition();
                if (playlistState.getBitrate().equals("0")) {
                    duration /= 5;
                }
                String totalTime = "" + mainActivity.timeUtils.formatDuration(duration);
                String time = "" + mainActivity.timeUtils.formatDuration(elapsedTime);

                int progress = mainActivity.timeUtils.computePercentage(elapsedTime, duration);

                totalTimeText.setText(totalTime);
                rightTotalTimeText.setText(time);
                progressBar.setProgress(progress);
                if (playlistState.getBitrate().equals("0")) {
                    progressBar.setEnabled(false);
                    if (totalTime.equals(time) && mainActivity.musicService.getPlayer() != null) {
                        mainActivity.musicService.stopPlayback();
                        showPlayIcon();
                    }
                } else {
                    progressBar.setEnabled(true);
                }

                progressHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * The first update runs 100 ms after this call.
     */
    public void startProgressUpdates() {
        progressHandler.postDelayed(progressRunnable, 100);
    }



}
