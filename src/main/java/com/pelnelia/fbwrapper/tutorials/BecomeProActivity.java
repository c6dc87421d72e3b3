/*
 * The static show starts this screen only on the first call ever, remembered under
 * become_pro_shown. The screen reuses the shared text layout and relabels its button as the
 * upgrade action.
 */
package com.pelnelia.fbwrapper.tutorials;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nam.fbwrapper.R;

/**
 * The upgrade screen, shown once, with a button to the pro app's store page.
 */
public class BecomeProActivity extends Activity {

    public static void show(Activity activity) {
        if (AppIntroHelper.firstTime(activity, "become_pro_shown")) {
            activity.startActivity(new Intent(activity, BecomeProActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = AppIntroHelper.showText(this, getText(R.string.become_pro));
        button.setText(R.string.upgrade);
        // Replaces the close listener that showText set, so the button opens the pro app's store
        // page in a viewer instead of only closing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.nam.fbwrapper.pro")));
                // Closes the upgrade screen once the store intent has been handed off.
                finish();
            }
        });
    }
}
