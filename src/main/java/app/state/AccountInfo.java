/*
 * Holds the user's account state in one instance, created eagerly when the class loads, so every
 * caller of getInstance reads and writes the same fields. Setters store values as given, with no
 * checks for null or format. CatalogStore.loadTracks reads the enabled flag to choose between a
 * track's full duration and its preview duration.
 */
package app.state;

public class AccountInfo {
    //region [Fields]
    private static AccountInfo instance = new AccountInfo();

    /**
     * The defaults describe a signed-out user: empty strings, enabled true, premium false and
     * subscription status "NO".
     */
    private boolean signedIn = false;
    private String idLabel = "Melodix Id";
    private String userId = "";
    private boolean enabled = true;
    private boolean premium = false;

    private String email = "";
    private String displayName = "";
    private String token = "";
    private String subscriptionStatus = "NO";
    private boolean offline = false;
    private String sessionKey = "";
    //endregion [Fields]

    private AccountInfo() {}

    public static AccountInfo getInstance() {
        return instance;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getIdLabel() {
        return this.idLabel;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getEmail() {
        return this.email;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public String getSubscriptionStatus() {
        return this.subscriptionStatus;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public boolean isOffline() {
        return this.offline;
    }

    public boolean isSignedIn() {
        return this.signedIn;
    }

    /**
     * Clears only the identity fields and the signed-in and premium flags. idLabel, enabled,
     * subscriptionStatus, offline and sessionKey keep their values, so a caller that also needs
     * those cleared must set them itself.
     */
    public void reset() {
        this.token = "";
        this.displayName = "";
        this.email = "";
        this.premium = false;
        this.userId = "";
        this.signedIn = false;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIdLabel(String idLabel) {
        this.idLabel = idLabel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }
}
