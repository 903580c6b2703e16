/*
 * Holds process-wide mutable state as public static fields: the server socket and its streams,
 * connection, login and playback flags, server and media URLs, subscription details and cache
 * limits. Any class reads and writes them directly, so values last for the life of the process and
 * every reader sees the latest write. Defaults are set once, by the field initializers and the
 * static block at the bottom, when the class is first loaded.
 */
package app.media;

import android.media.MediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SharedAppState {
    public static int selectedIndex;
    /**
     * The socket and its streams have no initializer and stay null until assigned; the sign-in and
     * registration tasks write commands through socketWriter and read reply lines from
     * socketInput.
     */
    public static Socket serverSocket;
    public static PrintWriter socketWriter;
    public static InputStreamReader socketReader;
    public static BufferedReader socketInput;
    public static boolean isConnected;
    public static boolean isLoggedIn;
    public static boolean debugMode;
    public static boolean isRegistered;
    public static boolean isPaymentDone;
    public static boolean isNewDevice;


    /**
     * Static accessors for the same public field; writing selectedIndex directly has the same
     * effect.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int indx) {
        selectedIndex = indx;
    }

    public static String basePrice;

    public static String maxDevices;

    public static int connectTimeoutMs;
    /**
     * These two are set in their declarations, while connectTimeoutMs gets its 1000 in the static
     * block.
     */
    public static int readTimeoutMs = 1000;
    public static int retryDelayMs = 1000;

    // Currency Symbol
    public static String rupeeSymbol;

    public static String baseUrl;


    /**
     * Not final, so it can point at another array; the static block makes it refer to the
     * mediaTypesCodes array itself, so changing an element through either name changes both.
     */
    public static String[] tuneSeriesNames;
    public static String[] radioStreamUrls;
    /**
     * final fixes only the array reference; the elements can still be reassigned.
     */
    public static final String[] tuneSeriesCodes = {"cTunes Telugu", "cTunes SFJ", "cSquare", "cTunes Hindi", "cTunes English", "cTunes Tamil"};
    public static final String[] mediaTypesCodes = {"cTelugu", "cSFJ", "cSquare", "cHindi", "cEnglish", "cTamil"};
    public static final String[] mediaTypes = {"ALBUM", "TRACK", "VIDEO", "BOOK"};
    public static String primaryHost;
    public static String primaryUrlPrefix;
    public static String fallbackHost;
    public static String fallbackUrlPrefix;
    public static String httpPort;
    public static String dollarSymbol;

    public static String testimonyVideoUrl;
    public static String testimonyAlbumArtUrl;
    public static String authToken;
    public static String testimonyAudioUrl;
    public static String selectedLanguage;
    public static String selectedRegion;

    public static String playlistsUrl;
    public static String resourcesAudioUrl;
    public static String resourcesVideoUrl;
    public static String resourcesAlbumArtUrl;
    public static String radiosUrl;
    public static String podcastsAudioUrl;
    public static String podcastsVideoUrl;
    public static String podcastsAlbumArtUrl;

    public static boolean isShuffle;
    public static boolean isRepeat;
    public static MediaPlayer mediaPlayer;
    public static int socketPort;
    public static boolean isPlaying;
    public static boolean isMuted;
    public static String defaultValue;

    public static String serverStatus;
    public static String serverMessage;
    public static String serverResponse;
    public static String serverError;

    public static String subscriptionFlag;
    public static String registrationDate;
    public static String expiryDate;
    public static String startDate;
    public static boolean isSubscribed;
    public static boolean isTrial;
    public static boolean isExpired;

    public static boolean isOffline;
    public static String deviceId;
    public static String deviceModel;

    public static int cacheLimitA;
    public static int cacheLimitB;
    public static int cacheLimitC;
    public static int cacheLimitD;
    public static int cacheLimitE;
    public static int cacheLimitF;
    public static int cacheLimitG;
    public static int cacheLimitH;

    public static String serverPath;
    public static String preferencesName;
    public static String languagePrefKey;

    static {
        // Field initializers and this block run in source order on first use of the class, so
        // readTimeoutMs and retryDelayMs are already set when this runs.
        SharedAppState.debugMode = false;
        SharedAppState.tuneSeriesNames = mediaTypesCodes;
        SharedAppState.socketPort = 0;
        SharedAppState.selectedIndex = 0;
        SharedAppState.basePrice = "49";
        SharedAppState.maxDevices = "2";
        SharedAppState.isConnected = false;
        SharedAppState.isLoggedIn = false;
        SharedAppState.isRegistered = false;
        SharedAppState.isMuted = false;
        SharedAppState.isRepeat = false;
        SharedAppState.isShuffle = false;

        SharedAppState.authToken = "";
        SharedAppState.testimonyAudioUrl = "";
        SharedAppState.testimonyVideoUrl = "";
        SharedAppState.testimonyAlbumArtUrl = "";
        SharedAppState.selectedLanguage = "";
        SharedAppState.selectedRegion = "";
        SharedAppState.defaultValue = "default";
        // Both currency prefixes end with a space so a price can be appended directly, e.g. the
        // dollar prefix plus basePrice gives "$ 49".
        SharedAppState.rupeeSymbol = "\u20B9 ";
        SharedAppState.dollarSymbol = "$ ";
        SharedAppState.connectTimeoutMs = 1000;
        SharedAppState.serverMessage = "";
        SharedAppState.serverStatus = "";
        SharedAppState.serverError = "";
        SharedAppState.serverResponse = "";
        SharedAppState.baseUrl = "";
        // The URL and host strings start empty and radioStreamUrls stays null, while serverPath,
        // preferencesName and languagePrefKey carry fixed defaults.
        SharedAppState.serverPath = "/VV/2018/";
        SharedAppState.preferencesName = "myPreferences";
        SharedAppState.languagePrefKey = "defaultLanguageKey";
        SharedAppState.playlistsUrl = "";
        SharedAppState.resourcesAudioUrl = "";
        SharedAppState.resourcesVideoUrl = "";
        SharedAppState.podcastsVideoUrl = "";
        SharedAppState.radiosUrl = "";
        SharedAppState.podcastsAudioUrl = "";
        SharedAppState.resourcesAlbumArtUrl = "";
        SharedAppState.podcastsAlbumArtUrl = "";
        SharedAppState.startDate = "";
        SharedAppState.expiryDate = "";
        SharedAppState.registrationDate = "";
        // subscriptionFlag defaults to the text "NO", while each boolean flag starts false.
        SharedAppState.subscriptionFlag = "NO";
        SharedAppState.primaryHost = "";
        SharedAppState.primaryUrlPrefix = "";
        SharedAppState.isSubscribed = false;
        SharedAppState.isExpired = false;
        SharedAppState.isTrial = false;
        SharedAppState.isOffline = false;
        SharedAppState.deviceId = "";
        SharedAppState.deviceModel = "";
        SharedAppState.isPlaying = false;
        SharedAppState.fallbackHost = "";
        SharedAppState.fallbackUrlPrefix = "";
        SharedAppState.httpPort = "";
        // Each of the eight cache limits starts at 1000.
        SharedAppState.cacheLimitA = 1000;
        SharedAppState.cacheLimitB = 1000;
        SharedAppState.cacheLimitC = 1000;
        SharedAppState.cacheLimitD = 1000;
        SharedAppState.cacheLimitE = 1000;
        SharedAppState.cacheLimitF = 1000;
        SharedAppState.cacheLimitG = 1000;
        SharedAppState.cacheLimitH = 1000;
        SharedAppState.isPaymentDone = false;
        SharedAppState.isNewDevice = false;

    }
}
