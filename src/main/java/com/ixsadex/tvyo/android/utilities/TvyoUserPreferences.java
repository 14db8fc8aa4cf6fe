package com.ixsadex.tvyo.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's one preference file. Everything the app stores, including the login that
 * TvyoUtilities keeps, goes into the file getSharedPreference returns.
 */
public class TvyoUserPreferences {

	private static final String TIMEOUT = "timeout";
	private static final String LONG_TIMEOUT = "longTimeout";
	private static final String VISITOR_COUNT = "visitorCount";
	private static final String VIDEO_PLAZA_ID = "videoPlazaId";
	/**
	 * A visitor's playback positions are stored as "timestamp-<itemId>"; TvyoApi.sendTimeStamps
	 * takes the item id after the dash. No other key contains a dash.
	 */
	private static final String TIME_STAMP_PREFIX = "timestamp-";

	/**
	 * Socket timeouts in milliseconds until the server's values are saved.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;
	private static final int DEFAULT_LONG_TIMEOUT = 60000;

	private SharedPreferences sharedPreferences;

	public TvyoUserPreferences(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SharedPreferences getSharedPreference() {
		return sharedPreferences;
	}

	public void setPreference(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).apply();
	}

	public int getTimeout() {
		return sharedPreferences.getInt(TIMEOUT, DEFAULT_TIMEOUT);
	}

	public void saveTimeout(int timeout) {
		sharedPreferences.edit().putInt(TIMEOUT, timeout).apply();
	}

	public int getLongTimeout() {
		return sharedPreferences.getInt(LONG_TIMEOUT, DEFAULT_LONG_TIMEOUT);
	}

	public void saveLongTimeout(int timeout) {
		sharedPreferences.edit().putInt(LONG_TIMEOUT, timeout).apply();
	}

	/**
	 * How many videos the visitor has started since the count was last reset.
	 */
	public int getVisitorCount() {
		return sharedPreferences.getInt(VISITOR_COUNT, 0);
	}

	public void saveVisitorCount(int count) {
		sharedPreferences.edit().putInt(VISITOR_COUNT, count).apply();
	}

	/**
	 * Settings are off until the user turns them on, so video over mobile data needs the user's
	 * consent.
	 */
	public boolean getSetting(TvyoConstants.Setting setting) {
		return sharedPreferences.getBoolean(setting.name(), false);
	}

	public void toggleSetting(TvyoConstants.Setting setting) {
		sharedPreferences.edit().putBoolean(setting.name(), !getSetting(setting)).apply();
	}

	/**
	 * Position in milliseconds; the int positions of the native player widen to long.
	 */
	public void saveTimeStamp(String itemId, long position) {
		sharedPreferences.edit().putLong(TIME_STAMP_PREFIX + itemId, position).apply();
	}

	/**
	 * 0 when no position is stored.
	 */
	public int getTimeStamp(String itemId) {
		return (int) getLongTimeStamp(itemId);
	}

	public long getLongTimeStamp(String itemId) {
		return sharedPreferences.getLong(TIME_STAMP_PREFIX + itemId, 0);
	}

	/**
	 * Every stored position, by its key, as a decimal string of milliseconds.
	 */
	public Map<String, String> getTimeStamps() {
		Map<String, String> timeStamps = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
			if (entry.getKey().startsWith(TIME_STAMP_PREFIX)) {
				timeStamps.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return timeStamps;
	}

	/**
	 * Takes a key as getTimeStamps returns it.
	 */
	public void removeTimeStamp(String key) {
		sharedPreferences.edit().remove(key).apply();
	}

	/**
	 * The id the ad server knows this device by, made once and kept.
	 */
	public String getVideoPlazaId(Context context) {
		String id = sharedPreferences.getString(VIDEO_PLAZA_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sharedPreferences.edit().putString(VIDEO_PLAZA_ID, id).apply();
		}
		return id;
	}
}
