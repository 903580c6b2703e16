package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import org.jsoup.Jsoup;

import app.adapters.PdfIndexAdapter;
import app.adapters.SongbookAdapter;
import app.listeners.IndexClickListener;
import app.media.BookItem;
import app.media.FileDownloader;
import app.media.NumericOrderComparator;
import app.media.SharedAppState;
import app.state.MediaLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * show the list of songbooks available and provide pdf viewer for selected songbook
 * provide songbooks index indexing all available songs in songbooks
 * clicking on particular index jumps to its page in the opened songbook
 */
public class SongbooksFragment extends Fragment implements IndexClickListener {
    // index entries currently shown in the index list
    private ArrayList<BookItem> indexEntries = new ArrayList<>();
    // list of near by index for index updates
    private ArrayList<BookItem> nearbyPages = new ArrayList<>();
    // all index entries loaded so far
    private ArrayList<BookItem> allIndexEntries = new ArrayList<>();
    // list of songbooks loaded from server
    private ArrayList<BookItem> songbooks = new ArrayList<>();
    // used to launch progress dialog when data downloading from server
    private ProgressDialog progressDialog;
    // adapter for songbooks entries
    SongbookAdapter albumAdapter;
    // pdf view used to show pdf
    PDFView pdfView;
    // layout holding the list of near by songs
    private RelativeLayout songListLayout;
    // list of index of the opened songbook
    private RecyclerView indexList;
    // list of near by index of selected song
    private RecyclerView updateList;
    // gridview used to display available songbooks
    private GridView songbooksGrid;
    // text entered here filters the index list
    private EditText pageBox;
    // moves the pdf to the next page
    Button nextButton;
    // to show index of pdf book
    Button indexButton;
    // button to sort songs index ascending
    Button sortButton;
    // check is book sorted or not
    boolean sorted=false;
    // textview for the selected songbook name
    private TextView pdfNameView;
    // adapters used to show list of song in songbooks and near by songs
    PdfIndexAdapter indexAdapter;
    PdfIndexAdapter updateAdapter;
    /**
     * entry point to this class inflate UI and do basic setup and asyncronousy get list of available
     * songbooks
     *
     * @param inflater  inflater used to inflat UI(R layout)
     * @param container parent view of the inflated layout
     * @param savedInstanceState
     * @return root view for this layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog shown here is dismissed when IndexLoadTask ends; a listing that could not be
        // read is told to the user.
        View rootView = inflater.inflate(R.layout.songs_books_fragment, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading, Please Wait");
        progressDialog.show();
        pdfView = (PDFView) rootView.findViewById(R.id.pdfView);
        nextButton = (Button) rootView.findViewById(R.id.nextPDF);
        indexList = (RecyclerView) rootView.findViewById(R.id.IndexList);
        pdfNameView = (TextView)rootView.findViewById(R.id.pdfNameID);
        indexButton=(Button)rootView.findViewById(R.id.indexButtonPDF);
        sortButton=(Button)rootView.findViewById(R.id.sortButton);
        pageBox=(EditText)rootView.findViewById(R.id.gotoPageBox);
        songbooksGrid = (GridView) rootView.findViewById(R.id.songsBooksList);
        songListLayout = (RelativeLayout) rootView.findViewById(R.id.songListLayout);
        updateList = (RecyclerView) rootView.findViewById(R.id.updateList);
        // adapter and list setup
        indexAdapter = new PdfIndexAdapter(indexEntries, SongbooksFragment.this);
        // Each RecyclerView gets its own LinearLayoutManager, since one manager cannot be attached
        // to two RecyclerViews.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        indexList.setLayoutManager(mLayoutManager);
        indexList.setItemAnimator(new DefaultItemAnimator());
        indexList.setAdapter(indexAdapter);
        indexList.setVisibility(View.INVISIBLE);
        updateAdapter = new PdfIndexAdapter(nearbyPages, SongbooksFragment.this, true);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        updateList.setLayoutManager(mLayoutManager2);
        updateList.setItemAnimator(new DefaultItemAnimator());
        updateList.setAdapter(updateAdapter);
        songListLayout.setVisibility(View.GONE);
        songbooksGrid.setVisibility(View.VISIBLE);
        // The grid adapter reads songbooks, which IndexLoadTask fills before notifying it.
        albumAdapter = new SongbookAdapter(getActivity(), R.layout.cell_album, songbooks, false);
        songbooksGrid.setAdapter(albumAdapter);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = pdfView.getCurrentPage();
                pdfView.jumpTo(currentPage + 1);
            }
        });
        indexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songListLayout.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                indexList.setVisibility(View.VISIBLE);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sorted=!sorted;
                if(sorted){
                    // Sorts the shown list in place; the unsorted order stays in allIndexEntries for
                    // reset.
                    Collections.sort(indexEntries, new NumericOrderComparator());
                    indexAdapter.notifyDataSetChanged();
                    sortButton.setText("Reset");
                }else{
                    // Reset refills from allIndexEntries, which also drops any text filter in effect.
                    indexEntries.clear();
                    indexEntries.addAll(allIndexEntries);
                    indexAdapter.notifyDataSetChanged();
                    sortButton.setText("Sort");
                }

            }
        });
        pageBox.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String title1,title2;
                ArrayList<BookItem>tempList=new ArrayList<BookItem>();
                for (int i=0;i<allIndexEntries.size();i++){
                    title1=allIndexEntries.get(i).getTitle();
                    title2=allIndexEntries.get(i).getPrimaryValue();
                    if(title1.contains(s)||title2.contains(s)){
                        tempList.add(allIndexEntries.get(i));
                    }
                }
                // A filter that matches nothing shows the whole list rather than an empty one, and
                // an empty filter matches every entry.
                if(tempList.size()>0){
                    indexEntries.clear();
                    indexEntries.addAll(tempList);
                }else{
                    indexEntries.clear();
                    indexEntries.addAll(allIndexEntries);
                }
                pdfView.setVisibility(View.GONE);
                indexList.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                indexAdapter.notifyDataSetChanged();
                updateAdapter.notifyDataSetChanged();
            }
        });
        // get list of songbooks from server
        String indexURL = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/SongsBooks/AKK/"+ "songbooksinfo.htm";
        new IndexLoadTask().execute(indexURL);
        songbooksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shown again for this book; SongbookListTask dismisses it once the index is read,
                // whether from server or file.
                progressDialog.show();
                BookItem item = songbooks.get(position);
                // checking for file if exists on device or not
                String extStorageDirectory = Environment
                        .getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, "songbooks");
                if (!folder.exists())
                    folder.mkdir();
                // Both names come from the book entry: the primary value names the pdf, the
                // secondary value its index file.
                File file = new File(folder, item.getPrimaryValue());
                File xmlFile = new File(folder, item.getSecondaryValue());
                // url to pdf book
                String pdfURL = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/SongsBooks/AKK/" + item.getPrimaryValue();
                // Index and pdf are handled separately. Each is read from the server and saved in
                // the same pass when absent locally, and read from the songbooks folder once
                // present.
                if (!xmlFile.exists()) {
                    // load the index from server and download the index file
                    String indexUrl = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/SongsBooks/AKK/" + item.getSecondaryValue();
                    loadSongbookList(indexUrl);
                    new DownloadTask().execute(indexUrl, item.getSecondaryValue());
                } else {
                    // This is the same file as xmlFile, handed to SongbookListTask as a local
                    // path.
                    Uri uri = Uri.fromFile(new File(
                            Environment.getExternalStorageDirectory() + "/"
                                    + "songbooks" + "/" + item.getSecondaryValue()));
                    loadSongbookList(uri.getPath());
                }
                // The pdf opens straight from its URL while DownloadTask saves a copy, so once
                // that completes the next click opens the local file.
                if (!file.exists()) {
                    // open the pdf from server and download it
                    new PdfOpenTask().execute(pdfURL);
                    new DownloadTask().execute(pdfURL, item.getPrimaryValue());
                } else {
                    openPdf(item.getPrimaryValue());
                }
            }
        });
        return rootView;
    }
    /**
     * browse/ display list of song index based on page number passed as parameter.
     * start a task that update index based on this page.
     *
     * @param page page number based on which index can be used to get new displayable list of index
     */
    @Override
    public void onIndexClick(int page) {
        indexList.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        new PageJumpTask().execute(page);
    }

