/*
 * Lists video files in a grid. Offline or in compact view it shows only local files; online and
 * signed in it shows local files plus synced CatalogStore entries not already present; online and
 * signed out it asks the user to sign in. onCreateView and reloadVideos apply the same rule to the
 * videos list shared with MyVideosAdapter. Tapping a video turns the whole list into Track objects
 * for PlaybackQueue and asks the MainHost activity to play it, unless that file is being
 * downloaded. Adapter callbacks through LocalVideoListener ask for a deletion or a download.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.MyVideosAdapter;
import app.callbacks.MainHost;
import app.listeners.LocalVideoListener;
import app.media.NetworkUtils;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PlaybackQueue;
import app.state.TradeSession;
import app.state.ViewPreferences;

import java.io.File;
import java.util.ArrayList;

public class VideoListFragment extends Fragment implements LocalVideoListener {
    private ImageView homeVideosIcon;
    private MainHost host;
    private CatalogStore library = CatalogStore.getInstance();
    /**
     * Backing list of the adapter, cleared and refilled in place.
     */
    private ArrayList<TrackInfo> videos = new ArrayList<>();
    private PlaybackQueue playbackState = PlaybackQueue.getInstance();
    private AccountInfo session = AccountInfo.getInstance();
    private MyVideosAdapter videoAdapter;
    private GridView videoGrid;
    private TradeSession downloads = TradeSession.getInstance();
    private MediaLibrary mediaStore = MediaLibrary.getInstance();
    private ViewPreferences viewPreferences = ViewPreferences.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.screen_my_videos, container, false);
        // The activity must implement MainHost, or this cast throws ClassCastException.
        host = (MainHost) getActivity();
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
        TextView heading = (TextView) view.findViewById(R.id.videosHeading);
        homeVideosIcon = (ImageView) view.findViewById(R.id.homeVideos);
        videoGrid = (GridView) view.findViewById(R.id.videosGridView);
        RelativeLayout noContents = (RelativeLayout) view.findViewById(R.id.noContents);
        heading.setTypeface(myFont);
        // Clears entries left by an earlier onCreateView on the same fragment instance, because
        // the field outlives the view.
        if (videos.size() > 0)
            videos.clear();

        if (noContents.getVisibility() == View.VISIBLE) {
            noContents.setVisibility(View.GONE);
        }
        videoAdapter = new MyVideosAdapter(getActivity(), R.layout.cell_my_video, R.id.videoTitle, videos, this);
        videoGrid.setAdapter(videoAdapter);
        if (!NetworkUtils.isNetworkConnected(getActivity()) || viewPreferences.isCompact()) {
            videos.addAll(mediaStore.listOfflineVideos());
            videoAdapter.notifyDataSetChanged();
        } else {
            if (session.isSignedIn()) {
                videos.addAll(mediaStore.listOfflineVideos());
                // On this path the adapter is notified inside mergeSyncedVideos.
                mergeSyncedVideos();
            } else {
                showSignInPrompt();
            }
        }

        bindListeners();
        return view;
    }

    private void bindListeners() {
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String fileName = videos.get(position).getName();
                // A file matching the running download cannot be opened; a dialog explains why.
                if (downloads.isEnabled()) {
                    if (downloads.matchesName(fileName)) {
                        mediaStore.showDialog("Download in Progress", "Please wait to complete download of this file.");
                        return;
                    }
                }
                // The index stays valid in the track list built below, which holds one Track per
                // video in the same order.
                playbackState.setCurrentIndex(position);
                playbackState.setArtistName(fileName);
                ArrayList<Track> playlist = new ArrayList<>();
                for (TrackInfo video : videos) {
                    Track track = new Track();
                    String name = video.getName();
                    // Fields map as written: end date feeds genre and path, artist feeds both artist and
                    // image path, image URL feeds duration, start date feeds subtitle.
                    String type = video.getEndDate();
                    String artistName = video.getArtist();
                    String imagePath = video.getArtist();
                    String duration = video.getImageUrl();
                    String subtitle = video.getStartDate();
                    // Only the Track's name loses "subscriptions"; the artist name set above keeps
                    // the raw file name.
                    if (name.startsWith("subscriptions")) {
                        name = name.replace("subscriptions", "");
                    }
                    track.setName(name);
                    track.setGenre(type);
                    track.setPath(type);
                    track.setArtist(artistName);
                    track.setImagePath(imagePath);
                    track.setDuration(duration);
                    track.setSubtitle(subtitle);
                    track.setPlayable(false);
                    // Purchase state becomes each track's selected flag, and the tapped video's
                    // purchase state becomes the queue's playing flag.
                    track.setSelected(video.isPurchased());
                    playlist.add(track);
                }
                playbackState.setPlaying(videos.get(position).isPurchased());
                playbackState.setTracks(playlist);
                playbackState.setRepeat(false);
                host.playVideo(position);
            }
        });
        homeVideosIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.showHome();
            }
        });
    }

    /**
     * Adds each pending catalog item unless some listed name contains its title, e.g. a pending
     * "clip" is skipped when "clip.mp4" is listed. Added items join videos, so a repeated pending
     * title is added only once.
     */
    private void mergeSyncedVideos() {
        boolean isFound = false;
        for (TrackInfo video : library.getPendingSongs()) {
            String title = video.getName();
            for (TrackInfo current : videos) {
                if (current.getName().contains(title)) {
                    isFound = true;
                    break;
                } else {
                    isFound = false;
                }
            }
            if (!isFound) {
                videos.add(video);
            }

        }
        videoAdapter.notifyDataSetChanged();
    }

    private void confirmDelete(final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning");
        builder.setMessage("Are you sure? ");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface anInterface, int i) {
                // Finds the file by name inside the videos directory and removes it with its
                // contents. The list reloads before the offline lists refresh.
                String path = mediaStore.findFileContaining(mediaStore.getVideosDirectory(), name);
                File f = new File(path);
                if (f.exists()) {
                    mediaStore.deleteRecursively(f);
                    reloadVideos();
                    mediaStore.refreshOfflineLists();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showSignInPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sign In required..");
        builder.setMessage("Please Sign in to see your Videos.");
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                host.showSignIn();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void requestDelete(TrackInfo trk) {
        final String name = trk.getName();
        if (downloads.isEnabled()) {
            if (downloads.matchesName(name)) {
                mediaStore.showDialog("Download in Progress", "You Can't delete this file.");
                return;
            }
        }
        confirmDelete(name);

    }

    @Override
    public void addToPlaylist(TrackInfo trk) {
        ArrayList<Track> tracks = mediaStore.prepareDownload(trk);
        if (tracks.size() > 0) {
            host.downloadTracks(tracks);
        }

    }

    /**
     * Offline or compact, only local files are listed. Online and signed in, synced items are merged in.
     * Online and signed out, the user gets the sign-in prompt.
     */
    public void reloadVideos() {
        if (videos.size() > 0)
            videos.clear();
        // Online use also requires the compact view to be off; either condition alone falls back
        // to local files.
        if (!NetworkUtils.isNetworkConnected(getActivity()) || viewPreferences.isCompact()) {
            videos.addAll(mediaStore.listOfflineVideos());
            videoAdapter.notifyDataSetChanged();
        } else {
            if (session.isSignedIn()) {
                videos.addAll(mediaStore.listOfflineVideos());
                mergeSyncedVideos();
            } else {
                showSignInPrompt();
            }
        }
    }

}
