/*
 * Wraps one MediaPlayer that plays music, radio streams and video, with a mode field choosing how
 * play, preparation, completion and errors are handled. Callers reset the player, set a source and
 * call prepare. onPrepared then starts playback and reports to the attached controller, which also
 * receives completion and error events. In music mode an ongoing custom notification (id 1) shows
 * art and titles from the shared PlaybackQueue. Its prev, play-pause, next and close buttons send
 * package broadcasts that MusicNotificationReceiver forwards to the controller, and close either
 * only hides the notification or releases the player and stops the service, depending on
 * keepAlive.
 */
package garneRa.products.cTunes.Services;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.view.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RemoteViews;

import controller.PlaybackController;

import app.media.ContactInfo;
import app.media.SharedAppState;

import app.state.CatalogStore;
import app.state.PlaybackQueue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Handles music playback and remote view of notification
 */

public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Returned by onBind; getService hands out this instance.
     */
    private final IBinder binder = new MusicBinder();
    private MediaPlayer player;
    private PlaybackQueue queue;
    /**
     * Null until attachController, and onPrepared, onCompletion, onError and the receiver use it
     * without a check, so it must be attached before any of them fire.
     */
    private PlaybackController controller;
    /**
     * Decides what the notification's close does: true only hides the notification, false also
     * releases the player and stops the service.
     */
    private boolean keepAlive;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Null means the notification has not been built; updateNotification builds it and calls
     * startForeground, and removeNotification sets it back to null.
     */
    private RemoteViews remoteViews;
    private MusicNotificationReceiver notificationReceiver;
    /**
     * Starts as MUSIC; playStream, setMusicMode and setVideoMode change it.
     */
    private PlayerMode mode;
    /**
     * Last art loaded for the notification; it is null when loading failed.
     */
    private Bitmap albumArt;

    public MusicService() {
        super();
        // The shared queue supplies the titles and the art path the notification shows.
        queue = PlaybackQueue.getInstance();
        keepAlive = false;
        remoteViews = null;
        mode = PlayerMode.MUSIC;
        albumArt = null;
    }

    public void stopPlayback() {
        player.stop();
    }

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        // The four notification actions are received here for the whole life of the service.
        notificationReceiver = new MusicNotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("foregroundservice.action.playpause");
        filter.addAction("foregroundservice.action.next");
        filter.addAction("foregroundservice.action.prev");
        filter.addAction("foregroundservice.action.close");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later only this app's broadcasts reach the receiver.
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }

        //create player
        this.initPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
        }
        unregisterReceiver(notificationReceiver);
        removeNotification();
        stopSelf();
    }

    public void removeNotification() {
        // Leaves the foreground state and cancels notification 1; nulling remoteViews makes the
        // next updateNotification rebuild it and enter the foreground again.
        stopForeground(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        remoteViews = null;
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public Object getPlayer() {
        return player;
    }

    public void play() {
        player.start();
        // Only MUSIC refreshes the notification; radio, video and podcast start without it.
        switch (mode) {
            case MUSIC: {
                updateNotification();
                break;
            }
            case RADIO: {
                break;
            }
        }
    }

    /**
     * Creates a player only when none exists, and re-applies the settings and listeners each time.
     */
    public void initPlayer() {
        if (player == null)
            player = new MediaPlayer();

        // The partial wake lock keeps the CPU running during playback with the screen off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Detaches any video surface left over from video mode.
        player.setDisplay(null);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void setMusicMode() {
        mode = PlayerMode.MUSIC;
    }

    public void playStream(ContactInfo station) {
        mode = PlayerMode.RADIO;
        if (player == null) {
            initPlayer();
        }
        if (player.isPlaying()) {
            player.stop();
        }
        // Reset leaves the player idle, the only state where setDataSource is allowed; the
        // station's state value is used as the stream URL.
        player.reset();
        String streamUrl = station.getState();
        try {
            player.setDataSource(streamUrl);
            // a stream that can't be opened leaves the player idle, where prepareAsync throws
            player.prepareAsync();
        } catch (IOException e) {
            // The exception is only printed, and no callback or controller call follows.
            e.printStackTrace();
        }
    }

    public void setVideoMode() {

        mode = PlayerMode.VIDEO;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCompletion(MediaPlayer player) {
        // Each mode reacts to the end of playback in its own way; in PODCAST the player is stopped
        // before the overlay is hidden.
        switch (mode) {
            case MUSIC: {
                controller.onTrackFinished();
                break;
            }
            case RADIO: {
                controller.hideOverlay();
                break;
            }
            case VIDEO: {
                controller.onSkipNext();
                break;
            }
            case PODCAST: {
                this.player.stop();
                controller.hideOverlay();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Radio errors get no further handling, and podcast has no case here.
        switch (mode) {
            case MUSIC: {
                controller.onPlaybackError();
                break;
            }
            case RADIO: {
                break;
            }
            case VIDEO: {
                controller.onSkipNext();
                break;
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // An item opened from a shared link is started by the one-shot togglePlayPause below, so
        // starting it here as well would leave it paused.
        boolean linked = mode == PlayerMode.MUSIC ? SharedAppState.expiryDate.equals("yes")
                : mode == PlayerMode.VIDEO && SharedAppState.deviceId.equals("yes");
        if (!linked) {
            mp.start();
        }

        switch (mode) {
            case MUSIC: {
                controller.onPlayerPrepared();
                if (SharedAppState.expiryDate.equals("yes")) {
                    controller.togglePlayPause();
                    // The flag is reset so that only the first preparation after a link is
                    // toggled.
                    SharedAppState.expiryDate = "no";
                }

                // When queue.isPlaying() is true, getCurrentTrackTitle is decoded as a
                // local file path, with the missed drawable as the fallback if decoding fails.
                // Otherwise the same value is fetched as a URL off the main thread.
                if (queue.isPlaying()) {
                    Bitmap art = BitmapFactory.decodeFile(queue.getCurrentTrackTitle());
                    if (art == null) {
                        art = BitmapFactory.decodeResource(getResources(), R.drawable.missed);
                    }
                    albumArt = art;
                    updateNotification();
                } else {
                    // The string argument is never read; doInBackground takes the URL from the
                    // queue.
                    new ArtworkLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "No th ing");
                }
                break;
            }
            case RADIO: {
                // Radio and video show no music notification, so any notification still shown is
                // removed.
                removeNotification();
                controller.onRadioPrepared();
                break;
            }
            case VIDEO: {
                removeNotification();
                controller.onPaused();
                // A linked video is started by the toggle, then both flags are cleared, along with
                // the catalog language, so later preparations start normally.
                if (SharedAppState.deviceId.equals("yes")) {
                    controller.togglePlayPause();
                    SharedAppState.deviceId = "no";
                    SharedAppState.expiryDate = "";
                    CatalogStore.getInstance().setLanguage("");
                }
                break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // false means onRebind is not called when clients bind again.
        return false;
    }

    public void pause() {
        player.pause();
    }

    public void pauseWithNotification() {
        // The refresh switches the button to play and shows close, since close is visible only
        // while paused.
        player.pause();
        updateNotification();
    }

    public void prepare() {
        // Prepares asynchronously and onPrepared starts the player; a data source must have been
        // set after reset, or MediaPlayer throws IllegalStateException.
        player.prepareAsync();
    }

    public void attachController(MainActivity controller) {
        // The activity is stored as the PlaybackController that receives all callbacks and button
        // presses.
        this.controller = controller;
    }

    public void reset() {
        // the notification's close released the player: a new one takes its place
        if (player == null) {
            initPlayer();
        }
        player.reset();
    }

    public void seekTo(int milliseconds) {
        // Position in milliseconds from the start of the item.
        player.seekTo(milliseconds);
    }

    /**
     * Only valid on an idle player, so call reset first. An IOException is printed, and false
     * says that the player stays idle, where prepare throws.
     */
    public boolean setSource(String url) {
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A holder routes video to that surface; initPlayer passes null to detach it.
        player.setDisplay(surfaceHolder);
    }

    public void setKeepAlive(boolean keep) {
        // Read only when the notification's close button is pressed.
        keepAlive = keep;
    }

    public void updateNotification() {
        // The first call after removeNotification builds the views, intents and foreground
        // notification; every call then refreshes the art, titles and play button.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.notificationview_play);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity with its own action, clearing the
            // activities above it.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.setAction("foregroundservice.action.launchFromNotification");
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from M on, so older versions take the other branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            // Every button uses request code 0, and their distinct actions keep the PendingIntents
            // apart; the explicit package limits delivery to this app, as the receiver expects.
            Intent nextButtonIntent = new Intent("foregroundservice.action.next");
            nextButtonIntent.setAction("foregroundservice.action.next");
            nextButtonIntent.setPackage(getPackageName());
            PendingIntent nextButtonPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nextButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        nextButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                nextButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        nextButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.next, nextButtonPendingIntent);
            Intent prevButtonIntent = new Intent("foregroundservice.action.prev");
            prevButtonIntent.setAction("foregroundservice.action.prev");
            prevButtonIntent.setPackage(getPackageName());
            PendingIntent prevButtonPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                prevButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        prevButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                prevButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        prevButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.prev, prevButtonPendingIntent);
            Intent playButtonIntent = new Intent("foregroundservice.action.playpause");
            playButtonIntent.setAction("foregroundservice.action.playpause");
            playButtonIntent.setPackage(getPackageName());
            PendingIntent playButtonPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                playButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        playButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                playButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        playButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.play, playButtonPendingIntent);
            Intent closeButtonIntent = new Intent("foregroundservice.action.close");
            closeButtonIntent.setAction("foregroundservice.action.close");
            closeButtonIntent.setPackage(getPackageName());
            PendingIntent closeButtonPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                closeButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        closeButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                closeButtonPendingIntent = PendingIntent.getBroadcast(this, 0,
                        closeButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.close, closeButtonPendingIntent);


            remoteViews.setImageViewBitmap(R.id.albumArtInNotification, albumArt);
            // The artist name goes into the songTitle view and the queue title into albumName.
            remoteViews.setTextViewText(R.id.songTitle, queue.getArtistName());
            remoteViews.setTextViewText(R.id.albumName, queue.getQueueTitle());

            // The builder outlives removeNotification and is reused with its earlier settings.
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(this, "com.package.MyService");
            }
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(R.drawable.new_logo).setTicker(queue.getArtistName())
                    .setOngoing(true);
            notificationBuilder.setCustomBigContentView(remoteViews);
            Notification notification = notificationBuilder.build();
            // On O and later both channels exist before startForeground, including the one the
            // download service posts to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel chan = new NotificationChannel("com.package.MyService",
                        "App Service", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(chan);
                NotificationChannel downloadChannel = new NotificationChannel("com.package.download_info",
                        "Download Info", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(downloadChannel);
            }
            //show notification
            startForeground(1, notification);
        }

        remoteViews.setImageViewBitmap(R.id.albumArtInNotification, albumArt);
        remoteViews.setTextViewText(R.id.songTitle, queue.getArtistName());
        remoteViews.setTextViewText(R.id.albumName, queue.getQueueTitle());

        // The button shows pause while playing, and close is offered only when paused, so playback
        // must be paused before the service can be closed from the notification.
        if (player.isPlaying()) {
            remoteViews.setImageViewResource(R.id.play, R.drawable.ic_pause_white_24dp);
            remoteViews.setViewVisibility(R.id.close, View.GONE);
        } else {
            remoteViews.setImageViewResource(R.id.play, R.drawable.ic_play_arrow_white_24dp);
            remoteViews.setViewVisibility(R.id.close, View.VISIBLE);
        }

        notificationBuilder.setCustomBigContentView(remoteViews);
        Notification notification = notificationBuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with id 1 replaces the foreground notification in place.
        mNotificationManager.notify(1, notification);

    }

    public void resume() {
        // Unlike play, this leaves the notification untouched.
        player.start();
    }

    private enum PlayerMode {
        /**
         * PODCAST is handled only in onCompletion; play, onError and onPrepared have no case for
         * it.
         */
        MUSIC, RADIO, VIDEO, PODCAST
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private class ArtworkLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // The current title is used as the art URL; a malformed URL or a failed connection
                // is an IOException and gives null.
                URL url = new URL(queue.getCurrentTrackTitle());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream stream = connection.getInputStream();
                return BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap art) {
            super.onPostExecute(art);
            // Stores the art even when it is null, then refreshes the notification unless the
            // notification's close has released the player meanwhile.
            albumArt = art;
            if (player != null) {
                updateNotification();
            }
        }
    }

    public class MusicNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("foregroundservice.action.prev")) {
                // Each button is forwarded to the controller, which decides what prev, play-pause
                // and next do.
                controller.playPreviousTrack();
            } else if (intent.getAction().equals("foregroundservice.action.playpause")) {
                controller.togglePlayPause();
            } else if (intent.getAction().equals("foregroundservice.action.next")) {
                controller.onNextPressed();
            } else if (intent.getAction().equals("foregroundservice.action.close")) {
                if (keepAlive) {
                    // With keepAlive only the notification goes, and playback continues.
                    removeNotification();
                } else {
                    if (player.isPlaying())
                        player.stop();
                    player.reset();
                    player.release();
                    // released player must not be touched again in onDestroy
                    player = null;
                    removeNotification();
                    // The service stops once no clients remain bound.
                    stopSelf();
                }
            }
        }
    }

}
