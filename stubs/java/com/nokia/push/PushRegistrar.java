// Stand-in for the Nokia push notifications library: makes a local registration id, keeps it, and hands it to the app's push service.
package com.nokia.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushRegistrar {

	private static final String PREFERENCES = "push";
	private static final String REGISTRATION_ID = "registration_id";

	private PushRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();

		Intent intent = new Intent(PushBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(PushBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
