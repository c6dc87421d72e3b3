/*
 * Runs a long-lived service that posts the app's status-bar notifications. Creating the service
 * queues a NotificationsRunnable built around it to run after three seconds, and destroying it
 * clears that handler's queue. showNotification keeps one notification per kind (message or
 * other). Tapping its body opens the given url; its extra action opens the general messages or
 * notifications page in FbFragmentActivity.
 */
package com.pelnelia.fbwrapper.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelnelia.fbwrapper.FbFragmentActivity;
import com.nam.fbwrapper.R;

public class Notifications extends Service {

    Handler handler = null;
    static Runnable delayedStart = null;

    String title;
    int lastId;
    SharedPreferences preferences;

    /**
     * isMessage must not be null, because it is unboxed in the conditions below.
     */
    final void showNotification(String text, Boolean isMessage, String url) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))

                        .setSmallIcon(R.drawable.ic_notifications_white_24dp)

                        .setContentText(text)
                        .setContentTitle(getString(R.string.app_name_new))
                        .setTicker(text)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_LOW);


        Intent notificationIntent;
        if (!isMessage)
            notificationIntent = new Intent(this, FbFragmentActivity.class)
                    .putExtra("notifUrl", "https://m.facebook.com/notifications");
        else
            notificationIntent = new Intent(this, FbFragmentActivity.class)
                    .putExtra("notifUrl", "https://m.facebook.com/messages");
        notificationIntent.setAction(Intent.ACTION_VIEW);

        Intent clickIntent = new Intent(this, FbFragmentActivity.class)
                .putExtra("notifUrl", url);
        clickIntent.setAction(Intent.ACTION_VIEW);


        // This value is passed as the request code, not as flags. It keeps this PendingIntent
        // distinct from the ones using request codes 0 and 1, and the kind is added so that a
        // message's action doesn't reuse a notification's.
        final int ALL_NOTIFICATIONS_REQUEST_CODE = Intent.FLAG_ACTIVITY_NEW_TASK;
        final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), ALL_NOTIFICATIONS_REQUEST_CODE + (isMessage ? 0 : 1), notificationIntent, 0);
        notificationBuilder.addAction(0, getString(R.string.all_notifications), contentIntent);


        // FLAG_UPDATE_CURRENT replaces the extras, so a tap always opens the latest url of its kind;
        // the request code follows the kind, so a message's url doesn't replace a notification's.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(this, isMessage ? 0 : 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(clickPendingIntent);

        Notification notification = notificationBuilder.build();
        // Re-posting under an id that is still showing updates it silently; only the first post of
        // that id sounds or vibrates.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each kind uses a fixed id, so a new message replaces the shown message notification
        // instead of stacking, and other notifications replace each other the same way.
        if (isMessage)
            mNotificationManager.notify(0, notification);
        else
            mNotificationManager.notify(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, START_STICKY has it recreated, which runs onCreate
        // again and queues a fresh runnable.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients can only start this service, since it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        handler = new Handler();
        delayedStart = new NotificationsRunnable(this);
        // The static field is overwritten on each creation, so it always holds the newest
        // instance's runnable; the delay is 3000 ms.
        handler.postDelayed(delayedStart, 3000);
    }

    @Override
    public void onDestroy() {
        // Null matches every pending callback and message, so a still-queued runnable does not run
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
