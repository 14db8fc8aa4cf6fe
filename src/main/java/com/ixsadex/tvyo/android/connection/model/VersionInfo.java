package com.ixsadex.tvyo.android.connection.model;

/**
 * The app versions the server asks for: below min the app must be updated, below latest an
 * update is offered. Both stay strings, as the server sends them.
 */
public class VersionInfo {

	private String min;
	private String latest;

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getLatest() {
		return latest;
	}

	public void setLatest(String latest) {
		this.latest = latest;
	}
}
