package app.callbacks;

/**
 * Host of EventRegistrationFragment, which keeps the activity under this type (no call is made through it).
 */
public interface ActivityCallback {
}
