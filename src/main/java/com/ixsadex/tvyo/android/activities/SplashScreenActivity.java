/*
 * Splash screen that, on each resume, either sends the user to a connection alert or fetches
 * timeouts and checks the app version before moving on. The version check runs in an AsyncTask.
 * Below the server's minimum version, a non-cancelable dialog offers only the store download.
 * Below the latest version, the dialog also lets the user continue. Otherwise, or when no version
 * info arrives, doOpen starts the tutorial or the main activity and finishes. onStop dismisses any
 * dialog on screen, and the AlertActivity result decides whether the splash stays open to try
 * again.
 */
package com.ixsadex.tvyo.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.VersionInfo;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends TrackedActivity {

	AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("gcm", "splash start type :" + getIntent().getStringExtra("type")
				+ " itemId:" + getIntent().getStringExtra("itemId"));
		setContentView(R.layout.activity_splash_screen);
		LinearLayout vitamioBanner = (LinearLayout) findViewById(R.id.vitamio_banner);
		// Tapping the banner opens the store page named by the market URI.
		vitamioBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri marketUri = Uri.parse("market://details?id=io.vov.vitamio");
				Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(i);
			}
		});
	}

	/**
	 * Runs the network call off the main thread; any exception leaves versionInfo null, which
	 * opens the app without a dialog.
	 */
	private void checkVersion() {
		new AsyncTask<Object, Object, Object>() {
			VersionInfo versionInfo;

			protected Void doInBackground(Object... params) {
				try {
					versionInfo = TvyoApi.getVersionInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {
				try {
					boolean show = false;
					boolean canOpen = true;
					if (versionInfo != null) {

						// The server versions are compared with the versionName of the installed
						// package.
						PackageInfo pInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						String version = pInfo.versionName;
						// current version
						// lower than
						// latest version
						if (compareVersions(versionInfo.getMin(), version) > 0) {
							TvyoUtilities
									.log("App version is lower than min version");
							show = true;
							canOpen = false;
						} else if (compareVersions(versionInfo.getLatest(), version) > 0) {
							TvyoUtilities
									.log("App version is lower than latest version");
							show = true;
							canOpen = true;

						}

						if (show) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									SplashScreenActivity.this);

							// set title
							alertDialogBuilder.setTitle("Tvyo yenilendi");

							// set dialog message
							alertDialogBuilder
									.setMessage(
											((canOpen) ? "tvyo Android uygulamasının yeni versiyonu düşük! Yeni versiyonu yükleyerek daha iyi bir tvyo keyfi yaşayabilirsin."
													: "tvyo Android uygulamasının yeni versiyonu çıktı! tvyo deneyimine devam etmek için yeni versiyonu indirmen gerekiyor."))
									.setCancelable(false)
									.setPositiveButton(
											"Hemen indir",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													Uri marketUri = Uri
															.parse("market://details?id="
																	+ pInfo.packageName);
													Intent i = new Intent(
															Intent.ACTION_VIEW,
															marketUri);
													startActivity(i);
												}
											});

							// Only an optional update gets the second button, which opens the app
							// as if no dialog had shown.
							if (canOpen) {
								alertDialogBuilder.setNegativeButton(
										"Sonra Dene",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													doOpen();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});

							}
							// Kept in a field so onStop can dismiss it; onResume runs the check
							// again when the activity comes back.
							alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						} else {
							doOpen();
						}
					} else {
						doOpen();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Compares dotted versions part by part, numeric parts as numbers, so "1.10" is above "1.9"; a
	 * missing part counts as "0".
	 */
	private static int compareVersions(String a, String b) {
		// Example: "2" against "2.0.1" is padded to 2.0.0; the parts match until the last, where 0
		// is less than 1, so the result is negative.
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			// Up to 18 digits always fit in a long, so only such parts compare as numbers; other
			// parts, such as "2b", compare as strings. Only the sign of the result matters, and
			// callers test for > 0.
			int d = p.matches("\\d{1,18}") && q.matches("\\d{1,18}") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Both timeout requests start only when there is a connection and run in parallel, each saving
	 * its value when it arrives.
	 */
	private void getTimeouts() {
		if (TvyoUtilities.isConnected(this)) {
			getShortTimeout();
			getLongTimeout();
		}
	}

	private void getShortTimeout() {
		new AsyncTask<Object, Object, Integer>() {
			protected Integer doInBackground(Object... params) {
				return TvyoApi.getTimeout();
			}

			protected void onPostExecute(Integer timeout) {
				TvyoApplication.tvyoPrefs.saveTimeout(timeout);
			}
		}.execute();
	}

	private void getLongTimeout() {
		new AsyncTask<Object, Object, Integer>() {
			protected Integer doInBackground(Object... params) {
				return TvyoApi.getLongTimeout();
			}

			protected void onPostExecute(Integer longTimeout) {
				TvyoApplication.tvyoPrefs.saveLongTimeout(longTimeout);
			}
		}.execute();
	}

	/**
	 * The tutorialPassed flag, false when unset, decides the next screen; both paths finish the
	 * splash so Back does not return here.
	 */
	private void doOpen() {
		boolean nextIsTutorial = !TvyoApplication.tvyoPrefs
				.getSharedPreference().getBoolean("tutorialPassed", false);
		if (nextIsTutorial) {
			Intent intent;
			intent = new Intent(SplashScreenActivity.this,
					TutorialActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent;
			intent = new Intent(SplashScreenActivity.this,
					BootstrapActivity.class);
			// Clears activities above an existing main activity and passes on the type and itemId
			// extras this splash was started with.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			Log.d("gcm",
					"splash start type :" + getIntent().getStringExtra("type")
							+ " itemId:" + getIntent().getStringExtra("itemId"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
			startActivity(intent);
			finish();
		}
	}

	private void checkVitamioAndOpen() {
		boolean check = true;

		TvyoApplication.tvyoPrefs.setPreference("vitamioChecked", check);
		boolean proceed = false;
		proceed = TvyoApplication.tvyoPrefs.getSharedPreference().getBoolean(
				"vitamioChecked", true);
		TvyoUtilities.log("vitamio check " + check + " proceed " + proceed);
		if (proceed) {
			if (check == false) {
				findViewById(R.id.vitamio_banner).setVisibility(View.VISIBLE);
				Timer timer = new Timer();
				// The timer fires on a background thread, so checkVersion is posted to the UI
				// thread, where its AsyncTask and dialog are started.
				timer.schedule(new TimerTask() {
					public void run() {
						try {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkVersion();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 5000);

			} else {
				checkVersion();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sends one start event to the tracker each time the activity becomes visible.
		mGaTracker.sendEvent("androidAppStart", "androidAppStart",
				"androidAppStart", 1L);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog window from outliving the stopped activity.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a connection AlertActivity opens with request code 100, and the version check
		// waits for a later resume.
		if (!TvyoUtilities.isConnected(this)) {
			Intent intent = new Intent(this, AlertActivity.class);
			intent.putExtra(AlertActivity.FRAGMENT_TYPE, AlertActivity.NO_CONNECTION_FRAGMENT);
			startActivityForResult(intent, 100);
		} else {
			getTimeouts();
			checkVitamioAndOpen();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code only: 101 keeps the splash open so the following onResume
		// checks the connection again, while RESULT_CLOSE and every other code finish it.
		switch (resultCode) {
		case 101:
			break;
		case AlertActivity.RESULT_CLOSE:
			finish();
			break;

		default:
			finish();
		}

	}
}
