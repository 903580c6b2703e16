/*
 * Shows a grid of PDF issues listed by a web server, then opens the chosen issue in a PDFView,
 * either streamed from the server or read from a local copy. PdfListLoader fetches the listing
 * page in the background, pulls every name ending in ".pdf" out of its text and fills pdfItems and
 * albumItems in step. A tap on the grid starts PdfLoader, and PdfDownloader too when no local copy
 * exists. Once a document loads, PdfLoader builds the page list that the search box filters and
 * the index list shows. Tapping an index entry runs PageScroller, which jumps the viewer to that
 * page.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;

import app.listeners.IndexClickListener;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import com.github.barteksc.pdfviewer.util.FitPolicy;

import app.adapters.PdfIndexAdapter;
import app.adapters.SongbookAdapter;
import app.media.BookItem;
import app.media.FileDownloader;
import app.media.SharedAppState;
import app.state.MediaLibrary;

import org.jsoup.Jsoup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SongbookFragment extends Fragment implements IndexClickListener {
    private GridView songsList;
    /**
     * The list pageAdapter displays: a filtered copy of pageItems, rebuilt in place so the adapter
     * keeps the same list object.
     */
    private ArrayList<BookItem> allItems = new ArrayList<>();
    private ArrayList<BookItem> updateItems = new ArrayList<>();

    /**
     * Every page of the open document, one entry per page, rebuilt each time a document finishes
     * loading.
     */
    private ArrayList<BookItem> pageItems = new ArrayList<>();
    /**
     * Server file names in listing order; PdfListLoader adds to this list and albumItems together,
     * so a grid position also indexes the matching server name here.
     */
    private ArrayList<BookItem> pdfItems = new ArrayList<>();
    /**
     * Display entries for the grid, the server names with leading digits and underscores removed.
     */
    private ArrayList<BookItem> albumItems = new ArrayList<>();
    private RecyclerView indexList, updateList;
    private RelativeLayout songListLayout;
    private TextView heading;
    private EditText gotoPageBox;
    PdfIndexAdapter pageAdapter;
    PdfIndexAdapter updateAdapter;
    SongbookAdapter albumAdapter;
    PDFView pdfView;
    Button nextButton, indexButton;
    private ImageView backButton;
    private ProgressDialog loadingDialog;
    private TextView pdfName;
    boolean isLoaded = false;

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With directory
     * /sdcard/vv and file name "../x.pdf", the file resolves to /sdcard/x.pdf, which does not
     * start with "/sdcard/vv/" and returns false. The appended separator keeps a sibling such as
     * /sdcard/vvx from matching, and any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The index passed in is used directly as the zero-based page to jump to.
     */
    @Override
    public void onIndexClick(int index) {
        indexList.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        new PageScroller().execute(index);
    }
    /**
     * Reads a local copy under the "vv" folder of external storage; the plain file path passed on
     * makes PdfLoader open a FileInputStream, because the path has no "http" in it.
     */
    public void openPdf(String pdfAddress) {
        File pFile = new File(Environment.getExternalStorageDirectory() + "/vv/" + pdfAddress);
        Uri targetUri = Uri.fromFile(pFile);
        try {
            new PdfLoader().execute(targetUri.getPath());
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View songbookLayout = inflater.inflate(R.layout.screen_vv, container, false);
        // Stays up until PdfListLoader finishes, whether or not the listing arrives.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle("Loading, Please Wait");
        loadingDialog.show();

        heading = (TextView) songbookLayout.findViewById(R.id.songbols);
        pdfView = (PDFView) songbookLayout.findViewById(R.id.pdfView);
        nextButton = (Button) songbookLayout.findViewById(R.id.nextPDF);
        indexList = (RecyclerView) songbookLayout.findViewById(R.id.IndexList);
        pdfName = (TextView) songbookLayout.findViewById(R.id.pdfNameID);
        indexButton = (Button) songbookLayout.findViewById(R.id.indexButtonPDF);
        backButton = (ImageView) songbookLayout.findViewById(R.id.backButton);
        gotoPageBox = (EditText) songbookLayout.findViewById(R.id.gotoPageBox);
        songsList = (GridView) songbookLayout.findViewById(R.id.songsBooksList);
        songListLayout = (RelativeLayout) songbookLayout.findViewById(R.id.songListLayout);
        updateList = (RecyclerView) songbookLayout.findViewById(R.id.updateList);
        String serverPath = "";
        // Index 14 selects the first server folder and heading; every other index selects the
        // second.
        if (SharedAppState.getSelectedIndex() == 14) {
            heading.setText("Vidyarthi Velugu");
            serverPath = "/VV/2018/";
        } else {
            heading.setText("Vidyarthi Jwala");
            serverPath = "/VJ/2018/";
        }
        // Stored in shared state, because the listing URL and each download URL below are built
        // from it.
        SharedAppState.serverPath = serverPath;
        pageAdapter = new PdfIndexAdapter(allItems, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        indexList.setLayoutManager(mLayoutManager);
        indexList.setItemAnimator(new DefaultItemAnimator());
        indexList.setAdapter(pageAdapter);
        // Hidden until the index button is pressed or the search box is typed into.
        indexList.setVisibility(View.INVISIBLE);

        updateAdapter = new PdfIndexAdapter(updateItems, this, true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        updateList.setLayoutManager(layoutManager);
        updateList.setItemAnimator(new DefaultItemAnimator());
        updateList.setAdapter(updateAdapter);

        songListLayout.setVisibility(View.GONE);

        songsList.setVisibility(View.VISIBLE);
        albumAdapter = new SongbookAdapter(getActivity(), R.layout.cell_album, albumItems, true);
        songsList.setAdapter(albumAdapter);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page forward from the page the viewer reports as current.
                int currentPage = pdfView.getCurrentPage();
                pdfView.jumpTo(currentPage + 1);
            }
        });

        indexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songListLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                indexList.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songsList.setVisibility(View.VISIBLE);
                indexList.setVisibility(View.INVISIBLE);
                indexButton.setVisibility(View.INVISIBLE);
            }
        });

        gotoPageBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps pages whose title or file name contains the typed text. Typing "1" in a
                // 25-page document keeps "Page 1", "Page 10" to "Page 19" and "Page 21"; empty
                // text matches every page.
                ArrayList<BookItem> matches = new ArrayList<>();
                for (int i = 0; i < pageItems.size(); i++) {
                    String pageTitle = pageItems.get(i).getTitle();
                    String pageNumber = pageItems.get(i).getFileName();
                    if (pageTitle.contains(s) || pageNumber.contains(s)) {
                        matches.add(pageItems.get(i));
                    }
                }
                // A query that matches nothing shows the full page list, so the index is never
                // left empty.
                if (matches.size() > 0) {
                    allItems.clear();
                    allItems.addAll(matches);
                } else {
                    allItems.clear();
                    allItems.addAll(pageItems);
                }
                pdfView.setVisibility(View.GONE);
                indexList.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                pageAdapter.notifyDataSetChanged();
                updateAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The listing URL is prefix + port + server folder, and the same pieces plus a file name
        // form each PDF's URL.
        String url = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + SharedAppState.serverPath;
        new PdfListLoader().execute(url);

        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadingDialog.show();
                // Looks up the server name by the same position the grid shows, relying on the
                // parallel order kept by PdfListLoader.
                BookItem bItem = pdfItems.get(position);
                String storagePath = Environment.getExternalStorageDirectory().toString();

                File targetDirectory = new File(storagePath, "vv");
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdir();
                }
                String nameWithOutLink = bItem.getName();
                String pdfNameText = "";
                // Takes the last space-separated word ending in ".pdf" as the file name, the same
                // way PdfListLoader does, to build the title under the viewer.
                if (nameWithOutLink.contains(".pdf")) {
                    int endIndex = nameWithOutLink.indexOf(".pdf");
                    String actualPdfName = nameWithOutLink.substring(0, endIndex);
                    int startIndex = actualPdfName.lastIndexOf(" ");
                    actualPdfName = actualPdfName.substring(startIndex + 1, endIndex) + ".pdf";
                    nameWithOutLink = nameWithOutLink.replaceAll(actualPdfName, "");
                    BookItem pdfItem = new BookItem(actualPdfName, "", actualPdfName, "");
                    pdfItems.add(pdfItem);
                    // The pattern strips any run of leading digits and underscores, so
                    // "07_Issue.pdf" becomes "Issue" once ".pdf" is removed.
                    pdfNameText = actualPdfName.replaceAll("^(?:\\d+|_)*", "").replaceAll(".pdf", "");
                }
                pdfName.setText(pdfNameText);
                String pdfPath = bItem.getFileName();
                File pdfFile = new File(targetDirectory, pdfPath);
                String serverURL = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + SharedAppState.serverPath + bItem.getFileName();
                // With no local copy, the document streams from the server for display while
                // PdfDownloader saves it for the next time; otherwise the local file is opened.
                if (!pdfFile.exists()) {
                    new PdfLoader().execute(serverURL);
                    new PdfDownloader().execute(serverURL, bItem.getFileName());
                } else {
                    openPdf(bItem.getFileName());
                }
            }
        });
        return songbookLayout;
    }

    /**
     * Downloads the listing page in the background and turns its text into grid entries on the UI
     * thread. An empty response means the page could not be read.
     */
    private class PdfListLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            StringBuilder builder = new StringBuilder();
            try {
                URL url;

                try {
                    url = new URL(params[0]);
                } catch (MalformedURLException e) {
                    // An empty string is not a valid URL either, so this throws
                    // MalformedURLException, an IOException, which the outer catch takes, leaving
                    // the builder empty.
                    url = new URL("");
                }

                InputStream in = url.openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined directly; Jsoup's text()
                    // then collapses the whitespace, leaving names separated by single spaces.
                    builder.append(line);
                }

            } catch (IOException e) {
            }

            String response = "";

            if (builder.toString().length() > 0) {
                // Extract the plain text of the fetched listing page
                response = Jsoup.parse(builder.toString()).body().text();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Each pass takes the text before the first ".pdf", keeps the word after its last
            // space and re-adds ".pdf". For "Issues 01_Jan.pdf 02_Feb.pdf", the first name found
            // is "01_Jan.pdf".
            if (result.length() > 0) {
                while (result.contains(".pdf")) {
                    int endIndex = result.indexOf(".pdf");
                    String actualPdfName = result.substring(0, endIndex);
                    int startIndex = actualPdfName.lastIndexOf(" ");
                    actualPdfName = actualPdfName.substring(startIndex + 1, endIndex) + ".pdf";
                    // The name is a substring that ends at the first ".pdf", so removing it
                    // removes at least one ".pdf" from the text; this is what lets the loop end.
                    result = result.replace(actualPdfName, "");

                    BookItem pdfItem = new BookItem(actualPdfName, "", actualPdfName, "");
                    pdfItems.add(pdfItem);
                    // Only the grid entry drops the leading digits and underscores; pdfItems keeps
                    // the full server name used to build URLs.
                    String updatedPdfName = actualPdfName.replaceAll("^(?:\\d+|_)*", "");
                    BookItem uBookItem = new BookItem(updatedPdfName, "", updatedPdfName, "");

                    albumItems.add(uBookItem);
                }
                albumAdapter.notifyDataSetChanged();

                loadingDialog.dismiss();
            } else {
                loadingDialog.dismiss();
                MediaLibrary.getInstance().showDialog("Connection error", "Please connect to internet.");
            }
        }
    }


    // Navigating Views
    private class PageScroller extends AsyncTask<Integer, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes the value
         * written in doInBackground visible on the UI thread.
         */
        int index;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Waits briefly off the UI thread before the jump, so the viewer shown by
                // onIndexClick is visible before it scrolls.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            index = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Jumps to the page, then fades out the list layout and hides it after 1.6 seconds.
            pdfView.jumpTo(index);
            songListLayout.setVisibility(View.GONE);
            AnimationSet set = new AnimationSet(false);
            Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            set.addAnimation(fade);
            songListLayout.startAnimation(set);

            Handler handler = new Handler();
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
     * Opens a stream to the source in the background, then hands it to the PDF view on the UI
     * thread.
     */
    private class PdfLoader extends AsyncTask<String, Void, InputStream> {
        InputStream inputStream = null;

        @Override
        protected InputStream doInBackground(String... params) {
            try {
                // Any argument containing "http" is treated as a URL, and anything else as a file
                // path.
                if (params[0].contains("http")) {
                    URL url = new URL(params[0]);
                    inputStream = url.openStream();
                } else {
                    inputStream = new FileInputStream(params[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream result) {
            super.onPostExecute(result);
            // The error dialog is shown here, but the view is still handed the stream below.
            if (inputStream == null) {
                loadingDialog.dismiss();
                MediaLibrary.getInstance().showDialog("Connection error", "Please connect to internet.");
            }

            // The viewer reads the stream itself and calls onLoad when parsing is done.
            pdfView.fromStream(inputStream)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableAntialiasing(true)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int page) {
                            // The index of an issue lists its pages: the search box finds a page
                            // by its number and a tap goes to it.
                            pageItems.clear();
                            // The library passes the page count here, so a 12-page document yields
                            // "Page 1" to "Page 12", each tagged with the current title text.
                            for (int p = 1; p <= page; p++) {
                                pageItems.add(new BookItem("Page " + p, pdfName.getText().toString(), String.valueOf(p), String.valueOf(p)));
                            }
                            allItems.clear();
                            allItems.addAll(pageItems);
                            pageAdapter.notifyDataSetChanged();
                            songsList.setVisibility(View.INVISIBLE);
                            pdfView.setVisibility(View.VISIBLE);
                            indexList.setVisibility(View.GONE);
                            indexButton.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                        }
                    })
                    .onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int page, float positionOffset) {
                        }
                    })
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .load();
        }
    }

    /**
     * Saves a copy of a PDF under the "vv" folder of external storage so later taps open it
     * locally.
     */
    private class PdfDownloader extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String serverURLPath = params[0];
            String fileName = params[1];
            String storagePath = Environment.getExternalStorageDirectory().toString();

            File targetDirectory = new File(storagePath, "vv");
            if (!targetDirectory.exists()) {
                targetDirectory.mkdir();
            }
            File file = new File(targetDirectory, fileName);
            // The file name comes from the server listing; a name that would resolve outside the
            // folder is not written.
            if (!isInsideDirectory(targetDirectory, file)) {
                return null;
            }
            // the book is written under a part name and takes its own only once whole
            File part = new File(targetDirectory, fileName + ".part");
            // An existing complete copy is never downloaded again.
            if (file.exists()) {
                return null;
            } else {
                try {
                    part.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only a download reported as successful is renamed, so the existence check in the
            // grid click never finds a partial file under the final name.
            if (FileDownloader.download(serverURLPath, part)) {
                part.renameTo(file);
            }
            return null;
        }
    }
}
