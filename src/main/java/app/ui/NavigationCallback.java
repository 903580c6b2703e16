package app.ui;

/**
 * Activity told the outcome of LoginTask and RegistrationTask.
 */
public interface NavigationCallback {
    void onSignInFailed();
    void onSignedIn(String email);
}
