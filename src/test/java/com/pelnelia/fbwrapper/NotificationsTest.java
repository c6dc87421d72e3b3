/*
 * Exercises the notification side of the app under Robolectric: the bar notification with id 42
 * and its buttons, the boot receiver, and the Notifications service that polls the notifications
 * and messages pages and posts new entries. Before each test, signedIn sets a session cookie and
 * serves both pages through StandInSite. StandInSite keys pages by exact URL string, so a path
 * served null makes the service's fetch fail with UnknownHostException. After anything that
 * triggers a poll, call check() and only then assert, because the poll's result reaches the
 * notification manager through the main looper.
 */
package com.pelnelia.fbwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.nam.fbwrapper.R;
import com.pelnelia.fbwrapper.services.Notifications;
import com.pelnelia.fbwrapper.services.NotificationsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import site.StandInSite;

public class NotificationsTest extends AppTest {


    @Before
    public void signedIn() {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=4711; xs=1");
        page("/notifications", "<div id=notifications_list><a href=/story.php?id=1>Ann liked your post</a></div>");
        page("/messages", "<div id=threadlist_rows><a href=/messages/read/?tid=7>Bob: hi!</a></div>");
    }

    static void page(String path, String html) {
        StandInSite.serve("https://m.facebook.com" + path, html);
    }

    @Test
    public void barButtonsOpenPagesInFloatingAndTheSettingTurnsItOff() {
        start();
        // The bar's RemoteViews are inflated with no parent so that its buttons can be clicked
        // directly.
        View bar = shadowOf(manager()).getNotification(42).contentView.apply(app(), null);
        int[] buttons = {R.id.button_notifications, R.id.button_messages, R.id.button_requests, R.id.button_news};
        String[] pages = {"notifications", "messages", "findfriends", ""};
        for (int i = 0; i < 4; i++) {
            bar.findViewById(buttons[i]).performClick();
            Intent opened = next();
            assertEquals(Floating.class.getName(), opened.getComponent().getClassName());
            // The bar opens plain http addresses as Intent data, while the service's own intents
            // carry https in a "url" extra.
            assertEquals("http://m.facebook.com/" + pages[i], opened.getDataString());
        }

        // The bar is cancelled first; otherwise the old notification 42 would still be present and
        // the null check would prove nothing.
        manager().cancelAll();
        prefs().edit().putBoolean("metal_bar", false).apply();
        start();
        assertNull(shadowOf(manager()).getNotification(42));
    }

    /** Lets the check's network thread finish and its answer run on the main thread. */
    static void check(long afterMillis) throws InterruptedException {
        // The loop waits up to 500 × 10 ms = 5 s for work to reach the main looper. If nothing
        // arrives in that time, it idles anyway and leaves the verdict to the test's asserts.
        idle(afterMillis);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    @Test
    public void newEntriesArePostedOnceAndOpenInTheApp() throws Exception {
        // This must be set before the broadcast; the last test shows that, with the setting unset,
        // boot starts nothing.
        prefs().edit().putBoolean("notif_allow", true).apply();
        new NotificationsReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric only records the start request, so the service is created by hand on the
        // next line.
        assertEquals(Notifications.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(Notifications.class).create();
        check(3000);
        // Notifications are posted under id 1 and messages under id 0. In both, the text is the
        // link's text.
        Notification notification = shadowOf(manager()).getNotification(1);
        assertEquals("Ann liked your post", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification message = shadowOf(manager()).getNotification(0);
        assertEquals("Bob: hi!", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After cancelling, a poll a minute later sees the same entries and must post nothing, so
        // entries already shown are remembered across checks.
        manager().cancelAll();
        check(60 * 1000);
        assertEquals(0, shadowOf(manager()).size());

        start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("https://m.facebook.com/story.php?id=1", next().getStringExtra("url"));
        // The message's first action opens the messages list, not the thread the link points to.
        start(shadowOf(message.actions[0].actionIntent).getSavedIntent());
        assertEquals("https://m.facebook.com/messages", next().getStringExtra("url"));
    }

    @Test
    public void emptyOrUnreachablePagesPostNothingAndChecksGoOnUntilTurnedOff() throws Exception {
        new NotificationsReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        prefs().edit().putBoolean("notif_allow", true).apply();
        // There is no notifications_list on this page, and the messages page is removed so its
        // fetch throws. Neither case may post anything or stop the service.
        page("/notifications", "<p>No notifications</p>");
        page("/messages", null);
        Notifications service = Robolectric.buildService(Notifications.class).create().get();
        check(3000);
        assertEquals(0, shadowOf(manager()).size());

        page("/messages", "<div id=threadlist_rows><a href=/messages/read/?tid=7>Bob: hi!</a></div>");
        check(60 * 1000);
        // Once the messages page is back, the next poll posts exactly one notification.
        assertEquals(1, shadowOf(manager()).size());

        prefs().edit().putBoolean("notif_allow", false).apply();
        // Only the clock is advanced here; the service notices the setting on its next tick and
        // stops itself.
        idle(60 * 1000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
