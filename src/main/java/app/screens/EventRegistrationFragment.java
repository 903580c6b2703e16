/*
 * Shows an event registration form, checks its inputs and sends them as one delimited text line
 * over a socket connection held in static fields of SharedAppState, then turns the single reply
 * line into an info dialog. onCreateView binds every widget and wires both buttons, so it must run
 * before submitRegistration or clearForm can touch any field. Submitting validates fields in a
 * fixed order, stops at the first failure with a toast, and only then hides the keyboard and
 * starts a background RegistrationTask. The status button sends a shorter request carrying just a
 * mobile number through the same task. Both kinds of reply are told apart by their first token.
 */
package app.screens;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.MainActivity;
import app.media.SharedAppState;
import app.callbacks.ActivityCallback;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class EventRegistrationFragment extends Fragment {

    /**
     * Set in onCreateView by casting the host activity to MainActivity, so hosting this fragment
     * in any other activity throws ClassCastException there.
     */
    private ActivityCallback mainActivity;
    private TextView promoText, registerHeading, registerSubHeading;
    private TextView addressText;
    /**
     * Every view field is null until onCreateView binds it, and all of them are read again by
     * clearForm and submitRegistration.
     */
    private EditText userNameField, emailField, mobileField, ageField, child1AgeField, child2AgeField, child3AgeField, spouseAgeField, euEgfField, recommenderNameField, spouseNameField, child1NameField, child2NameField, child3NameField;
    /**
     * Spinner choices are checked by text: a choice whose lowercased text contains "select" counts
     * as no choice at all.
     */
    private Spinner districtSpinner, responsibilitySpinner, recommenderRoleSpinner, categorySpinner, genderSpinner, seminar1Spinner, seminar2Spinner, spouseSeminar1Spinner, spouseSeminar2Spinner;
    private Button registerButton, statusButton;

    private void showToast(String message){

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after a success reply, putting every text field back to empty and every spinner back to
     * its first entry.
     */
    private void clearForm(){

        districtSpinner.setSelection(0);
        responsibilitySpinner.setSelection(0);
        recommenderRoleSpinner.setSelection(0);
        categorySpinner.setSelection(0);
        userNameField.setText("");
        emailField.setText("");
        mobileField.setText("");
        ageField.setText("");
        child1AgeField.setText("");
        child2AgeField.setText("");
        child3AgeField.setText("");
        spouseAgeField.setText("");
        euEgfField.setText("");
        recommenderNameField.setText("");
        spouseNameField.setText("");
        child1NameField.setText("");
        child2NameField.setText("");
        child3NameField.setText("");
        genderSpinner.setSelection(0);
        seminar1Spinner.setSelection(0);
        seminar2Spinner.setSelection(0);
        spouseSeminar1Spinner.setSelection(0);
        spouseSeminar2Spinner.setSelection(0);

    }

    /**
     * Checks run in order name, email, mobile, age, EU EGF, district, role, recommender,
     * recommender role, seminars, gender, category; the first failure shows its toast and returns,
     * so no request is sent and later fields are not checked.
     */
    private void submitRegistration(){

        // Length is taken before trimming, so "  a" counts as three characters and passes.
        if (userNameField.getText().length() < 3){
            showToast("Invalid Name, Please enter your name");
            return;
        }

        String emailStr = emailField.getText().toString().trim();

        // matches() needs the whole trimmed string to fit the pattern, not just part of it.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            showToast("Invalid Email, Please enter a valid mail Id");
            return;
        }

        String mobileStr = mobileField.getText().toString().trim();

        if (!Patterns.PHONE.matcher(mobileStr).matches()) {
            showToast("Invalid Mobile Number, Please enter again");
            return;
        }

        String ageStr = ageField.getText().toString().trim();
        int age;
        // Empty or non-numeric text such as "abc" gets the same toast as an age that is too low.
        try {
            age = Integer.parseInt(ageStr);
        } catch (NumberFormatException e) {
            showToast("Age must be more than 15");
            return;
        }

        // Fifteen itself passes; only fourteen and below are rejected.
        if (age < 15) {
            showToast("Age must be more than 15");
            return;
        }

        String euEgfStr = euEgfField.getText().toString().trim();

        if (euEgfStr.length() < 2){
            showToast("Invalid EU EGF name, Please enter again");
            return;

        }

        // contains() is used rather than equals, so any entry with "Select" anywhere in its text
        // is rejected, whatever its case.
        String districtStr = districtSpinner.getSelectedItem().toString();

        if (districtStr.toLowerCase().contains("select")){
            showToast("Please select a district");
            return;
        }

        String responsibilityStr = responsibilitySpinner.getSelectedItem().toString();

        if (responsibilityStr.toLowerCase().contains("select")){
            showToast("Please select a EU EGF role");
            return;
        }

        String recommenderStr = recommenderNameField.getText().toString().trim();

        if (recommenderStr.length() < 3){
            showToast("Invalid recommender name, Please enter again");
            return;
        }

        String recommenderRoleStr = recommenderRoleSpinner.getSelectedItem().toString();

        if (recommenderRoleStr.toLowerCase().contains("select")){
            showToast("Please select recommender role");
            return;
        }

        String seminar1Str = seminar1Spinner.getSelectedItem().toString();

        if (seminar1Str.toLowerCase().contains("select")){
            showToast("Please select seminar 1");
            return;
        }

        String seminar2Str = seminar2Spinner.getSelectedItem().toString();

        if (seminar2Str.toLowerCase().contains("select")){
            showToast("Please select seminar 2");
            return;
        }

        String genderStr = genderSpinner.getSelectedItem().toString();

        if (genderStr.toLowerCase().contains("select")){
            showToast("Please select gender");
            return;
        }

        String categoryStr = categorySpinner.getSelectedItem().toString();

        if (categoryStr.toLowerCase().contains("select")){
            showToast("Please select a category");
            return;
        }

        // Defaults keep every family slot present, as an empty value, in the request for other
        // categories, so each later value keeps its place in the joined line.
        String spouseNameStr = "", child1NameStr = "", child2NameStr = "", child3NameStr = "";
        String spouseAgeStr = "", child1AgeStr = "", child2AgeStr = "", child3AgeStr = "";

        String spouseSeminar1Str = "";
        String spouseSeminar2Str = "";

        // Exact, case-sensitive match; any other category text leaves all eight family fields and
        // both spouse seminars empty.
        if (categoryStr.equals("Family")){

            spouseNameStr = spouseNameField.getText().toString().trim();
            child1NameStr = child1NameField.getText().toString().trim();
            child2NameStr = child2NameField.getText().toString().trim();
            child3NameStr = child3NameField.getText().toString().trim();

            child1AgeStr = child1AgeField.getText().toString().trim();
            spouseAgeStr = spouseAgeField.getText().toString().trim();
            child2AgeStr = child2AgeField.getText().toString().trim();
            child3AgeStr = child3AgeField.getText().toString().trim();

            // Spouse seminar choices are taken as selected, with no placeholder check like the one
            // used for the applicant's seminars.
            spouseSeminar1Str = spouseSeminar1Spinner.getSelectedItem().toString();
            spouseSeminar2Str = spouseSeminar2Spinner.getSelectedItem().toString();
        }



        // Joins a command token and 23 values with "<@SITLP@>"; the values carry no names, only
        // positions, so changing this order changes what each slot means. Age is the parsed int,
        // so typed "015" is sent as "15".
        String message = "REGISTRATION_REGCON"
                +"<@SITLP@>"+userNameField.getText().toString().trim()
                +"<@SITLP@>"+age
                +"<@SITLP@>"+mobileStr
                +"<@SITLP@>"+spouseNameStr
                +"<@SITLP@>"+spouseAgeStr
                +"<@SITLP@>"+child1NameStr
                +"<@SITLP@>"+child1AgeStr
                +"<@SITLP@>"+child2NameStr
                +"<@SITLP@>"+child2AgeStr
                +"<@SITLP@>"+child3NameStr
                +"<@SITLP@>"+child3AgeStr
                +"<@SITLP@>"+categoryStr
                +"<@SITLP@>"+euEgfStr
                +"<@SITLP@>"+districtStr
                +"<@SITLP@>"+responsibilityStr
                +"<@SITLP@>"+recommenderStr
                +"<@SITLP@>"+recommenderRoleStr
                +"<@SITLP@>"+emailStr
                +"<@SITLP@>"+seminar1Str
                +"<@SITLP@>"+seminar2Str
                +"<@SITLP@>"+spouseSeminar1Str
                +"<@SITLP@>"+spouseSeminar2Str
                +"<@SITLP@>"+genderStr;

        Log.e("MSEG", message);

        // Hides the keyboard from whichever view has focus before the request goes out.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // A new task is made each time because an AsyncTask instance can be executed only once.
        new RegistrationTask().execute(message);
    }

    /**
     * The message is parsed as HTML, so the <b> tags callers pass render as bold text.
     */
    private void showInfoDialog(String msg){

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

// set dialog message
        alert.setTitle("INFO");
        alert.setMessage(Html.fromHtml(msg));
        // The listener is empty; the dialog's own button handling dismisses it on OK.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });
// create alert dialog
        alert.create();
// show it
        alert.show();

    }

    /**
     * Inflates the layout, binds all widgets, wires both buttons, then sets prompts, HTML texts
     * and fonts before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.event_layout, container, false);

        mainActivity = (MainActivity) getActivity();

        promoText = (TextView) view.findViewById(R.id.eventTextPromo);
        registerHeading = (TextView) view.findViewById(R.id.RegisterHeading);
        registerSubHeading = (TextView) view.findViewById(R.id.RegisterSubHeading);
        addressText = (TextView) view.findViewById(R.id.totalAddressEvent);

        districtSpinner = (Spinner) view.findViewById(R.id.districtEvent);
        responsibilitySpinner = (Spinner) view.findViewById(R.id.responsibilityEvent);
        recommenderRoleSpinner = (Spinner) view.findViewById(R.id.recommendResponseEvent);
        categorySpinner = (Spinner) view.findViewById(R.id.categoryEvent);

        userNameField = (EditText) view.findViewById(R.id.userNameEvent);
        emailField = (EditText) view.findViewById(R.id.emailIdEvent);
        mobileField = (EditText) view.findViewById(R.id.mobileNumEvent);
        ageField = (EditText) view.findViewById(R.id.ageEvent);
        child1AgeField = (EditText) view.findViewById(R.id.child1Age);
        child2AgeField = (EditText) view.findViewById(R.id.child2Age);
        child3AgeField = (EditText) view.findViewById(R.id.child3Age);
        spouseAgeField = (EditText) view.findViewById(R.id.spouseAgeEvent);
        euEgfField = (EditText) view.findViewById(R.id.euEgfEvent);
        recommenderNameField = (EditText) view.findViewById(R.id.recomdingEvent);
        spouseNameField = (EditText) view.findViewById(R.id.spouseEvent);
        child1NameField = (EditText) view.findViewById(R.id.child1Event);
        child2NameField = (EditText) view.findViewById(R.id.child2Event);
        child3NameField = (EditText) view.findViewById(R.id.child3Event);

        registerButton = (Button) view.findViewById(R.id.registerNow);

        genderSpinner = (Spinner) view.findViewById(R.id.genderEvent);

        seminar1Spinner = (Spinner) view.findViewById(R.id.seminar1Event);
        seminar2Spinner = (Spinner) view.findViewById(R.id.seminar2Event);

        spouseSeminar1Spinner = (Spinner) view.findViewById(R.id.spouseSeminar1Event);
        spouseSeminar2Spinner = (Spinner) view.findViewById(R.id.spouseSeminar2Event);

        statusButton = (Button) view.findViewById(R.id.eventStatus);
        // Every press reruns the full validation, so repeated presses with valid input send
        // repeated requests.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitRegistration();
            }
        });

        // Builds a new dialog on each press, each with its own EditText for the number to look up.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

// set dialog title
                alert.setTitle("Enter Mobile number to view status");
                final EditText mobile = new EditText(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mobile.setLayoutParams(layoutParams);
                alert.setView(mobile);
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
                alert.setPositiveButton("Get Status", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Hide the keyboard and request the registration status
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the fragment's root view window token, since the dialog's EditText
                        // is not part of that view.
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // The number text is sent as typed, not trimmed or validated, e.g. "
                        // 12345" yields "REGISTRATION_STATUS<@SITLP@> 12345".
                        String message = "REGISTRATION_STATUS<@SITLP@>"+mobile.getText();
                        new RegistrationTask().execute(message);
                    }
                });
// create alert dialog
                alert.create();
// show it
                alert.show();

            }
        });
        // Prompts show as the title of a spinner's choice list when it opens in dialog mode.
        districtSpinner.setPrompt("Select your district *");
        responsibilitySpinner.setPrompt("Select your role in Example Org *");
        recommenderRoleSpinner.setPrompt("Select role of Recommender *");
        categorySpinner.setPrompt("Select your category *");

        promoText.setText(Html.fromHtml("Theme: <b><font color=#E57373>Prepare</font></b> people of Christ, <b><font color=#E57373>Build</font></b> the body of Christ, <b> <font color=#E57373>Grow</font></b> into maturity of Christ." +
                " - Ephecians 4:11-13"));
        registerSubHeading.setText(Html.fromHtml("Please enter your details to register.<font color=#E57373> Note: * fields are mandatory</font>"));
        addressText.setText(Html.fromHtml("Example Venue, Example Hall<br>Sample Road, Sampletown<br>Sample (Mandal)<br>Sample (District) SAMPLE (State)<br>000000"));

        // Both fonts are loaded from the app's assets every time the view is created.
        Typeface barlow = Typeface.createFromAsset(getActivity().getAssets(),"fonts/barlow_light.ttf");
        promoText.setTypeface(barlow);

        Typeface maltix = Typeface.createFromAsset(getActivity().getAssets(),"fonts/maltix.otf");
        registerHeading.setTypeface(maltix);
        registerSubHeading.setTypeface(maltix);

        return view;

    }

    /**
     * Serves both request kinds: writes one line, reads one reply line on a background thread,
     * then shows the result on the UI thread.
     */
    private class RegistrationTask extends AsyncTask<String, String, String> {

        /**
         * Stays empty if the write or read throws, so the caller sees an empty reply rather than
         * an exception.
         */
        String response="";

        @Override
        protected String doInBackground(String... strings) {

            try {
                // flush() pushes the line out at once so the reply can be awaited right after.
                SharedAppState.socketWriter.println(strings[0]);
                SharedAppState.socketWriter.flush();
                // readLine() blocks the background thread until a full reply line arrives on the
                // shared input.
                String input = SharedAppState.socketInput.readLine();
                Log.e("message", input);
                response = input;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the UI thread once doInBackground returns.
         */
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            // The screen was left before the reply came: its view is gone, so nothing is shown.
            if (getView() == null) {
                return;
            }

            // The first token picks the case; an empty reply splits to [""] and so reaches the
            // default branch.
            String[] result = resp.split("<@SITLP@>");

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden again because the status dialog's EditText may still hold
            // focus.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (result.length < 0){
                return;
            }
            switch (result[0]){

                // The second token is the registration id, shown in bold; the form is cleared only
                // in this case, so other replies keep what was typed for another try.
                case "REGISTRATION_REGCON_SUCCESS":
                    showInfoDialog("Your REGCON Registration is successfully completed. Your registration id is: <b>"+result[1]+"</b>. Please note registration ID for further process.");
                    clearForm();
                    break;
                // Shown for this reply token alone; the form keeps its values so they can be
                // edited.
                case "REGISTRATION_REGCON_ALREADY_REGISTERED":
                    showInfoDialog("This mail ID or Mobile number is already registered with us. try with a new one");
                    break;
                case "REGISTRATION_STATUS":
                    // A status reply with no second value, or one that begins with "DOES", means
                    // no registration exists for that number. Any other value is shown as the
                    // status itself.
                    if (result.length < 2 || result[1].startsWith("DOES")){
                        showInfoDialog("There is no registration with this number. Please Register");
                        return;
                    }
                    // Any other second token is shown as the status text, bolded inside the
                    // sentence.
                    showInfoDialog("Your registration is <b>"+result[1]+"</b>");
                    break;
                // Reached by any unknown first token, including the empty reply left after a
                // failed exchange.
                default:
                    showInfoDialog("There is an internal error occurred, try after sometime");
            }
        }
    }
}
