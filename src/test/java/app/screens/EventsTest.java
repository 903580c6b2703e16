package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private StandInServer server;
    private MainActivity main;
    /**
     * Root view of the current form; it is reassigned when a test reopens the screen, because the
     * old view belongs to the form that was left.
     */
    private View form;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        main = AppRun.launch();
        AppRun.menu(main, "Events");
        form = AppRun.waitForScreen(main, EventRegistrationFragment.class).getView();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void type(int field, String text) {
        EditText e = form.findViewById(field);
        // a tap focuses the field; Robolectric's activity reports its focus only when told
        e.requestFocus();
        shadowOf(main).setCurrentFocus(e);
        e.setText(text);
    }

    /**
     * Selects an item by its text; if the text is missing the selection stays as it was, and if it
     * repeats the last match wins.
     */
    private void pick(int spinner, String item) {
        Spinner s = form.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) {
                s.setSelection(i);
            }
        }
    }

    private String dialogMessage() {
        // Polls until the latest dialog is a showing one titled INFO, which skips the status
        // check's input dialog.
        AlertDialog d = AppRun.waitFor(() -> {
            AlertDialog l = ShadowAlertDialog.getLatestAlertDialog();
            return l != null && l.isShowing() && "INFO".equals(shadowOf(l).getTitle()) ? l : null;
        });
        // The reset means the next call cannot return this same dialog again, which the tests'
        // loops rely on.
        ShadowAlertDialog.reset();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Fills a complete Family registration with a spouse and one child; only the mobile and the
     * email vary between calls.
     */
    private void fill(String mobile, String email) {
        type(R.id.userNameEvent, "John Paul");
        type(R.id.emailIdEvent, email);
        type(R.id.mobileNumEvent, mobile);
        type(R.id.ageEvent, "34");
        type(R.id.euEgfEvent, "North fellowship");
        pick(R.id.districtEvent, "District B");
        pick(R.id.responsibilityEvent, "Leader");
        type(R.id.recomdingEvent, "Samuel K");
        pick(R.id.recommendResponseEvent, "Member");
        pick(R.id.seminar1Event, "Seminar 1");
        pick(R.id.seminar2Event, "Seminar 2");
        pick(R.id.genderEvent, "Male");
        pick(R.id.categoryEvent, "Family");
        type(R.id.spouseEvent, "Mary Paul");
        type(R.id.spouseAgeEvent, "31");
        pick(R.id.spouseSeminar1Event, "Seminar 2");
        type(R.id.child1Event, "Anna");
        type(R.id.child1Age, "6");
    }

    private void submit() {
        form.findViewById(R.id.registerNow).performClick();
        AppRun.idle();
    }

    @Test
    public void registeringStoresTheFamilyShowsItsIdAndRefusesTheSameMobileOrEmailAgain() throws Exception {
        fill("9848012345", "john.paul@example.com");
        submit();
        // The first registration stored gets this id.
        assertTrue(dialogMessage().contains("Your registration id is: REGCON0001."));
        assertEquals("", ((EditText) form.findViewById(R.id.userNameEvent)).getText().toString());
        // A success clears the form, leaving text fields empty and spinners back at position 0.
        assertEquals(0, ((Spinner) form.findViewById(R.id.categoryEvent)).getSelectedItemPosition());
        String stored = Files.readString(AppRun.data.resolve("registrations.tsv"));
        // The stored row is tab-separated in this column order; unused child slots are empty and
        // the seminar spinner left unset is stored as its prompt text.
        assertTrue(stored, stored.contains("REGCON0001\tCONFIRMED\tJohn Paul\t34\t9848012345\tMary Paul\t31\tAnna\t6\t"
                + "\t\t\t\tFamily\tNorth fellowship\tDistrict B\tLeader\tSamuel K\tMember\tjohn.paul@example.com\t"
                + "Seminar 1\tSeminar 2\tSeminar 2\tSelect seminar\tMale"));
        // an upper-case or a many-part domain is a valid address
        String[][] again = {{"9848012345", "other@mail.example.co.in"}, {"9848099999", "John.Paul@Example.COM"}};
        // The first pair repeats only the mobile and the second only the email in other letter
        // case, so both the mobile check and a case-insensitive email check must refuse them.
        for (String[] a : again) {
            fill(a[0], a[1]);
            submit();
            assertEquals("This mail ID or Mobile number is already registered with us. try with a new one", dialogMessage());
        }
    }

    @Test
    public void theStatusOfAStoredMobileIsShownAndAnUnknownOneIsNotRegistered() throws Exception {
        Path file = AppRun.data.resolve("registrations.tsv");
        // Plants a full WAITLISTED row with fifteen empty columns after the mobile and a short NEW
        // row, so the lookup must find the status for a mobile even in a row of five columns.
        Files.writeString(file, Files.readString(file) + "REGCON0007\tWAITLISTED\tRuth\t40\t9000012345"
                + "\t".repeat(15) + "ruth@example.com\tSeminar 1\tSeminar 2\t\t\tFemale\n"
                + "REGCON0008\tNEW\tAmos\t52\t9000054321\n");
        String[][] cases = {{"9000012345", "Your registration is WAITLISTED"}, {"9000054321", "Your registration is NEW"},
                {"9111111111", "There is no registration with this number. Please Register"}};
        for (String[] c : cases) {
            form.findViewById(R.id.eventStatus).performClick();
            AppRun.idle();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Enter Mobile number to view status", shadowOf(ask).getTitle());
            ((EditText) shadowOf(ask).getView()).setText(c[0]);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(c[1], dialogMessage());
        }
    }

    @Test
    public void aReplyThatComesAfterTheFormIsLeftIsDroppedAndTheRegistrationKept() {
        fill("9848012345", "john.paul@example.com");
        form.findViewById(R.id.registerNow).performClick();
        // Back is pressed and the fragment transactions are flushed before any idle, so the
        // server's reply arrives after the form is gone.
        main.onBackPressed();
        main.getFragmentManager().executePendingTransactions();
        AppRun.menu(main, "Events");
        // Reopening gives a new form view, so form is reassigned before the status check.
        form = AppRun.waitForScreen(main, EventRegistrationFragment.class).getView();
        form.findViewById(R.id.eventStatus).performClick();
        AppRun.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("9848012345");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Your registration is CONFIRMED", dialogMessage());
    }

    @Test
    public void eachCheckOfTheFormShowsItsOwnMessageAndNothingIsSent() throws Exception {
        fill("9848012345", "john.paul@example.com");
        // each step undoes one entry of a valid form; the steps run from the last check to the first
        Runnable[] steps = {
                () -> pick(R.id.categoryEvent, "Select category"),
                () -> pick(R.id.genderEvent, "Select gender"),
                () -> pick(R.id.seminar2Event, "Select seminar"),
                () -> pick(R.id.seminar1Event, "Select seminar"),
                () -> pick(R.id.recommendResponseEvent, "Select role of recommender"),
                () -> type(R.id.recomdingEvent, "  Al  "),
                () -> pick(R.id.responsibilityEvent, "Select role"),
                () -> pick(R.id.districtEvent, "Select district"),
                () -> type(R.id.euEgfEvent, " "),
                () -> type(R.id.ageEvent, ""),
                () -> type(R.id.mobileNumEvent, "98-ab"),
                () -> type(R.id.emailIdEvent, "john.paul@"),
                () -> type(R.id.userNameEvent, "")};
        // messages[i] is the toast expected after steps[i]; a two-letter recommender name padded
        // with spaces, a blank EU EGF name and an empty age each count as invalid.
        String[] messages = {"Please select a category", "Please select gender", "Please select seminar 2",
                "Please select seminar 1", "Please select recommender role", "Invalid recommender name, Please enter again",
                "Please select a EU EGF role", "Please select a district", "Invalid EU EGF name, Please enter again",
                "Age must be more than 15", "Invalid Mobile Number, Please enter again",
                "Invalid Email, Please enter a valid mail Id", "Invalid Name, Please enter your name"};
        // The steps add up: at step i, every field broken earlier belongs to a later check, yet
        // the message must be the one for step i, so the form reports the first failing check in
        // field order.
        for (int i = 0; i < steps.length; i++) {
            steps[i].run();
            submit();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submits stored a row with the filled-in name.
        assertFalse(Files.readString(AppRun.data.resolve("registrations.tsv")).contains("John Paul"));
    }
}
