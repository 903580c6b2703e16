/*
 * Queues tracks for download and fetches them one at a time, each on its own background AsyncTask,
 * while an ongoing notification shows progress and offers a Cancel button. downloadFiles appends
 * each track and its target folder to two parallel lists, and starts downloadNext when nothing is
 * running. Each FileTask's onPostExecute then updates the counters and the shared TradeSession,
 * removes its file if it was fetched but failed or was cancelled, and calls downloadNext again, so
 * the chain ends only when the lists are empty. The Cancel broadcast sets a flag that the running
 * task reads when it completes, to drop the rest of the queue.
 */
package garneRa.products.cTunes.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import garneRa.products.cTuneStore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import app.media.FileDownloader;
import app.media.Track;
import app.state.AccountInfo;
import app.state.MediaLibrary;
import app.state.PlayerSettings;
import app.state.TradeSession;

public class DownloadFilesService extends Service {
    private final IBinder binder = new DownloadBinder();
    private TradeSession downloads;
    private MediaLibrary library;
    private AccountInfo account;
    private PlayerSettings playerSettings;
    private DownloadNotificationReceiver notificationReceiver;
    private NotificationCompat.Builder notificationBuilder;
    private boolean cancelled;
    /** Files waiting for download, each with the folder it goes into. */
    private final LinkedList<Track> pending = new LinkedList<>();
    /**
     * Parallel to pending: the folder at each index belongs to the track at the same index, so
     * both lists are filled, popped and cleared together.
     */
    private final LinkedList<File> folders = new LinkedList<>();
    /**
     * Non-null only while a FileTask runs; downloadFiles starts a new chain only when this is
     * null.
     */
    private FileTask running;
    /**
     * Progress counters, reset only when a new session starts; total grows when files are added
     * mid-run, e.g. 3 queued and then 2 more gives 5.
     */
    private int finished;
    private int total;


