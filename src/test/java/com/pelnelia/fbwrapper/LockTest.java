/*
 * Tests the main screen's app lock. With security_enable on and the hash of a known PIN stored, a
 * new screen shows an overlay and a password dialog. The tests cover unlocking with the right
 * entry, relocking after a pause longer than five minutes, no relock after four minutes, a wrong
 * or missing stored hash keeping the lock, the negative button closing the screen, and no lock
 * when the switch is off. Time away is simulated by moving the application's last pause stamp back
 * instead of advancing a clock.
 */
package com.pelnelia.fbwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nam.fbwrapper.R;
import com.pelnelia.fbwrapper.util.HashUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LockTest extends AppTest {

    @Before
    public void lockOn() throws Exception {
        // Stores the hash the way the settings screen does, so the typed entry must hash to this
        // same value to unlock.
        prefs().edit().putBoolean("security_enable", true).putString("password", HashUtils.hash("1234")).apply();
    }

    static int overlay(FbFragmentActivity activity) {
        // Reads the overlay's visibility: VISIBLE while locked, GONE once unlocked.
        return activity.findViewById(R.id.security_overlay).getVisibility();
    }

    /** Moves the last pause back, as if that long had passed since. */
    static void away(long millis) {
        MetalApp app = (MetalApp) RuntimeEnvironment.getApplication();
        // Moving the stamp back by millis makes now minus the last pause grow by that much, e.g. 5
        // × 60 × 1000 + 1000 = 301000 ms.
        app.setLastPauseTime(app.getLastPauseTime() - millis);
    }

    /** Types the password into the lock dialog and confirms it. */
    static AlertDialog type(String password) {
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) lock.findViewById(android.R.id.custom)).getChildAt(0)).setText(password);
        // Pressing the positive button submits the entry. The caller then checks whether the
        // dialog is still showing.
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return lock;
    }

    @Test
    public void afterFiveMinutesAwayTheRightPasswordUnlocks() {
        ActivityController<FbFragmentActivity> main = Robolectric.buildActivity(FbFragmentActivity.class).setup();
        // A fresh screen with the lock on starts covered by the overlay.
        assertEquals(View.VISIBLE, overlay(main.get()));
        // The right entry closes the dialog and hides the overlay.
        assertFalse(type("1234").isShowing());
        assertEquals(View.GONE, overlay(main.get()));

        main.pause();
        // 301000 ms away is just past five minutes, so the next resume must lock again.
        away(5 * 60 * 1000 + 1000);
        main.resume();
        // Resuming after the gap shows a new dialog and the overlay again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, overlay(main.get()));
    }

    @Test
    public void wrongOrNoStoredPasswordKeepsTheLock() {
        FbFragmentActivity activity = Robolectric.buildActivity(FbFragmentActivity.class).setup().get();
        // A wrong entry leaves the dialog open and the overlay shown.
        assertTrue(type("4321").isShowing());
        assertEquals(View.VISIBLE, overlay(activity));

        // With the stored hash removed, neither an empty entry nor the former PIN unlocks.
        prefs().edit().remove("password").apply();
        activity = Robolectric.buildActivity(FbFragmentActivity.class).setup().get();
        assertTrue(type("").isShowing());
        assertTrue(type("1234").isShowing());
        assertEquals(View.VISIBLE, overlay(activity));
    }

    @Test
    public void givingUpClosesTheScreen() {
        FbFragmentActivity activity = Robolectric.buildActivity(FbFragmentActivity.class).setup().get();
        // The negative button gives up on unlocking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(0) runs whatever the click posted before the test checks that the screen is
        // finishing.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noLockWithinFiveMinutesOrWhenOff() {
        ActivityController<FbFragmentActivity> main = Robolectric.buildActivity(FbFragmentActivity.class).setup();
        type("1234");
        main.pause();
        // 240000 ms is under the five-minute interval, so the resume must not lock.
        away(4 * 60 * 1000);
        // Clears earlier dialogs, so a null latest dialog afterwards means the resume showed none.
        ShadowAlertDialog.reset();
        main.resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, overlay(main.get()));

        // With the switch off, a fresh screen shows neither the dialog nor the overlay, even
        // though a hash is still stored.
        prefs().edit().putBoolean("security_enable", false).apply();
        FbFragmentActivity activity = Robolectric.buildActivity(FbFragmentActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, overlay(activity));
    }
}
