/*
 * Plays an advertisement video, shows its remaining seconds, and finishes when the video
 * completes, fails or the close button is pressed. Listeners are wired once in onCreate. Each
 * onResume reloads the video, and only once the player is prepared does startCountDown launch a
 * worker thread. That thread ticks once a second and posts to a Handler on the UI thread, which
 * refreshes the countdown and reveals the close button. onPause interrupts the thread, and the
 * back key cannot dismiss the ad.
 */
package com.ixsadex.tvyo.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import se.videoplaza.kit.model.Creative;
import se.videoplaza.kit.tracker.Tracker;

/**
 * Activity which displays a advertisement from VideoPlaza
 * 
 * 
 */
public class AdvertisementActivity extends Activity {
	/**
	 * Intent extra keys: ADVERTISEMENT_URL only decides whether touches are reported, and
	 * ADVERTISEMENT_VIDEO_URL is the stream that is played.
	 */
	public static final String ADVERTISEMENT_URL = "advertisement_url";
	public static final String ADVERTISEMENT_VIDEO_URL = "advertisement_video_url";
	public static final String ADVERTISEMENT_CREATIVE = "advertisement_creative";

	private String advertisementUrl;
	private String advertisementVideoUrl;
	private TextView countDownView;
	private VideoView videoView;
	/**
	 * timer holds the whole seconds left, starting at duration/1000; skipTimer holds the seconds
	 * until closing is allowed and is reset to 10 on each start.
	 */
	private int timer;
	private int skipTimer;
	private boolean canClose;
	private boolean firstQuarterReported;
	private boolean secondQuarterReported;
	private Creative creative;
	private Tracker tracker = new Tracker();
	private Thread countDownTimer;
	/**
	 * Static, so once one touch sets it, later instances in the same process skip adClicked as
	 * well; nothing here resets it.
	 */
	public static boolean adIsBeingTouched = false;
	/**
	 * Keeps adCompleted from running more than once if the player reports completion again.
	 */
	public boolean isCompleted = false;
	private boolean thirdQuarterReported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);

		Intent intent = getIntent();

		if (intent.hasExtra(ADVERTISEMENT_URL)) {
			advertisementUrl = intent.getStringExtra(ADVERTISEMENT_URL);
		}

		if (intent.hasExtra(ADVERTISEMENT_VIDEO_URL)) {
			advertisementVideoUrl = intent
					.getStringExtra(ADVERTISEMENT_VIDEO_URL);
		}
		// The creative is read from the application's static field as it stands at creation, not
		// from the intent.
		creative = TvyoApplication.creative;

		// Setup video view
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						if (!isCompleted) {
							TvyoUtilities.log("Ad Completed is called");
							adCompleted();
							isCompleted = true;
						}
					}
				});
		// Report the first touch on the video when the ad has a click-through URL
		if (advertisementUrl != null) {
			videoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (adIsBeingTouched == false) {
						adIsBeingTouched = true;
						TvyoUtilities.log("VideoPlaza: Has touched");
						adClicked();
					}
					// Returning true consumes every touch on the video, not only the first.
					return true;
				}
			});
		}
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				adError();
				return false;
			}
		});

		// Setup timer field
		countDownView = (TextView) findViewById(R.id.count_down_value);

		findViewById(R.id.close_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						adSkipped();
					}
				});

		tracker.setOnInfoListener(new Tracker.OnInfoListener() {
			@Override
			public void onInfo(String aKey, String anInfo) {
				TvyoUtilities.log("VideoPlaza adTracker info: " + aKey + " - "
						+ anInfo);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the URI and resets the flags and skip timer, so the ad and its
		// 10-second skip wait start over after a pause.
		startAdvertisement();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pause ad; the countdown ends too, and the next prepare after resume starts it again
		videoView.pause();
		if (countDownTimer != null) {
			countDownTimer.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning without calling super skips Activity's own back handling, so back does not
			// close the ad.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void startAdvertisement() {
		canClose = false;
		firstQuarterReported = false;
		secondQuarterReported = false;
		thirdQuarterReported = false;
		skipTimer = 10;
		videoView.setVideoURI(Uri.parse(advertisementVideoUrl));
		// Preparation runs asynchronously, so a listener registered after setVideoURI still
		// receives it, and the duration is only known from then on.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Integer division truncates, so a 30500 ms ad gives 30 ticks.
				timer = videoView.getDuration() / 1000;
				updateTimer();
				startCountDown();
			}
		});
		videoView.start();

		// Report ad started
		adStarted();
	}

	private void updateTimer() {
		// For example, position 7500 of 30000 ms gives 25, which falls in quartile 1.
		int seenPercentage = Math.round((float) videoView.getCurrentPosition()
				/ (float) videoView.getDuration() * 100);
		// The label comes from the player position, not from timer: 30000 - 7500 = 22500 ms shows
		// " 22".
		countDownView.setText(" "
				+ (videoView.getDuration() - videoView.getCurrentPosition())
				/ 1000);
		TvyoUtilities.log("countDownView : " + videoView.getCurrentPosition());

		// Above 75 percent no branch matches, so nothing is reported for the last quarter.
		if (seenPercentage <= 25) {
			adSeenQuartile(1);
		} else if (seenPercentage > 25 && seenPercentage <= 50) {
			adSeenQuartile(2);
		} else if (seenPercentage > 50 && seenPercentage <= 75) {
			adSeenQuartile(3);
		}
	}

	@SuppressLint("HandlerLeak")
	private void startCountDown() {
		// Built inside onPrepared on the UI thread, so handleMessage runs there and may touch
		// views, which the worker thread must not do.
		final Handler callBack = new Handler() {
			public void handleMessage(Message msg) {
				updateTimer();
				if (canClose) {
					findViewById(R.id.close_button).setVisibility(View.VISIBLE);
				}
			}
		};

		countDownTimer = new Thread() {
			public void run() {
				// One tick per second until timer reaches zero. The final message then shows the
				// close button whatever skipTimer is. An interrupt (onPause) ends it at once.
				while (timer > 0) {
					try {
						sleep(1000);
						// For a 30-second ad, skipTimer reaches 0 on the tenth tick, while timer
						// is at 20, and the close button appears with that tick's message.
						timer--;
						skipTimer--;
						if (skipTimer <= 0) {
							canClose = true;
						}
						callBack.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						return;
					}
				}
				canClose = true;
				callBack.sendEmptyMessage(0);
			}
		};
		countDownTimer.start();

	}

	/**
	 * Completion, skip and error all end by finishing the activity without setting any result.
	 */
	private void adCompleted() {

		finish();
	}

	private void adSkipped() {
		finish();
	}

	private void adStarted() {

		TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");
	}

	private void adClicked() {
	}

	private void adSeenQuartile(int aQuartile) {
	}

	private void adError() {
		
		finish();
	}
}
