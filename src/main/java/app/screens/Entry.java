/*
 * Shows the profile screen: account name, id label and user id, a four-entry menu grid whose
 * wallet entry includes the current balance, and remaining subscription days for premium accounts.
 * Grid taps and the edit button are forwarded to the hosting activity through ProfileHost, with
 * the tapped position choosing the call.
 */
package app.screens;

import garneRa.products.cTuneStore.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.ProfileMenuAdapter;
import app.state.AccountInfo;
import app.state.AccountManager;
import app.state.MediaLibrary;

import app.callbacks.ProfileHost;

import java.util.ArrayList;

public class Entry extends Fragment {
    private GridView menuGrid;
    private Button editButton;
    private ArrayList<String> menuItems=new ArrayList<>();
    ProfileHost host;
    /**
     * Paired with menuItems by index, so the order here must match the order of the entries added
     * in onCreateView.
     */
    private String[] menuIcons={"icon_music", "icon_videos", "icon_playlists", "icon_wallet"};
    private AccountManager accountManager = AccountManager.getInstance();
    private AccountInfo account = AccountInfo.getInstance();
    private  MediaLibrary appHelper=MediaLibrary.getInstance();

    private void setListeners(){
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.openEditProfile();
            }
        });

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                handleItemClick(position);
            }
        });
    }

    /**
     * Positions follow the order in which menuItems are added; any other position is ignored.
     */
    private void handleItemClick(int position) {
        switch(position){
            case 0:
                    host.openMyMusic();
                break;
            case 1:
                host.openMyVideos();
                break;
            case 2:
                host.openMyPlaylists();
                break;
            case 3:
                host.openWallet();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.screen_profile, container, false);

        // The hosting activity must implement ProfileHost, or this cast throws.
        host= (ProfileHost) getActivity();
        menuGrid= (GridView) view.findViewById(R.id.myPurchasesGridView);
        editButton= (Button) view.findViewById(R.id.editProfile);
        TextView nameText= (TextView) view.findViewById(R.id.accountName);
        TextView emailText= (TextView) view.findViewById(R.id.accountEmailId);
        TextView countryText= (TextView) view.findViewById(R.id.accountCountry);

        RelativeLayout subscriptionLayout= (RelativeLayout) view.findViewById(R.id.subscriptionDetailsLayout);
        TextView subscriptionEndDate= view.findViewById(R.id.subscriptionEndDate);
        TextView subscriptionDetails= (TextView) view.findViewById(R.id.subscriptionDetails);

        // The token is shown upper-cased as the account name.
        nameText.setText(account.getToken().toUpperCase());
        emailText.setText(account.getIdLabel());
        countryText.setText(account.getUserId());
        String walletBalance=accountManager.getWalletBalance();
        // The view is made again on return from the back stack: the entries are listed afresh.
        menuItems.clear();
        menuItems.add("My Music");
        menuItems.add("My Videos");
        menuItems.add("My Playlists");
        menuItems.add("Wallet ( "+walletBalance+" )");
        ProfileMenuAdapter menuAdapter = new ProfileMenuAdapter(getActivity(), R.layout.cell_profile, R.id.albumName, menuItems, menuIcons );
        menuGrid.setAdapter(menuAdapter);

        // Non-premium accounts hide the subscription block with INVISIBLE, which keeps its space
        // in the layout.
        if(account.isPremium()){
            subscriptionEndDate.setText(appHelper.getRemainingDays());
        } else{
            subscriptionLayout.setVisibility(View.INVISIBLE);
        }

        // Attached last, because both listeners use views found above.
        setListeners();

        return view;
    }
}
