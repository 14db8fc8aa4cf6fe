// Stand-in for the Google Analytics v2 SDK: there is no queue to dispatch, nothing is sent.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setDispatchPeriod(int dispatchPeriodSeconds) {
	}
}
