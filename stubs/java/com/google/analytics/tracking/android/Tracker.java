// Stand-in for the Google Analytics v2 SDK: logs the screen views and events it is given, sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "GoogleAnalytics";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String screenName) {
		Log.d(TAG, trackingId + " view: " + screenName);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(TAG, trackingId + " event: " + category + " / " + action + " / " + label + " / " + value);
	}
}
