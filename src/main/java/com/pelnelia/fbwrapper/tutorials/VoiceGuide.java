/*
 * Shows the voice guide text on the shared text screen, closed by its button, with no once-only
 * gate.
 */
package com.pelnelia.fbwrapper.tutorials;

import android.app.Activity;
import android.os.Bundle;

import com.nam.fbwrapper.R;

/**
 * The voice guide's text.
 */
public class VoiceGuide extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppIntroHelper.showText(this, getText(R.string.voice_guide));
    }
}
