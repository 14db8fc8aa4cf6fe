package com.ixsadex.tvyo.android.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixsadex.tvyo.android.BuildConfig;
import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.DetailResponse;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.fragments.VideoLimitFragment;
import com.google.analytics.tracking.android.Tracker;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static helpers used all over the app: logging, the stored login and session, connectivity,
 * the visitor limit, video playback and dialogs.
 */
public class TvyoUtilities {

	private static final String TAG = "tvyo";

	/**
	 * Login keys in TvyoApplication.tvyoPrefs. "username" is also read by
	 * TvyoApplication.reachedVisitorLimit.
	 */
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String SESSION_ID = "sessionId";

	/**
	 * Seconds between two "still watching" analytics events.
	 */
	private static final int EVENT_PERIOD = 60;

	private static Timer eventTimer;

	/*
	 * LOGGING
	 */

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/*
	 * LOGIN AND SESSION
	 */

	/**
	 * Null when the preferences do not exist yet, as during TvyoApplication.onCreate.
	 */
	private static SharedPreferences getPreferences() {
		if (TvyoApplication.tvyoPrefs == null) {
			return null;
		}
		return TvyoApplication.tvyoPrefs.getSharedPreference();
	}

	/**
	 * The one session id of the app, or null when none is stored.
	 */
	public static String getSessionId() {
		SharedPreferences preferences = getPreferences();
		if (preferences == null) {
			return null;
		}
		return preferences.getString(SESSION_ID, null);
	}

	public static void saveSessionId(String sessionId) {
		SharedPreferences preferences = getPreferences();
		if (preferences == null) {
			log("session id not saved, no preferences yet");
			return;
		}
		preferences.edit().putString(SESSION_ID, sessionId).apply();
	}

	/**
	 * For a Facebook login the username is the Facebook id.
	 */
	public static void saveUsername(Context context, String username) {
		getPreferences().edit().putString(USERNAME, username).apply();
	}

	/**
	 * Takes the password already hashed with md5.
	 */
	public static void savePassword(String password) {
		getPreferences().edit().putString(PASSWORD, password).apply();
	}

	/**
	 * Forgets the stored login and session.
	 */
	public static void resetLoginParams(Context context) {
		getPreferences().edit().remove(USERNAME).remove(PASSWORD).remove(SESSION_ID).apply();
	}

	/**
	 * Signs the stored user in again and saves the new session id. Without remember-me the password
	 * hash is kept for this run only, by BootstrapActivity. A user without a password signed in with
	 * Facebook, so the username is sent as the Facebook id. Returns null
	 * for a visitor or when the login fails. Blocks on the network, so call it off the UI thread.
	 */
	public static UserInfo keepUserLogedIn(Context context) {
		SharedPreferences preferences = getPreferences();
		if (preferences == null) {
			return null;
		}
		String username = preferences.getString(USERNAME, null);
		if (username == null || username.length() == 0) {
			return null;
		}
		String password = preferences.getString(PASSWORD, null);
		if ((password == null || password.length() == 0) && context instanceof BootstrapActivity
				&& username.equals(((BootstrapActivity) context).getUsername())) {
			password = ((BootstrapActivity) context).getPassword();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (password != null && password.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("facebook_id", ""));
			nameValuePairs.add(new BasicNameValuePair("hash_key", ""));
		} else {
			nameValuePairs.add(new BasicNameValuePair("facebook_id", username));
			nameValuePairs.add(new BasicNameValuePair("hash_key", hashParam(username)));
		}

		UserInfo userInfo = TvyoApi.signIn(nameValuePairs);
		if (userInfo != null && userInfo.sessionId != null) {
			saveSessionId(userInfo.sessionId);
			log("user logged in again");
			return userInfo;
		}
		log("keep user logged in failed");
		return null;
	}

	/**
	 * Lower case hex md5 of the UTF-8 bytes.
	 */
	public static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The hash_key the server expects with a Facebook id or an e-mail address.
	 */
	public static String hashParam(String value) {
		return md5(value + TvyoConstants.HASH_SECRET);
	}

	public static boolean checkMailString(String mail) {
		return mail != null && Patterns.EMAIL_ADDRESS.matcher(mail.trim()).matches();
	}

	/*
	 * CONNECTIVITY
	 */

