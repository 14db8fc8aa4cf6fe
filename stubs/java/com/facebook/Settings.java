// Stand-in for the Facebook Android SDK 3.x: logs the install publish, sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {

	private Settings() {
	}

	public static void publishInstallAsync(Context context, String applicationId) {
		Log.d("Facebook", "publish install " + applicationId);
	}
}
