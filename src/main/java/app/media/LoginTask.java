/*
 * Runs a sign-in exchange as an Android AsyncTask: onPreExecute shows a progress dialog,
 * doInBackground writes one command line to the shared server socket and reads one reply line, and
 * onPostExecute dismisses the dialog and acts on the reply. A reply starting with SUCCESS saves
 * credentials, notifies the activity through NavigationCallback and, when extra fields follow,
 * copies subscription and offline details into AccountInfo, AccountManager and MediaLibrary. The
 * socket streams live in SharedAppState; when the first attempt throws, one reconnect is tried
 * through ServerConnection.
 */
package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.ui.NavigationCallback;

public class LoginTask extends AsyncTask<String, String, String> {

    private Context context;
    private ServerConnection connectionManager;
    private AccountInfo userPrefs;
    private ProgressDialog progressDialog;
    private NavigationCallback callback;
    private MediaLibrary licenseManager;
    private app.state.AccountManager settingsStore;
    private String userEmail;
    private String userPassword;

    /**
     * The activity must implement NavigationCallback; otherwise the cast throws ClassCastException
     * as soon as the task is built.
     */
    public LoginTask(Activity activity) {
        this.connectionManager = ServerConnection.getInstance();
        this.userPrefs = AccountInfo.getInstance();
        this.userEmail = "";
        this.userPassword = "";
        this.licenseManager = MediaLibrary.getInstance();
        this.settingsStore = app.state.AccountManager.getInstance();
        this.context = activity;
        this.callback = (NavigationCallback) activity;
    }

    private void showToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";

        try {
            // Expected params: [0] the full command line for the server, [1] the email, [2] the
            // password; the last two are kept for onPostExecute.
            this.userEmail = params[1];
            this.userPassword = params[2];
            SharedAppState.socketWriter.println(params[0]);
            SharedAppState.socketWriter.flush();
            response = SharedAppState.socketInput.readLine();
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any exception on the first attempt, such as a null stream or an I/O error, leads to
            // one connect call and a single resend of the same command.
            try {
                boolean connected = this.connectionManager.connect();
                if (connected) {
                    SharedAppState.socketWriter.println(params[0]);
                    SharedAppState.socketWriter.flush();
                    response = SharedAppState.socketInput.readLine();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Empty when both attempts fail or connect returns false; null if the server closed the
        // stream, since readLine then returns null.
        return response;
    }

    /**
     * True only when the first date lies strictly between the other two, so a date equal to either
     * bound gives false.
     */
    boolean isWithinRange(Date paramDate1, Date paramDate2, Date paramDate3) {

        if (paramDate1.after(paramDate2) && paramDate1.before(paramDate3)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // The dialog is dismissed before any branch, so it closes even for an empty or
        // unrecognized reply.
        if (this.progressDialog != null) {
            boolean isProgressRunning = this.progressDialog.isShowing();
            if (isProgressRunning) {
                this.progressDialog.dismiss();
            }
        }
        if (response != null) {
            DateFormat dateFormat;
            if (response.startsWith("SUCCESS")) {
                this.licenseManager.saveCredentials(this.userEmail, this.userPassword);
                this.callback.onSignedIn(this.userEmail);
                this.userPrefs.setIdLabel(this.userEmail);
                // Fields are separated by the marker string, e.g.
                // "SUCCESS<@SITLP@>YES<@SITLP@>s<@SITLP@>e" splits into SUCCESS, YES, s, e; a bare
                // "SUCCESS" gives one token and skips the block below, after credentials were
                // already saved.
                List<String> tokens = Arrays.asList(response.split("<@SITLP@>"));
                // Layout read here: [1] premium flag, [2] start date, [3] expire date, [4] offline
                // flag, [5] user name, [6] token, [7] subscription status.
                if (tokens.size() > 1) {
                    String premiumFlag = tokens.get(1);
                    String startDate = tokens.get(2);
                    String expireDate = tokens.get(3);
                    String offlineFlag = tokens.get(4);
                    String userName = tokens.get(5);
                    String userToken = tokens.get(6);
                    String subscriptionStatus = tokens.get(7);
                    this.userPrefs.setEmail(startDate);
                    this.userPrefs.setDisplayName(expireDate);
                    this.userPrefs.setToken(userToken);
                    this.userPrefs.setUserId(userName);
                    this.settingsStore.setOfflineFlag(offlineFlag);
                    showToast("Welcome " + userName);
                    // Any value other than exactly "YES" clears the saved subscription dates,
                    // removes subscription folders and turns premium off.
                    if (!premiumFlag.equals("YES")) {
                        this.userPrefs.setEmail(startDate);
                        this.userPrefs.setDisplayName(expireDate);
                        this.settingsStore.setOfflineFlag(offlineFlag);
                        this.licenseManager.saveSubscriptionDates("", "");
                        this.licenseManager.removeSubscriptionFolders();
                        this.userPrefs.setPremium(false);
                    } else {
                        // For premium accounts the status is taken from index 8 instead of 7.
                        subscriptionStatus = tokens.get(8);
                        this.licenseManager.saveSubscriptionDates(startDate, expireDate);
                        dateFormat = this.licenseManager.createDateFormat();
                        try {
                            Date startDateFormatted1 = dateFormat.parse(startDate);
                            Date endDateFormatted = dateFormat.parse(expireDate);
                            Date todaysDate = Calendar.getInstance().getTime();
                            // Premium holds only while today is strictly inside the parsed range;
                            // if either date fails to parse, the premium flag keeps its previous
                            // value while status and offline are still updated below.
                            this.userPrefs.setPremium(isWithinRange(todaysDate, startDateFormatted1, endDateFormatted));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    this.userPrefs.setSubscriptionStatus(subscriptionStatus);
                    // Only the exact string "1" sets offline; any other value clears it.
                    if (offlineFlag.equals("1")) {
                        this.userPrefs.setOffline(true);
                    } else {
                        this.userPrefs.setOffline(false);
                    }
                }
            } else if (response.startsWith("FAILED")) {
                // Only FAILED goes to the callback; the other known prefixes show a dialog through
                // MediaLibrary, and any other reply changes nothing.
                this.callback.onSignInFailed();
            } else if (response.startsWith("NEW_DEVICE_FOUND")) {
                this.licenseManager.showDialog("New Device!", "You are not allowed to use cTunes on this device.");
            } else if (response.startsWith("USER_DOESNOT_EXIST")) {
                this.licenseManager.showDialog("No user found!", "This user does not exist. Please create a account with this mail id.");
            } else if (response.startsWith("PASSWORD_MISMATCH")) {
                this.licenseManager.showDialog("Password Mismatch!", "Please enter correct password to login.");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = ProgressDialog.show(this.context, "Please wait..", "Signing in to your account...");
    }
}
