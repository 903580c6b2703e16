package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.SubscriptionListener;
import app.state.AccountInfo;
import app.state.MediaLibrary;

/**
 * In this fragment, user can see subscription details and option to subscribe and try cTunes
 */
public class SubscriptionFragment extends Fragment {
    // get reference of accountinfo as this can have details about user if is it signed in or not
    private AccountInfo account = AccountInfo.getInstance();
    // used to show dialogs and subscription texts
    private MediaLibrary dialogs = MediaLibrary.getInstance();

    /**
     * Assigned in onCreateView before bindButtons, which dereferences them.
     */
    private Button subscribeButton;
    private Button tryButton;

    private SubscriptionListener listener;

    // wires the subscribe and free trial buttons
    private void bindButtons() {
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked on each click, so signing in later takes effect without
                // rebinding.
                if (account.isSignedIn()) {
                    listener.subscribe();
                } else {
                    dialogs.showDialog("Sign In Required", "Please Log in to your account" +
                            " to subscribe to cTunes.");
                }
            }
        });
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sign-in rule as subscribe: signed-out users get a dialog instead of a
                // trial.
                if (account.isSignedIn()) {
                    listener.startFreeTrial();
                } else {
                    dialogs.showDialog("Sign In Required", "Please Log in to your account" +
                            " for Free trial.");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subscription_screen, container, false);
        // The hosting activity must implement SubscriptionListener, or this cast throws
        // ClassCastException when the view is created.
        listener = (SubscriptionListener) getActivity();
        subscribeButton = (Button) rootView.findViewById(R.id.subscribeNow);
        tryButton = (Button) rootView.findViewById(R.id.trycTunes);
        RelativeLayout layoutDate = (RelativeLayout) rootView.findViewById(R.id.subscriptionDetailsLayout);
        TextView subscriptionEndDate = (TextView) rootView.findViewById(R.id.subscriptionEndDate);
        TextView proFeatures = (TextView) rootView.findViewById(R.id.proFeatures);
        // a premium user gets no free trial button
        if (account.isPremium()) {
            tryButton.setVisibility(View.GONE);
        } else {
            tryButton.setVisibility(View.VISIBLE);
        }
        // premium users see their subscription details, others get them hidden
        if (account.isPremium()) {
            subscriptionEndDate.setText(dialogs.getRemainingDays());
        } else {
            subscriptionEndDate.setText("00");
            layoutDate.setVisibility(View.INVISIBLE);
        }
        // gives elaborated ideas to user about benefits of premium user for cTunes.
        proFeatures.setText(dialogs.getAboutText());
        // Runs after listener is set, since both click handlers call it.
        bindButtons();
        return rootView;
    }
}
