/*
 * Waits for one DownloadManager download to finish and then either posts a notification that opens
 * the result or shows a failure toast, stopping itself in both cases. A starter passes three
 * extras: the download id, a string resource id for the notification title and an optional MIME
 * type. onStartCommand stores them in fields and registers a completion receiver. The receiver
 * reads those fields only when a broadcast arrives, so a later start replaces the download being
 * watched. onDestroy unregisters whichever receiver is current.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.NotificationFactory;

/**
 * Service that monitors a DownloadManager download, and displays a
 * notification when it's done.
 */
public class DownloadNotificationService extends Service {

    private DownloadManager downloadManager;
    private long downloadId;
    private int messageId;
    private String mimeType;
    private BroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a field because the receiver queries it and createOpenFileIntent asks it for the
        // downloaded file's URI.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        // The system may deliver a null intent when it restarts the service; the stored fields and
        // receiver are then left as they were.
        if (intent != null) {
            // The extra keys must match the ones DownloadPdfActivity writes when it starts this
            // service.
            downloadId = intent.getLongExtra("ENQUEUE", 0);
            messageId = intent.getIntExtra("MESSAGE_ID", 0);
            mimeType = intent.getStringExtra("MIMETYPE");

            registerCompletionReceiver();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void registerCompletionReceiver() {

        // Dropping the old receiver keeps at most one registered, so each completion broadcast is
        // handled once.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is sent for every finished download, not only this one;
                // filtering the query by downloadId picks out the watched row, and an id with no
                // row triggers neither outcome.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    // Check status
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        // Any status other than successful or failed leaves the service running
                        // and waiting for a later broadcast.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            showDownloadNotification();
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            showFailureToast();
                        }
                    }
                    c.close();
                }
            }
        };

        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void showDownloadNotification() {

        NotificationCompat.Builder builder = NotificationFactory.create(this, R.drawable.ic_notify_download);

        // messageId is a string resource id, for example R.string.Tour_PDF_heruntergeladen as
        // passed by DownloadPdfActivity.
        builder.setContentTitle(getString(messageId))
                .setContentText(getString(R.string.Zum_Oeffnen_beruehren))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // With a MIME type the notification opens the downloaded file directly; without one it
        // opens the system downloads list.
        Intent resultIntent = mimeType != null ? createOpenFileIntent() : createOpenDownloadsIntent();
        // Request code 1 with FLAG_UPDATE_CURRENT means a matching PendingIntent that already
        // exists gets its extras replaced instead of a new one being created.
        builder.setContentIntent(PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // show notification and stop service
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 999 means a new success notification replaces an earlier one that is still
        // showing.
        notificationManager.notify(999, builder.build());

        stopSelf();
    }

    private Intent createOpenFileIntent() {
        // Only reached after STATUS_SUCCESSFUL, when DownloadManager has a URI for the finished
        // file.
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private Intent createOpenDownloadsIntent() {
        return new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
    }


    private void showFailureToast() {
        Toast.makeText(this, R.string.Download_fehlgeschlagen_, Toast.LENGTH_LONG).show();
        // stopSelf leads to onDestroy, which unregisters the receiver.
        stopSelf();
    }
}
