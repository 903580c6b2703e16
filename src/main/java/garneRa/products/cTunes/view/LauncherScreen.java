/*
 * Startup activity that fills shared server URLs, records saved playlist names and any push
 * extras, then either opens the main screen at once in offline mode or looks up the user's country
 * before contacting the media server. The country lookup tries a JSON geolocation request first
 * and falls back to scanning a web page in CountryLookupTask. Both paths set the account's enabled
 * flag and user id, then start ServerInitTask. That task connects through the shared server
 * connection, asks the socket for wishes, may show a greeting image and audio, loads startup data,
 * and finally opens the main screen and finishes this activity. Most state lives in singletons and
 * static SharedAppState fields that later screens read.
 */
package garneRa.products.cTunes.view;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.MediaLibrary;
import app.state.PendingPlaylist;
import app.state.SavedState;
import app.state.ViewPreferences;

import app.media.AesEncryptor;
import app.media.PlaylistStorage;
import app.media.ServerConnection;
import app.media.SharedAppState;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherScreen extends Activity {
    /**
     * Set by whichever country lookup completes; a new task object is built each time because an
     * AsyncTask instance can execute only once.
     */
    private ServerInitTask serverInitTask;

    private TextView artText;
    private ImageView launcherScreenView;
    private RelativeLayout surpriseLayout;

    /**
     * Playlist file names with their extension removed, filled in onCreate from the saved playlist
     * files.
     */
    private ArrayList<String> downloadedFileNames = new ArrayList<>();

    private PendingPlaylist pendingPlaylist = PendingPlaylist.getInstance();

    private ServerConnection serverConnection = ServerConnection.getInstance();

    private AccountInfo account = AccountInfo.getInstance();
    private MediaLibrary library = MediaLibrary.getInstance();
    private ViewPreferences viewPreferences = ViewPreferences.getInstance();

    private CatalogStore catalog = CatalogStore.getInstance();

    static {
        // Runs once when the class is loaded; if the native library cannot be found, loading the
        // class fails and the activity cannot start.
        System.loadLibrary("cTunesInit");
    }

    /**
     * Native getters implemented in the loaded library; onCreate appends each returned path to the
     * base server URL to build the shared media locations.
     */
    public native String kidsalbumArtPath();

    public native String kidsAudioPath();

    public native String kidsVideoPath();

    public native String mainalbumArtPath();

    public native String mainAudioPath();

    public native String mainPlaylistPath();

    public native String mainVideoPath();

    public native String newreleasealbumArtPath();

    public native String newreleaseAudioPath();

    public native int portNumber();

    public native String secondServerIP();

    public native String secondServerIPLink();

    public native String serverIP();

    public native String serverIPLink();

    public native String streamingPortNumber();

    public native String testiesalbumArtPath();

    public native String testiesAudioPath();

    public native String testiesVideoPath();

    /**
     * Fallback country lookup that reports "india" if that word appears anywhere in the fetched
     * page, and an empty string otherwise; when the server does not answer 200 it uses the device
     * locale's display country instead.
     */
    private class CountryLookupTask extends AsyncTask<String, String, String> {
        String countryUrl = "https://whatismycountry.com/";
        HttpURLConnection connection;

        protected String doInBackground(String... params) {
            String result = "";
            String line;
            try {

                URL url = new URL(countryUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String page = "";
                    // Lines are joined without separators and the whole text so far is lowercased
                    // and searched after every line, so a match that spans two lines is still
                    // found and reading stops at the first match.
                    while ((line = reader.readLine()) != null) {
                        page += line;
                        if (page.toLowerCase().contains("india")) {
                            result = "india";
                            break;
                        }
                    }
                } else {
                    // The locale's display name is compared after lowercasing in onPostExecute, so
                    // for example "India" still enables the account.
                    result = getResources().getConfiguration().locale.getDisplayCountry();
                    Log.e("Getting from locale", result);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("Country:", result);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Same decision as the first lookup: only an exact, case-insensitive "india" enables
            // the account, so a value such as "British Indian Ocean Territory" does not.
            if (result.toLowerCase().equals("india")) {
                account.setEnabled(true);
            } else {
                account.setEnabled(false);
            }
            account.setUserId(result);
            // Server setup starts only after a country is known, whichever of the two lookups
            // produced it.
            serverInitTask = new LauncherScreen.ServerInitTask();
            serverInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
    }

    /**
     * Connects to the media server off the main thread and returns "passed" or "failed";
     * onPostExecute opens the main screen in either case.
     */
    private class ServerInitTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "failed";
            AesEncryptor aesEncryptor = new AesEncryptor("PLACEHOLDER_KEY_");
            try {
                aesEncryptor.encrypt("GENUINE_USER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (serverConnection.connect()) {
                result = "passed";
                // The connection's fallback mode selects which URL set the library uses; any value
                // other than 0 or 1 leaves the URLs as they were.
                switch (serverConnection.getFallbackMode()) {
                    case 0:
                        library.configureUrls();
                        break;
                    case 1:
                        library.configureAlternateUrls();
                        break;
                }
                // One request line goes out over the socket opened by connect and one reply line
                // is read back on this background thread.
                SharedAppState.socketWriter.println("GET_WISHES");
                SharedAppState.socketWriter.flush();
                String response;
                try {
                    response = SharedAppState.socketInput.readLine();
                    if (response != null) {
                        if (response.startsWith("GET_WISHES")) {
                            // Example: the reply "GET_WISHES<@SITLP@>YES<a@a>X" gives parts
                            // ["GET_WISHES", "YES<a@a>X"], then fields ["YES", "X"], so the shared
                            // subscription flag becomes "X" and the surprise is shown.
                            List<String> replyParts = Arrays.asList(response.split("<@SITLP@>"));

                            String subscriptionFlag = "";
                            if (replyParts.size() > 1) {
                                subscriptionFlag = replyParts.get(1);
                                String[] items = subscriptionFlag.split("<a@a>");
                                List<String> wishFields = Arrays.asList(items);
                                if (wishFields.size() > 1) {
                                    SharedAppState.subscriptionFlag = wishFields.get(1);
                                }
                            }

                            // The local variable holds the whole second part, not the stored
                            // field, so the check is on the start of that part; a reply with a
                            // single part leaves it empty and shows nothing.
                            if (subscriptionFlag.startsWith("YES")) {
                                // publishProgress hands control to onProgressUpdate on the main
                                // thread, where the image view and the media player can be used.
                                publishProgress("SURPRISE");
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only when connect succeeded; a failed connect skips the socket exchange
                // and the startup data load.
                library.loadStartupData();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failure only shows a toast; the app still goes on to the main screen.
            if (!result.equals("passed")) {
                showToast("cTunes server offline");
            }
            library.loadSection(-1);
            Log.e("Initial Data", "Received from server");
            openMainScreen();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears library data on the main thread before the background work starts, so no
            // earlier data remains if the connection fails.
            library.clearAll();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The value passed to publishProgress is ignored; any progress update shows the
            // greeting.
            showLauncherImage();
        }
    }

    private void initSession() {
        library.refreshOfflineLists();
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void detectCountry() {
        // Look up the country with a GET request; on error fall back to a second lookup
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, "https://reallyfreegeoip.org/json/", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // country comes from the country_name key
                    String result = object.getString("country_name");
                    String lowerResult = result.toLowerCase();
                    if (lowerResult.equals("india")) {
                        account.setEnabled(true);
                    } else {
                        account.setEnabled(false);
                    }
                    account.setUserId(result);
                    Log.e("1st attempt Country:", lowerResult);
                    // Server setup starts here on success; any failure path instead goes through
                    // CountryLookupTask, which starts server setup itself.
                    serverInitTask = new LauncherScreen.ServerInitTask();
                    serverInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("1st attempt failed", e.toString());
                    // A reply without country_name is handled like a network error and passed to
                    // the page-based lookup.
                    new CountryLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Get it from second URL");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("1st attempt", "failed");

                new CountryLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Get it from second URL");
            }
        });
        // A new request queue is built for each call; detectCountry runs at most once per
        // onCreate.
        RequestQueue requestQueue = Volley.newRequestQueue(LauncherScreen.this);
        // Volley adds timeout times multiplier on each retry, so the first attempt waits 3000 ms
        // and the single retry 6000 ms, about 9 seconds before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * finish removes the launcher from the back stack, so pressing back in the main screen does
     * not return here.
     */
    private void openMainScreen() {
        startActivity(new Intent(LauncherScreen.this, MainActivity.class));
        finish();
    }

    /**
     * Runs when the server reports a surprise: starts the greeting audio, loads the launcher image
     * from the server with the logo shown until it arrives, and hides the default text and layout.
     */
    private void showLauncherImage() {
        startWishPlayback();
        String imagePath = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort + "/launcher_screen.jpg";
        Glide.with(this).load(imagePath).placeholder(R.drawable.new_logo).into(launcherScreenView);
        artText.setVisibility(View.INVISIBLE);
        surpriseLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process on back, which also stops shared playback and clears every
        // singleton and static field.
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_launcher);
        library.init(LauncherScreen.this);

        String serverHost = getSharedPreferences(SharedAppState.preferencesName, MODE_PRIVATE).getString("serverHost", "203.0.113.10");
        SharedAppState.primaryHost = serverHost;
        SharedAppState.fallbackHost = serverHost;
        SharedAppState.primaryUrlPrefix = "http://" + serverHost + ":";
        SharedAppState.fallbackUrlPrefix = "http://" + serverHost + ":";
        SharedAppState.httpPort = "2048";
        SharedAppState.socketPort = 31000;
        String basePath = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort;
        SharedAppState.authToken = basePath+mainAudioPath();
        SharedAppState.deviceModel = basePath+mainVideoPath();
        SharedAppState.serverMessage = basePath+mainalbumArtPath();
        SharedAppState.serverStatus = basePath+kidsAudioPath();
        SharedAppState.serverError = basePath+kidsVideoPath();
        SharedAppState.serverResponse = basePath+kidsalbumArtPath();
        SharedAppState.podcastsAudioUrl = basePath+"/Podacssts/music/";
        SharedAppState.podcastsVideoUrl = basePath+"/Podcasts/videos/";
        SharedAppState.podcastsAlbumArtUrl = basePath+"/Podcasts/music/";
        SharedAppState.testimonyAudioUrl = basePath+testiesAudioPath();
        SharedAppState.testimonyVideoUrl = basePath+testiesVideoPath();
        SharedAppState.testimonyAlbumArtUrl = basePath+testiesalbumArtPath();
        SharedAppState.selectedRegion = basePath+newreleaseAudioPath();
        SharedAppState.selectedLanguage = basePath+newreleasealbumArtPath();
        SharedAppState.playlistsUrl = basePath+mainPlaylistPath();
        SharedAppState.radioStreamUrls = new String[]{
                SharedAppState.primaryUrlPrefix + "8000/live", SharedAppState.primaryUrlPrefix + "4000/live", SharedAppState.primaryUrlPrefix + "5000/live",
                SharedAppState.primaryUrlPrefix + "9000/live", SharedAppState.primaryUrlPrefix + "7000/live", SharedAppState.primaryUrlPrefix + "8100/live"
        };


        // Names come from the saved playlist files with the text from the last dot removed, e.g.
        // "rock.txt" becomes "rock"; when there are no files the pending playlist is not updated.
        downloadedFileNames.clear();
        PlaylistStorage playlistStorage = new PlaylistStorage();
        File[] savedFiles = playlistStorage.listPlaylists(LauncherScreen.this);
        if (savedFiles.length > 0) {
            for (File file : savedFiles) {
                String fileName = file.getName();
                int pos = fileName.lastIndexOf(".");
                fileName = fileName.substring(0, pos);
                downloadedFileNames.add(fileName);
            }
            pendingPlaylist.setNames(downloadedFileNames);
        }

        // A launch carrying a "pushtype" extra is marked as restored, and its whole extras bundle
        // is kept for later screens.
        Intent pushIntent = getIntent();
        boolean isPush = false;
        if (pushIntent != null) {
            if (pushIntent.getExtras() != null) {
                Bundle bundle = pushIntent.getExtras();
                for (String key : bundle.keySet()) {
                    if (key.equals("pushtype")) {
                        isPush = true;
                    }
                }
                if (isPush) {
                    SavedState savedState = SavedState.getInstance();
                    savedState.setRestored(true);
                    savedState.setBundle(bundle);
                }
            }
        }

        launcherScreenView = findViewById(R.id.launcherScreen);
        surpriseLayout = findViewById(R.id.surpriseLayout);
        artText = findViewById(R.id.art);
        // Offline lists are refreshed before the offline check that decides which path startup
        // takes.
        initSession();
        // Offline mode skips the country lookup and the server entirely and opens the main screen
        // at once.
        if (library.isOfflineMode()) {
            openMainScreen();
            viewPreferences.setCompact(true);
        } else {
            viewPreferences.setCompact(false);
            detectCountry();
        }
        // Default value; an http link with at least one path segment sets it to "yes", and the
        // full text of any http link is stored in the catalog.
        SharedAppState.registrationDate = "no";
        Uri data = null;
        Intent linkIntent = getIntent();
        if (linkIntent != null) {
            data = linkIntent.getData();

            if (data != null) {
                if (data.getScheme().equals("http")) {
                    List<String> pathSegments = data.getPathSegments();
                    if (pathSegments.size() > 0) {
                        SharedAppState.registrationDate = "yes";
                    }
                    catalog.setLanguage(String.valueOf(data));
                }

            }
        }
    }

    

    /**
     * Streams the greeting audio from the server through the shared player: it creates the player
     * if needed, stops and resets it, sets the source and prepares asynchronously;
     * onPreparedListener starts playback and onCompletionListener releases the player.
     */
    public void startWishPlayback() {
        String wishUrl;

        if (SharedAppState.mediaPlayer == null) {
            SharedAppState.mediaPlayer = new MediaPlayer();
            SharedAppState.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            SharedAppState.mediaPlayer.setOnCompletionListener(onCompletionListener);
            SharedAppState.mediaPlayer.setDisplay(null);
        }

        if (SharedAppState.mediaPlayer.isPlaying()) {
            SharedAppState.mediaPlayer.stop();

        }
        SharedAppState.mediaPlayer.setOnPreparedListener(onPreparedListener);
        // reset returns the player to its idle state, which setDataSource needs after a stop or an
        // earlier playback.
        SharedAppState.mediaPlayer.reset();
        String baseUrl = SharedAppState.primaryUrlPrefix + SharedAppState.httpPort;
        
        wishUrl = baseUrl + "/wish.mp3";

        try {
            SharedAppState.mediaPlayer.setDataSource(wishUrl);
        } catch (IllegalArgumentException e) {
            showToast("Error!");
        } catch (SecurityException e) {
            showToast("Error!");
        } catch (IllegalStateException e) {
            showToast("Error!");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If setDataSource failed, the player is still idle, prepareAsync throws
        // IllegalStateException, and a second toast is shown.
        try {
            SharedAppState.mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            showToast("Error!");
        }
    }

    /**
     * Releases the shared player after playback and sets it to null, so the next startWishPlayback
     * creates a fresh one.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            if (SharedAppState.mediaPlayer != null) {
                if (SharedAppState.mediaPlayer.isPlaying()) {
                    SharedAppState.mediaPlayer.stop();
                }
                SharedAppState.mediaPlayer.reset();
                SharedAppState.mediaPlayer.release();
                SharedAppState.mediaPlayer = null;
            }
        }
    };

    /**
     * Starts playback through the shared field rather than the callback's argument; both refer to
     * the same player while it is prepared.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            SharedAppState.mediaPlayer.start();
        }
    };
}