    /**
     * open mentioned pdf file in provided pdf viewer
     *
     * @param name share file name on external storage
     */
    public void openPdf(String name) {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/" + "songbooks" + "/" + name));
        try {
            new PdfOpenTask().execute(uri.getPath());
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * load songbook list from server and add it to {@link #indexEntries} to display as index
     *
     * @param songBookURL
     */
    private void loadSongbookList(String songBookURL) {
        try {
            new SongbookListTask().execute(songBookURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tells whether the given file lies inside the given folder
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator keeps a sibling such as "songbooks2" from passing as inside
        // "songbooks". Canonical paths resolve "..", so a name like "../x" is rejected.
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * download the list of songbooks asynchronously from server and display it in the songbooks grid
     */
    private class IndexLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            StringBuilder builder = new StringBuilder();
            try {
                URL url;
                try {
                    url = new URL(params[0]);
                } catch (MalformedURLException pex) {
                    // new URL("") throws MalformedURLException too, an IOException caught below,
                    // so a malformed address ends with an empty result.
                    url = new URL("");
                }
                InputStream in = url.openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                // readLine drops line breaks, so lines are joined with nothing between them;
                // entries must be separated by the splitter tokens, never by newlines alone.
                for (String line; (line = reader.readLine()) != null; ) {
                    builder.append(line);
                }
            } catch (IOException e) {
                // on read failure the result stays empty
            }
            String data = "";
            if (builder.toString().length() > 0) {
                data = Jsoup.parse(builder.toString()).body().text();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Empty data, a listing that could not be read, adds nothing: the dialog goes and the
            // user is told.
            if (data.length() > 0) {
                String[] entries = data.split("<@GREAT_SPLITTER@>");
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i].length() != 0) {
                        String[] values = entries[i].split("<@SPLITTER@>");
                        // Every non-empty entry needs at least four <@SPLITTER@> fields, or
                        // reading values[3] throws ArrayIndexOutOfBoundsException.
                        BookItem item = new BookItem(values[0], values[1], values[2], values[3]);
                        songbooks.add(item);
                    }
                }
                albumAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                MediaLibrary.getInstance().showDialog("Connection error", "Please connect to internet.");
            }
        }
    }
    /**
     * This is used to fill songbooks list so songbooks index can be shown.
     * Reads the index of a songbook from server or from a local file and adds all entries
     * to the list.
     */
    private class SongbookListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            StringBuilder builder = new StringBuilder();
            // All arguments are read into one buffer, so several sources are parsed as one
            // combined text.
            for (String url : urls) {
                try {
                    InputStream in;
                    // Any argument containing "http" is read as a URL, everything else as a local
                    // file path.
                    if (url.contains("http")) {
                        URL xurl;
                        try {
                            xurl = new URL(url);
                        } catch (MalformedURLException pex) {
                            xurl = new URL("");
                        }
                        in = xurl.openStream();
                    } else {
                        in = new FileInputStream(url);
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    for (String line; (line = reader.readLine()) != null; ) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    // on read failure this source adds nothing
                }
            }
            String data = "";
            // Parsing runs only when something was read; otherwise the result is the empty string.
            if (builder.toString().length() > 0) {
                data = Jsoup.parse(builder.toString()).body().text();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result splits into a single empty entry, which is skipped, so nothing is
            // added but the index list is still shown and the dialog dismissed.
            String[] entries = result.split("<@GREAT_SPLITTER@>");
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].length() != 0) {
                    String[] values = entries[i].split("<@SPLITTER@>");
                    // Entries here need five fields. Those with an empty third or fourth field are
                    // dropped, and spaces are removed from both fields before use.
                    if (values[2].equals("") || values[3].equals("")) {
                        continue;
                    }
                    values[2] = values[2].replace(" ", "");
                    values[3] = values[3].replace(" ", "");
                    BookItem item = new BookItem(values[0], values[1], values[2], values[3], values[4]);
                    indexEntries.add(item);
                }
            }
            // allIndexEntries is the copy that sort reset, text filtering and nearby lookups read
            // from, while indexEntries may later be filtered or reordered.
            allIndexEntries.addAll(indexEntries);
            indexAdapter.notifyDataSetChanged();
            songbooksGrid.setVisibility(View.INVISIBLE);
            indexList.setVisibility(View.VISIBLE);
            indexButton.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }

    }

    /**
     * task that jumps to the given page and updates the index list with the near by index
     * of that page.
     */
    private class PageJumpTask extends AsyncTask<Integer, Void, Void> {
        int page;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The page is kept in a field because the task's result type is Void and onPostExecute
            // still needs it.
            page = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // check for near by page and show these in views and hide indexlist
            pdfView.jumpTo(page);
            songListLayout.setVisibility(View.GONE);
            String pData = "0";

            // find the entry for the current page, then collect up to 15 entries near it
            for (int i = 0; i < allIndexEntries.size(); i++) {
                // The 0-based page is matched as its 1-based decimal string against each entry's
                // secondary value, so "7" matches page 7 but "07" or " 7" do not; the first match wins.
                if (String.valueOf(page + 1).equals(allIndexEntries.get(i).getSecondaryValue())) {
                    pData = allIndexEntries.get(i).getPrimaryValue();
                    break;
                }
            }
            // The window runs from pData-5 to pData+9, fifteen numbers, and raising pData to 5
            // keeps its low end at 0. With entry "12" the window is 7..21. With no matching entry
            // pData stays "0", becomes "5", and the window is 0..14. A non-numeric primary value
            // here throws NumberFormatException.
            if (Integer.valueOf(pData) < 5) {
                pData = "5";
            }
            nearbyPages.clear();
            for (int i = 0; i < allIndexEntries.size(); i++) {
                if (allIndexEntries.get(i).getPrimaryValue().equals("")) {
                    continue;
                }
                if (Integer.valueOf(allIndexEntries.get(i).getPrimaryValue()) >= Integer.valueOf(pData) - 5 &&
                        Integer.valueOf(allIndexEntries.get(i).getPrimaryValue()) <= Integer.valueOf(pData) + 9) {
                    // Skips entries already collected, as judged by BookItem.equals.
                    if (!nearbyPages.contains(allIndexEntries.get(i))) {
                        nearbyPages.add(allIndexEntries.get(i));
                    }
                }
                // At most 15 entries are kept, taken in allIndexEntries order. Sorting happens only
                // afterwards, so with more than 15 in the window the shown ones need not be the 15
                // lowest.
                if (nearbyPages.size() == 15) {
                    break;
                }
            }
            Collections.sort(nearbyPages, new NumericOrderComparator());
            updateAdapter.notifyDataSetChanged();
            sortButton.setVisibility(View.GONE);
            songListLayout.setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(false);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            set.addAnimation(animation);
            songListLayout.startAnimation(set);
            Handler handler = new Handler();
            // startAnimation leaves visibility unchanged, so the layout is set INVISIBLE 1600 ms
            // later to stay hidden after the fade.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    songListLayout.setVisibility(View.INVISIBLE);
                }
            }, 1600);
            super.onPostExecute(result);
        }
    }

    /**
     * open pdf in pdfView resource and utilize listner to update page and
     * display near by page indexes.
     */
    private class PdfOpenTask extends AsyncTask<String, Void, InputStream> {
        InputStream stream;

        PdfOpenTask() {
            stream = null;
        }

        @Override
        protected InputStream doInBackground(String... params) {
            try {
                // Same rule as the index reader: "http" anywhere in the argument means a URL,
                // otherwise a file path. A failed open leaves the stream null.
                if (params[0].contains("http")) {
                    stream = new URL(params[0]).openStream();
                } else {
                    stream = new FileInputStream(params[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stream;
        }

        @Override
        protected void onPostExecute(InputStream result) {
            super.onPostExecute(result);
            if (stream == null) {
                MediaLibrary.getInstance().showDialog("Connection error", "Please connect to internet.");
            }
            pdfView.fromStream(stream).enableSwipe(true).swipeHorizontal(false)
                    .pageFitPolicy(FitPolicy.WIDTH).onPageScroll(new OnPageScrollListener() {
                @Override
                public void onPageScrolled(final int page, float pageOffset) {
                    String pData = "0";
                    // find the entry for the current page, then collect up to 15 entries near it
                    for (int i = 0; i < allIndexEntries.size(); i++) {
                        // Same nearby lookup as PageJumpTask, run for the page passed to this
                        // callback.
                        if (String.valueOf(page + 1).equals(allIndexEntries.get(i).getSecondaryValue())) {
                            pData = allIndexEntries.get(i).getPrimaryValue();
                            break;
                        }
                    }

                    if (Integer.valueOf(pData) < 5) {
                        pData = "5";
                    }
                    nearbyPages.clear();
                    for (int i = 0; i < allIndexEntries.size(); i++) {
                        if (allIndexEntries.get(i).getPrimaryValue().equals("")) {
                            continue;
                        }
                        if (Integer.valueOf(allIndexEntries.get(i).getPrimaryValue()) >= Integer.valueOf(pData) - 5 &&
                                Integer.valueOf(allIndexEntries.get(i).getPrimaryValue()) <= Integer.valueOf(pData) + 9) {
                            if (!nearbyPages.contains(allIndexEntries.get(i))) {
                                nearbyPages.add(allIndexEntries.get(i));
                            }
                        }
                        if (nearbyPages.size() == 15) {
                            break;
                        }
                    }
                    Collections.sort(nearbyPages, new NumericOrderComparator());
                    updateAdapter.notifyDataSetChanged();
                    // The nearby strip appears on page changes only while the sort button is GONE,
                    // which PageJumpTask sets. Showing the index list or typing a filter makes the
                    // button VISIBLE again and suppresses the strip.
                    if (sortButton.getVisibility() == View.GONE) {
                        songListLayout.setVisibility(View.VISIBLE);
                        AnimationSet set = new AnimationSet(false);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                        set.addAnimation(animation);
                        songListLayout.startAnimation(set);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                songListLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 1600);
                    }
                }
            }).enableDoubletap(true)
                    .defaultPage(0).enableAnnotationRendering(false)
                    .password(null).scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(0).load();
        }
    }

    /**
     * download and save file with given url into the songbooks folder on external storage
     */
    private class DownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            String fileName = params[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "songbooks");
            if (!folder.exists())
                folder.mkdir();
            File file = new File(folder, fileName);
            try {
                // File names come from the downloaded index, so a name that resolves outside the
                // songbooks folder is refused and nothing is written.
                if (!isInsideFolder(folder, file)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // An existing file is never overwritten: it takes its name only once whole, so a
            // download cut short leaves at most the part file.
            if (file.exists()) {
                return null;
            }
            File part = new File(folder, fileName + ".part");
            try {
                // A failure to create the file is only logged; the download is still attempted.
                part.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (FileDownloader.download(url, part)) {
                part.renameTo(file);
            }
            return null;
        }
    }
}
