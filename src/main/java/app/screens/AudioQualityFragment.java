/*
 * Lets the user pick one of four audio quality levels on the settings screen. On view creation the
 * stored level, kept in PlayerSettings as the index text "0" to "3", is parsed and shown as its
 * label. A tap on the quality row opens a single-choice dialog, and a new pick updates the label,
 * the cached index and the stored value together.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.AudioQualityListener;
import app.state.PlayerSettings;

public class AudioQualityFragment extends Fragment {

    private RelativeLayout qualityLayout;
    private TextView qualityText;
    private PlayerSettings qualityPreferences = PlayerSettings.getInstance();
    /**
     * Index into qualityLabels of the current level; -1 means none, which the dialog shows as no
     * checked item.
     */
    private int selectedQuality = -1;
    AudioQualityListener qualityListener;
    private String[] qualityLabels = {"Poor","Low","Medium","High"};

    private void setupClickListener() {
        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });
    }

    private void showQualityDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select Audio Quality..");
        dialog.setSingleChoiceItems(qualityLabels,selectedQuality,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the level already set only closes the dialog, so nothing is written
                // back.
                if (which != selectedQuality) {
                    selectedQuality = which;
                    qualityText.setText(qualityLabels[which]);
                    qualityPreferences.setQuality(String.valueOf(which));
                }
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_settings,container,false);
        // The hosting activity must implement AudioQualityListener, or this cast throws
        // ClassCastException.
        qualityListener = (AudioQualityListener) getActivity();
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/weezerfont.ttf");
        TextView headingTV = (TextView) rootView.findViewById(R.id.musicExplorerHeading);
        qualityLayout = (RelativeLayout) rootView.findViewById(R.id.audioQualityLayout);
        qualityText = (TextView) rootView.findViewById(R.id.audioQualityText);
        // The stored value must be numeric text, or parseInt throws. For example, "2" shows Medium
        // and preselects it in the dialog, while a negative value leaves the label as laid out.
        int quality = Integer.parseInt(qualityPreferences.getQuality());
        if(quality>=0) {
            qualityText.setText(qualityLabels[quality]);
            selectedQuality = quality;
        }
        headingTV.setTypeface(tf);
        setupClickListener();
        return rootView;
    }
}
