package com.pelnelia.fbwrapper.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * One check of the site for a new notification and a new message, each posted once. It runs
 * again after an interval on the service's handler, and stops the service when notif_allow is
 * off. The network is used off the main thread.
 */
public class NotificationsRunnable implements Runnable {

    /**
     * One minute in milliseconds: 60 × 1000 = 60,000.
     */
    private static final long INTERVAL = 60 * 1000;
    private static final String BASE_URL = "https://m.facebook.com";
    private final Notifications service;

    public NotificationsRunnable(Notifications service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Checked each round, so switching off stops the service within one interval.
        if (!PreferenceManager.getDefaultSharedPreferences(service).getBoolean("notif_allow", false)) {
            service.stopSelf();
            return;
        }
        // The platform refuses network calls on the main thread, hence a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cookie = CookieManager.getInstance().getCookie(BASE_URL);
                final Element notification = newest(cookie, "/notifications", "#notifications_list a");
                final Element message = newest(cookie, "/messages", "#threadlist_rows a");
                // Results go back to the handler's thread, and the next round is scheduled only
                // after this one finishes, so rounds never overlap.
                service.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showIfNew(notification, false);
                        showIfNew(message, true);
                        service.handler.postDelayed(NotificationsRunnable.this, INTERVAL);
                    }
                });
            }
        }).start();
    }

    /**
     * The newest entry of a page of the site, or null when there is none or the site can't be
     * reached.
     */
    private Element newest(String cookie, String path, String css) {
        // No cookie means not signed in, so no request is made.
        if (cookie == null) {
            return null;
        }
        try {
            return Jsoup.connect(BASE_URL + path).header("Cookie", cookie).get().select(css).first();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showIfNew(Element entry, boolean isMessage) {
        if (entry == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        String key = isMessage ? "last_message" : "last_notification";
        String text = entry.text();
        // The stored text starts as null, so the first entry seen counts as new; the same text is
        // never posted twice in a row.
        if (!text.equals(prefs.getString(key, null))) {
            prefs.edit().putString(key, text).apply();
            service.showNotification(text, isMessage, entry.absUrl("href"));
        }
    }
}
