/*
 * Tests the feed home-screen widget: the provider's layout wiring, and the ListViewWidgetService
 * factory that turns the mbasic feed page into rows. Pages come from StandInSite, keyed by exact
 * URL, and the session is the c_user cookie on the m host. Call onDataSetChanged on the factory
 * before getCount or getViewAt.
 */
package com.pelnelia.fbwrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.nam.fbwrapper.R;
import com.pelnelia.fbwrapper.widget.FeedWidgetProvider;
import com.pelnelia.fbwrapper.widget.ListViewWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import site.StandInSite;

public class WidgetTest extends AppTest {

    /**
     * This HTML must yield exactly one row. The article's h3 becomes line1, its first paragraph
     * line2, and its first footer link ("Full story") the page the row opens.
     */
    static final String FEED = "<div id=m_newsfeed_stream><div></div><div></div><section>"
            + "<article><h3>Ann</h3><div><p>Hello world</p><footer><a href=/story.php?id=1>Full story</a><a href=/like>Like</a></footer></div></article>"
            + "</section></div>";

    @Test
    public void addingTheWidgetSetsItsListAndButtons() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The widget's views are recreated on every update, so the view returned below reflects
        // the provider's latest RemoteViews.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        View widget = widgets.getViewFor(widgets.createWidget(FeedWidgetProvider.class, R.layout.feed_appwidget));
        // RemoteViews offers no getter for the list's service intent, so it is read from the
        // adapter's hidden fields.
        Object adapter = ReflectionHelpers.getField(widget.findViewById(R.id.feed), "mRemoteAdapter");
        Intent service = ReflectionHelpers.getField(adapter, "mIntent");
        assertEquals(ListViewWidgetService.class.getName(), service.getComponent().getClassName());

        widget.findViewById(R.id.open_in_app).performClick();
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        widget.findViewById(R.id.refresh_button).performClick();
        // The refresh broadcast is only recorded after pending main-thread work runs.
        idle(0);
        Intent refresh = shadowOf((Application) app()).getBroadcastIntents().get(0);
        // Refresh broadcasts back to the provider itself.
        assertEquals(FeedWidgetProvider.class.getName(), refresh.getComponent().getClassName());
    }

    static RemoteViewsFactory factory() {
        Intent intent = new Intent(app(), ListViewWidgetService.class);
        return Robolectric.buildService(ListViewWidgetService.class, intent).create().get().onGetViewFactory(intent);
    }

    @Test
    public void rowsShowEachPostOpenItsPageAndReload() {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=4711");
        // The feed is read from mbasic.facebook.com, with no trailing slash, while the cookie sits
        // on the m host.
        StandInSite.serve("https://mbasic.facebook.com", FEED);
        RemoteViewsFactory feed = factory();
        feed.onDataSetChanged();
        assertEquals(1, feed.getCount());
        RemoteViews views = feed.getViewAt(0);
        // Without this flag, the fill-in click intent would not be attached to the row.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = views.apply(app(), null);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.line1)).getText().toString());
        assertEquals("Hello world", ((TextView) row.findViewById(R.id.line2)).getText().toString());
        Object click = row.findViewById(R.id.item_layout).getTag(com.android.internal.R.id.fillInIntent);
        Intent open = ReflectionHelpers.getField(click, "mFillIntent");
        assertEquals(SubPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://m.facebook.com/story.php?id=1", open.getStringExtra("url"));

        // A copy of the article (from <article> up to </section>) is inserted after <section>,
        // giving two articles. Reloading on the same factory must give 2, not 1 + 2 = 3, so each
        // reload replaces the rows rather than appending to them.
        StandInSite.serve("https://mbasic.facebook.com", FEED.replace("<section>", "<section>" + FEED.substring(FEED.indexOf("<article>"), FEED.indexOf("</section>"))));
        feed.onDataSetChanged();
        assertEquals(2, feed.getCount());
    }

    @Test
    public void noFeedOnThePageOrNoSessionGivesAnEmptyList() {
        // A page without m_newsfeed_stream gives no rows, even with a session.
        StandInSite.serve("https://mbasic.facebook.com", "<p>Log in</p>");
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=4711");
        RemoteViewsFactory feed = factory();
        feed.onDataSetChanged();
        assertEquals(0, feed.getCount());

        StandInSite.serve("https://mbasic.facebook.com", FEED);
        // A valid feed but no cookies also gives 0, so a missing session empties the list before
        // or despite fetching.
        CookieManager.getInstance().removeAllCookies(null);
        feed.onDataSetChanged();
        assertEquals(0, feed.getCount());
    }
}
