package com.pelnelia.fbwrapper.tutorials;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nam.fbwrapper.R;

public class AppIntroHelper {

    /**
     * Shows the intro hint once.
     */
    public static void show(Activity activity) {
        if (firstTime(activity, "intro_hint_shown")) {
            Toast.makeText(activity, R.string.intro_hint, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a screen of text with a button that closes it, and returns the button.
     */
    static Button showText(final Activity activity, CharSequence text) {
        // The layout must hold views with the ids text and button.
        activity.setContentView(R.layout.text_screen);
        ((TextView) activity.findViewById(R.id.text)).setText(text);
        Button button = (Button) activity.findViewById(R.id.button);
        // Callers may replace this listener, as the upgrade screen does.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return button;
    }

    /**
     * True only the first time it is asked with the key, remembered in the preferences.
     */
    static boolean firstTime(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as false: not asked yet.
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        // Marked before returning true, so a second call is false even if the caller showed
        // nothing.
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}
