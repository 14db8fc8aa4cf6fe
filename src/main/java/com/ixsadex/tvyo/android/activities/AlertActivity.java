/*
 * Hosts one informational fragment, chosen by the FRAGMENT_TYPE extra, and reports the user's
 * choice back to the caller as a result code. The only recognised type is NO_CONNECTION_FRAGMENT.
 * closeApplication and retryConnection finish with RESULT_CLOSE or 101 respectively.
 */
package com.ixsadex.tvyo.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragmentActivity;
import com.ixsadex.tvyo.android.fragments.NoConnectionFragment;

import java.security.InvalidParameterException;

/**
 * Activity which can display dialogs with information for the end user
 * 
 * 
 */
public class AlertActivity extends TrackedFragmentActivity {
	public static final String FRAGMENT_TYPE = "fragment_type";
	public static final int NO_CONNECTION_FRAGMENT = 1;
	public static final int RESULT_CLOSE = 404;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);

		// A missing extra defaults to 0, which matches no case and makes onCreate throw.
		int fragmentType = getIntent().getIntExtra(FRAGMENT_TYPE, 0);
		switch (fragmentType) {
		case NO_CONNECTION_FRAGMENT: {
			showNoConnectionFragment();
			break;
		}
		default: {
			throw new InvalidParameterException(
					"Did you forget to provide fragment type for this activity?");
		}
		}
	}

	private void showNoConnectionFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replace rather than add, so when onCreate runs again after recreation, the container
		// still holds a single NoConnectionFragment.
		ft.replace(R.id.alert_activity_container, new NoConnectionFragment());
		ft.commit();
	}

	public void closeApplication() {
		// The caller sees 404 in onActivityResult and is left to decide what closing means.
		setResult(RESULT_CLOSE);
		finish();
	}

	public void retryConnection() {
		// 101 is the result code for retry; no constant is declared for it.
		setResult(101);
		finish();
	}
}
