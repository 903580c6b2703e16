/*
 * Binds Track rows in a RecyclerView and decides, per row, whether the action button reads Buy,
 * Download or Play, and whether the separate download icon shows. The decision reads the track's
 * own flags plus shared singletons: AccountInfo picks the currency symbol, PlayerSettings gates
 * the two controls, TradeSession reports whether the track's name is already downloaded, and
 * CatalogStore supplies a track for one buy path. onBindViewHolder applies its rules in stages,
 * and later stages overwrite earlier ones, so their order decides what the user sees. Taps go back
 * to the TrackActionListener as play, download or menu events, or as buy or download requests
 * carrying a one-track list.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.Track;
import app.screens.TracksFragment;
import app.state.AccountInfo;
import app.state.CatalogStore;
import app.state.PlayerSettings;
import app.state.TradeSession;

import app.callbacks.TrackActionListener;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    /**
     * The caller's list is kept as is; rows and click handlers read from it by position.
     */
    private ArrayList<Track> tracks;
    private TrackActionListener listener;
    /**
     * These singletons are fetched once at construction and read on every bind, so changes to them
     * show after the next rebind.
     */
    private PlayerSettings settings = PlayerSettings.getInstance();
    private AccountInfo session = AccountInfo.getInstance();
    private TradeSession downloads = TradeSession.getInstance();
    private CatalogStore favorites = CatalogStore.getInstance();

    public TrackAdapter(Activity context, ArrayList<Track> tracks, TracksFragment listener) {
        this.tracks = tracks;
        this.listener = listener;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_track, parent, false);
        return new TrackViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, final int position) {
        final Track track = tracks.get(position);

        holder.nameView.setText(track.getName());
        // Positions start at zero, so the first row reads "1. ".
        holder.numberView.setText((position+1)+". ");

        // Any "Recent" in the type string is replaced with the album name, so type "Recent" with
        // album "Blue" displays "Blue".
        String artistText = track.getType().replace("Recent", track.getAlbum());
        holder.artistView.setText(artistText);
        holder.countView.setText(track.getTitle());
        // The button is re-enabled on every bind because a recycled holder may have been disabled
        // by the "-1" case.
        holder.buyView.setEnabled(true);

        boolean isTrackHidden = track.isHidden();
        boolean isTrackFavorite = track.isFavorite();
        boolean trackSelected = track.isSelected();
        // Downloaded status is decided by name alone: any download whose name matches counts.
        boolean isTrackDownloaded = downloads.matchesName(track.getName());
        boolean isTrackAutoplay = settings.isAutoplay();
        boolean isTrackNotification = settings.isNotifications();

        holder.downloadView.setVisibility(View.VISIBLE);
        holder.buyView.setVisibility(View.VISIBLE);
        // The string from getDuration() serves as the price throughout. It is compared as text,
        // not as a number.
        String priceNum = track.getDuration();

        // In the first stage a hidden track gets a Buy button priced in rupees or dollars,
        // depending on the session, and loses the download icon. The two settings can then hide
        // the button or the icon.
        if (isTrackHidden){
            holder.buyView.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.GONE);

            if (session.isEnabled()) {
                holder.buyView.setText("Buy at ₹" + priceNum);

            } else {
                holder.buyView.setText("Buy at $" + priceNum);
            }
            // The handler captures the bind-time position and reads the track at click time. The
            // list sent to onBuyTracks holds just that track.
            holder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Track> list = new ArrayList<>();
                    list.add(tracks.get(position));
                    listener.onBuyTracks(list);
                }
            });

            if(!isTrackAutoplay){
                holder.buyView.setVisibility(View.GONE);
            }

            if(!isTrackNotification){
                holder.downloadView.setVisibility(View.GONE);
            }
        }
        else {
            holder.buyView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.VISIBLE);

            // "-1" and "0" are special price values; anything else is a real price
            if (priceNum.equals("-1")) {
                holder.buyView.setEnabled(false);
                holder.downloadView.setVisibility(View.GONE);
                holder.buyView.setText("Download");

            } else if (priceNum.equals("0")) {
                holder.buyView.setVisibility(View.GONE);

                // For a zero price the download icon depends on the raw type string: it is shown
                // unless the type contains "Recent".
                if (!track.getType().contains("Recent")) {
                    holder.downloadView.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadView.setVisibility(View.GONE);
                }

            } else if(priceNum.equals("0") || priceNum.equals("-1")){

            } else{
                holder.buyView.setEnabled(true);
                holder.buyView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.VISIBLE);

                if (session.isEnabled()) {
                    holder.buyView.setText("Buy at ₹" + priceNum);
                } else {
                    holder.buyView.setText("Buy at $" + priceNum);
                }

                holder.buyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Track> list = new ArrayList<>();
                        list.add(tracks.get(position));
                        listener.onBuyTracks(list);
                    }
                });
            }
            // These checks run after every price case above, so the settings can still hide either
            // control.
            if(!isTrackAutoplay){
                holder.buyView.setVisibility(View.GONE);
            }

            if(!isTrackNotification){
                holder.downloadView.setVisibility(View.GONE);
            }
        }

        // The second stage goes by priority: selected beats favorite, and favorite beats
        // downloaded. A selected track turns the button into Play, which calls onPlayTrack with
        // the bind-time position. A favorite gets a Download button that sends a one-track list to
        // onDownloadRequested, and a downloaded track hides both controls.
        if(trackSelected){
            holder.buyView.setText("Play");
            holder.buyView.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.GONE);

            holder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayTrack(position);
                }
            });
        }else if(isTrackFavorite) {
            holder.buyView.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.GONE);
            holder.buyView.setText("Download");

            holder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Track> list = new ArrayList<>();
                    list.add(tracks.get(position));
                    listener.onDownloadRequested(list);
                }
            });
        }else if(isTrackDownloaded){
            holder.buyView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
        }

        // The last stage covers any priced track that isn't hidden, favorite or downloaded.
        // Because it runs last it overrides everything before it, including the settings checks
        // and a selected track's Play button. For example, with price "2.50", not selected and
        // autoplay off, the first stage hides the button; this block then shows "Buy at $2.50"
        // (when the session isn't enabled) together with the download icon.
        if(!isTrackHidden && !isTrackFavorite && !isTrackDownloaded && !priceNum.equals("0") && !priceNum.equals("-1")){
            holder.buyView.setEnabled(true);
            holder.buyView.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.GONE);

            if (session.isEnabled()) {
                holder.buyView.setText("Buy at ₹" + priceNum);
            } else {
                holder.buyView.setText("Buy at $" + priceNum);
            }

            holder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Track> list = new ArrayList<>();

                    // If the row is selected when tapped, the track sent for purchase comes from
                    // CatalogStore at the same position rather than from this adapter's list.
                    if(tracks.get(position).isSelected()){
                        list.add(favorites.getTrack(position));
                    }else{
                        ArrayList<Track> currentList = new ArrayList<>();
                        currentList.add(tracks.get(position));
                        list.addAll(currentList);
                    }

                    listener.onBuyTracks(list);
                }
            });

            if(!trackSelected)
                holder.downloadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView numberView;
        TextView countView;
        ImageView downloadView;
        ImageView favoriteView;
        ImageView menuView;
        TextView artistView;
        Button buyView;

        TrackViewHolder(View itemView){
            super(itemView);

            nameView = itemView.findViewById(R.id.trackName);
            countView = itemView.findViewById(R.id.countListen);
            numberView = itemView.findViewById(R.id.trackNumber);
            downloadView = itemView.findViewById(R.id.downloadSong);
            favoriteView = itemView.findViewById(R.id.favTrack);
            menuView = itemView.findViewById(R.id.menu);
            artistView = itemView.findViewById(R.id.contributingArtist);
            buyView = itemView.findViewById(R.id.buyAt);

            // buyView is left out here because its handler changes with row state and is set
            // during binding; favoriteView gets no handler.
            nameView.setOnClickListener(this);
            numberView.setOnClickListener(this);
            downloadView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            artistView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.contributingArtist:
                case R.id.trackName:
                case R.id.trackNumber:
                    // These handlers use getAdapterPosition at tap time, unlike the bind-time
                    // position captured by the buy and play handlers.
                    listener.onPlayTrack(getAdapterPosition());
                    break;
                case R.id.downloadSong:
                    listener.onDownloadClicked(getAdapterPosition());
                    break;
                case R.id.menu:
                    listener.onMenuClicked(view, getAdapterPosition());
                    break;

                default:
                    break;
            }
        }
    }
}
