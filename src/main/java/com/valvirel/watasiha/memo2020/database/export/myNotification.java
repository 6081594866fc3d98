package com.valvirel.watasiha.memo2020.database.export;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valvirel.watasiha.memo2020.R;

/**
 * Shows the progress and the result of an export in one notification; each call replaces what
 * the previous call showed.
 */
class myNotification {
    private static final String CHANNEL_ID = "export";
    /**
     * The same fixed id each time, so this app's export notification is always replaced, never
     * stacked.
     */
    private static final int NOTIFICATION_ID = 1;
    private final Context context;
    private final NotificationManager manager;

    myNotification(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating an existing channel again does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_export), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Overloads Object.notify(); the title may be null when nothing was started.
     */
    void notify(String title, String message) {
        // From API 26 a notification on a channel that does not exist is not shown; the
        // constructor creates the channel first.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
