/*
 * Supplies the widget's list rows. The system gets a factory from onGetViewFactory; when
 * FeedWidgetProvider notifies a data change, onDataSetChanged runs loadPosts, which fetches the
 * basic HTML feed page with the stored session cookie and turns each article into a FeedItem.
 * getCount and getViewAt then read that same items list, so items is the state shared between
 * loading and rendering. Each reload clears it first, so a failed fetch leaves the widget with no
 * rows.
 */
package com.pelnelia.fbwrapper.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelnelia.fbwrapper.SubPageActivity;
import com.nam.fbwrapper.R;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ListViewWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(final Intent intent) {
		return new WidgetViewsFactory(getApplicationContext(), intent);
	}

	class WidgetViewsFactory implements RemoteViewsFactory {
		private ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		private final Context context;
		private String baseUrl = "https://m.facebook.com";

		public WidgetViewsFactory(final Context context, final Intent intent) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(final int position) {
			// The id is the position itself, matching hasStableIds returning false.
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(final int position) {
			// position is below getCount, which is the size of items.
			FeedItem item = items.get(position);

			RemoteViews views = new RemoteViews(getPackageName(), R.layout.listview_row);
			views.setTextViewText(R.id.line1, item.getTitle());
			views.setTextViewText(R.id.line2, item.getSubtitle());

			// Only the url is set here; the target activity is fixed by the template set in
			// FeedWidgetProvider.
			views.setOnClickFillInIntent(R.id.item_layout, new Intent(context, SubPageActivity.class).putExtra("url", item.getUrl()));

			return views;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public void onCreate() {
			Log.d("WIDGET", "ONCREATE");
		}

		@Override
		public void onDataSetChanged() {
			loadPosts();
			Log.d("WIDGET", "DATASET");

		}

		@Override
		public void onDestroy() {

		}

		private void loadPosts() {
			items.clear();

			// Syncs so cookies written by the app's WebView are readable here before the request.
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().sync();
			CookieManager cookieManager = CookieManager.getInstance();

			Log.d("WIDGET", "update");

			try {
				// Loads the page with the session cookie read from the m.facebook.com host, then
				// takes child 2 of the "m_newsfeed_stream" element as the list of articles. A
				// failure to load it is caught below, leaving the list empty.
				Element articles = Jsoup.connect("https://mbasic.facebook.com").cookie(baseUrl, cookieManager.getCookie(baseUrl)).get().getElementById("m_newsfeed_stream").child(2);

				for (int i = 0; i < articles.children().size(); i++) {
					try {
						Element article = articles.child(i);

						// Child 1 of an article holds its body, and its last child holds the
						// action links.
						Elements articleSubs = article.child(1).children();

						Elements links = articleSubs.get(articleSubs.size() - 1).children().select("a");
						// Takes the second-to-last anchor: with 5 links, index 3; with fewer than
						// 2 links the get throws and the article is skipped.
						String defaultLink = links.get(links.size() - 2).attr("href");

						// A relative link such as "/story" becomes an absolute URL on the mobile
						// host.
						if (defaultLink.startsWith("/")) defaultLink = "https://m.facebook.com" + defaultLink;
						// Removing the link row before reading child 1's text keeps link labels
						// out of the subtitle.
						articleSubs.get(articleSubs.size() - 1).remove();

						// Title is the text of child 0, subtitle the remaining text of child 1,
						// and extra is null.
						items.add(new FeedItem(article.child(0).text(), article.child(1).text(), null, defaultLink));

					} catch (Exception e) {
						// An article with another layout is skipped, and the ones after it still load.
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class FeedItem {
		private String title;
		private String subtitle;
		private String extra;
		private String url;

		public FeedItem(final String title, final String subtitle, final String extra, final String url) {
			this.title = title;
			this.subtitle = subtitle;
			this.extra = extra;
			this.url = url;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}

}
