package com.ixsadex.tvyo.android;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.nokia.push.PushBaseIntentService;

import java.util.List;

/**
 * Receives push messages and shows them either as a dialog on top of the
 * running app or as a notification.
 */
public class GCMIntentService extends PushBaseIntentService {

	public GCMIntentService() {

		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Called when an eventMessage is received from Google server
	 * 
	 * @param context
	 *            - Context of your application.
	 * @param intent
	 *            - Intent that is received from the server.
	 * 
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.v("GCM", "GCM onmessage: " + intent.getExtras().toString());

		generateNotification(context, intent);
	}

	@Override
	/**
	 * Called when a new GCM registration ID is received for the handset.
	 */
	protected void onRegistered(Context context, String regId) {
		Log.v("GCM", "GCM registered. Id: " + regId);
		TvyoApi.registerGCM(context, regId);
	}

	/**
	 * Called when application is unregistered from the GCM Cloud service.
	 */
	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.v("GCM", "GCM unregistered. Id: " + regId);
		TvyoApi.unregisterGCM(regId);
	}

	/**
	 * Called when errors occur during trasport of an eventMessage to the GCM
	 * cloud service.
	 */
	@Override
	protected void onError(Context context, String eventMessage) {
	}

	/**
	 * generate the notification for the incoming message
	 */
	private static void generateNotification(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		String url = intent.getStringExtra("url");
		
		// The push payload names this field "item_id", but every intent built from it here passes
		// it on as "itemId".
		String itemId = intent.getStringExtra("item_id");
		String alias = intent.getStringExtra("alias");
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");

		Log.v("GCM", "GCM incoming " + type + url + itemId + alias);

		// if the application is at foreground openup a modal dialog there
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is checked. The dialog is shown only when that task's top
		// activity class name contains the app prefix. Otherwise a status-bar notification is
		// posted.
		List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo aTask : alltasks) {
			if (aTask.topActivity.getClassName().contains("com.ixsadex.tvyo")) {
				Intent i = new Intent(context, DialogActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("type", type);
				i.putExtra("itemId", itemId);
				i.putExtra("url", url);
				i.putExtra("alias", alias);
				i.putExtra("message", message);
				i.putExtra("title", title);
				context.startActivity(i);
				// Returning here skips the notification path below.
				return;
			}
		}

		// if the application is in the background bring it back
		callBootstrapActivity(context, intent, type, itemId, url, alias, title);
	}

	/**
	 * Posts a notification that opens BootstrapActivity. Only the extra that matches type is
	 * forwarded, and any type other than "item" or "url" is handled as alias plus title. type must
	 * be non-null, or equals throws.
	 */
	public static void callBootstrapActivity(Context context, Intent intent,
			String type, String itemId, String url, String alias, String title) {

		int icon = R.drawable.tvyo_icon;
		CharSequence tickerText = intent.getExtras().getString("message");
		long when = System.currentTimeMillis();

		// Concatenating with "" makes a missing message show as the text "null" instead of a null
		// title.
		CharSequence contentTitle = "" + intent.getExtras().getString("message");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText, when);

		Intent notificationIntent = new Intent(context, BootstrapActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("type", type);
		if (type.equals("item")) {
			notificationIntent.putExtra("itemId",
					intent.getStringExtra("item_id"));
		} else if (type.equals("url")) {
			notificationIntent.putExtra("url", intent.getStringExtra("url"));
		} else {
			notificationIntent.putExtra("alias", intent.getStringExtra("alias"));
			notificationIntent.putExtra("title", title);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, "",
				contentIntent);
		// Tapping removes the notification. When an existing notification is replaced, the alert
		// only plays the first time.
		notification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// Pattern in milliseconds: wait 100, vibrate 100, wait 200, vibrate 500.
		long[] vibrate = new long[4];
		vibrate[0] = 100;
		vibrate[1] = 100;
		vibrate[2] = 200;
		vibrate[3] = 500;
		notification.vibrate = vibrate;
		// The fixed id 1 means each new push replaces the previous notification instead of adding
		// another.
		notificationManager.notify(1, notification);

	}
}
