package com.pelnelia.fbwrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FbFragmentActivity.class));
        // Finishing leaves only the main screen, so back doesn't return here.
        finish();
    }
}
