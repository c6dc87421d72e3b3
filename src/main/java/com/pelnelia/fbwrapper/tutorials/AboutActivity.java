/*
 * Shows the app name and the installed version name on the shared text screen, whose button closes
 * it.
 */
package com.pelnelia.fbwrapper.tutorials;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nam.fbwrapper.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version = "";
        try {
            // Reads this app's own installed package, so the version shown matches what is
            // installed.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppIntroHelper.showText(this, getString(R.string.app_name) + " " + version);
    }
}
