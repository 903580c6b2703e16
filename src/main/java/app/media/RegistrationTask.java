/*
 * Runs account creation as an Android AsyncTask over the shared server socket. onPreExecute shows
 * a progress dialog, doInBackground sends one command line and reads one reply line with one
 * reconnect on failure, and onPostExecute dismisses the dialog and parses the reply. A SUCCESS
 * reply records subscription or account details in AccountInfo, AccountManager and MediaLibrary,
 * saves the credentials and reports sign-in through NavigationCallback. FAILED, ALREADY_REGISTERED
 * and EMAIL_DOESNOT_EXIST show error dialogs.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.ui.NavigationCallback;

public class RegistrationTask extends AsyncTask<String, String, String> {

    private Context context;
    private ServerConnection connectionManager;
    private AccountInfo userPrefs;
    private MediaLibrary licenseManager;
    private app.state.AccountManager settingsStore;
    private String userName;
    private String userEmail;
    private String userPassword;
    private String sessionToken;
    private String sessionSecret;
    private ProgressDialog progressDialog;
    private NavigationCallback callback;

    /**
     * The activity serves as Context for dialogs and as NavigationCallback; an activity not
     * implementing that interface makes the cast throw ClassCastException.
     */
    public RegistrationTask(Activity activity) {
        this.connectionManager = ServerConnection.getInstance();
        this.userPrefs = AccountInfo.getInstance();
        this.licenseManager = MediaLibrary.getInstance();
        this.settingsStore = app.state.AccountManager.getInstance();
        this.userName = "";
        this.userEmail = "";
        this.userPassword = "";
        this.sessionToken = "";
        this.sessionSecret = "";
        this.context = activity;
        this.callback = (NavigationCallback) activity;
    }

    /**
     * Builds a one-button alert whose "Okay" button only dismisses it; Android dialogs must be
     * shown from the UI thread, which holds when called from onPostExecute.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    private void showInfoDialog(String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    // Async Task
    @Override
    protected String doInBackground(String... params) {
        // Stays empty when neither attempt produces a line.
        String response = "";

        try {
            // Expected params: [0] the full command line, [1] email, [2] password, [3] the name
            // used in the welcome dialog. A shorter array throws ArrayIndexOutOfBoundsException
            // here, which the catch handles like a socket error.
            this.userEmail = params[1];
            this.userPassword = params[2];
            this.userName = params[3];
            SharedAppState.socketWriter.println(params[0]);
            SharedAppState.socketWriter.flush();
            response = SharedAppState.socketInput.readLine();
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any exception, such as a null stream or an I/O error, leads to one connect through
            // ServerConnection and a single resend of the same command; a false from connect
            // leaves the reply empty.
            try {
                if (this.connectionManager.connect()) {
                    SharedAppState.socketWriter.println(params[0]);
                    SharedAppState.socketWriter.flush();
                    response = SharedAppState.socketInput.readLine();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Null when the server closed the stream, because readLine returns null at end of stream.
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Dismissing first closes the dialog on every outcome, including replies that match no
        // branch.
        if (this.progressDialog != null) {
            boolean isProgressRunning = this.progressDialog.isShowing();
            if (isProgressRunning) {
                this.progressDialog.dismiss();
            }
        }
        if (response != null) {
            DateFormat dateFormat;

            if (response.startsWith("SUCCESS")) {
                // Fields are split on the marker, e.g. "SUCCESS<@SITLP@>YES<@SITLP@>s<@SITLP@>e"
                // gives SUCCESS, YES, s, e; a bare "SUCCESS" skips parsing but still reaches the
                // credential and sign-in steps below.
                List<String> tokens = Arrays.asList(response.split("<@SITLP@>"));
                if (tokens.size() > 1) {
                    String createdFlag = tokens.get(1);
                    // "YES" reads start and expire dates from indexes 2 and 3; any other flag
                    // reads a user id and token from indexes 4 and 5, so that reply needs at least
                    // six fields.
                    if (createdFlag.equals("YES")) {
                        String startDate = tokens.get(2);
                        String expireDate = tokens.get(3);
                        this.userPrefs.setEmail(startDate);
                        this.userPrefs.setDisplayName(expireDate);
                        this.settingsStore.setOfflineFlag("0");
                        this.licenseManager.saveSubscriptionDates(startDate, expireDate);
                        // The dates are saved before parsing, so if either fails to parse they
                        // stay stored while the premium flag keeps its previous value.
                        dateFormat = this.licenseManager.createDateFormat();
                        try {
                            Date startDateFormatted1 = dateFormat.parse(startDate);
                            Date endDateFormatted = dateFormat.parse(expireDate);
                            Date todaysDate = Calendar.getInstance().getTime();
                            // The result of MediaLibrary.isBetween for today, start and end is
                            // stored directly as the premium flag.
                            boolean hasSubscriptionEnded = this.licenseManager.isBetween(todaysDate, startDateFormatted1, endDateFormatted);
                            this.userPrefs.setPremium(hasSubscriptionEnded);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Clears the dates and premium flag and keeps only the id and token read
                        // from the reply.
                        this.userPrefs.setEmail("");
                        this.userPrefs.setDisplayName("");
                        this.settingsStore.setOfflineFlag("0");
                        String currentUserId = tokens.get(4);
                        String currentUserToken = tokens.get(5);
                        this.licenseManager.saveSubscriptionDates("", "");
                        this.userPrefs.setPremium(false);
                        this.userPrefs.setToken(currentUserToken);
                        this.userPrefs.setUserId(currentUserId);
                    }
                }
                // Runs for any SUCCESS reply, parsed or not: credentials are stored, the activity
                // is told the user signed in, and a welcome dialog shows the name from params[3].
                this.licenseManager.saveCredentials(this.userEmail, this.userPassword);
                this.callback.onSignedIn(this.userEmail);
                showInfoDialog("Congratulations " + userName, "Your registration successfully completed with cTunes..");
                this.userPrefs.setIdLabel(this.userEmail);
                this.licenseManager.saveCredentials(this.userEmail, this.userPassword);
            } else if (response.startsWith("FAILED")) {
                // The error dialog is shown first; a FAILED reply whose second field is "NO" still
                // stores its dates and recomputes premium the same way as the success path.
                showErrorDialog("Error", "Encountered some internal error. Please try after some time.");
                List<String> tokens = Arrays.asList(response.split("<@SITLP@>"));
                if (tokens.size() > 1) {
                    String createdFlag = tokens.get(1);
                    if (createdFlag.equals("NO")) {
                        String startDate = tokens.get(2);
                        String expireDate = tokens.get(3);
                        this.userPrefs.setEmail(startDate);
                        this.userPrefs.setDisplayName(expireDate);
                        this.licenseManager.saveSubscriptionDates(startDate, expireDate);
                        dateFormat = this.licenseManager.createDateFormat();
                        try {
                            Date startDateFormatted = dateFormat.parse(startDate);
                            Date endDateFormatted = dateFormat.parse(expireDate);
                            Date todaysDate = Calendar.getInstance().getTime();
                            boolean hasSubscriptionEnded = this.licenseManager.isBetween(todaysDate, startDateFormatted, endDateFormatted);
                            this.userPrefs.setPremium(hasSubscriptionEnded);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (response.startsWith("ALREADY_REGISTERED")) {
                // ALREADY_REGISTERED and EMAIL_DOESNOT_EXIST only show a dialog and change no
                // stored state.
                showErrorDialog("Failed", "This user account already existed..");
            } else if (response.startsWith("EMAIL_DOESNOT_EXIST")) {
                showErrorDialog("Invalid eMail ID", "This eMail id does not exist. Please try with some other..");
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog is up while the socket call
     * blocks.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = ProgressDialog.show(this.context, "Please wait..", "Creating your account...");
    }
}
