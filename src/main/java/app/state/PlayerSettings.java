/*
 * Stores player and device settings in one shared instance created when the class loads. Each
 * setter overwrites its field without checks, and each getter returns the stored value. The
 * defaults are "0" for quality and format, -1 for retryCount, true for autoplay, notifications and
 * cacheEnabled, and empty strings for the rest.
 */
package app.state;

public class PlayerSettings {
    //region [Fields]
    private static PlayerSettings instance = new PlayerSettings();

    private String deviceId = "";
    private String countryCode = "";
    private String locale = "";
    private String apiKey = "";
    private String sessionId = "";
    /**
     * Starts at -1 and is stored as given; nothing in this class limits it or counts it down.
     */
    private int retryCount = -1;

    /**
     * Held as strings, so getters return exactly the text last stored.
     */
    private String quality = "0";
    private String format = "0";

    private String theme = "";
    /**
     * Boolean preferences default to on until a setter turns them off.
     */
    private boolean autoplay = true;
    private boolean notifications = true;
    private String region = "";
    private String userAgent = "";
    private boolean cacheEnabled = true;
    //endregion [Fields]

    private PlayerSettings() {}

    public static PlayerSettings getInstance() {
        return instance;
    }

    public boolean isAutoplay() {
        return this.autoplay;
    }

    public boolean isNotifications() {
        return this.notifications;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getQuality() {
        return this.quality;
    }

    public String getFormat() {
        return this.format;
    }

    public String getTheme() {
        return this.theme;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getRegion() {
        return this.region;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
