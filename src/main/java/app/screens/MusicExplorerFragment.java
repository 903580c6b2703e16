/*
 * Shows a two-column grid of TrackInfo entries, which reloadTracks fills from one CatalogStore
 * list chosen by the mode flags on the AnalyticsTracker singleton. Selecting an entry does one of
 * two things: while audioMode is set, a category entry expands into that category's chart songs;
 * otherwise the selection is recorded in CatalogStore and TrackFetchTask requests its tracks over
 * the shared socket. A pending artist name and id, stored by setPendingArtist, is applied on
 * resume or refresh by finding the matching entry and selecting it. The hosting activity must
 * implement CartActionListener, which is told when the list end is near, when a fetch ends, and
 * what to add to the cart.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.AlbumAdapter;
import app.listeners.AlbumActionListener;
import app.listeners.CartActionListener;
import app.media.GridSpacingItemDecoration;
import app.media.IndexTracker;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.media.TrackInfo;
import app.state.AccountInfo;
import app.state.AnalyticsTracker;
import app.state.CatalogStore;
import app.state.OrderStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicExplorerFragment extends Fragment implements AlbumActionListener {
  /**
   * Backing list for the grid; reloadTracks clears and refills this same list rather than
   * replacing it.
   */
  private ArrayList<TrackInfo> tracks = new ArrayList<>();
  private TextView heading;
  private AlbumAdapter trackAdapter;
  private RecyclerView trackList;
  private CartActionListener host;
  private AnalyticsTracker musicState = AnalyticsTracker.getInstance();
  private CatalogStore session = CatalogStore.getInstance();
  private RelativeLayout emptyView, searchPanel;
  private EditText searchEdit;
  private ImageView searchButton, searchCancelButton, shuffleAllButton, shareButton;
  private boolean searchVisible = false;
  private AccountInfo serverSettings = AccountInfo.getInstance();
  private ProgressDialog progressDialog;
  /**
   * Grid position of the entry last sent for fetching, -1 until one is; after the fetch it is
   * stored in IndexTracker, which onResume scrolls back to.
   */
  private int selectedPosition = -1;
  private IndexTracker positionStore = IndexTracker.getInstance();
  private ServerConnection connection = ServerConnection.getInstance();

  /**
   * Pending selection set by setPendingArtist; empty strings mean nothing is pending.
   */
  private String artistName = "";
  private String artistId = "";
  /**
   * True while the grid shows one entry per category instead of songs, so the next selection
   * expands a category rather than fetching tracks.
   */
  private boolean audioMode = false;

  /**
   * Acts only when the pending name is longer than two characters, then clears both values so the
   * selection is applied once; it is still cleared when selectPendingTrack finds no match.
   */
  private void applyPendingArtist() {
    if (artistName.length() > 2) {
      selectPendingTrack();
      artistName = "";
      artistId = "";
    }
  }

  /**
   * Hiding the panel also empties the text, which through the TextWatcher refilters the adapter
   * with an empty string.
   */
  private void toggleSearch() {
    searchVisible = !searchVisible;
    if (searchVisible) {
      searchPanel.setVisibility(View.VISIBLE);
    } else {
      searchPanel.setVisibility(View.GONE);
      searchEdit.setText("");
    }
  }

  /**
   * Unlike toggleSearch, this only reveals the panel and leaves searchVisible as it is.
   */
  private void showSearchBar() {
    if (searchPanel.getVisibility() == View.GONE) {
      searchPanel.setVisibility(View.VISIBLE);
    }
  }

  private void setupListeners() {
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit refilters; count is the number of characters just inserted, so typing or
        // pasting reveals the panel and deleting does not.
        trackAdapter.getFilter().filter(s.toString());
        if (count > 0) {
          showSearchBar();
        }
      }
    });

    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleSearch();
      }
    });

    trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Example: with 50 items, the request fires once the first visible position passes 40; the
        // shared flag is set before the host call so later scroll events skip it while the flag
        // stays set.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // Near the end of the list: ask the host to load more, once
        if (firstVisible > layoutManager.getItemCount() - 10) {
          if (!SharedAppState.isPlaying) {
            SharedAppState.isPlaying = true;
            host.onEndReached();
          }
        }
      }
    });

    searchCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleSearch();
      }
    });

    shuffleAllButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // These two buttons are made visible only in resourceMode with a non-empty list; with no
        // selected order this one does nothing.
        TrackInfo info = OrderStore.getInstance().getSelectedOrder();
        if (info != null) {
          host.addToCart(info);
        }
      }
    });

    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackInfo info = OrderStore.getInstance().getSelectedOrder();
        if (info != null) {
          info.getArtist();
          // The share text uses the entry's name and language fields, with spaces in the name
          // replaced by %20 in the link part.
          String albumName = info.getName();
          String album = info.getLanguage();

          String shareBody = "\n Listen to This Wonderful Artist Albums \"" + albumName + "\"\nhttp://www.appshare.example/share/?" + album + "$" + albumName.replace(" ", "%20") + "$ARTIST";
          Intent sharingIntent = new Intent(Intent.ACTION_SEND);
          sharingIntent.setType("text/plain");
          String shareSub = "Subject Here";
          sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
          sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
          sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else {
          Toast.makeText(getActivity(), "Please select artist album", Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  @UiThread
  @Override
  public void onTrackSelected(View anchorView, TrackInfo trackInfo, int position) {
    // reloadTracks runs first and resets the list; the chart songs are then kept only where the
    // second delimiter-separated field of the price equals the chosen entry's language. Example:
    // prices ending in categories 2, 3 and 2, with entry language "2", keep the first and third.
    // Each price must contain the delimiter, or parts[1] throws ArrayIndexOutOfBoundsException.
    if (audioMode) {
      reloadTracks();
      ArrayList<TrackInfo> allSongs = session.getChartSongs();
      ArrayList<TrackInfo> filtered = new ArrayList<>();
      for (int i = 0; i < allSongs.size(); i++) {
        String[] parts = allSongs.get(i).getPrice().split("<@SITLP@>");
        if (trackInfo.getLanguage().equals(parts[1])) {
          filtered.add(allSongs.get(i));
        }
      }
      tracks.clear();
      tracks.addAll(filtered);
      audioMode = false;

      trackAdapter.notifyDataSetChanged();
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // The adapter receives the filtered list and the RecyclerView is notified again so the grid
      // shows the category's songs.
      trackAdapter.setAlbums(tracks);
      trackAdapter.getItemCount();
      trackList.getAdapter().notifyDataSetChanged();
    } else {
      // The fetch runs in the background while the session fields below are set from the tapped
      // entry itself, not from the fetched data.
      showProgress();
      selectedPosition = position;
      String albumName = trackInfo.getName();
      String albumCover = trackInfo.getPriceLabel();
      String category = trackInfo.getLanguage();

      new TrackFetchTask().execute(new TrackInfo[]{trackInfo});

      session.setAlbumTitle(albumName);
      session.setSubtitle(albumCover);
      session.setReleaseDate(category);
      session.setComplete(trackInfo.isAvailable());
      session.setCurrentSong(trackInfo);
      hideProgress();
      // Records in the session, as "1" or "0", whether recentMode was on when the selection was
      // made.
      if (musicState.recentMode) {
        session.setImageUrl("1");
      } else {
        session.setImageUrl("0");
      }
      session.setErrorMessage("0");

      // The session's selected index comes from the entry's image URL when the account setting is
      // enabled, otherwise from its download URL.
      if (serverSettings.isEnabled()) {
        session.setSelectedIndex(trackInfo.getImageUrl());
      } else {
        session.setSelectedIndex(trackInfo.getDownloadUrl());
      }
      session.setSectionTitle(trackInfo.getArtist());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    View content = inflater.inflate(R.layout.screen_music_explorer, container, false);
    // Throws ClassCastException if the activity does not implement CartActionListener.
    host = (CartActionListener) getActivity();
    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weezerfont.ttf");
    heading = (TextView) content.findViewById(R.id.musicExplorerHeading);
    trackList = (RecyclerView) content.findViewById(R.id.recycler_view);
    emptyView = (RelativeLayout) content.findViewById(R.id.noContents);
    searchEdit = (EditText) content.findViewById(R.id.searchEditText);
    searchPanel = (RelativeLayout) content.findViewById(R.id.searchView);
    searchButton = (ImageView) content.findViewById(R.id.search);
    searchCancelButton = (ImageView) content.findViewById(R.id.searchCancel);
    shuffleAllButton = (ImageView) content.findViewById(R.id.shuffleAllImg);
    shareButton = (ImageView) content.findViewById(R.id.artistShare);
    heading.setText("Music");
    // Must follow the view lookups, because reloadTracks changes the visibility of the buttons and
    // the empty view.
    reloadTracks();
    trackAdapter = new AlbumAdapter(getActivity(), tracks, this);

    GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
    trackList.setLayoutManager(mLayoutManager);
    // Item spacing is 10dp when offline and 5dp otherwise, across the 2 columns.
    if (SharedAppState.isOffline) {
      trackList.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
    } else {
      trackList.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
    }

    trackList.setItemAnimator(new DefaultItemAnimator());
    trackList.setAdapter(trackAdapter);
    heading.setTypeface(font);
    heading.setSelected(true);
    setupListeners();
    return content;
  }

  /**
   * Converts using the display density and rounds; for example, 10dp at density 2.0 gives 20px.
   */
  private int dpToPx(int dp) {
    Resources r = getResources();
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restores the position saved after the last fetch before any pending artist is applied.
    trackList.scrollToPosition(positionStore.getFirstIndex());
    applyPendingArtist();
  }

  /**
   * Needs both a pending name and id. When the list has exactly 3 entries, the id is stored as the
   * session query and the list is reloaded; in artist mode a non-empty query makes reloadTracks
   * load that category's chart songs. The first entry whose name equals the pending name and whose
   * language equals the pending id is then selected, with a null anchor view.
   */
  public void selectPendingTrack() {
    if (artistName.length() <= 0 || artistId.length() <= 0) {
      return;
    }
    TrackInfo selected = null;
    int selectedIndex = -1;
    if (tracks.size() != 0) {
      if (tracks.size() == 3) {
        session.setQueryText(artistId);
        reloadTracks();
      }
      for (int i = 0; i < tracks.size(); i++) {
        if (artistName.equals(tracks.get(i).getName()) && artistId.equals(tracks.get(i).getLanguage())) {
          selected = tracks.get(i);
          selectedIndex = i;
          break;
        }
      }
      if (selectedIndex != -1) {
        onTrackSelected(null, selected, selectedIndex);
      }
    }
  }

  /**
   * Mode flags are checked in this order and the first set one wins: recent, kids, artist, video,
   * resource. Each branch shows the empty view when its source list is empty. Every reload starts
   * with audioMode off and the cart and share buttons hidden; only artist mode can turn audioMode
   * back on, and only resource mode shows the buttons.
   */
  public void reloadTracks() {
    boolean handled = false;
    audioMode = false;
    if (tracks.size() > 0) {
      tracks.clear();
    }
    shuffleAllButton.setVisibility(View.GONE);
    shareButton.setVisibility(View.GONE);
    if (emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.GONE);
    }
    if (musicState.recentMode) {
      if (session.getRecentSongs().size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        tracks.addAll(session.getRecentSongs());
      }

      handled = true;
    } else if (musicState.kidsMode) {
      if (session.getFavoriteSongs().size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        tracks.addAll(session.getFavoriteSongs());
      }

      handled = true;
    } else if (musicState.artistMode) {
      if (session.getChartSongs().size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        // A non-empty session query limits chart songs to the category in the second field of each
        // price.
        if (session.getQueryText().length() > 0) {
          ArrayList<TrackInfo> allSongs = session.getChartSongs();
          ArrayList<TrackInfo> filtered = new ArrayList<>();
          for (int i = 0; i < allSongs.size(); i++) {
            String[] parts = allSongs.get(i).getPrice().split("<@SITLP@>");
            if (session.getQueryText().equals(parts[1])) {
              filtered.add(allSongs.get(i));
            }
          }
          tracks.addAll(filtered);
        } else {
          // One entry per category; selecting it later shows that category's songs
          ArrayList<TrackInfo> allSongs = session.getChartSongs();
          // Example: categories 1, 1 and 3 yield two entries, titled by getBibleTitle(1) and
          // getBibleTitle(3), each with the artist of the first song in its category. A category
          // that is not an integer makes parseInt throw NumberFormatException.
          ArrayList<TrackInfo> unique = new ArrayList<>();
          ArrayList<String> seenTypes = new ArrayList<>();
          for (int i = 0; i < allSongs.size(); i++) {
            String[] parts = allSongs.get(i).getPrice().split("<@SITLP@>");
            if (!seenTypes.contains(parts[1])) {
              TrackInfo item = new TrackInfo();
              item.setName(getBibleTitle(Integer.parseInt(parts[1])));
              item.setArtist(allSongs.get(i).getArtist());
              item.setLanguage(parts[1]);
              seenTypes.add(parts[1]);
              unique.add(item);
            }
          }
          tracks.addAll(unique);
          audioMode = true;
        }
      }
      heading.setText("Audio");
      handled = true;
    } else if (musicState.videoMode) {
      if (session.getDownloadedSongs().size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        tracks.addAll(session.getDownloadedSongs());
      }
      handled = true;
    } else if (musicState.resourceMode) {
      if (session.getNewSongs().size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        tracks.addAll(session.getNewSongs());
        shuffleAllButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
      }
      handled = true;
    }

    // Only when no mode flag is set does the list show top songs followed by featured songs;
    // emptiness is judged on the featured list alone.
    if (handled) {
      Log.e("DO_NOTHING", "ALREADY HIT");
    } else {
      if (session.getFeaturedSongs().size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        ArrayList<TrackInfo> combined = new ArrayList<>();
        combined.addAll(session.getTopSongs());
        combined.addAll(session.getFeaturedSongs());
        tracks.addAll(combined);
      }
    }
  }

  /**
   * The current search text is applied again after the reload so the filter survives it, and then
   * any pending artist is selected.
   */
  public void refreshTrackList() {
    reloadTracks();
    trackAdapter.updateAlbums(tracks);
    trackAdapter.getFilter().filter(searchEdit.getText().toString());
    applyPendingArtist();
  }

  /**
   * Only stores the values; they take effect at the next onResume or refreshTrackList.
   */
  public void setPendingArtist(String name, String id) {
    artistName = name;
    artistId = id;
  }

  /**
   * Categories 1 to 6 map to fixed titles; any other number gets the generic title.
   */
  private String getBibleTitle(int category) {
    switch (category) {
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

  private void showProgress() {
    // Each call replaces the stored dialog reference, so hideProgress can only dismiss the newest
    // one.
    progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
    progressDialog.setContentView(R.layout.progress_dialog);
    progressDialog.setCancelable(true);
  }

  private void hideProgress() {
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }

  /**
   * Sends the entry's price string, with the delimiter and account id label appended when signed
   * in, then reads lines until SAVE_DATA. Example: "ADD_TRACKS<delim>ab" then
   * "ADD_TRACKS<delim>cd" then "SAVE_DATA" passes "abcd" to session.loadTracks; other lines are
   * ignored, and only the second field of each chunk is kept. Any exception, including a null line
   * at end of stream, causes one reconnect and a full resend; a second failure is only printed.
   */
  private class TrackFetchTask extends AsyncTask<TrackInfo, String, String> {

    @Override
    protected String doInBackground(TrackInfo... params) {
      String trackData = "";
      TrackInfo selectedTrack = params[0];
      String line = "";
      try {
        if (serverSettings.isSignedIn()) {
          line = serverSettings.getIdLabel();
          SharedAppState.socketWriter.println(selectedTrack.getPrice() + "<@SITLP@>" + line);
          SharedAppState.socketWriter.flush();
        } else {
          SharedAppState.socketWriter.println(selectedTrack.getPrice());
          SharedAppState.socketWriter.flush();
        }
        // Track data arrives in ADD_TRACKS chunks until SAVE_DATA
        while (true) {
          line = SharedAppState.socketInput.readLine();
          if (line.startsWith("ADD_TRACKS")) {
            List<String> pieces = Arrays.asList(line.split("<@SITLP@>"));
            if (pieces.size() > 1) {
              trackData += pieces.get(1);
            }
          } else if (line.startsWith("SAVE_DATA")) {
            session.loadTracks(trackData, selectedTrack);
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
            if (serverSettings.isSignedIn()) {
              line = serverSettings.getIdLabel();
              SharedAppState.socketWriter.println(selectedTrack.getPrice() + "<@SITLP@>" + line);
              SharedAppState.socketWriter.flush();
            } else {
              SharedAppState.socketWriter.println(selectedTrack.getPrice());
              SharedAppState.socketWriter.flush();
            }

            while (true) {
              line = SharedAppState.socketInput.readLine();
              if (line.startsWith("ADD_TRACKS")) {
                List<String> pieces = Arrays.asList(line.split("<@SITLP@>"));
                if (pieces.size() > 1) {
                  trackData += pieces.get(1);
                }
              } else if (line.startsWith("SAVE_DATA")) {
                session.loadTracks(trackData, selectedTrack);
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
    protected void onPostExecute(String trackData) {
      super.onPostExecute(trackData);
      hideProgress();
      positionStore.setFirstIndex(selectedPosition);
      host.onLoadFinished();
    }
  }
}
