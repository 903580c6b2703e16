/*
 * Drives the app's account screens under Robolectric: registering, signing in and out, the
 * forgotten-password request, editing the profile, the profile's menu grid and the update prompt.
 * Each test clears the AccountInfo singleton and starts a server through AppRun before launching
 * MainActivity, and stops the server afterwards. Helpers type into fields, click buttons and idle
 * the main looper. They then wait for a screen class or for the latest alert dialog with a given
 * title. forgetDialogs runs between steps so that an older dialog with the same title can't end
 * the next wait. Stored users are checked in users.tsv under AppRun.data.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import app.state.AccountInfo;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.AppRun;
import garneRa.products.cTunes.view.MainActivity;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Registration writes this as the first column of its users.tsv row; sign-in and forgot
     * password look it up.
     */
    private static final String EMAIL = "meera.das@example.com";

    private StandInServer server;
    /**
     * Set by AppRun.launch inside each test rather than in start(), so a test can write server
     * data before the app starts, as the update test does.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // the singletons outlive a test as they would not outlive the app's process
        AccountInfo.getInstance().reset();
        server = AppRun.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private View view() {
        // Looked up on every call, since the shown screen changes after most actions.
        return AppRun.screen(main).getView();
    }

    private void type(int field, String text) {
        ((EditText) view().findViewById(field)).setText(text);
    }

    private void press(int button) {
        view().findViewById(button).performClick();
        // Idling runs the work the click posted to the main looper, so the next step sees its
        // result.
        AppRun.idle();
    }

    private void pick(Spinner spinner, String item) {
        // With no matching item the selection stays as it was; with several matches the last one
        // wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
    }

    /** Waits until the latest dialog, shown since the last forgetDialogs(), has that title. */
    private AlertDialog dialog(String title) {
        return AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest alert counts, and only while it is showing; returning null keeps
            // waitFor polling.
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle()) ? d : null;
        });
    }

    private void forgetDialogs() {
        // After this, getLatestAlertDialog returns null until a new dialog appears.
        ShadowAlertDialog.reset();
    }

    /** Menu, Profile, Create account: fills in the form, confirms the age and submits it. */
    private void register(String name, String email, String password) {
        register(name, email, password, true);
    }

    private void register(String name, String email, String password, boolean over13) {
        AppRun.menu(main, "Profile");
        AppRun.waitForScreen(main, SignInFragment.class);
        press(R.id.createAccountDummy);
        type(R.id.cFullName, name);
        type(R.id.cUserName, email);
        type(R.id.fPassword, password);
        type(R.id.sPassword, password);
        // The users.tsv row and the profile text are later checked for this country.
        pick((Spinner) view().findViewById(R.id.countrySpinner), "India");
        ((CheckBox) view().findViewById(R.id.ageCheckBox)).setChecked(over13);
        press(R.id.createAccount);
    }

    private void signIn(String email, String password) {
        AppRun.menu(main, "Profile");
        AppRun.waitForScreen(main, SignInFragment.class);
        type(R.id.emailAddress, email);
        type(R.id.password, password);
        press(R.id.logIn);
    }

    /** A user created through the app, then signed out. */
    private void newUser(String password) {
        register("Meera Das", EMAIL, password);
        // Registration ends signed in on the profile screen, hence the sign-out that follows.
        AppRun.waitForScreen(main, Entry.class);
        AppRun.menu(main, "Sign out");
        AppRun.waitForScreen(main, HomeFragment.class);
        // Drops the congratulations dialog so the test's first dialog() wait starts clean.
        forgetDialogs();
    }

    private String profile() {
        return AppRun.texts(AppRun.waitForScreen(main, Entry.class).getView());
    }

    @Test
    public void signInShowsTheProfileAndRefusesAWrongPasswordOrAnEmptyField() {
        main = AppRun.launch();
        newUser("meera1");
        // An empty e-mail is refused with a toast, not a dialog.
        signIn("", "meera1");
        assertEquals("Please enter valid email address!", ShadowToast.getTextOfLatestToast());
        signIn(EMAIL, "wrong");
        dialog("Password Mismatch!");
        forgetDialogs();
        signIn(EMAIL, "meera1");
        String shown = profile();
        // The profile shows the name in capitals beside the e-mail and country.
        assertTrue(shown, shown.contains("MEERA DAS") && shown.contains(EMAIL) && shown.contains("India"));
        assertTrue(AccountInfo.getInstance().isSignedIn());
    }

    @Test
    public void registeringStoresTheUserOnceAndRefusesTheSameEmailAgain() throws Exception {
        main = AppRun.launch();
        register("", EMAIL, "meera1");
        assertEquals("Invalid name..Please check your full name", shadowOf(dialog("Error")).getMessage());
        forgetDialogs();
        // The age box is left unchecked: the form is refused, and nothing is written to users.tsv.
        register("Meera Das", EMAIL, "meera1", false);
        assertEquals("Please confirm that you are over 13.", shadowOf(dialog("Error")).getMessage());
        assertFalse(Files.readString(AppRun.data.resolve("users.tsv")).contains(EMAIL));
        forgetDialogs();
        register("Meera Das", EMAIL, "meera1");
        dialog("Congratulations Meera Das");
        String shown = profile();
        assertTrue(shown, shown.contains("MEERA DAS") && shown.contains(EMAIL));
        // The stored row is tab-separated: e-mail, password, name, country.
        assertTrue(Files.readString(AppRun.data.resolve("users.tsv")).contains(EMAIL + "\tmeera1\tMeera Das\tIndia"));
        AppRun.menu(main, "Sign out");
        forgetDialogs();
        // The same e-mail with another name and password is refused as an existing account.
        register("Meera D", EMAIL, "other1");
        assertEquals("This user account already existed..", shadowOf(dialog("Failed")).getMessage());
    }

    /** Menu, Profile, Forgot password: asks for that e-mail. */
    private void forgot(String email) {
        AppRun.menu(main, "Profile");
        AppRun.waitForScreen(main, SignInFragment.class);
        press(R.id.forgotPassword);
        // The request dialog's view is the EditText the address goes into.
        AlertDialog ask = dialog("Enter your username");
        ((EditText) shadowOf(ask).getView()).setText(email);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forgotPasswordAnswersForAStoredAndAnUnknownEmail() {
        main = AppRun.launch();
        newUser("meera1");
        // Each pair is an address and the title of the dialog its reply brings.
        String[][] cases = {{EMAIL, "Success"}, {"nobody@example.com", "User does not exist!"}};
        for (String[] c : cases) {
            forgot(c[0]);
            dialog(c[1]);
            forgetDialogs();
        }
        // a reply that comes after the screen is left shows nothing, and the next one is shown
        forgot(EMAIL);
        // the dialog's button acts on the looper: one task at a time until the request is on its way
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            // Running single tasks instead of idling stops as soon as the ProgressDialog shows,
            // before any reply is handled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        main.onBackPressed();
        // Applies the back navigation's fragment change now, so the screen is gone before the next
        // request.
        main.getFragmentManager().executePendingTransactions();
        forgot("nobody@example.com");
        // Only the second request's answer must show; the first reply, which arrives after its
        // screen left, shows nothing.
        dialog("User does not exist!");
    }

    /** Signs in with the first password and opens the edit screen once it shows the profile. */
    private void openEditor() {
        signIn(EMAIL, "meera1");
        profile();
        press(R.id.editProfile);
        AppRun.waitForScreen(main, EditProfileFragment.class);
        // The e-mail field filling in marks the end of the profile load that the field checks
        // below rely on.
        AppRun.waitFor(() -> ((TextView) view().findViewById(R.id.emailId)).getText().toString().equals(EMAIL));
    }

    @Test
    public void editingTheProfileLoadsItAndANewPasswordIsNeededAtTheNextSignIn() {
        main = AppRun.launch();
        newUser("meera1");
        openEditor();
        assertEquals("Meera Das", ((EditText) view().findViewById(R.id.cFullName)).getText().toString());
        assertEquals("India", ((Spinner) view().findViewById(R.id.countrySpinner)).getSelectedItem());
        // a new name alone keeps the password
        type(R.id.cFullName, "Meera D");
        // On the edit screen this button saves the change and returns home.
        press(R.id.createAccount);
        AppRun.waitForScreen(main, HomeFragment.class);
        AppRun.menu(main, "Sign out");
        forgetDialogs();
        openEditor();
        assertEquals("Meera D", ((EditText) view().findViewById(R.id.cFullName)).getText().toString());
        type(R.id.cFullName, "Meera Devi");
        // The password fields are filled only after change password; the first edit, without it,
        // keeps the password.
        press(R.id.changePassword);
        type(R.id.fPassword, "meera2");
        type(R.id.sPassword, "meera2");
        press(R.id.createAccount);
        AppRun.waitForScreen(main, HomeFragment.class);
        AppRun.menu(main, "Sign out");
        forgetDialogs();
        // After the change the old password is refused and the new one signs in.
        signIn(EMAIL, "meera1");
        dialog("Password Mismatch!");
        forgetDialogs();
        signIn(EMAIL, "meera2");
        String shown = profile();
        assertTrue(shown, shown.contains("MEERA DEVI"));
    }

    @Test
    public void signingOutClosesTheProfile() {
        main = AppRun.launch();
        newUser("meera1");
        signIn(EMAIL, "meera1");
        profile();
        AppRun.menu(main, "Sign out");
        AppRun.waitForScreen(main, HomeFragment.class);
        assertFalse(AccountInfo.getInstance().isSignedIn());
        AppRun.menu(main, "Profile");
        AppRun.waitForScreen(main, SignInFragment.class);
    }

    @Test
    public void theProfileMenuOpensMyMusicVideosPlaylistsAndWallet() {
        main = AppRun.launch();
        newUser("meera1");
        signIn(EMAIL, "meera1");
        Class<?>[] screens = {MyMusicExplorerFragment.class, VideoListFragment.class, PlaylistsFragment.class,
                WalletFragment.class};
        // Each label sits at the same grid position as its screen in screens.
        String[] labels = {"My Music", "My Videos", "My Playlists", "Wallet ( 0 )"};
        for (int i = 0; i < screens.length; i++) {
            // Each pass starts on the profile screen; going back from the opened screen returns
            // there.
            profile();
            GridView items = view().findViewById(R.id.myPurchasesGridView);
            assertEquals(labels[i], items.getItemAtPosition(i));
            items.performItemClick(items.getChildAt(i), i, i);
            AppRun.idle();
            AppRun.waitForScreen(main, screens[i]);
            main.onBackPressed();
            AppRun.idle();
        }
    }

    @Test
    public void aNewerServerVersionOffersAnUpdate() throws Exception {
        // Written before launch, so the dialog below comes from start-up alone with no further
        // action.
        Files.writeString(AppRun.data.resolve("version.txt"), "70\n");
        main = AppRun.launch();
        dialog("Update available!");
    }
}
