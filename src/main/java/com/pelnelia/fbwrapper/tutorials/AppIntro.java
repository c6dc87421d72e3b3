/*
 * First-run intro text on the shared text screen.
 */
package com.pelnelia.fbwrapper.tutorials;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.nam.fbwrapper.R;

/**
 * The first-run intro. Finishing it stores first_run false, so it shows once.
 */
public class AppIntro extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppIntroHelper.showText(this, getText(R.string.intro));
    }

    @Override
    public void finish() {
        // Overriding finish rather than the button handler marks the intro as seen however the
        // screen closes, by the button or by back.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_run", false).apply();
        super.finish();
    }
}