    public DownloadFilesService() {
        super();
        downloads = TradeSession.getInstance();
        library = MediaLibrary.getInstance();
        account = AccountInfo.getInstance();
        playerSettings = PlayerSettings.getInstance();
        cancelled = false;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dropping the builder makes the next showProgress build a fresh one, with its Cancel action.
     */
    public void stopForegroundNotification() {
        stopForeground(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(2);
        notificationBuilder = null;
    }

    /** Stops the running download: the file being fetched is removed and the rest are not fetched. */
    public void cancelDownload() {
        if (running != null) {
            cancelled = true;
        }
    }

    /**
     * Fetches each track's path (an HTTP URL) into its url (a folder), where the offline lists read
     * it. A subscription download goes into the folder's "subscriptions" namesake, which the
     * sign-in removes once the subscription ends.
     */
    public void downloadFiles(ArrayList<Track> tracks, boolean subscription) {
        if (tracks.isEmpty()) {
            return;
        }
        // setEnabled empties the lists, so it runs before they are filled, and only when no
        // download is running: a screen adds its entry right after handing the files over.
        if (downloads.isEnabled()) {
            downloads.addItems(tracks);
        } else {
            downloads.setEnabled(true);
            downloads.replaceItems(tracks);
            // Only a new session restarts the counters; tracks added to a running session extend
            // total.
            finished = 0;
            total = 0;
        }
        for (Track track : tracks) {
            File folder = new File(track.getUrl());
            if (subscription) {
                // The track's url is used as the folder path; a subscription uses a sibling with
                // the prefix, e.g. "/m/Album" becomes "/m/subscriptionsAlbum".
                folder = new File(folder.getParentFile(), "subscriptions" + folder.getName());
            }
            pending.add(track);
            folders.add(folder);
        }
        total += tracks.size();
        if (running == null) {
            // A fresh chain clears any earlier cancel; while a task runs, the new tracks wait in
            // the lists for downloadNext.
            cancelled = false;
            downloadNext();
        }
    }

    private void downloadNext() {
        // An empty queue ends the session: the TradeSession is disabled, the notification removed
        // and the offline lists reloaded.
        if (pending.isEmpty()) {
            downloads.setEnabled(false);
            stopForegroundNotification();
            library.refreshOfflineLists();
            return;
        }
        Track track = pending.removeFirst();
        showProgress(track.getName());
        running = new FileTask(track, folders.removeFirst());
        // Only one FileTask exists at a time, since the next one is created in onPostExecute.
        running.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Example: total 5 with finished 1 shows "2 of 5" and a bar at 1 of 5.
     */
    private void showProgress(String name) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("com.package.download_info",
                    "Download Info", NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (notificationBuilder == null) {
            // An explicit-package broadcast, which the receiver registered in onCreate turns into
            // cancelDownload.
            Intent cancel = new Intent("foregroundservice.action.cancelDownloadAction").setPackage(getPackageName());
            PendingIntent cancelIntent = PendingIntent.getBroadcast(this, 0, cancel,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder = new NotificationCompat.Builder(this, "com.package.download_info")
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setOngoing(true)
                    .addAction(0, "Cancel", cancelIntent);
        }
        notificationBuilder.setContentTitle("Downloading " + name)
                .setContentText((finished + 1) + " of " + total)
                .setProgress(total, finished, false);
        // Id 2 is the one stopForegroundNotification cancels; each call replaces the shown
        // notification.
        manager.notify(2, notificationBuilder.build());
    }

    /** Removes a file that is not wholly there, and its folder when nothing but the art is left. */
    private void removeIncomplete(File file) {
        file.delete();
        File folder = file.getParentFile();
        // list gives null for a missing or unreadable folder, and that folder is then kept.
        String[] left = folder.list();
        // The folder goes only if it is empty or holds just the art that was fetched before the
        // file.
        if (left != null && (left.length == 0 || (left.length == 1 && left[0].equals("folder.jpg")))) {
            library.deleteRecursively(folder);
        }
    }

    /** Fetches one file and its folder's art; the next starts when it is done. */
    private class FileTask extends AsyncTask<Void, Void, Boolean> {
        private final Track track;
        private final File file;
        private final String artUrl;
        /**
         * True only when this task began fetching the file; a file already present is never
         * deleted on failure or cancel.
         */
        private boolean fetched;

        FileTask(Track track, File folder) {
            this.track = track;
            String path = track.getPath();
            if (track.isPlayable()) {
                file = new File(folder, Uri.parse(path).getLastPathSegment());
                artUrl = path.substring(0, path.lastIndexOf('/')) + "/folder.jpg";
            } else {
                // a video folder holds <name>.mp4, as listOfflineVideos reads it
                file = new File(folder, new File(track.getUrl()).getName() + ".mp4");
                // Only spaces are percent-encoded.
                artUrl = track.getImagePath().replaceAll(" ", "%20");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The art is fetched before the file and only when it is missing; its result is not
            // checked.
            file.getParentFile().mkdirs();
            File art = new File(file.getParentFile(), "folder.jpg");
            if (!art.exists()) {
                FileDownloader.download(artUrl, art);
            }
            // An existing file counts as complete and leaves fetched false.
            if (file.exists()) {
                return true;
            }
            fetched = true;
            // Cancel does not interrupt this call: a cancelled file is fetched fully, then removed
            // in onPostExecute.
            return FileDownloader.download(track.getPath(), file);
        }

        @Override
        protected void onPostExecute(Boolean complete) {
            // Runs on the main thread; running is cleared before downloadNext creates the next
            // task, and finished is counted before showProgress reads it.
            running = null;
            finished++;
            // The session's items follow the queue order, so the finished track is its first item.
            downloads.removeFirstItem();
            if (fetched && (cancelled || !complete)) {
                removeIncomplete(file);
            }
            if (!complete) {
                showToast(track.getName() + " could not be downloaded");
            }
            if (cancelled) {
                // Empty lists make downloadNext end the session.
                pending.clear();
                folders.clear();
            }
            library.refreshOfflineLists();
            downloadNext();
        }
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered as not exported on O and later, so only this app's broadcasts reach it.
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }
        showToast("service created");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationReceiver);
        stopForegroundNotification();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public class DownloadBinder extends Binder {
        public DownloadFilesService getService() {
            return DownloadFilesService.this;
        }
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
