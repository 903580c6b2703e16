/*
 * Lists the .mp4 clips found on a server directory page and lets the user play, search and
 * download them. LoadTriconTask fetches the page over HTTP, reduces it to plain text with Jsoup,
 * and pulls out each "@name.mp4" entry into the grid data, the search list, the per-clip TrackInfo
 * list and the shared PlaybackQueue. Grid taps and search results play by position through
 * MainActivity, so the grid, clipEntries and queue must keep the same order. Download requests
 * build a Track from the clip's server path and pass it to MainActivity.
 */
package app.screens;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.MainActivity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jsoup.Jsoup;

import app.adapters.PdfIndexAdapter;
import app.adapters.TriconAdapter;
import app.listeners.IndexClickListener;
import app.listeners.TriconActionListener;
import app.media.BookItem;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;
import app.state.MediaLibrary;
import app.state.PlaybackQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TriconFragment extends Fragment implements TriconActionListener, IndexClickListener
{
    Button nextPdfButton;
    private RecyclerView indexList,updateList;
    private EditText gotoPageBox;
    private TextView pdfNameView;
    private ImageView backButton;
    Button indexButton;
    private GridView songsGrid;
    /**
     * filteredItems backs both index adapters, so refilling it and notifying each adapter updates
     * both lists.
     */
    private ArrayList<BookItem>filteredItems=new ArrayList<>();
    /**
     * allItems is the search source: one entry per clip carrying its name and its one-based
     * number.
     */
    private ArrayList<BookItem>allIndexItems=new ArrayList<>();
    private ArrayList<BookItem>allItems=new ArrayList<>();
    private RelativeLayout songListLayout;
    private ProgressDialog loadingDialog;
    /**
     * clips feeds the grid, and clipEntries holds the matching TrackInfo at the same position,
     * since both are appended once per parsed clip.
     */
    private ArrayList<BookItem>clips=new ArrayList<>();
    private ArrayList<TrackInfo> clipEntries=new ArrayList<>();
    PdfIndexAdapter indexAdapter,updateAdapter;
    TriconAdapter songsAdapter;

    private MediaLibrary dialogs = MediaLibrary.getInstance();
    PlaybackQueue playbackQueue = PlaybackQueue.getInstance();
    boolean loaded = false;

    @Override
    public void onDownloadClicked(int position)
    {
        ArrayList<Track> tracks = new ArrayList<>();
        TrackInfo info = clipEntries.get(position);

        Track track = new Track();
        track.setPlayable(false);

        // The end-date field holds the clip's server path, "/TRICON/@name.mp4", as set while
        // parsing the listing.
        String videoUrl = info.getEndDate();

        String videoName = info.getEndDate();

        // Stripping the folder and extension leaves the file name with its leading "@", for
        // example "/TRICON/@my clip.mp4" gives "@my clip".
        videoName = videoName.replace ("/TRICON/", "");

        videoName = videoName.replace (".mp4", "");

        // Escapes spaces and "#" so the path works in a URL, then removes the extension; the
        // example becomes "/TRICON/@my%20clip".
        videoUrl = videoUrl.replaceAll(" ", "%20").replaceAll("#", "%23").replaceAll(".mp4", "");

        track.setPath(videoUrl);

        track.setName(videoName);

        track.setAlbum(info.getName());

        String triconImage = "/TRICON/"+ videoName +".jpg";

        track.setImagePath(triconImage);

        String videosDirectory = dialogs.getVideosDirectory() + "/";

        // The local target is the videos directory plus the clip name, such as ".../@my clip".
        String downloadPath = videosDirectory + videoName;

        // Refuses a name that would resolve outside the videos directory, for example one
        // containing "..".
        if (!isInsideDirectory(videosDirectory, downloadPath))
        {
            return;
        }

        // The remote URL is the server prefix and port, the escaped path, and ".mp4" added back.
        String url = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + videoUrl + ".mp4";

        track.setPath(url);

        // setPath derived a folder.jpg image; the clip's own image is the one beside it
        track.setImagePath(SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + triconImage);

        // The url field carries the local save path while path carries the remote address;
        // onDownloadRequested receives both.
        track.setUrl(downloadPath);

        tracks.add(track);

        ((MainActivity)getActivity()).onDownloadRequested(tracks);
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check; for base
     * "/d/v", "/d/v/../x" becomes "/d/x" and fails.
     */
    private static boolean isInsideDirectory(String baseDir, String path)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/d/v2" from passing as inside
            // "/d/v".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The target must be longer than the prefix, so the directory itself is rejected; any
            // IOException also rejects.
            return target.startsWith(prefix) && target.length() > prefix.length();
        }

        catch (IOException e)
        {
            return false;
        }
    }

    /** A search result's tap: the adapter hands on its number less one, the clip's place in the queue. */
    @Override
    public void onIndexClick(int page)
    {
        playbackQueue.setRepeat(true);
        ((MainActivity)getActivity()).onTrackPicked(page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.screen_tricon,container,false);

        // Shown before anything loads; LoadTriconTask dismisses it when the listing arrives or
        // fails.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle("Loading, Please Wait");
        loadingDialog.show();

        nextPdfButton=(Button)v.findViewById(R.id.nextPDF);
        indexList=(RecyclerView)v.findViewById(R.id.IndexList);
        pdfNameView=(TextView) v.findViewById(R.id.pdfNameID);
        indexButton=(Button)v.findViewById(R.id.indexButtonPDF);
        backButton=(ImageView) v.findViewById(R.id.backButton);
        gotoPageBox=(EditText) v.findViewById(R.id.gotoPageBox);
        songsGrid=(GridView)v.findViewById(R.id.songsBooksList);
        songListLayout=(RelativeLayout) v.findViewById(R.id.songListLayout);
        updateList=(RecyclerView) v.findViewById(R.id.updateList);

        songsGrid.setVisibility(View.VISIBLE);
        songsAdapter=new TriconAdapter(getActivity(), R.layout.cell_album,clips,this);
        songsGrid.setAdapter(songsAdapter);

        if(songListLayout!=null)
            songListLayout.setVisibility(View.GONE);

        // Both adapters wrap the same filteredItems list, which stays empty until the first search
        // text is typed.
        indexAdapter = new PdfIndexAdapter(filteredItems, this);
        updateAdapter = new PdfIndexAdapter(filteredItems, this);
        indexList.setLayoutManager(new LinearLayoutManager(getActivity()));
        updateList.setLayoutManager(new LinearLayoutManager(getActivity()));
        indexList.setAdapter(indexAdapter);
        updateList.setAdapter(updateAdapter);


        indexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songListLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                indexList.setVisibility(View.VISIBLE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songsGrid.setVisibility(View.VISIBLE);
                indexList.setVisibility(View.INVISIBLE);
                indexButton.setVisibility(View.INVISIBLE);
            }
        });

        gotoPageBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is case-sensitive; an empty query matches every item, since every
                // string contains "".
                ArrayList<BookItem> results=new ArrayList<BookItem>();
                for(int j=0;j<allItems.size();j++){
                    String subject=allItems.get(j).getSubject();
                    String title=allItems.get(j).getTitle();
                    if(subject.contains(charSequence)||title.contains(charSequence))
                        results.add(allItems.get(j));
                }

                // When nothing matches, the full list is shown rather than an empty one.
                if(results.size()>0){
                    filteredItems.clear();
                    filteredItems.addAll(results);

                }
                else{
                    filteredItems.clear();
                    filteredItems.addAll(allItems);
                }
                indexList.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                indexAdapter.notifyDataSetChanged();
                updateAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // The directory page of clips on the server; its plain text is parsed in onPostExecute.
        String url=SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/TRICON/";
        new LoadTriconTask().execute(url);

        songsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Show and hide run together on the UI thread, so the dialog is not seen to load
                // anything.
                loadingDialog.show();
                BookItem clip = clips.get(position);
                // Makes a "vv" folder in external storage if missing; mkdir creates only the last
                // level.
                File myDir = new File(Environment.getExternalStorageDirectory().toString(), "vv");

                if(!myDir.exists())
                {
                    myDir.mkdir();
                }
                pdfNameView.setText(clip.getTitle());
                // The grid position is used as the queue index, which holds because clips and the
                // queue's tracks are built in the same order.
                playbackQueue.setRepeat(true);
                ((MainActivity)getActivity()).onTrackPicked(position);
                loadingDialog.hide();
            }
        });
        return v;
    }

    private class LoadTriconTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Reads the whole page into one string, joining lines without line breaks.
            String url = params[0];
            StringBuilder builder = new StringBuilder();

            try
            {
                URL website;
                try
                {
                    website = new URL (url);
                }

                catch (MalformedURLException x)
                {
                    // An empty URL is itself malformed, so this throws too and the outer catch
                    // leaves the builder empty.
                    website = new URL("");
                }

                InputStream inputStream = website.openStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                while (true)
                {
                    String line = br.readLine();

                    if (line == null) {break;}

                    // An IOException mid-read keeps what was read so far; the caught exception is
                    // dropped.
                    builder.append(line);
                }
            }

            catch (IOException e)
            {
            }

            // Jsoup reduces the page to its body text, which still holds the listed file names.
            if (builder.toString().length() > 0)
            {
                url = Jsoup.parse(builder.toString()).body().text();
            }

            else
            {
                url = "";
            }

            return url;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // An empty string means the fetch failed or the page had no text, which leads to the
            // connection error branch.
            if(s.length() > 0)
            {
                // pull each "@name.mp4" entry out of the listing text
                while (s.contains(".mp4"))
                {
                    TrackInfo info = new TrackInfo();
                    // Each pass consumes the text up to and including the next ".mp4", so the loop
                    // ends once no clip name remains.
                    int endIndex = s.indexOf(".mp4");
                    String videoUrl = s.substring(0, endIndex);
                    // Keeps only the text after the last "@" before the extension; for " y @b
                    // c.mp4" this gives "b c.mp4", and with no "@" the whole preceding text is
                    // kept.
                    videoUrl = videoUrl.substring(videoUrl.lastIndexOf("@")+1, endIndex) + ".mp4";
                    s = s.substring(endIndex + ".mp4".length());
                    BookItem clip = new BookItem(videoUrl, "", videoUrl,"");
                    clips.add(clip);
                    // The one-based position of the clip in the grid, stored in the search entry.
                    String number = String.valueOf(clips.size());
                    allItems.add(new BookItem(videoUrl.replace(".mp4", ""), "", number, number));

                    info.setName(videoUrl.replace(".mp4", ""));
                    // Stores the server path "/TRICON/@name.mp4" that onDownloadClicked and the
                    // queue tracks read back.
                    info.setEndDate("/TRICON/@" + videoUrl);
                    info.setStartDate("2");
                    clipEntries.add(info);
                }

                ArrayList<Track>tracks=new ArrayList<>();

                for (TrackInfo info: clipEntries)
                {

                    Track track = new Track();

                    String trackName = info.getName();

                    trackName = trackName.replace ("/TRICON/", "");

                    String genre = info.getEndDate();

                    String artist = info.getArtist();

                    // The clip image is expected beside the video with the same name and a .jpg
                    // extension.
                    String image = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + genre.replace(".mp4", ".jpg");

                    // replace removes every occurrence of "subscriptions" in the name, not only
                    // the leading one.
                    if(trackName.startsWith("subscriptions"))
                    {
                        trackName = trackName.replace ("subscriptions", "");
                    }

                    track.setName(trackName);

                    track.setGenre(genre);

                    genre = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + genre;
                    track.setPath(genre);

                    track.setArtist(artist);

                    track.setImagePath(image);

                    track.setDuration("0");

                    track.setSubtitle("2");

                    track.setPlayable(false);

                    tracks.add(track);
                }
                // The queue gets one track per parsed clip, in grid order, so positions from the
                // grid and search map straight onto it.
                playbackQueue.setRepeat(true);
                playbackQueue.setTracks(tracks);
                songsAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
            else
            {
                // An empty result ends loading with a connection message and leaves the grid
                // empty.
                loadingDialog.dismiss();
                dialogs.showDialog("Connection error", "Please connect to internet.");
            }
        }
    }


}
