package garneRa.products.cTunes.Services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.state.PlayerSettings;
import app.state.TradeSession;

/**
 * Bound service whose notification cancel button is delivered to an in-process receiver.
 * START_NOT_STICKY in onStartCommand means the system does not recreate it after killing it.
 */
public class DownloadFilesService extends Service {
    private final IBinder binder = new DownloadBinder();
    private TradeSession settings;
    private MediaLibrary preferences;
    private AccountInfo storage;
    private PlayerSettings queue;
    private DownloadNotificationReceiver notificationReceiver;
    private NotificationCompat.Builder notificationBuilder;
    private boolean cancelled;


    public DownloadFilesService() {
        super();
        settings = TradeSession.getInstance();
        preferences = MediaLibrary.getInstance();
        storage = AccountInfo.getInstance();
        queue = PlayerSettings.getInstance();
        cancelled = false;
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    public void stopForegroundNotification() {
        stopForeground(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 keeps this notification apart from the music notification, which uses id 1.
        mNotificationManager.cancel(2);
        notificationBuilder = null;
    }

    public void cancelDownload() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationReceiver = new DownloadNotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("foregroundservice.action.cancelDownloadAction");
        // The flags overload of registerReceiver exists from API 26. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering the cancel action.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }
        showToast("service created");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(notificationReceiver);
        stopForegroundNotification();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public class DownloadBinder extends Binder {

    }

    public class DownloadNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("foregroundservice.action.cancelDownloadAction")) {
                cancelDownload();
            }
        }
    }
}
