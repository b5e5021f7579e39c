/*
 * Builds one tap intent, wraps it in an immutable PendingIntent, and posts an auto-cancelling
 * notification on the spx_messages channel. The ticker string and the icon are looked up by name
 * through AppContext. With a url, the tap views that url, limited to pkg when pkg is non-null.
 * Without a url, it launches the launch activity of pkg or of this app, falling back to an empty
 * intent.
 */
package com.opera.spx.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.opera.common.AppContext;

/**
 * Posts a message from the server as a notification. Its tap opens url (in package pkg when one is
 * given), or else starts pkg or this app.
 */
public final class NotificationHelper {

    private static final String CHANNEL = "spx_messages";

    private NotificationHelper() {
    }

    public static void showNotification(Context context, String pkg, String title, String content, String url) {
        Intent intent;
        if (url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // setPackage with null sets no restriction, so with no pkg any app that can view the
            // url may handle it.
            intent.setPackage(pkg);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg != null ? pkg : context.getPackageName());
            if (intent == null) {
                // Used when the package has no launch activity or is not installed.
                intent = new Intent();
            }
        }
        // NEW_TASK is needed because the intent may be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Matching intents (same action, data and component) share one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is required from API 31.
        PendingIntent tap = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String ticker = context.getString(AppContext.getResourceId("string", "notification_from_server_ticker"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it; only its name is updated.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, ticker, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(AppContext.getResourceId("drawable", "notification_icon"))
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        // The id is the hash of title plus content. Posting the same message again therefore
        // replaces the earlier notification, and two messages whose hashes collide also replace
        // each other.
        manager.notify((title + content).hashCode(), notification);
    }
}
