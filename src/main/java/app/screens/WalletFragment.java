/*
 * Shows the wallet balance from AccountManager with a currency symbol chosen by AccountInfo, and
 * wires three buttons to the host activity through WalletListener. To add money, the account must
 * be signed in. A number-only dialog then asks for an amount, which goes to onAddMoney only if it
 * parses as an int from 100 to 5000 inclusive, and otherwise a MediaLibrary dialog explains the
 * problem. Sending and redeeming gifts are handed to the host with no checks here.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.listeners.WalletListener;
import app.state.AccountInfo;
import app.state.AccountManager;
import app.state.MediaLibrary;

public class WalletFragment extends Fragment {

    private Button addMoneyButton, sendGiftButton, redeemGiftButton;
    WalletListener walletHost;
    private AccountManager account = AccountManager.getInstance();
    private AccountInfo settings = AccountInfo.getInstance();
    private MediaLibrary messenger = MediaLibrary.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View walletView = inflater.inflate(R.layout.wallet, container, false);

        // The host activity must implement WalletListener, or this cast throws ClassCastException.
        walletHost = (WalletListener) getActivity();

        TextView balance = (TextView) walletView.findViewById(R.id.walletMoney);
        addMoneyButton = (Button) walletView.findViewById(R.id.addMoney);
        sendGiftButton = (Button) walletView.findViewById(R.id.sendGift);
        redeemGiftButton = (Button) walletView.findViewById(R.id.redeemGift);

        // The balance is read once when the view is built, and the TextView is local to this
        // method, so nothing here updates it afterwards.
        String wallet = account.getWalletBalance();

        // isEnabled selects the rupee sign, otherwise the dollar sign. The balance string is shown
        // as returned.
        if (settings.isEnabled())
            balance.setText("₹ " + wallet);
        else
            balance.setText("$ " + wallet);


        bindButtons();

        return walletView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindButtons() {

        // Sign-in is checked on each tap, so signing in later enables the dialog without
        // rebuilding the view.
        addMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (settings.isSignedIn()) {
                    showAmountDialog();
                } else {
                    messenger.showDialog("Sign In Rrequired", "Please sign in to your account to add money to your wallet.");
                }
            }
        });

        // Unlike adding money, neither gift action checks sign-in here, so that is left to the
        // host.
        sendGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletHost.onSendGift();
            }
        });

        redeemGiftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                walletHost.onRedeemGift();
            }
        });
    }

    private void showAmountDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Add money");
        // The number input type asks the keyboard for digits, but the text is still validated
        // below.
        final EditText input = new EditText(getActivity());
        input.setHint("Enter gift amount..");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The dialog closes before validation, so an error message appears on its own and
                // the user must open Add money again to retry.
                dialog.cancel();

                String amount = input.getText().toString();

                // Input that is empty or only whitespace fails this check and gets the
                // valid-amount message.
                if (amount.trim().length() > 0) {

                    // Parses the untrimmed text. A digit string beyond int range is not a valid
                    // amount.
                    int total;
                    try {
                        total = Integer.valueOf(amount);
                    } catch (NumberFormatException e) {
                        messenger.showDialog("Invalid amount", "Please enter valid amount.");
                        return;
                    }

                    // Both bounds are inclusive: 100 and 5000 pass, while 99 and 5001 show an
                    // error.
                    if (total < 100) {
                        messenger.showDialog("Invalid amount", "Gift amount should be 100 above");
                    } else if (total > 5000) {
                        messenger.showDialog("Invalid amount", "Gift amount should be 5000 below");
                    } else {
                        walletHost.onAddMoney(total);
                    }
                } else {
                    messenger.showDialog("Invalid amount", "Please enter valid amount.");
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, and nothing is sent to the host.
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
