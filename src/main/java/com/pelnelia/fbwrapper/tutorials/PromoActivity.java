/*
 * Promo text screen whose button closes it. show opens it only the first time, tracked under
 * promo_shown.
 */
package com.pelnelia.fbwrapper.tutorials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nam.fbwrapper.R;

/**
 * The promo screen, shown once.
 */
public class PromoActivity extends Activity {

    public static void show(Activity activity) {
        // The flag is stored during this check, before the screen even starts.
        if (AppIntroHelper.firstTime(activity, "promo_shown")) {
            activity.startActivity(new Intent(activity, PromoActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppIntroHelper.showText(this, getText(R.string.promo));
    }
}
