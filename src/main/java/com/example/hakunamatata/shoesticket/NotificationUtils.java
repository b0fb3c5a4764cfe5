/*
 * Posts order notifications and reports whether the app currently has a foreground process.
 * isAppIsInBackground scans the running processes for a foreground one listing this package.
 * showNotificationMessage wraps the given intent in a pending intent, makes sure the channel
 * exists on Android 8 and later, and posts under one fixed id. clearNotifications removes
 * everything the app has posted.
 */
package com.example.hakunamatata.shoesticket;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Arrays;
import java.util.List;

/**
 * Posts the tray notification for pushes that arrive while the app is in the background.
 */
public class NotificationUtils {
    /**
     * Channel id passed both to createNotificationChannel and to the builder; from Android 8 a
     * notification is only shown on a channel that exists.
     */
    private static final String CHANNEL_ID = "orders";
    /**
     * One id for every order notification, so a newer count replaces the older one.
     */
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * The intent is wrapped with request code 0 and FLAG_UPDATE_CURRENT, so each new notification
     * replaces the extras of the earlier pending intent. timeStamp is unboxed by setWhen, so a
     * null value throws NullPointerException.
     */
    public void showNotificationMessage(String title, String message, Long timeStamp, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not add a second one, so repeating this for
        // every notification keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(timeStamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * True unless the app's process is the foreground one, which it is while one of its screens
     * is shown.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null. That case falls through to true, as does a list
        // with no foreground entry for this package.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null
                        && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, not only the one under
        // NOTIFICATION_ID.
        notificationManager.cancelAll();
    }
}
