// Stand-in for the New Relic Android agent: logs the start, monitors and sends nothing.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public class NewRelic {

	private final String applicationToken;

	private NewRelic(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public static NewRelic withApplicationToken(String applicationToken) {
		return new NewRelic(applicationToken);
	}

	public void start(Context context) {
		Log.d("NewRelic", "start " + applicationToken);
	}
}
