/*
 * Shows an APK download's progress as one notification, posted under a fixed id so each post
 * replaces the last. show2 posts an ongoing notification at 0%, and onProgress updates it. At the
 * end the notification is either removed and the system installer opened through
 * DownloadDialogView.installApk, or left showing a dismissible failure text. The builder is shared
 * across calls, so settings made by earlier posts carry into later ones.
 */
package com.zensalia.rubik.upgrade;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zensalia.rubik.R;

import java.io.File;

/**
 * Download progress in the notification bar, for the upgrade that downloads in the background.
 * The notification goes away and the installer opens once the file is there; a failure stays in
 * the notification.
 */
public class NotificationDownloadView implements DownloadListener2 {

    private static final String CHANNEL_ID = "app_upgrade";
    private static final int NOTIFICATION_ID = 0x2d0;

    private final Context context;
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    /**
     * Starts at -1 until show2 sets it to 0; onProgress compares against it to skip reposting the
     * same percent.
     */
    private int lastPercent = -1;

    public NotificationDownloadView(Activity activity) {
        // Keeps the application context, so this object holds no reference to the Activity.
        context = activity.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating an existing channel id again does no harm,
        // so each new instance may call this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Only the first post may sound or vibrate, so the many progress updates stay silent.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true);
    }

    @Override
    public void show2() {
        lastPercent = 0;
        builder.setContentText(context.getString(R.string.download_progress, 0))
                .setProgress(100, 0, false)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onProgress(long read, long total) {
        if (total <= 0) {
            return;
        }
        // The multiply is done in long, so large files do not overflow; e.g. read 512 of total
        // 2048 gives 51200 / 2048 = 25.
        int percent = (int) (read * 100 / total);
        // The notification is posted again only when the whole percent changes.
        if (percent != lastPercent) {
            lastPercent = percent;
            builder.setContentText(context.getString(R.string.download_progress, percent))
                    .setProgress(100, percent, false);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    @Override
    public void onDownloaded(File file) {
        manager.cancel(NOTIFICATION_ID);
        DownloadDialogView.installApk(context, file);
    }

    @Override
    public void onFailed() {
        // Progress (0, 0) removes the bar, and it is no longer ongoing and auto-cancels, so the
        // user can swipe or tap it away.
        builder.setContentText(context.getString(R.string.download_failed))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
