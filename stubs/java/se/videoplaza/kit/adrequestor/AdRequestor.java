// Stand-in for the VideoPlaza ad SDK: every ad request completes on the main thread with no ads.
package se.videoplaza.kit.adrequestor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import se.videoplaza.kit.model.Ad;

/**
 * Unlike the VideoPlaza SDK, no request goes out: the listener always gets an empty list, posted
 * to the main thread.
 */
public class AdRequestor {

	private final String host;
	private OnInfoListener onInfoListener;

	public AdRequestor(String host, AdRequestorSettings settings) {
		this.host = host;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void requestAds(ContentMetadata contentMetadata, RequestSettings requestSettings,
			final AdRequestListener listener) {
		Log.d("VideoPlaza", "no ad service, no ads from " + host);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new ArrayList<Ad>());
			}
		});
	}

	public interface AdRequestListener {
		void onComplete(List<Ad> ads);
	}

	public interface OnInfoListener {
		void onInfo(String type, String message);
	}
}
