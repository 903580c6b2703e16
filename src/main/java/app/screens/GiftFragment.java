/*
 * Lets the user send a gift amount to an email address. A pack button sets the amount to 100, 500
 * or 1000, while the Other button clears it and opens a dialog that accepts 100 to 5000; the
 * chosen button is marked red and every other one transparent. The send button checks the held
 * amount and the email, then passes both to the hosting activity through GiftPaymentListener.
 * Amount labels carry the rupee symbol when AccountInfo reports enabled, and the dollar symbol
 * otherwise.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.listeners.GiftPaymentListener;
import app.media.SharedAppState;
import app.state.AccountInfo;
import app.state.MediaLibrary;

import java.util.ArrayList;

public class GiftFragment extends Fragment implements View.OnClickListener {

    private GiftPaymentListener paymentListener;
    private Button pack1Button, pack2Button, pack3Button,otherButton;
    private Button sendGiftButton;
    /**
     * Pack labels in button order, read by index 0 to 2 in onCreateView.
     */
    private ArrayList<String> amountLabels = new ArrayList<>();
    /**
     * Amount the send button will use; 0 means nothing chosen. Pack clicks and an accepted Other
     * amount set it, and the Other click and the dialog's Cancel clear it.
     */
    private int selectedAmount = 0;
    private EditText emailField;
    private AccountInfo userSession = AccountInfo.getInstance();
    private MediaLibrary appHelper = MediaLibrary.getInstance();

    private void setupListeners() {
        pack1Button.setOnClickListener(this);
        pack2Button.setOnClickListener(this);
        pack3Button.setOnClickListener(this);
        otherButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v){
               resetPackButtons();
               // no pack stays chosen: only an amount the dialog accepts is sent
               selectedAmount = 0;
               showOtherAmountDialog();
           }
        });

        sendGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any chosen amount passes this, since packs and the Other dialog only yield 100
                // or more. With nothing chosen the value is 0, which shows "Invalid Amount" before
                // the email is read.
                if(selectedAmount>20) {
                    String emailId = emailField.getText().toString();
                    // The email is checked only after the amount; an invalid one shows a dialog
                    // and nothing is sent.
                    if(appHelper.isValidEmail(emailId))
                        paymentListener.onGiftRequested(emailId, selectedAmount);
                    else
                        appHelper.showDialog("Invalid Mail Id", "Please enter valid mail id");
                }
                else
                    appHelper.showDialog("Invalid Amount", "Please select valid amount.");
            }
        });
    }

    private void resetPackButtons() {
        pack1Button.setBackgroundColor(Color.TRANSPARENT);
        pack2Button.setBackgroundColor(Color.TRANSPARENT);
        pack3Button.setBackgroundColor(Color.TRANSPARENT);
        otherButton.setBackgroundColor(Color.TRANSPARENT);
    }

    private void showOtherAmountDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Other..");
        final EditText amountInput = new EditText(getActivity());
        amountInput.setHint("Enter gift amount..");
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setView(amountInput);
        dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input is rejected, and selectedAmount stays 0 from the
                // Other click.
                if(amountInput.getText().toString().trim().length()>0) {
                    int amount;
                    try {
                        amount = Integer.valueOf(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        // e.g. a digit string beyond int range
                        appHelper.showDialog("Invalid amount","Please enter valid number..");
                        return;
                    }
                    // The accepted range is 100 to 5000 inclusive: 50 gets the "100 above" dialog,
                    // 6000 gets the "5000 below" one, and 250 becomes the amount.
                    if(amount>=100) {
                        if(amount<=5000) {
                            selectedAmount = amount;
                            // The currency symbol follows the same rule as the pack labels. The
                            // label then shows the raw input, so "0250" displays with its leading
                            // zero while the amount held is 250.
                            if (userSession.isEnabled())
                                otherButton.setText(SharedAppState.rupeeSymbol + amountInput.getText().toString());
                            else
                                otherButton.setText(SharedAppState.dollarSymbol + amountInput.getText().toString());
                            otherButton.setBackgroundColor(Color.RED);
                        }
                        else
                            appHelper.showDialog("Invalid amount","Gift amount should be 5000 below");
                    }else
                        appHelper.showDialog("Invalid amount","Gift amount should be 100 above");
                }else
                    appHelper.showDialog("Invalid amount","Please enter valid number..");
            }
        });
        // Cancel restores the "Other" label and clears the amount, undoing any custom amount shown
        // before.
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                otherButton.setText("Other");
                selectedAmount = 0;
            }
        });
        dialog.create().show();
    }

    /**
     * Shared handler for the three pack buttons. The Other button has its own listener, so its id
     * never reaches the switch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing all buttons first leaves the clicked one as the only red button.
        resetPackButtons();
        v.setBackgroundColor(Color.RED);
        switch (id){
            case R.id.pack1:
                selectedAmount=100;
                break;
            case R.id.pack2:
                selectedAmount=500;
                break;
            case R.id.pack3:
                selectedAmount=1000;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.send_gift_screen,container, false);
        if(userSession.isEnabled()) {
            amountLabels.add(SharedAppState.rupeeSymbol+"100");
            amountLabels.add(SharedAppState.rupeeSymbol+"500");
            amountLabels.add(SharedAppState.rupeeSymbol+"1000");
        }else {
            amountLabels.add(SharedAppState.dollarSymbol+"100");
            amountLabels.add(SharedAppState.dollarSymbol+"500");
            amountLabels.add(SharedAppState.dollarSymbol+"1000");
        }
        // The hosting activity must implement GiftPaymentListener, or this cast throws
        // ClassCastException.
        paymentListener = (GiftPaymentListener) getActivity();
        pack1Button = (Button) rootView.findViewById(R.id.pack1);
        pack2Button = (Button) rootView.findViewById(R.id.pack2);
        pack3Button = (Button) rootView.findViewById(R.id.pack3);
        // The pack4 view serves as the Other button.
        otherButton = (Button) rootView.findViewById(R.id.pack4);
        sendGiftButton = (Button) rootView.findViewById(R.id.sendGiftNow);
        emailField = (EditText) rootView.findViewById(R.id.emailAddress);
        TextView giftFromText = (TextView) rootView.findViewById(R.id.giftFrom);
        pack1Button.setText(amountLabels.get(0));
        pack2Button.setText(amountLabels.get(1));
        pack3Button.setText(amountLabels.get(2));
        giftFromText.setText("From:  "+userSession.getIdLabel());
        // Starts with no button marked, matching a selectedAmount of 0.
        resetPackButtons();
        setupListeners();
        return rootView;
    }
}
