/*
 * Shows and edits the signed-in user's profile over the app's shared line-based socket connection.
 * onCreateView builds the country list and a default date, then LoadProfileTask asks the server
 * for the profile and fills the form from its reply. Save validates the form and hands a
 * separator-joined update to UpdateProfileTask, which stores the returned id and token in
 * AccountInfo and returns home. Both tasks share one progress dialog field and the same send,
 * reconnect and retry-once pattern.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.MenuListener;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.state.AccountInfo;
import app.state.MediaLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EditProfileFragment extends Fragment
{

    /**
     * Set from the host activity in onCreateView, so the activity must implement MenuListener;
     * used only to return home.
     */
    private MenuListener listener;
    private ServerConnection connection = ServerConnection.getInstance();
    private EditText fullName, firstPassword, secondPassword;
    private Spinner countrySpinner;
    private Button cancelButton, saveButton, dateOfBirthButton, changePasswordButton;
    /**
     * monthNames is indexed by the zero-based month that Calendar and DatePicker use, so index 0
     * is the first entry.
     */
    private ArrayList<String> monthNames = new ArrayList<>(), countryNames = new ArrayList<>(), languageNames = new ArrayList<>();
    /**
     * Hold the picker's current date and seed the dialog each time it opens; they start as today
     * and change only through dateSetListener.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private ProgressDialog progressDialog;
    private TextView emailText;
    /**
     * storedPassword is the password field from the profile reply, resent unchanged when the user
     * does not open the password fields.
     */
    private String userId = "", userEmail = "", storedPassword = "";
    private AccountInfo userStore = AccountInfo.getInstance();
    /**
     * Chooses which password Save sends: false sends storedPassword, true requires the two
     * new-password fields.
     */
    private boolean passwordVisible = false;
    private MediaLibrary dialogs = MediaLibrary.getInstance();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Twelve entries in calendar order, so a month index from Calendar or the picker looks up
        // its display name directly.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        View rootView = inflater.inflate(R.layout.screen_edit_profile,container,false);

        // Throws ClassCastException if the hosting activity does not implement MenuListener.
        listener = (MenuListener) getActivity();

        firstPassword = (EditText) rootView.findViewById(R.id.fPassword);
        secondPassword = (EditText) rootView.findViewById(R.id.sPassword);

        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySpinner);
        dateOfBirthButton = (Button) rootView.findViewById(R.id.dateOfBirth);
        fullName = (EditText) rootView.findViewById(R.id.cFullName);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        saveButton = (Button) rootView.findViewById(R.id.createAccount);
        emailText = (TextView) rootView.findViewById(R.id.emailId);
        changePasswordButton = (Button) rootView.findViewById(R.id.changePassword);


        // Collects each distinct non-blank country and language display name across the device's
        // locales; contains keeps duplicates out, since many locales share a country.
        for (Locale locale : Locale.getAvailableLocales())
        {
            String countryName = locale.getDisplayCountry();
            String languageName = locale.getDisplayLanguage();

            if(countryName.trim().length() > 0)
            {
                if(!countryNames.contains(countryName))
                {
                    countryNames.add(countryName);
                }
            }

            if(languageName.trim().length() > 0)
            {
                if(!languageNames.contains(languageName))
                {
                    languageNames.add(languageName);
                }
            }
        }

        // Sorting makes spinner positions alphabetical, so positions depend on the device's locale
        // set and are looked up by name later.
        Collections.sort(countryNames);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countryNames);

        countrySpinner.setAdapter(adapter);

        // Starting position only; a profile reply with enough fields replaces it with the matching
        // country, or position 0 if none matches.
        countrySpinner.setSelection(93);

        Calendar calendar = Calendar.getInstance();

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The button text is the date value sent on save, shaped "day,MonthName,year"; for example
        // month index 2 shows the third entry.
        dateOfBirthButton.setText(selectedDay + "," + monthNames.get(selectedMonth) + "," + selectedYear);

        bindListeners();

        // The request is the command and the user id joined by the field separator; listeners are
        // already bound, so the form is usable while it loads.
        userId = userStore.getIdLabel();
        String msg = "GET_USER_PROFILE<@SITLP@>" + userId;
        new LoadProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);

        return rootView;
    }


    private void bindListeners()
    {
        dateOfBirthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens on the last chosen date, which is today until a date is set or a profile
                // date arrives.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener,  selectedYear, selectedMonth, selectedDay);
                // Caps the picker at the current moment so a future birth date cannot be chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reads every field at tap time; the date comes from the button text, which is
                // either the picker's format or the server's date string as received.
                String name = fullName.getText().toString().trim();
                String password1 = firstPassword.getText().toString();
                String password2 = secondPassword.getText().toString();
                String country = countrySpinner.getSelectedItem().toString();
                String date = dateOfBirthButton.getText().toString();

                password1 = password1.trim();
                password2 = password2.trim();

                if(isValidName(name))
                {
                    // With the password fields hidden the stored password is resent; when shown,
                    // both trimmed entries must be non-empty and equal, so "abc " and "abc" pass.
                    if(!passwordVisible)
                    {
                        sendProfileUpdate(userId,storedPassword,name,country,date);
                    }

                    else
                    {
                        if(password1.length() > 0 && password2.length() > 0 && password1.equals(password2))
                        {
                            sendProfileUpdate(userId,password1,name,country,date);
                        }

                        else
                        {
                            dialogs.showDialog("Error", "Password mismatch.. Please re enter your password.");
                        }
                    }
                }

                else
                {
                    dialogs.showDialog("Error", "Invalid name..Please check your full name");
                }
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Toggles visibility of the two password fields; Save reads passwordVisible to
                // pick which password to send.
                passwordVisible = !passwordVisible;

                if(passwordVisible)
                {
                    firstPassword.setVisibility(View.VISIBLE);
                    secondPassword.setVisibility(View.VISIBLE);
                    // the clicked button hides itself once the password fields are shown
                    v.setVisibility(View.GONE);
                }

                else
                {
                    firstPassword.setVisibility(View.GONE);
                    secondPassword.setVisibility(View.GONE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                goHome();
            }
        });
    }


    /**
     * Created with the fragment, so it exists before bindListeners hands it to the dialog; the
     * month arrives zero-based and indexes monthNames directly.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;

            dateOfBirthButton.setText(selectedDay + "," + monthNames.get(selectedMonth) + "," + selectedYear);
        }
    };

    private void goHome()
    {
        listener.showHome();
    }


    private void sendProfileUpdate(String userId,String password,String fullName,String country,String date)
    {
        // Fields go in the fixed order command, id, password, name, country, date, device id; the
        // server reads them by position, and only this message string is sent.
        String msg = "UPDATE_USER_PROFILE<@SITLP@>" + userId + "<@SITLP@>" + password + "<@SITLP@>" + fullName + "<@SITLP@>" + country + "<@SITLP@>" + date + "<@SITLP@>" + dialogs.getDeviceId();
        new UpdateProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg, userId, password, fullName, country, date, dialogs.getDeviceId());
    }

    private boolean isValidName(String name)
    {
        // Only an empty name is rejected; the caller trims first, so an all-space name fails too.
        return !name.isEmpty();
    }


    /**
     * Sends the profile request and fills the form from the reply; onPreExecute and onPostExecute
     * run on the UI thread around the socket work.
     */
    private class LoadProfileTask extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Stays empty if both attempts fail, and becomes null if readLine reaches the end of
            // the stream.
            String response = "";

            String profileRequest = params[0];

            try
            {
                SharedAppState.socketWriter.println(profileRequest);
                SharedAppState.socketWriter.flush();

                response = SharedAppState.socketInput.readLine();
            }

            catch (Exception e)
            {
                // On any failure it reconnects and sends the same request once more; a second
                // failure is only logged.
                e.printStackTrace();

                try
                {
                    if (connection.connect())
                    {
                        SharedAppState.socketWriter.println(profileRequest);
                        SharedAppState.socketWriter.flush();

                        response = SharedAppState.socketInput.readLine();
                    }
                }

                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            return response;
        }



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Stored in the shared field so onPostExecute can dismiss it; the update task reuses
            // the same field.
            progressDialog = ProgressDialog.show(getActivity(), "Please wait..", "Loading your profile...");
        }



        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // A null reply ends quietly, and an empty one matches neither prefix below, so neither
            // shows a message.
            if(response == null)
            {
                return;
            }

            if(response.startsWith("GET_USER_PROFILE"))
            {
                // -1 keeps an empty trailing field, such as no date of birth, in its place
                List<String> profile = Arrays.asList(response.split("<@SITLP@>", -1));
                int size = profile.size();

                // Needs six fields: tag, email, password, name, country and date; a shorter
                // success reply leaves the form as it was.
                if(size > 5)
                {
                    userEmail = profile.get(1);
                    // the server sends no password here: the update resends it empty, which keeps it
                    storedPassword = profile.get(2);
                    String fullNameValue = profile.get(3);
                    String countryValue = profile.get(4);
                    String dob = profile.get(5);

                    emailText.setText(userEmail);
                    fullName.setText(fullNameValue);
                    dateOfBirthButton.setText(dob);

                    // Defaults to 0, the first sorted country, when the reply's name is not in the
                    // list; a later duplicate match would win.
                    int countryIndex = 0;

                    for(int i = 0; i < countryNames.size(); i++)
                    {
                        String cName = countryNames.get(i);

                        if(cName.equals(countryValue))
                        {
                            countryIndex = i;
                        }
                    }

                    countrySpinner.setSelection(countryIndex);
                }
            }

            else if (response.startsWith("FAILED"))
            {
                // Any reply other than the two prefixes checked here is ignored without a message.
                dialogs.showDialog("Failed", "This profile does not exist..");
            }
        }
    }

    /**
     * Sends the update message built by sendProfileUpdate and reacts to the server's result code.
     */
    private class UpdateProfileTask extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String response = "";

            String updateRequest = params[0];

            try
            {
                SharedAppState.socketWriter.println(updateRequest);
                SharedAppState.socketWriter.flush();

                response = SharedAppState.socketInput.readLine();
            }

            catch (Exception e)
            {
                e.printStackTrace();

                try
                {
                    if (connection.connect())
                    {
                        SharedAppState.socketWriter.println(updateRequest);
                        SharedAppState.socketWriter.flush();

                        response = SharedAppState.socketInput.readLine();
                    }
                }

                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            return response;
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(getActivity(), "Please wait..", "Updating your profile...");
        }


        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if(response != null)
            {
                if(response.startsWith("UPDATE_PROFILE_SUCCESS"))
                {
                    // Without a limit, split drops trailing empty fields, so the size check below
                    // counts only up to the last non-empty one.
                    List<String> profile = Arrays.asList(response.split("<@SITLP@>"));
                    int size = profile.size();

                    // Expects tag, new password, token and id in that order; the id and token
                    // replace those held by AccountInfo.
                    if(size > 3)
                    {
                        String newPassword = profile.get(1);
                        String token = profile.get(2);
                        String id = profile.get(3);
                        userStore.setUserId(id);
                        userStore.setToken(token);
                        // the reply names the password only when the update set a new one
                        if(!newPassword.isEmpty())
                        {
                            dialogs.saveCredentials(userEmail, newPassword);
                        }
                    }

                    // Success is reported and the screen closes even when the reply carries too
                    // few fields to store anything.
                    dialogs.showDialog("Congractulations ", "Your profile updated successfully..");

                    goHome();
                }

                else if(response.equals("UPDATE_PROFILE_FAILED"))
                {
                    // The failure codes are matched exactly, unlike the success prefix; other
                    // replies show nothing and keep the screen open.
                    dialogs.showDialog("Error", "Encoutered some internal error. Please contact us");
                }

                else if(response.equals("EMAIL_DOESNOT_EXIST"))
                {
                    dialogs.showDialog("Invalid eMail ID", "This eMail id does not exist. Please try with some other..");
                }
            }
        }
    }
}
