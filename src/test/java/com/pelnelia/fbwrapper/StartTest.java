/*
 * Follows the launch path under Robolectric: SplashActivity must start FbFragmentActivity. That
 * activity is then built with the very same intent, so anything the splash passes in reaches it.
 * On the resulting screen, the page at the pager's current index must have loaded the mobile home.
 */
package com.pelnelia.fbwrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.nam.fbwrapper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher opens the main screen. Run alone, it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithFeedLoaded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FbFragmentActivity.class.getName(), next.getComponent().getClassName());

        FbFragmentActivity main = Robolectric.buildActivity(FbFragmentActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The page is taken from the fragment list at the pager's current index. This assumes the
        // list follows pager order and that each fragment's root view is the WebView.
        WebView page = (WebView) main.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView();
        String loaded = shadowOf(page).getLastLoadedUrl();
        System.out.println("Main screen: " + tabs.getTabCount() + " tabs, page " + pager.getCurrentItem()
                + " of " + pager.getAdapter().getCount() + " shows " + loaded);

        // Five tabs are expected.
        assertEquals(5, tabs.getTabCount());
        assertEquals("https://m.facebook.com/", loaded);
    }
}
