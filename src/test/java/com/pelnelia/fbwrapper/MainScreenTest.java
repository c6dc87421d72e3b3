/*
 * Robolectric tests of FbFragmentActivity's main screen. They cover when each tab page loads and
 * which address it uses; back handling across web history and tabs; where each drawer and toolbar
 * entry leads; how the site setting picks the root and the theme picks colours and icons; how
 * badges tint tab icons; which start actions choose a tab or a screen; and how the avatar is fed
 * from the user cookie. Pages are reached as web views through the pager, and started screens are
 * read back as short text by opened.
 */
package com.pelnelia.fbwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.nam.fbwrapper.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTest {

    @Test
    public void tabLoadsOnFirstSelectionReloadsOnReselectAndToolbarScrollsUp() {
        FbFragmentActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // A tab that has not been selected has loaded nothing yet.
        assertNull(loaded(activity, 1));

        // The first selection of tab 1 loads the root plus /findfriends.
        tabs.getTabAt(1).select();
        assertEquals("https://m.facebook.com/findfriends", loaded(activity, 1));

        // After the page navigates elsewhere, reselecting the same tab loads the tab's own address
        // again instead of leaving the page as it is.
        page(activity, 1).loadUrl("https://m.facebook.com/profile.php?id=4");
        tabs.getTabAt(1).select();
        assertEquals("https://m.facebook.com/findfriends", loaded(activity, 1));

        // A click on the toolbar scrolls the current page back to the top, from 500 to 0.
        page(activity, 1).scrollTo(0, 500);
        activity.findViewById(R.id.toolbar).performClick();
        assertEquals(0, page(activity, 1).getScrollY());
    }

    @Test
    public void backWalksHistoryThenGoesToFeedThenLeaves() {
        FbFragmentActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Tab 2 is messages. Two history entries are pushed on its web view so that back has
        // something to walk.
        pager.setCurrentItem(2);
        shadowOf(page(activity, 2)).pushEntryToHistory("https://m.facebook.com/messages");
        shadowOf(page(activity, 2)).pushEntryToHistory("https://m.facebook.com/messages/read/?tid=1");

        // The first back steps back in the page's history and counts as one goBack call.
        activity.onBackPressed();
        assertEquals(1, shadowOf(page(activity, 2)).getGoBackInvocations());
        // With the history at its first entry, back switches the pager to the feed, tab 0, instead
        // of leaving.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // On the feed with no history left, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Where the last start went: a screen with its "url" extra, or an action with its data. */
    static String opened() {
        Intent intent = next();
        // An explicit intent becomes its class name with the package prefix cut, plus its url
        // extra, e.g. ".TwitterWrapper null". An implicit intent becomes its action plus its data.
        return intent.getComponent() != null
                ? intent.getComponent().getClassName().replace("com.pelnelia.fbwrapper", "") + " " + intent.getStringExtra("url")
                : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void drawerEntriesOpenTheirPageTabOrScreen() {
        // The desktop setting makes the single-page screens opened from the drawer use the desktop
        // root.
        prefs().edit().putString("prefs_mobile_site", "desktop").apply();
        FbFragmentActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Each row pairs a drawer id with either a tab index, checked against the pager, or the
        // text that opened must return. The last row starts the main screen itself.
        Object[][] entries = {
                {R.id.menu_item_newsfeed, 0}, {R.id.menu_items_notifications, 3},
                {R.id.menu_item_requests, 1}, {R.id.menu_item_messages, 2},
                {R.id.menu_item_profile, ".SubPageActivity https://www.facebook.com/me"},
                {R.id.menu_item_search, ".SubPageActivity https://www.facebook.com/search"},
                {R.id.menu_groups, ".SubPageActivity https://www.facebook.com/groups/?category=membership"},
                {R.id.menu_pages, ".SubPageActivity https://www.facebook.com/pages/launchpoint"},
                {R.id.menu_online, ".SubPageActivity https://www.facebook.com/buddylist"},
                {R.id.menu_on_day, ".SubPageActivity https://www.facebook.com/onthisday"},
                {R.id.menu_fbsettings, ".SubPageActivity https://www.facebook.com/bookmarks"},
                {R.id.pro_item, Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.nam.fbwrapper.pro"},
                {R.id.menu_item_twitter, ".TwitterWrapper null"},
                {R.id.menu_preferences, ".preferences.FacebookPreferences null"},
                {R.id.menu_googleplus, Intent.ACTION_VIEW + " https://community.example/"},
                {R.id.menu_about, ".tutorials.AboutActivity null"},
                {R.id.menu_translate, Intent.ACTION_VIEW + " https://translate.example"},
                {R.id.menu_voice, ".tutorials.VoiceGuide null"},
                {R.id.menu_share_this, Intent.ACTION_CHOOSER + " null"},
                {R.id.menu_item_facebook, ".FbFragmentActivity null"}};
        for (Object[] entry : entries) {
            // Each entry starts from tab 4, so an entry for tabs 0 to 3 must actually move the
            // pager.
            pager.setCurrentItem(4);
            drawer.performIdentifierAction((Integer) entry[0], 0);
            // 300 ms lets any delayed handling of the entry run before the check.
            idle(300);
            if (entry[1] instanceof Integer) {
                assertEquals(entry[1], pager.getCurrentItem());
            } else {
                assertEquals(entry[1], opened());
            }
        }
    }

    @Test
    public void overflowEntriesAndSearchAction() {
        // The onion setting makes the search screen and the feed entries use the onion root.
        prefs().edit().putString("prefs_mobile_site", "onion").apply();
        FbFragmentActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The search action opens a single-page screen at the root plus /search/top.
        menu.performIdentifierAction(R.id.action_search, 0);
        assertEquals(".SubPageActivity https://facebookcorewwwi.onion/search/top", opened());

        // Starting on tab 1 with the feed scrolled shows that the feed entries switch to tab 0 and
        // act on the feed.
        pager.setCurrentItem(1);
        page(activity, 0).scrollTo(0, 500);
        // Most recent loads home.php with sk=h_chr on the feed, and top stories loads it with
        // sk=h_nor.
        overflow(menu, R.id.action_most_recent);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("https://facebookcorewwwi.onion/home.php?sk=h_chr", loaded(activity, 0));
        overflow(menu, R.id.action_top_stories);
        assertEquals("https://facebookcorewwwi.onion/home.php?sk=h_nor", loaded(activity, 0));
        // Refresh reloads the feed's pageUrl, which is the root plus "/".
        overflow(menu, R.id.action_refresh);
        assertEquals("https://facebookcorewwwi.onion/", loaded(activity, 0));
        // Jump scrolls the feed from 500 back to 0.
        overflow(menu, R.id.action_jump);
        assertEquals(0, page(activity, 0).getScrollY());
        // Share opens a chooser, and upload opens VideoPostActivity without a url extra.
        overflow(menu, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER + " null", opened());
        overflow(menu, R.id.action_upload);
        assertEquals(".VideoPostActivity null", opened());
        // Exit finishes the main screen.
        overflow(menu, R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    /** Opens the overflow popup from the action view at index 1 and taps the entry. */
    static void overflow(Menu menu, int id) {
        menu.getItem(1).getActionView().performClick();
        // Takes the latest popup window shown in the app as the overflow list.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches entries by item id, so the entry's position in the popup does not matter.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(list, i, i);
            }
        }
        // Runs the work the tap posted, so its effect is visible before the caller asserts.
        idle(0);
    }

    @Test
    public void siteRootFollowsSetting() {
        // auto, mobile and basic all map to the mobile root. desktop, zero and onion each have
        // their own root.
        String[][] roots = {{"auto", "https://m.facebook.com"}, {"mobile", "https://m.facebook.com"},
                {"desktop", "https://www.facebook.com"}, {"zero", "https://0.facebook.com"},
                {"basic", "https://m.facebook.com"}, {"onion", "https://facebookcorewwwi.onion"}};
        for (String[] root : roots) {
            prefs().edit().putString("prefs_mobile_site", root[0]).apply();
            FbFragmentActivity activity = start();
            // The feed loads the root plus "/" on start, with no tab selection needed.
            assertEquals(root[1] + "/", loaded(activity, 0));
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
            // Selecting tab 3 loads the root plus /notifications.
            assertEquals(root[1] + "/notifications", loaded(activity, 3));
        }
    }

    @Test
    public void themeSetsBackgroundsAndTabIcons() {
        // Each row gives a theme, the toolbar's background colour and the drawable the feed tab's
        // icon is made from. Default and light use the black icon, dark and amoled the white one.
        Object[][] themes = {{"default", 0xFFFFFFFF, R.drawable.baseline_event_note_black_24},
                {"light", 0xFFF3F3F3, R.drawable.baseline_event_note_black_24},
                {"dark", 0xFF212121, R.drawable.ic_event_note_white_24dp},
                {"amoled", 0xFF000000, R.drawable.ic_event_note_white_24dp}};
        for (Object[] theme : themes) {
            prefs().edit().putString("int_theme", (String) theme[0]).apply();
            FbFragmentActivity activity = start();
            TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
            // The toolbar background must be a plain ColorDrawable for this cast to succeed.
            assertEquals(theme[1], ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
            assertEquals(theme[2], shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        }
    }

    @Test
    public void badgesTintTheirTabRedAndBackToTheTheme() {
        FbFragmentActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The badge red comes from the app's resources, so the test follows any change to that
        // colour.
        int red = activity.getResources().getColor(R.color.red_badge);
        // Any count above zero tints the tab icon red with a source-in filter.
        activity.updateFriendsBadge(1);
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN), tabs.getTabAt(1).getIcon().getColorFilter());
        activity.updateFriendsBadge(0);
        // Clearing the friends badge recreates the icon from its black drawable. Clearing the
        // messages badge below keeps the icon and tints it black instead.
        assertEquals(R.drawable.ic_people_black_24dp, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        activity.updateMessagesBadge(2);
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN), tabs.getTabAt(2).getIcon().getColorFilter());
        activity.updateMessagesBadge(0);
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN), tabs.getTabAt(2).getIcon().getColorFilter());

        // A dark-theme screen, where clearing a badge tints the icon white.
        prefs().edit().putString("int_theme", "dark").apply();
        activity = start();
        tabs = activity.findViewById(R.id.sliding_tabs);
        // Notifications is tab 3, and a count of 5 turns it red like any count above zero.
        activity.updateNotificationsBadge(5);
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN), tabs.getTabAt(3).getIcon().getColorFilter());
        activity.updateNotificationsBadge(0);
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), tabs.getTabAt(3).getIcon().getColorFilter());
    }

    @Test
    public void startActionsOpenMessagesNotificationsAndSearch() {
        // The actions carry this prefix. MESSAGES selects tab 2, NOTIFICATIONS selects tab 3, and
        // SEARCH opens search on the mobile root.
        String prefix = "com.nam.fbwrapper.FbFragmentActivity.";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FbFragmentActivity.class);
        // Each start copies the base intent, so one action does not carry over into the next.
        FbFragmentActivity activity = start(new Intent(intent).setAction(prefix + "ACTION_MESSAGES"));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        activity = start(new Intent(intent).setAction(prefix + "ACTION_NOTIFICATIONS"));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        start(new Intent(intent).setAction(prefix + "ACTION_SEARCH"));
        assertEquals(".SubPageActivity https://m.facebook.com/search", opened());
    }

    /** The avatar shows the signed-in user's picture once a page finishes loading. */
    @Test
    public void finishedPageHandsSignedInUserToAvatar() {
        FbFragmentActivity activity = start();
        // Sets the user cookie on the mobile root before a finished page is simulated.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=4711");
        WebView feed = page(activity, 0);
        // Calls the client's onPageFinished directly, as the end of a real load would.
        shadowOf(feed).getWebViewClient().onPageFinished(feed, "https://m.facebook.com/");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The avatar image's tag holds its load request. The request's model field is the picture
        // address built from the id 4711.
        Object request = menu.getItem(1).getActionView().findViewById(R.id.iv_circle).getTag();
        assertEquals("https://graph.facebook.com/4711/picture?type=normal", ReflectionHelpers.getField(request, "model"));
    }
}
