/*
 * Settings screen built from the preferences XML. A new password is hashed before it is stored.
 * While the screen lives it listens to the shared preferences, so switching notif_allow on sends a
 * broadcast to the notifications receiver.
 */
package com.pelnelia.fbwrapper.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.nam.fbwrapper.R;
import com.pelnelia.fbwrapper.services.NotificationsReceiver;
import com.pelnelia.fbwrapper.util.HashUtils;

/**
 * The settings screen. The main screen reads the settings again when it resumes.
 */
public class FacebookPreferences extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The password is stored as its hash, never as typed.
        findPreference("password").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    preference.getSharedPreferences().edit()
                            .putString("password", HashUtils.hash((String) newValue)).apply();
                } catch (Exception e) {
                    // If hashing fails, nothing is written and the old value stays.
                    e.printStackTrace();
                }
                // Returning false stops the preference from storing the typed text itself, so only
                // the hash written above is kept.
                return false;
            }
        });
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, pairing the registration made in onCreate.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Switching the background notifications on starts the checks through the receiver.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only a change to true sends the broadcast. Switching it off is handled by the check
        // itself, which stops its service when it finds the flag off.
        if ("notif_allow".equals(key) && prefs.getBoolean(key, false)) {
            sendBroadcast(new Intent(this, NotificationsReceiver.class));
        }
    }
}
