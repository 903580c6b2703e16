/*
 * Lists the user's albums in a grid: local albums from MediaLibrary, merged by name with
 * CatalogStore search results and TradeSession entries when online, signed in and not in compact
 * mode. Tapping an album stores its title and artist in CatalogStore, then either lists its local
 * files and syncs the library (purchased albums) or fetches its items, before the ExplorerHost
 * activity shows the album view. Adapter callbacks download an album's tracks over the shared
 * socket and pass the results to the host, or delete an album after confirmation unless a download
 * blocks it. Both background tasks share the single progressDialog field.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.AlbumListAdapter;
import app.listeners.MyAlbumListener;
import app.listeners.ExplorerHost;
import app.media.NetworkUtils;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.TradeSession;
import app.state.ViewPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyMusicExplorerFragment extends Fragment implements MyAlbumListener {
  /**
   * Backing list given to the adapter; it is cleared and refilled in place and then the adapter is
   * notified.
   */
  private ArrayList<TrackInfo> albums = new ArrayList<>();
  private GridView albumGrid;
  private AlbumListAdapter albumAdapter;
  private ExplorerHost host;
  private ProgressDialog progressDialog;
  private AccountInfo accountState = AccountInfo.getInstance();
  private CatalogStore session = CatalogStore.getInstance();
  /**
   * Local files of the last tapped purchased album, merged into the library after its sync
   * finishes.
   */
  private ArrayList<Track> tracksInAlbum = new ArrayList<>();
  private ServerConnection connection = ServerConnection.getInstance();
  private MediaLibrary library = MediaLibrary.getInstance();
  private TradeSession downloads = TradeSession.getInstance();
  private ViewPreferences preferences = ViewPreferences.getInstance();

  private void setupItemClick() {
    albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A purchased album lists its local files from the path in getExpiry. When online and not
        // in compact mode it syncs only if signed in, saving those files afterwards; otherwise the
        // album view opens directly. A non-purchased album is always synced, without saving local
        // files.
        TrackInfo selected = albums.get(position);
        String title = selected.getName();
        String subtitle = selected.getArtist();
        session.setAlbumTitle(title);
        session.setSectionTitle(subtitle);
        if (selected.isPurchased()) {
          loadAlbumTracks(selected.getExpiry());
          session.setLoading(true);
          if (NetworkUtils.isNetworkConnected(getActivity()) && !preferences.isCompact()) {
            if (accountState.isSignedIn()) {
              new LibrarySyncTask(true).execute(new TrackInfo[]{selected});
            }
          } else {
            host.showAlbumView();
          }
        } else {
          session.setLoading(false);
          new LibrarySyncTask(false).execute(new TrackInfo[]{selected});
        }
      }
    });
  }

  /**
   * Offline or in compact mode, the local files become the session's track results directly, since
   * no sync follows.
   */
  private void loadAlbumTracks(String path) {
    // Cleared first so one album's files never mix with the previous album's.
    tracksInAlbum.clear();
    tracksInAlbum.addAll(library.listMusicFiles(path));
    if (!NetworkUtils.isNetworkConnected(getActivity()) || preferences.isCompact()) {
      session.setTrackResults(tracksInAlbum);
    }
  }

  private void refreshAlbumList() {
    // Search results are added unless an album with an equal name exists; in-progress entries are
    // added unless an existing name contains theirs. Example: existing "Hits Vol 2" and pending
    // "Hits" leave the pending entry out. Since checks run against the growing list, a name
    // repeated in the results is added once.
    ArrayList<TrackInfo> completed = session.getSearchResults();
    ArrayList<TrackInfo> inProgress = downloads.getEntries();
    boolean duplicate = false;
    for (TrackInfo completedItem : completed) {
      String completedName = completedItem.getName();
      for (TrackInfo existing : albums) {
        if (existing.getName().equals(completedName)) {
          duplicate = true;
          break;
        }
        duplicate = false;
      }
      if (!duplicate) {
        albums.add(completedItem);
      }
    }
    for (TrackInfo pending : inProgress) {
      String pendingName = pending.getName();
      for (TrackInfo existing : albums) {
        if (existing.getName().contains(pendingName)) {
          duplicate = true;
          break;
        }
        duplicate = false;
      }
      if (!duplicate) {
        albums.add(pending);
      }
    }
    albumAdapter.notifyDataSetChanged();
  }

  private void saveTracksToLibrary() {
    library.mergeLibraryItems(tracksInAlbum);
  }

  /**
   * The folder is deleted only on the positive button, after which the grid is rebuilt.
   */
  private void confirmDeleteAlbum(String path) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Warning");
    builder.setMessage("Are you sure? ");
    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        library.deleteMusicFolder(path);
        reloadAlbums();
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public void onDownloadAlbum(TrackInfo trackInfo) {
    new DownloadTask().execute(new TrackInfo[]{trackInfo});
  }

  @Override
  public void onDeleteAlbum(TrackInfo trackInfo) {
    // While downloads are enabled, deletion is never offered: a warning appears only if the
    // album's name matches a download, and otherwise nothing happens.
    String libraryKey = trackInfo.getName();
    if (downloads.isEnabled()) {
      if (downloads.matchesName(libraryKey)) {
        library.showDialog("Download in Progress", "You Can't delete this file.");
      }
    } else {
      confirmDeleteAlbum(libraryKey);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    View content = inflater.inflate(R.layout.screen_my_music_explorer, container, false);
    // Throws ClassCastException if the activity does not implement ExplorerHost.
    host = (ExplorerHost) getActivity();
    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
    TextView heading = (TextView) content.findViewById(R.id.musicExplorerHeading);
    albumGrid = (GridView) content.findViewById(R.id.musicScreenExplorerGridView);
    RelativeLayout emptyView = (RelativeLayout) content.findViewById(R.id.noContents);
    if (emptyView.getVisibility() == View.VISIBLE)
      emptyView.setVisibility(View.GONE);
    heading.setTypeface(font);
    heading.setSelected(true);

    // The list is a field that outlives the view, so it is emptied before a new adapter is built
    // over it.
    if (albums.size() > 0) {
      albums.clear();
    }

    albumAdapter = new AlbumListAdapter(getActivity(), R.layout.cell_my_album, R.id.albumName, albums);
    albumAdapter.setListener(this);
    albumGrid.setAdapter(albumAdapter);

    // Signed out while online, only a dialog is shown and the grid stays empty.
    if (NetworkUtils.isNetworkConnected(getActivity()) && !preferences.isCompact()) {
      if (accountState.isSignedIn()) {
        albums.addAll(library.listOfflineMusic());
        refreshAlbumList();
      } else {
        library.showDialog("Sign In", "Please Sign In to view your albums");
      }
    } else {
      albums.addAll(library.listOfflineMusic());
      albumAdapter.notifyDataSetChanged();
    }
    setupItemClick();
    return content;
  }

  /**
   * Empties both lists without notifying the adapter.
   */
  public void clearAlbums() {
    if (albums.size() > 0) {
      albums.clear();
    }
    if (tracksInAlbum.size() > 0) {
      tracksInAlbum.clear();
    }
  }

  /**
   * Rebuilds the grid through the existing adapter, for example after a deletion.
   */
  public void reloadAlbums() {
    if (albums.size() > 0) {
      albums.clear();
    }

    // Compact mode or no network shows only local albums, as in onCreateView.
    if (NetworkUtils.isNetworkConnected(getActivity()) && !preferences.isCompact()) {
      if (accountState.isSignedIn()) {
        albums.addAll(library.listOfflineMusic());
        refreshAlbumList();
      } else {
        library.showDialog("Sign In", "Please Sign In to view your albums");
      }
    } else {
      albums.addAll(library.listOfflineMusic());
      albumAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Runs the library fetch in the background behind a dialog. refreshAfter is true for purchased
   * albums, so their local files are merged into the library before the host shows the album view.
   */
  private class LibrarySyncTask extends AsyncTask<TrackInfo, String, String> {
    private boolean refreshAfter;

    public LibrarySyncTask(boolean refresh) {
      refreshAfter = refresh;
    }

    @Override
    protected String doInBackground(TrackInfo... params) {
      library.fetchTracksForItem(params[0]);
      return "";
    }

    @Override
    protected void onPostExecute(String data) {
      super.onPostExecute(data);
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
      if (refreshAfter) {
        saveTracksToLibrary();
      }
      host.showAlbumView();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait..");
    }
  }

  /**
   * Sends the album's price string and collects ADD_TRACKS chunks until SAVE_DATA, passing their
   * joined text to session.loadTracks. Any exception causes one reconnect and a full resend; a
   * second failure is only printed.
   */
  private class DownloadTask extends AsyncTask<TrackInfo, String, String> {
    private boolean cancelled = false;

    @Override
    protected String doInBackground(TrackInfo... params) {
      String trackData = "";
      TrackInfo albumInfo = params[0];
      String line = "";
      String query = albumInfo.getPrice();
      try {
        SharedAppState.socketWriter.println(query);
        SharedAppState.socketWriter.flush();
        // Track data arrives in ADD_TRACKS chunks until SAVE_DATA
        while (true) {
          line = SharedAppState.socketInput.readLine();
          if (line.startsWith("ADD_TRACKS")) {
            List<String> pieces = Arrays.asList(line.split("<@SITLP@>"));
            if (pieces.size() > 1) {
              trackData += pieces.get(1);
            }
          } else if (line.startsWith("SAVE_DATA")) {
            session.loadTracks(trackData, albumInfo);
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        try {
          boolean isConnected = connection.connect();
          if (isConnected) {
            // the resent reply starts from its first chunk
            trackData = "";
            SharedAppState.socketWriter.println(albumInfo.getPrice());
            SharedAppState.socketWriter.flush();
            while (true) {
              line = SharedAppState.socketInput.readLine();
              if (line.startsWith("ADD_TRACKS")) {
                List<String> pieces = Arrays.asList(line.split("<@SITLP@>"));
                if (pieces.size() > 1) {
                  trackData += pieces.get(1);
                }
              } else if (line.startsWith("SAVE_DATA")) {
                session.loadTracks(trackData, albumInfo);
                break;
              }
            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      return "";
    }

    @Override
    protected void onPostExecute(String data) {
      super.onPostExecute(data);
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
      host.showTrackList(session.getTrackResults());
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Replaces the shared dialog reference, which a task's onPostExecute dismisses.
      progressDialog = ProgressDialog.show(getActivity(), "Preparing for Download..", "Please wait..");
    }
  }
}
