// Stand-in for the VideoPlaza ad SDK: logs the tracking events it is given, sends nothing.
package se.videoplaza.kit.tracker;

import android.util.Log;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.Creative;

public class Tracker {

	private static final String TAG = "VideoPlaza";

	private OnInfoListener onInfoListener;

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void track(Ad ad, String event) {
		Log.d(TAG, "track ad: " + event);
	}

	public void track(Creative creative, String event) {
		Log.d(TAG, "track creative: " + event);
	}

	public interface OnInfoListener {
		void onInfo(String type, String message);
	}
}
