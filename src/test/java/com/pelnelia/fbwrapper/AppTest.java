/*
 * Base for the Robolectric tests of the main screen. Before each test it clears the first-run
 * flag. The static helpers start FbFragmentActivity, advance the paused main looper, pop intents
 * of started screens and reach a tab's web view and the last URL it loaded. Subclasses share the
 * default preferences, so each test sets the keys it depends on.
 */
package com.pelnelia.fbwrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.nam.fbwrapper.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the tests share: the preferences, the main screen as the app starts it, its pages and
 * the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void pastFirstRun() {
        // first_run false is what the intro stores when it finishes, so every test starts as if
        // past the intro.
        prefs().edit().putBoolean("first_run", false).apply();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Starts the main screen, drops the screens it opened at once, and lets its delayed start run. */
    static FbFragmentActivity start(Intent intent) {
        FbFragmentActivity activity = Robolectric.buildActivity(FbFragmentActivity.class, intent).setup().get();
        // Drains the queue of started screens so that next() later returns only what the test
        // itself triggered.
        while (next() != null) {
        }
        // Advances 300 ms of looper time. A delayed step due later than that would not yet have
        // run when the test begins.
        idle(300);
        return activity;
    }

    static FbFragmentActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), FbFragmentActivity.class));
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent next() {
        // Takes the oldest queued start off the queue, or null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static WebView page(FbFragmentActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Relies on the adapter's getItem returning the fragment already in the pager, whose root
        // view is its web view.
        return (WebView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static String loaded(FbFragmentActivity activity, int position) {
        // Null while the page has loaded nothing, which the tests use to show that a tab has not
        // loaded yet.
        return shadowOf(page(activity, position)).getLastLoadedUrl();
    }
}
