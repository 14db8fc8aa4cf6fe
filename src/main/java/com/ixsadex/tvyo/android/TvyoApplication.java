package com.ixsadex.tvyo.android;

import android.app.Application;
import android.util.Log;

import com.ixsadex.tvyo.android.utilities.TvyoUserPreferences;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import se.videoplaza.kit.model.Creative;

/**
 * Main class for tracking video watch count for visitors
 * 
 * 
 */
public class TvyoApplication extends Application{

	/**
	 * How many videos a visitor may watch, -1 when there is no limit
	 */
	public static int visitorCount = 0;
	public static int LONG_TIMEOUT = 120;
	public static int SHORT_TIMEOUT = 60;
	public static TvyoUserPreferences tvyoPrefs;
	/**
	 * How many time visitor watched the video
	 */
	private int visitorViews;
	
	/**
	 * Creative shown by the advertisement activity
	 */
	public static Creative creative;

	@Override
	public void onCreate() {
		super.onCreate();
		tvyoPrefs = new TvyoUserPreferences(getApplicationContext());
		// The defaults of 120 and 60 only apply until this point. After this the stored preference
		// values replace them.
		LONG_TIMEOUT = tvyoPrefs.getLongTimeout();
		SHORT_TIMEOUT = tvyoPrefs.getTimeout();
		TvyoUtilities.getVisitorVideoLimit();

	}

	/**
	 * True only for a visitor with no stored username (null or empty) whose saved view count has
	 * reached visitorCount. A value of -1 disables the limit. While visitorCount is still 0, every
	 * anonymous visitor is at the limit.
	 */
	public boolean reachedVisitorLimit() {

		String username = tvyoPrefs.getSharedPreference().getString("username",
				null);
		Log.v("tvyo", "user name " + username);
		TvyoUtilities.getVisitorVideoLimit();

		if (visitorCount != -1 && (username == null || "".equals(username))) {
			Log.v("tvyo", "video limit: " + tvyoPrefs.getVisitorCount());
			if (tvyoPrefs.getVisitorCount() >= visitorCount) {
				return true;
			}
		}
		return false;
	}

	public void resetVisitorLimit() {
		tvyoPrefs.saveVisitorCount(0);
	}

	public void increaseVideoCount() {

		// Read, increment and write on the stored count. visitorViews only mirrors the last saved
		// value.
		visitorViews = tvyoPrefs.getVisitorCount() + 1;
		tvyoPrefs.saveVisitorCount(visitorViews);
		Log.d("tvyo", "video limit increased: " + visitorViews);
	}
}
