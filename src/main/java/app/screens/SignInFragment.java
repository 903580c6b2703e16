/*
 * Runs the sign-in screen and its fold-out account creation panel. Login checks the email and
 * hands a LOGIN_ME command to LoginTask on the thread pool. Account creation checks name, email,
 * matching passwords and the age box in that order, then hands a REGISTER_ME command to
 * RegistrationTask; each command joins its fields with the "<@SITLP@>" separator and ends with the
 * device id. A forgot-password request goes through an inner AsyncTask that writes to the socket
 * shared in SharedAppState, retries once after reconnecting, and shows the result in an alert.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.media.LoginTask;
import app.media.RegistrationTask;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.state.MediaLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SignInFragment extends Fragment {

    private Button logInButton, cancelButton, backButton, createAccountSubmitButton, createAccountButton,dateButton;
    /**
     * Shared between ForgotPasswordTask's onPreExecute, which shows it, and onPostExecute, which
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private EditText fullNameField,userNameField,firstPasswordField,secondPasswordField, passwordField, emailField;
    private RelativeLayout createNewLayout;
    private Spinner countrySpinner;
    /**
     * Month names indexed by zero-based Calendar month. They are filled in onCreate, which the
     * fragment lifecycle runs before onCreateView reads them.
     */
    private ArrayList<String> monthNames = new ArrayList<>();
    /**
     * Display names of countries from the device's locales, without blanks or duplicates, sorted
     * for the spinner.
     */
    ArrayList<String> countryNames = new ArrayList<>();
    ArrayList<String> languageNames = new ArrayList<>();
    /**
     * Current date of birth choice, with the month zero-based as in Calendar and DatePicker. It
     * sets where the picker opens and what the date button shows.
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * Used only to reconnect when a forgot-password request fails.
     */
    private ServerConnection connection = ServerConnection.getInstance();
    private CheckBox ageCheckBox, showPasswordCheckBox;
    private TextView forgotPasswordText;
    private MediaLibrary appHelper = MediaLibrary.getInstance();

    /**
     * Needs the views looked up in onCreateView first, so it runs at the end of that method.
     */
    private void setupListeners() {
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is shown by this button and hidden by both Back and Cancel.
                if (createNewLayout.getVisibility() == View.GONE)
                    createNewLayout.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createNewLayout.getVisibility() == View.VISIBLE)
                    createNewLayout.setVisibility(View.GONE);
            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailId = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Only the email format is checked; the password goes to the login task as typed,
                // even when empty.
                if(isValidEmail(emailId)) {
                    logIn(emailId, password);
                }
                else
                    showToast("Please enter valid email address!");
            }
        });

        createAccountSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fullNameField.getText().toString().trim();
                String userName = userNameField.getText().toString();
                String password = firstPasswordField.getText().toString();
                String confirmPassword = secondPasswordField.getText().toString();
                // The country is the spinner's display text and the date of birth is the button's
                // text, e.g. "5,March,Y" for day 5, month index 2 and year Y.
                String country = countrySpinner.getSelectedItem().toString();
                String dob = dateButton.getText().toString();
                String deviceID = appHelper.getDeviceId();
                // Checks run in order and the first failure shows its alert: a blank name reports
                // "Invalid name" even if the email is also bad. The username field must hold an
                // email address.
                if (isValidName(name))
                    if (isValidEmail(userName))
                        if (password.equals(confirmPassword)) {
                            if (ageCheckBox.isChecked())
                                registerUser(name, userName, password, country, dob, deviceID);
                            else
                                showAlert("Error", "Please confirm that you are over 13.");
                        } else
                            showAlert("Error", "Password mismatch.. Please re enter your password.");
                    else
                        showAlert("Error", "Invalid email address..");
                else
                    showAlert("Error", "Invalid name..Please check your full name");
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the current choice; the max date of now keeps future dates out.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),dateSetListener,selectedYear,selectedMonth,selectedDay);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createNewLayout.getVisibility() == View.VISIBLE)
                    createNewLayout.setVisibility(View.GONE);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method can move the cursor, so the selection is
                // saved first and restored after either branch.
                int selectionStart = passwordField.getSelectionStart();
                int selectionEnd;
                if(!isChecked){
                    selectionEnd=passwordField.getSelectionEnd();
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }else {
                    selectionEnd=passwordField.getSelectionEnd();
                    passwordField.setTransformationMethod(null);
                }
                passwordField.setSelection(selectionStart,selectionEnd);
            }
        });
    }

    /**
     * Command fields run email, password, name, country, date of birth, device id. The task gets
     * the command first and then the raw fields without the device id; plain execute runs it on
     * AsyncTask's serial executor, unlike logIn.
     */
    private void registerUser(String name, String email, String password, String country, String dob, String deviceId) {
        String command = "REGISTER_ME<@SITLP@>" + email + "<@SITLP@>" + password + "<@SITLP@>" + name + "<@SITLP@>" + country + "<@SITLP@>" + dob + "<@SITLP@>" + deviceId;
        String[] taskParams = {command,email,password,name,country,dob};
        RegistrationTask registrationTask = new RegistrationTask(getActivity());
        registrationTask.execute(taskParams);
    }

    /**
     * A null message is ignored instead of shown.
     */
    private void showToast(String message) {
        if(message !=null)
            Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
    }

    private void logIn(final String emailId, String password) {
        // Fields run email, password, device id. The thread pool executor lets this task run
        // alongside other AsyncTasks.
        String command = "LOGIN_ME<@SITLP@>" + emailId + "<@SITLP@>" + password + "<@SITLP@>" + appHelper.getDeviceId();
        String[] taskParams = {command, emailId, password};
        LoginTask loginTask = new LoginTask(getActivity());
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskParams);
    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private void showForgotPasswordDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Enter your username");
        final EditText emailInput = new EditText(getActivity());
        emailInput.setHint("Registered e Mail id");
        dialog.setView(emailInput);
        dialog.setPositiveButton("Send to My Mail", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The input dialog is closed before validation, so an invalid address shows its
                // alert on its own.
                dialog.dismiss();
                if(isValidEmail(emailInput.getText().toString()))
                    new ForgotPasswordTask().execute(emailInput.getText().toString());
                else
                    showAlert("Invalid mail Id","Please enter valid mail id");
            }
        });
        // The builder's buttons close the dialog on their own, so Cancel has nothing left to do.
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Sends one forgot-password request and returns the status field of the reply, or an empty
     * string when no reply could be read.
     */
    private class ForgotPasswordTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a failed request and retry return "", which onPostExecute reports
            // as a failure.
            String response = "";
            try {
                String command = "FORGOT_PASSWORD<@SITLP@>" + params[0];
                SharedAppState.socketWriter.println(command);
                SharedAppState.socketWriter.flush();
                String responseLine;
                // Lines not starting with FORGOT_PASSWORD are skipped. If the stream ends,
                // readLine gives null and startsWith throws, which sends control to the retry
                // below.
                while (true) {
                    responseLine = SharedAppState.socketInput.readLine();
                    if (responseLine.startsWith("FORGOT_PASSWORD")) {
                        // The second field is the status: "FORGOT_PASSWORD<@SITLP@>SUCCESS" yields
                        // "SUCCESS", while a reply with no separator leaves the response empty.
                        List<String> respArray = Arrays.asList(responseLine.split("<@SITLP@>"));
                        if (respArray.size() > 1) {
                            response+=respArray.get(1);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reconnect once and retry the request
                try {
                    // If reconnecting returns false, the request is not resent and the empty
                    // response is returned.
                    boolean connStatus = connection.connect();
                    if(connStatus) {
                        // Same send and read loop as the first attempt, on the new connection.
                        String command = "FORGOT_PASSWORD<@SITLP@>" + params[0];
                        SharedAppState.socketWriter.println(command);
                        SharedAppState.socketWriter.flush();
                        String responseLine;
                        while (true) {
                            responseLine = SharedAppState.socketInput.readLine();
                            if (responseLine.startsWith("FORGOT_PASSWORD")) {
                                List<String> respArray = Arrays.asList(responseLine.split("<@SITLP@>"));
                                if (respArray.size() > 1) {
                                    response+=respArray.get(1);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up while the socket is
            // in use.
            progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Processing your Request");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The screen was left before the reply came: no dialog can be shown for it.
            if (getActivity() == null)
                return;
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            // The status must match exactly; e.g. "success" in lower case falls through to the
            // failure alert.
            if (response.equals("EMAIL_DOESNOT_EXIST"))
                showAlert("User does not exist!", "This user account does not found. Please try with valid user name..");
            else if(response.equals("SUCCESS")) {
                showAlert("Success", "Please check your mail. We've sent your password to your mail.");
            }
            else {
                // "FAILED", or no reply at all when the request and its retry both failed
                showAlert("Failed", "Some unknown error occurred. Please contact cTunes support team.");
            }
        }
    }

    /**
     * Only emptiness is tested, on the name already trimmed at the submit button, so a single
     * letter passes.
     */
    private boolean isValidName(String name) {
        return (!name.isEmpty());
    }

    /**
     * Null or empty input gives false; otherwise the whole text must match Android's EMAIL_ADDRESS
     * pattern.
     */
    public final boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        monthNames.add("January");
        monthNames.add("Febrauary");
        monthNames.add("March");
        monthNames.add("April");
        monthNames.add("May");
        monthNames.add("June");
        monthNames.add("July");
        monthNames.add("August");
        monthNames.add("September");
        monthNames.add("October");
        monthNames.add("November");
        monthNames.add("December");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_sign_in, container, false);
        emailField = (EditText) rootView.findViewById(R.id.emailAddress);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        logInButton = (Button) rootView.findViewById(R.id.logIn);
        createNewLayout = (RelativeLayout) rootView.findViewById(R.id.createNewLayout);
        createAccountButton = (Button) rootView.findViewById(R.id.createAccountDummy);
        userNameField = (EditText) rootView.findViewById(R.id.cUserName);
        firstPasswordField = (EditText) rootView.findViewById(R.id.fPassword);
        secondPasswordField = (EditText) rootView.findViewById(R.id.sPassword);
        backButton = (Button) rootView.findViewById(R.id.backCreateAcc);
        createAccountSubmitButton = (Button) rootView.findViewById(R.id.createAccount);
        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySpinner);
        dateButton = (Button) rootView.findViewById(R.id.dateOfBirth);
        fullNameField = (EditText) rootView.findViewById(R.id.cFullName);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        ageCheckBox = (CheckBox) rootView.findViewById(R.id.ageCheckBox);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.forgotPassword);
        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.showPassword);
        // Display names come from each locale in the device's current language.
        Locale locales[] = Locale.getAvailableLocales();
        // Many locales share a country or language, so each name is added once. Locales with no
        // country give an empty name and are skipped.
        for (Locale mLocale : locales) {
            String country = mLocale.getDisplayCountry();
            String language = mLocale.getDisplayLanguage();

            if (country.trim().length() > 0 && !countryNames.contains(country))
                countryNames.add(country);

            if (language.trim().length() > 0 && !languageNames.contains(language))
                languageNames.add(language);
        }
        // Sorting happens before the adapter is built, so spinner positions follow the String
        // order of the names.
        Collections.sort(countryNames);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,countryNames);
        countrySpinner.setAdapter(countryAdapter);
        // Preselects by position in the sorted list, so which country appears depends on the
        // device's locales and display language.
        countrySpinner.setSelection(93);
        // The date of birth starts at today, so the button shows today's date until the user picks
        // another.
        Calendar c = Calendar.getInstance();
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH);
        selectedDay = c.get(Calendar.DAY_OF_MONTH);
        // The month index selects the name from monthNames, e.g. index 0 gives "January".
        dateButton.setText(selectedDay + "," + monthNames.get(selectedMonth) + "," + selectedYear);
        setupListeners();
        return rootView;
    }

    /**
     * Stores the picked date, which the next picker opens at, and relabels the button in the same
     * format as onCreateView.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            dateButton.setText(selectedDay + "," + monthNames.get(selectedMonth) + "," + selectedYear);
        }
    };

}
