package app.listeners;

/**
 * Host of SubscriptionFragment.
 */
public interface SubscriptionListener {
    void startFreeTrial();
    void subscribe();
}
