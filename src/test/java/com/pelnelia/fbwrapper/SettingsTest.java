/*
 * Checks the settings screen, the first-run intro, the free and pro paths, and the secondary
 * activities under Robolectric. Most tests build FbFragmentActivity, read what it started or
 * showed, and pause/resume it so that changed preferences are applied. startedScreens, text,
 * webView and web turn an activity's state into strings for the asserts.
 */
package com.pelnelia.fbwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nam.fbwrapper.R;
import com.pelnelia.fbwrapper.preferences.FacebookPreferences;
import com.pelnelia.fbwrapper.services.Notifications;
import com.pelnelia.fbwrapper.tutorials.AboutActivity;
import com.pelnelia.fbwrapper.tutorials.AppIntro;
import com.pelnelia.fbwrapper.tutorials.BecomeProActivity;
import com.pelnelia.fbwrapper.tutorials.PromoActivity;
import com.pelnelia.fbwrapper.tutorials.VoiceGuide;
import com.pelnelia.fbwrapper.util.HashUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {


    @Test
    public void settingsScreenChangesAreFollowedOnResume() throws Exception {
        // The main screen exists before the settings change, so the resume below must pick up
        // changes made while it was alive.
        ActivityController<FbFragmentActivity> main = Robolectric.buildActivity(FbFragmentActivity.class).setup();
        FacebookPreferences settings = Robolectric.buildActivity(FacebookPreferences.class).setup().get();
        ((ListPreference) settings.findPreference("int_theme")).setValue("dark");
        ((ListPreference) settings.findPreference("prefs_mobile_site")).setValue("desktop");
        ((SwitchPreference) settings.findPreference("metal_bar")).setChecked(false);
        ((SwitchPreference) settings.findPreference("notif_allow")).setChecked(true);
        Preference password = settings.findPreference("password");
        // The change listener is called directly so that its code runs. The stored value must be
        // HashUtils.hash of the typed text, never the text itself.
        password.getOnPreferenceChangeListener().onPreferenceChange(password, "secret");
        idle(0);
        assertEquals(HashUtils.hash("secret"), prefs().getString("password", null));
        // Turning notif_allow on starts the service immediately, not only at boot.
        assertEquals(Notifications.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Notifications are cleared before the resume, so the zero count below shows that the bar
        // is not reposted while metal_bar is off.
        manager().cancelAll();
        main.pause().resume();
        FbFragmentActivity activity = main.get();
        // The dark theme is expected to paint the toolbar 0xFF212121.
        assertEquals(0xFF212121, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
        // With the desktop site chosen, tab 4 loads the www host instead of m.
        assertEquals("https://www.facebook.com/bookmarks", loaded(activity, 4));
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void firstRunShowsIntroOnceAndRefreshesPagesOnReturn() {
        // Without first_run, the main screen treats this launch as the first one.
        prefs().edit().remove("first_run").apply();
        ActivityController<FbFragmentActivity> main = Robolectric.buildActivity(FbFragmentActivity.class).setup();
        // The intro must be the first screen started.
        assertEquals(AppIntro.class.getName(), next().getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(AppIntro.class).setup().get();
        intro.findViewById(R.id.button).performClick();
        // Tapping the intro's button is what records that the first run is over.
        assertFalse(prefs().getBoolean("first_run", true));

        main.pause().resume();
        // On return from the intro, the messages tab (2) and the notifications tab (3) are loaded.
        assertEquals("https://m.facebook.com/messages", loaded(main.get(), 2));
        assertEquals("https://m.facebook.com/notifications", loaded(main.get(), 3));
        Intent started;
        // Every remaining start is read; none may open the intro again.
        while ((started = next()) != null) {
            assertFalse(AppIntro.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void withoutProTheDrawerOffersProAndTheUpgradeScreenShowsOnce() {
        FbFragmentActivity activity = Robolectric.buildActivity(FbFragmentActivity.class).setup().get();
        String title = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.pro_item).getTitle().toString();
        // Either title is accepted, since the free drawer item may read pro_support or upgrade.
        assertTrue(title.equals(app().getString(R.string.pro_support)) || title.equals(app().getString(R.string.upgrade)));
        assertTrue(startedScreens().contains(BecomeProActivity.class.getName()));
        // A second main screen must not start the upgrade screen again. The first call to
        // startedScreens has already read the earlier starts, so only new ones are checked.
        Robolectric.buildActivity(FbFragmentActivity.class).setup();
        assertFalse(startedScreens().contains(BecomeProActivity.class.getName()));

        Activity upgrade = Robolectric.buildActivity(BecomeProActivity.class).setup().get();
        upgrade.findViewById(R.id.button).performClick();
        // The button opens the store page of the pro package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.nam.fbwrapper.pro"), next().getData());
    }

    @Test
    public void withProTheEntryIsGoneTheWelcomeShowsAndTheBarSaysPro() {
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.nam.fbwrapper.pro";
        // Having a package with the pro name installed is all it takes to count as pro.
        shadowOf(app().getPackageManager()).installPackage(pro);
        // first_run is removed so that the pro welcome dialog is shown on this launch.
        prefs().edit().remove("first_run").apply();
        FbFragmentActivity activity = Robolectric.buildActivity(FbFragmentActivity.class).setup().get();

        assertNull(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.pro_item));
        assertFalse(startedScreens().contains(BecomeProActivity.class.getName()));
        boolean welcome = false;
        // Every shown dialog is scanned and matched by message text, since other dialogs may be
        // open too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            welcome |= message != null && app().getString(R.string.pro_theme).equals(message.getText().toString());
        }
        assertTrue(welcome);
        TextView bar = manager()
                .getActiveNotifications()[0].getNotification().contentView.apply(app(), null).findViewById(R.id.textView_bar);
        assertEquals("Metal Pro Bar", bar.getText().toString());
    }

    static String startedScreens() {
        StringBuilder screens = new StringBuilder();
        // ComponentName.toString gives "ComponentInfo{package/class}", so a contains check on a
        // full class name finds it in the joined string.
        for (Intent intent = next(); intent != null; intent = next()) {
            screens.append(intent.getComponent()).append(' ');
        }
        return screens.toString();
    }

    @Test
    public void otherScreensOpenWithTheirContent() {
        assertEquals("Metal 1.0", text(Robolectric.buildActivity(AboutActivity.class).setup().get()));
        assertEquals(app().getString(R.string.voice_guide), text(Robolectric.buildActivity(VoiceGuide.class).setup().get()));
        assertEquals(app().getString(R.string.promo), text(Robolectric.buildActivity(PromoActivity.class).setup().get()));
        assertEquals("https://mobile.twitter.com", web(Robolectric.buildActivity(TwitterWrapper.class).setup().get()));
        Intent floating = new Intent(app(), Floating.class).setData(Uri.parse("http://m.facebook.com/messages"));
        // Floating loads the data URI it is given, unchanged.
        assertEquals("http://m.facebook.com/messages", web(Robolectric.buildActivity(Floating.class, floating).setup().get()));

        Activity video = Robolectric.buildActivity(VideoPostActivity.class).setup().get();
        assertEquals("https://m.facebook.com/", web(video));
        shadowOf(webView(video)).getWebChromeClient().onShowFileChooser(webView(video), null, null);
        assertEquals("video/*", next().getType());
    }

    @Test
    public void subPageWalksItsHistoryThenCloses() {
        Intent intent = new Intent(app(), SubPageActivity.class).putExtra("url", "https://m.facebook.com/me");
        Activity sub = Robolectric.buildActivity(SubPageActivity.class, intent).setup().get();
        assertEquals("https://m.facebook.com/me", web(sub));
        shadowOf(webView(sub)).pushEntryToHistory("https://m.facebook.com/me");
        shadowOf(webView(sub)).pushEntryToHistory("https://m.facebook.com/me/photos");
        // With two history entries, the first back press goes back inside the page.
        sub.onBackPressed();
        assertFalse(sub.isFinishing());
        // Nothing is left to go back to, so this press finishes the activity.
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    static WebView webView(Activity activity) {
        // The WebView must be the content root's first child, which means these activities set it
        // directly as their content.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String web(Activity activity) {
        // This is the URL passed to the last loadUrl call, not where the page ended up.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
