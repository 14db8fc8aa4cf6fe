// Stand-in for the Facebook Android SDK 3.x: no sign-in service here, so a session never opens and every open attempt reports a closed, failed login.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.List;

/**
 * Unlike the Facebook SDK, which starts a login flow, openForRead here always fails: it sets
 * CLOSED_LOGIN_FAILED and posts the callback with an exception, while isOpened stays false.
 */
public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return false;
	}

	public void openForRead(OpenRequest openRequest) {
		Log.d("Facebook", "no sign-in service, login failed");
		state = SessionState.CLOSED_LOGIN_FAILED;
		final StatusCallback callback = openRequest.callback;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, new Exception("Facebook sign-in is not available"));
				}
			});
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}
}
