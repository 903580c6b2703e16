package app.listeners;

/**
 * Host of SubscriptionFragment.
 */
public interface PodcastListener {
    void startFreeTrial();
    void subscribe();
}
