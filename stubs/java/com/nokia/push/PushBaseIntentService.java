// Stand-in for the Nokia push notifications library: the app's push service base, fed by PushRegistrar and by the host, no push network.
package com.nokia.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Routes a REGISTRATION intent to onError, onUnregistered or onRegistered, testing the extras in
 * that order, and a RECEIVE intent to onMessage; any other action is dropped and the sender ids
 * are ignored.
 */
public abstract class PushBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.nokia.pushnotifications.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.nokia.pushnotifications.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected PushBaseIntentService(String... senderIds) {
		super("PushBaseIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			if (intent.getStringExtra(EXTRA_ERROR) != null) {
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
			} else {
				onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
