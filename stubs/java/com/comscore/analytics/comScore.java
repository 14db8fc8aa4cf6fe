// Stand-in for the comScore analytics SDK: logs the foreground changes, sends nothing.
package com.comscore.analytics;

import android.util.Log;

public class comScore {

	private static final String TAG = "comScore";

	private comScore() {
	}

	public static void onEnterForeground() {
		Log.d(TAG, "enter foreground");
	}

	public static void onExitForeground() {
		Log.d(TAG, "exit foreground");
	}
}
