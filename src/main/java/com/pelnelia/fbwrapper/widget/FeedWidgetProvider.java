/*
 * Builds the home-screen widget for each id passed to onUpdate: a list whose rows come from
 * ListViewWidgetService, a template intent that opens SubPageActivity when a row is tapped, a
 * button that opens SplashActivity and a refresh button that broadcasts an update back to this
 * provider. onReceive runs for every broadcast this provider gets, including that refresh, and
 * after the superclass dispatch asks the manager to reload the list data of all of this provider's
 * widgets.
 */
package com.pelnelia.fbwrapper.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelnelia.fbwrapper.SplashActivity;
import com.pelnelia.fbwrapper.SubPageActivity;
import com.nam.fbwrapper.R;

public class FeedWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context.getPackageName(), FeedWidgetProvider.class.getName())), R.id.feed);
		
		
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			
			
			Intent svcIntent = new Intent(context, ListViewWidgetService.class);
                       svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                       // Putting the intent's own URI form in its data makes intents for different
                       // widget ids unequal under filterEquals, so the system binds a separate
                       // factory per widget instead of reusing one.
                       svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.feed_appwidget);
			remoteViews.setRemoteAdapter(R.id.feed, svcIntent);
			
			Intent subIntent = new Intent(context, SubPageActivity.class);
                       final PendingIntent subPendingIntent = PendingIntent.getActivity(context, 0, subIntent, 0);

                       // Rows supply only fill-in intents carrying the url extra (see getViewAt),
                       // which are merged into this template when tapped.
                       remoteViews.setPendingIntentTemplate(R.id.feed, subPendingIntent);
			
			 // Launch the main activity
                       Intent launchIntent = new Intent(context, SplashActivity.class);
                       launchIntent.setAction(Intent.ACTION_VIEW);
                       remoteViews.setOnClickPendingIntent(R.id.open_in_app, PendingIntent.getActivity(context, 0, launchIntent, 0));
			
			final Intent refreshIntent = new Intent(context, FeedWidgetProvider.class);
                       refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                       // This broadcast carries no widget ids extra, so the superclass does not
                       // call onUpdate for it; the list reload comes from the notify in onReceive.
                       remoteViews.setOnClickPendingIntent(R.id.refresh_button, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			// Triggers the factory's onDataSetChanged, which runs loadPosts for this widget.
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.feed);

		}

	}

}