	public static boolean isConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True when the active connection is mobile data.
	 */
	public static boolean isMobileConnection(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	/*
	 * VISITOR LIMIT AND VIDEO REPORTS
	 */

	/**
	 * Fetches the visitor video limit in the background into TvyoApplication.visitorCount. A
	 * failed fetch keeps the previous limit.
	 */
	public static void getVisitorVideoLimit() {
		new AsyncTask<Object, Object, Integer>() {

			@Override
			protected Integer doInBackground(Object... params) {
				try {
					return TvyoApi.getVisitorVideoLimit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer limit) {
				if (limit != null) {
					TvyoApplication.visitorCount = limit;
					log("visitor video limit: " + limit);
				}
			}
		}.execute();
	}

	/**
	 * Tells the server in the background that the item has been started.
	 */
	public static void sendVideoSeen(Context context, final String itemId) {
		if (itemId == null) {
			return;
		}
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					TvyoApi.sendVideoSeen(getSessionId(), itemId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Sends a player error to the server in the background, with the device it happened on.
	 */
	public static void reportVideoError(Context context, String code, String message, String itemId) {
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("session_id", getSessionId()));
		parameters.add(new BasicNameValuePair("item_id", itemId));
		parameters.add(new BasicNameValuePair("code", code));
		parameters.add(new BasicNameValuePair("message", message));
		parameters.add(new BasicNameValuePair("device", Build.MANUFACTURER + " " + Build.MODEL));
		parameters.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					TvyoApi.sendVideoError(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Sends a "still watching" event every minute while a video plays. Only one such timer runs:
	 * starting one stops the one before, and the given timer too. The tracker may be null.
	 */
	public static Timer startEventTimer(Timer timer, final Tracker tracker) {
		if (timer != null) {
			timer.cancel();
		}
		if (eventTimer != null) {
			eventTimer.cancel();
			eventTimer = null;
		}
		if (tracker == null) {
			return null;
		}
		eventTimer = new Timer(true);
		eventTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				tracker.sendEvent("video", "watching", "heartbeat", null);
			}
		}, EVENT_PERIOD * 1000L, EVENT_PERIOD * 1000L);
		return eventTimer;
	}

	/*
	 * PLAYBACK
	 */

	/**
	 * Starts VideoActivity for the item, or shows the visitor-limit screen in main_content once an
	 * anonymous visitor has reached the limit. The context must be a BootstrapActivity.
	 */
	public static void openVideo(Context context, DetailResponse detailResponse) {
		if (detailResponse == null) {
			return;
		}
		TvyoApplication application = (TvyoApplication) context.getApplicationContext();
		if (application.reachedVisitorLimit()) {
			((BootstrapActivity) context).updateHeader("Üyelik");
			FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			VideoLimitFragment fragment = new VideoLimitFragment();
			fragment.itemId = detailResponse.itemID;
			fragmentTransaction.replace(R.id.main_content, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			application.increaseVideoCount();
			Bundle bundle = new Bundle();
			bundle.putSerializable("flavors", detailResponse.flavors);
			Intent intent = new Intent(context, VideoActivity.class);
			intent.putExtra("url", detailResponse.downloadUrl);
			intent.putExtra("alternativeUrl", detailResponse.alternativeUrl);
			intent.putExtra("itemId", detailResponse.itemID);
			intent.putExtra("tags", detailResponse.tags);
			intent.putExtra("category", detailResponse.alias);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * Devices from Jelly Bean on play HLS with the native player, so the Vitamio libraries are
	 * not needed.
	 */
	public static boolean isInDefaultHLSList() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Devices before Ice Cream Sandwich cannot play HLS natively.
	 */
	public static boolean isInHLSBanList() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * The key nearest to the target, or null for an empty set.
	 */
	public static Integer findClosestInteger(Set<Integer> keys, int target) {
		Integer closest = null;
		for (Integer key : keys) {
			if (closest == null || Math.abs((long) key - target) < Math.abs((long) closest - target)) {
				closest = key;
			}
		}
		return closest;
	}

	/**
	 * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
	 */
	public static String getDurationString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/**
	 * A lower case URL part: Turkish letters become their Latin base letters and every other run
	 * of characters becomes one dash, e.g. "Şov TV" gives "sov-tv".
	 */
	public static String slugify(String text) {
		if (text == null) {
			return "";
		}
		String slug = text.replace('ç', 'c').replace('Ç', 'c').replace('ğ', 'g').replace('Ğ', 'g')
				.replace('ı', 'i').replace('İ', 'i').replace('ö', 'o').replace('Ö', 'o')
				.replace('ş', 's').replace('Ş', 's').replace('ü', 'u').replace('Ü', 'u');
		slug = slug.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
		return slug.replaceAll("^-+|-+$", "");
	}

	/*
	 * DIALOGS AND KEYBOARD
	 */

	public static AlertDialog showAlert(Context context, String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message).setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Asks the user to install the Vitamio plugin from the store.
	 */
	public static AlertDialog showVitamioAlert(final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Vitamio eklentisi");
		alertDialogBuilder.setMessage("Videoları izleyebilmek için Vitamio eklentisini yüklemeniz gerekiyor.")
				.setCancelable(false)
				.setPositiveButton("Yükle", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Uri marketUri = Uri.parse("market://details?id=io.vov.vitamio");
						context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
					}
				})
				.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * The view may not be attached yet, so the keyboard is asked for once it is.
	 */
	public static void showKeyboard(final EditText editText) {
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
