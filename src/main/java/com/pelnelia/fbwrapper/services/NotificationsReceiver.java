/*
 * On any broadcast it receives, starts the Notifications service if the "notif_allow" preference
 * is on, which it is not when unset.
 */
package com.pelnelia.fbwrapper.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("notif_allow", false)) {

            Intent serviceIntent = new Intent(context, Notifications.class);
            // Starting a service that is already running only calls onStartCommand again and
            // creates no second instance.
            context.startService(serviceIntent);
        }
    }
}
