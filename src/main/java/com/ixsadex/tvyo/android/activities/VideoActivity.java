/*
 * Plays one video full screen, with video ads around it, and remembers where the viewer stopped.
 * onResume first asks VideoPlazaHelper for a pre-roll. onAdFound starts AdvertisementActivity; its
 * return (via onActivityResult and the next onResume) or onAdNotFound leads to prepareVideos,
 * which picks a stream for the saved quality and builds the native VideoView. Errors before
 * playback starts move the native view to the alternative URL and then to the Vitamio player. A
 * prepared player may resume from a position held on the server or in preferences, a background
 * thread polls the native position for mid-roll ads, and onPause and completion write the stop
 * position back.
 */
package com.ixsadex.tvyo.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedActivity;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.dialogs.PlaybackDialog;
import com.ixsadex.tvyo.android.type.VideoQualityType;
import com.ixsadex.tvyo.android.utilities.M3u8Parser;
import com.ixsadex.tvyo.android.utilities.ParseMediaUrl;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.utilities.VideoPlazaHelper;
import com.ixsadex.tvyo.android.viewutil.CustomVideoView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Timer;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.Creative;
import se.videoplaza.kit.model.LinearCreative;

public class VideoActivity extends TrackedActivity implements VideoPlazaHelper.IVideoPlazaAdListener {

	/**
	 * Static, so the resume dialog is offered only while no earlier VideoActivity instance in the
	 * same process has shown it.
	 */
	private static boolean wasShown = false;
	/**
	 * Static loop flag for the speed-check thread; onPause clears it and onResume sets it again.
	 */
	private static boolean checkSpeed = true;
	/**
	 * Static flag meaning the pre-roll activity has returned; onCreate resets it only when the
	 * intent carries extras.
	 */
	private static boolean adShowed = false;
	boolean hasFocus = true;
	boolean loggedIn;
	boolean resumed = false;
	/** loaded flavors bandwidth and urls */
	private HashMap<Integer, String> flavors;
	/**
	 * selected bandwith with respect to selected quality for the device
	 */
	private VideoQualityType selectedQuality;
	private String downloadUrl;
	private String alternativeUrl;
	private CustomVideoView nativeVideoView;
	/**
	 * Public and read by positionThread; it is non-null only between a native onPrepared and the
	 * next onPause.
	 */
	public MediaPlayer vitamioPlayer;
	public android.media.MediaPlayer nativePlayer;
	private android.media.MediaPlayer pausedNativePlayer;
	private VideoView vitamioVideoView;
	private ProgressDialog progDialog;
	private String itemId;
	private String category;
	private String tags;
	private String sessionId;
	private static final int HTTP_PLAYED = 0;
	private static final int ALTERNATIVE_PLAYED = 1;
	/**
	 * Stays null until resumePlaying sets HTTP_PLAYED; the error listeners use it to tell "failed
	 * to start" (fall back) from "failed while playing" (report).
	 */
	private Integer playType = null;
	private AlertDialog alertDialog;
	private Timer eventTimer;
	Thread positionThread;
	Timer timer = new Timer();
	/**
	 * 1 requests a pre-roll, 2 a mid-roll; onResume and onAdNotFound act only while it is 1.
	 */
	private int adsType = 1;
	/**
	 * Number of mid-rolls already requested (0 to 3), so each mid-roll fires once and in order.
	 */
	private int enterAds = 0;
	private ProgressBar pBar;
	/**
	 * Native position in milliseconds saved by onPause, used to seek back after a mid-roll when
	 * the view prepares again.
	 */
	private int position = 0;
	private long vposition = 0;

	/**
	 * True means a prepare should offer the saved position; onActivityResult clears it so the
	 * prepare after an ad simply seeks to position and plays.
	 */
	private boolean isPlayback = true;
	public boolean isOpenClose = true;

	/**
	 * Reads the intent extras and chooses the quality but starts no playback; onResume does that
	 * after the ad check. selectedQuality is set only when the device is connected and a non-blank
	 * url extra exists, and prepareVideos depends on that. With no extras nothing is set, so
	 * nothing plays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enterAds = 0;

		Bundle params = getIntent().getExtras();

		if (params != null) {
			adShowed = false;
			downloadUrl = params.getString("url");
			alternativeUrl = params.getString("alternativeUrl");
			flavors = (HashMap<Integer, String>) params.getSerializable("flavors");
			itemId = params.getString("itemId");
			tags = params.getString("tags");
			category = params.getString("category");
			// A non-empty session id marks the user as logged in, which routes positions to the
			// server instead of local preferences.
			sessionId = TvyoUtilities.getSessionId();

			if (sessionId != null && !sessionId.equals("")) {
				loggedIn = true;
			}
			if (!TvyoUtilities.isConnected(this)) {
				ProgressDialog.show(this, "Bağlantı hatası",
						"Lütfen internet bağlantınızı kontrol edin.", true, true);
			} else if (downloadUrl == null || downloadUrl.trim().length() == 0) {
				ProgressDialog
						.show(this, "Hata", "İstediğiniz video şuanda açılamıyor. Lütfen daha sonra tekrar deneyiniz.",
								true, true);
			} else {

				// The quality comes from the VIDEO_QUALITY preference, with id 0 as the default
				// when it was never set.
				selectedQuality = VideoQualityType.getById(TvyoApplication.tvyoPrefs.getSharedPreference().getInt(
						TvyoConstants.Setting.VIDEO_QUALITY.name(), 0));
			}
		}
	}

	private void prepareVideos() {
		// Without a quality onCreate found no connection or no address and showed its notice.
		if (selectedQuality == null) {
			return;
		}
		// prepare video
		Integer bandwidth = selectedQuality.getBandwidth();
		// Any quality other than AUTO narrows both URLs to the chosen bandwidth; AUTO plays
		// downloadUrl as given.
		if (!VideoQualityType.AUTO.equals(selectedQuality)) {
			if (flavors != null) {
				// The flavor key is derived by subtracting 64000 and dividing by 1000, so a
				// bandwidth of 564000 looks up the flavor closest to 500.
				alternativeUrl = flavors.get(TvyoUtilities.findClosestInteger(flavors.keySet(),
						((bandwidth.intValue() - 64000) / 1000)));
			}

			ProgressAsyncTask task = new ProgressAsyncTask(this) {
				HashMap<Integer, String> map;

				// Runs after doTask; when the playlist was parsed it swaps downloadUrl for the
				// variant closest to the bandwidth, and in every case it then builds the native
				// view.
				@Override
				protected void onComplete() {
					try {
						if (map != null) {
							Integer compatibleBandwidth = TvyoUtilities.findClosestInteger(map.keySet(), bandwidth);
							downloadUrl = map.get(compatibleBandwidth);
							TvyoUtilities.log("Desired bandwidth value: " + bandwidth + " compatible bandwidth: "
									+ compatibleBandwidth + " new url " + downloadUrl);
						}
						createNativeVideo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Parse errors are caught here, leaving map null, so onComplete still plays the
				// unchanged downloadUrl.
				@Override
				protected void doTask() throws Exception {
					try {
						M3u8Parser m3u8Parser = new M3u8Parser();
						map = m3u8Parser.getBandwidthMap(downloadUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The error alert is turned off because doTask swallows parse failures itself.
			task.setShowErrorAlert(false).execute();
		} else {
			createNativeVideo();
		}
		// Reported as seen when playback is set up, before any frame has played.
		TvyoUtilities.sendVideoSeen(this, itemId);

		// Polls every second, and only while the native player is exposed through nativePlayer.
		// onPause nulls nativePlayer, so checks idle while paused; onDestroy, or the next prepare,
		// interrupts the thread, which ends it.
		if (null != positionThread)
			positionThread.interrupt();
		positionThread = new Thread() {
			public void run() {
				while (true) {
					try {
						sleep(1000);

						// Polls only while the native player is exposed through nativePlayer and
						// Vitamio is not in use.
						if (nativePlayer != null && vitamioPlayer == null) {
							try {
								long seconds = nativePlayer.getCurrentPosition() / 1000;
								TvyoUtilities.log("mpx getCurrentPosition " + seconds);

								// mid-roll ad checks at 420, 840 and 1260 seconds
								if (420 <= seconds && seconds < 421 && enterAds == 0) {
									enterAds = 1;
									adsType = 2;
									checkVideoPlazaAd();
									// continue skips the other checks for this tick, so at most
									// one ad request is made per second.
									continue;
								}
								if (840 <= seconds && seconds < 841 && enterAds == 1) {
									enterAds = 2;
									adsType = 2;
									checkVideoPlazaAd();
									continue;
								}
								if (1260 <= seconds && seconds < 1261 && enterAds == 2) {
									enterAds = 3;
									adsType = 2;
									checkVideoPlazaAd();
									continue;
								}

							} catch (IllegalStateException e) {

								e.printStackTrace();
							}

						}
					} catch (InterruptedException ex) {
						// Interruption during sleep is the only way the loop ends.
						return;
					}
				}
			};
		};

		positionThread.start();
	}

	private void createVitamioVideo() {

		// Vitamio is set up only for devices in the default HLS list or when the library check
		// passes; otherwise the current layout is left unchanged.
		if (TvyoUtilities.isInDefaultHLSList() || LibsChecker.checkVitamioLibs(BootstrapActivity.activity)) {
			LibsChecker.checkVitamioLibs(BootstrapActivity.activity);

			setContentView(R.layout.fullscreen_video_vitamio);
			pBar = (ProgressBar) findViewById(R.id.progressBar1);
			pBar.setVisibility(View.VISIBLE);
			vitamioVideoView = (VideoView) findViewById(R.id.fullscreen_video_view);

			vitamioVideoView.setVideoURI(Uri.parse(downloadUrl));
			// Buffer size in bytes: 5 * 1024 * 1024 is 5,242,880.
			vitamioVideoView.setBufferSize(5 * 1024 * 1024); // 5MB
			vitamioVideoView.setMediaController(new MediaController(VideoActivity.this) {
				// The back key closes the whole activity rather than just hiding the controller.
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						((Activity) getContext()).finish();
					}
					return super.dispatchKeyEvent(event);
				}
			});

			vitamioVideoView.requestFocus();
			vitamioVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					pBar.setVisibility(View.VISIBLE);
					mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							// The first buffering update hides the spinner.
							pBar.setVisibility(View.GONE);

						}
					});
					try {
						if (loggedIn) {
							resumePlaybackFromServer(mp);
						} else {
							resumePlaybackOffline(mp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			vitamioVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error handled, so the player does not go on to
					// treat it as completion.
					try {
						if (progDialog != null) {
							progDialog.dismiss();
						}
						reportVideoError(what + ", " + extra, "video error, cannot play vitamio");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			vitamioVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						Log.d("VideoActivity", "vitamio video completed");
						// Storing 0 means the next open of this item starts from the beginning
						// without offering the dialog.
						saveTimeStamp(0);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}

	}

	/**
	 * Switches the given native view to alternativeUrl, resolved in the background through
	 * ParseMediaUrl, and replaces its error and prepared listeners.
	 */
	private void updateToAlternative(final CustomVideoView videoView) {

		new AsyncTask<Object, Object, Object>() {
			String mediaUrl;

			@Override
			protected Void doInBackground(Object... params) {
				try {
					mediaUrl = new ParseMediaUrl().parse(alternativeUrl);
					TvyoUtilities.log("Parsed media url  " + mediaUrl);
				} catch (Exception e) {
					TvyoUtilities.log("Alternative_url parse error " + mediaUrl);
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
				// A failed or empty parse falls back to the raw alternativeUrl.
				mediaUrl = mediaUrl == null ? alternativeUrl : mediaUrl;
				TvyoUtilities.log("Alternative media url  " + mediaUrl);
				videoView.setVideoPath(mediaUrl);
				nativeVideoView.requestFocus();
				videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
						try {
							TvyoUtilities.log("video error, what: " + what + " extra: " + extra + " playType : "
									+ "alternative");
							// Errors on the alternative URL before playback starts fall through to
							// Vitamio.
							if (playType == null || HTTP_PLAYED != playType.intValue()) {
								createVitamioVideo();
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached once playback has started, or when the fallback itself threw;
						// the error is reported and no further fallback is tried.
						reportVideoError(what + ", " + extra, "video error,  alternative " + "onPrepeared "
								+ "called before");
						return true;
					}
				});
				videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

					public void onPrepared(android.media.MediaPlayer mp) {
						pBar.setVisibility(View.VISIBLE);
						mp.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {

							@Override
							public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
								pBar.setVisibility(View.GONE);
							}
						});
						mp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(android.media.MediaPlayer mp) {
								pBar.setVisibility(View.GONE);

							}
						});
						mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
								pBar.setVisibility(View.GONE);

							}
						});
						// Exposing the player here lets positionThread start polling.
						nativePlayer = mp;
						// After an ad, a mid-roll return seeks to the position saved in onPause,
						// while a pre-roll return starts from 0, before playing.
						if (!isPlayback) {
							isPlayback = true;
							if (adsType != 1) {
								nativeVideoView.seekTo(position);
							}

							resumePlaying(mp);
						} else {
							if (loggedIn) {
								resumePlaybackFromServer(mp);
							} else {
								resumePlaybackOffline(mp);
							}
						}

					}
				});
			}

		}.execute();
	}

	/**
	 * Replaces the layout with the native view, points it at downloadUrl, and wires the fallback
	 * chain: alternative URL first, then Vitamio.
	 */
	private void createNativeVideo() {

		setContentView(R.layout.fullscreen_video_native);
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		pBar.setVisibility(View.VISIBLE);
		nativeVideoView = (CustomVideoView) findViewById(R.id.fullscreen_video_view);
		nativeVideoView.setVideoPath(downloadUrl);

		nativeVideoView.setMediaController(new android.widget.MediaController(VideoActivity.this) {

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					((Activity) getContext()).finish();
				}
				return super.dispatchKeyEvent(event);
			}
		});
		nativeVideoView.requestFocus();
		nativeVideoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				try {
					TvyoUtilities.log("video error, what: " + what + " extra: " + extra + " playType : " + playType);
					// Only failures before playback has started trigger a fallback; later ones
					// fall through to the report below.
					if (playType == null || HTTP_PLAYED != playType.intValue()) {
						if (alternativeUrl != null && alternativeUrl.trim().length() > 0) {
							updateToAlternative(nativeVideoView);
							return true;
						}
						createVitamioVideo();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				reportVideoError(what + ", " + extra, "video error, HLS " + "onPrepeared called before");
				return true;
			}
		});
		// Same flow as the alternative listener: expose the player, then either seek after an ad
		// or look up the resume position.
		nativeVideoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

			public void onPrepared(android.media.MediaPlayer mp) {
				pBar.setVisibility(View.VISIBLE);
				mp.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
						pBar.setVisibility(View.GONE);
					}
				});
				nativePlayer = mp;
				if (!isPlayback) {
					isPlayback = true;
					if (adsType != 1) {
						nativeVideoView.seekTo(position);
					}
					resumePlaying(mp);
				} else {
					if (loggedIn) {
						resumePlaybackFromServer(mp);
					} else {
						resumePlaybackOffline(mp);
					}
				}
			}
		});
		// A finished video stores position 0 and closes the activity.
		nativeVideoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				try {
					Log.d("VideoActivity", "native video completed");
					saveTimeStamp(0);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		try {
			// Devices on the HLS ban list switch away from downloadUrl before the native player is
			// prepared.
			if (TvyoUtilities.isInHLSBanList()) {
				if (alternativeUrl != null && alternativeUrl.trim().length() > 0) {
					updateToAlternative(nativeVideoView);
					TvyoUtilities.log("device is in HLS exception list, changing from native to alternative");
				} else {
					TvyoUtilities.log("device is in HLS exception list, changing from native to vitamio");
					createVitamioVideo();
				}
			}
		} catch (Exception e) {
			// Any failure during the ban-list check runs the same fallback, unless playback has
			// already started.
			try {
				if (playType == null || HTTP_PLAYED != playType.intValue()) {
					if (alternativeUrl != null && alternativeUrl.trim().length() > 0) {
						updateToAlternative(nativeVideoView);
					} else {
						createVitamioVideo();
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the server position in the background; a failure gives null, which, like 0, starts
	 * playback without the dialog.
	 */
	private void resumePlaybackFromServer(final android.media.MediaPlayer mediaPlayer) {
		new AsyncTask<Object, Object, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				Integer position = null;
				try {
					position = TvyoApi.getTimeStamp(sessionId, itemId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return position;
			}

			protected void onPostExecute(Integer position) {
				if (position != null && position.intValue() > 0) {
					showPlaybackDialog(mediaPlayer, position);
				} else {
					resumePlaying(mediaPlayer);
				}
			}

		}.execute();
	}

	/**
	 * Offline variant reading the integer position stored for itemId; 0 or less plays from the
	 * start.
	 */
	private void resumePlaybackOffline(final android.media.MediaPlayer mediaPlayer) {
		int position = TvyoApplication.tvyoPrefs.getTimeStamp(itemId);
		if (position > 0) {
			showPlaybackDialog(mediaPlayer, position);
		} else {
			resumePlaying(mediaPlayer);
		}
	}

	/**
	 * Seeks the native view only on RESULT_OK, and resumes in every dismiss case. When wasShown is
	 * already set, it plays at once without seeking, so the stored position is ignored.
	 */
	private void showPlaybackDialog(final android.media.MediaPlayer mediaPlayer, final int position) {
		final PlaybackDialog dialog = new PlaybackDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (dialog.getResult() == PlaybackDialog.RESULT_OK) {
					nativeVideoView.seekTo(position);
				}
				resumePlaying(mediaPlayer);
			}
		});

		if (!wasShown) {
			pBar.setVisibility(View.GONE);
			dialog.show();
			wasShown = true;
		} else {
			resumePlaying(mediaPlayer);
		}
	}

	/**
	 * Marks playback as started so later errors are reported instead of switching players, then
	 * starts the views through doResume.
	 */
	private void resumePlaying(android.media.MediaPlayer mediaPlayer) {
		mediaPlayer.setScreenOnWhilePlaying(true);
		playType = HTTP_PLAYED;
		TvyoUtilities.log("video onPrepared, type: " + playType);
		doResume();
	}

	/**
	 * Vitamio overload of the server lookup; only the player type differs.
	 */
	private void resumePlaybackFromServer(final MediaPlayer mediaPlayer) {
		new AsyncTask<Object, Object, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				Integer position = null;
				try {
					position = TvyoApi.getTimeStamp(sessionId, itemId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return position;
			}

			protected void onPostExecute(Integer position) {
				if (position != null && position.intValue() > 0) {
					showPlaybackDialog(mediaPlayer, position.intValue());
				} else {
					resumePlaying(mediaPlayer);
				}
			}

		}.execute();
	}

	/**
	 * Vitamio positions are read as long values.
	 */
	private void resumePlaybackOffline(final MediaPlayer mediaPlayer) {
		long position = TvyoApplication.tvyoPrefs.getLongTimeStamp(itemId);
		if (position > 0) {
			showPlaybackDialog(mediaPlayer, position);
		} else {
			resumePlaying(mediaPlayer);
		}
	}

	/**
	 * Same rules as the native dialog, but seeks vitamioVideoView.
	 */
	private void showPlaybackDialog(final MediaPlayer mediaPlayer, final long position) {
		final PlaybackDialog dialog = new PlaybackDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (dialog.getResult() == PlaybackDialog.RESULT_OK) {
					vitamioVideoView.seekTo(position);
				}
				resumePlaying(mediaPlayer);
			}
		});

		if (!wasShown) {
			pBar.setVisibility(View.GONE);
			dialog.show();
			wasShown = true;
		} else {
			resumePlaying(mediaPlayer);
		}
	}

	private void resumePlaying(MediaPlayer mediaPlayer) {
		mediaPlayer.setScreenOnWhilePlaying(true);
		playType = HTTP_PLAYED;
		TvyoUtilities.log("video onPrepared, type: " + playType);
		doResume();
	}

	private void startEventTimer() {
		TvyoUtilities.startEventTimer(eventTimer, mGaTracker);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume requests the pre-roll. Once the ad activity has returned (adShowed),
		// the video is prepared instead of asking for another ad. Once the video view exists,
		// later resumes leave it be.
		if (adsType == 1 && nativeVideoView == null) {
			if (!adShowed) {
				checkVideoPlazaAd();
			} else {
				prepareVideos();
			}
		}
		// The player paused in onPause is exposed again; a view that prepares anew replaces it.
		if (nativePlayer == null && pausedNativePlayer != null) {
			nativePlayer = pausedNativePlayer;
			pausedNativePlayer = null;
		}
		resumed = true;
		checkSpeed = true;
		AdvertisementActivity.adIsBeingTouched = false;

	}

	/**
	 * Starts whichever views exist; the native spinner stays visible until a size change or
	 * buffering update hides it.
	 */
	private void doResume() {
		if (nativeVideoView != null) {
			pBar.setVisibility(View.VISIBLE);
			nativeVideoView.start();
		}
		if (vitamioVideoView != null) {
			pBar.setVisibility(View.GONE);
			vitamioVideoView.start();
		}
	}

	/**
	 * Duration is sent in whole seconds, rounded: 1,234,567 ms gives 1235. With no view yet (the
	 * pre-roll) it is 0; when both views exist the Vitamio value wins because it is assigned last.
	 */
	private void checkVideoPlazaAd() {
		int duration = 0;
		if (nativeVideoView != null) {
			duration = Math.round(nativeVideoView.getDuration() / 1000F);
		}
		if (vitamioVideoView != null) {
			duration = Math.round(vitamioVideoView.getDuration() / 1000F);
		}
		VideoPlazaHelper vpHelper = new VideoPlazaHelper(this, tags, category, duration, itemId, this);
		try {
			// The result arrives through onAdFound or onAdNotFound, since this activity is passed
			// as the listener.
			vpHelper.initRequest(adsType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		adShowed = true;

		resumed = true;

		isPlayback = false;
		isOpenClose = false;
	}

	@SuppressLint("HandlerLeak")
	private void startCheckingSpeed() {
		// The handler runs checkInternetSpeed on the thread that created it, and the worker thread
		// sends one message every 30 seconds while checkSpeed holds.
		Handler callBack = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkInternetSpeed();
			}
		};

		Thread timer = new Thread() {
			public void run() {
				while (checkSpeed) {
					try {
						callBack.sendEmptyMessage(0);
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		timer.start();
	}

	private void checkInternetSpeed() {
	}

	/**
	 * Logs the error and reports the code and message against itemId.
	 */
	private void reportVideoError(String code, String msg) {
		TvyoUtilities.log("video activity video error");
		TvyoUtilities.reportVideoError(this, code, msg, itemId);
	}

	@Override
	protected void onPause() {

		resumed = false;
		hasFocus = false;
		checkSpeed = false;

		try {

			// nativePlayer is null when the native player never prepared (playback fell back to
			// Vitamio).
			if (nativeVideoView != null && nativePlayer != null) {
				// The native position is saved in position before nativePlayer is cleared, so an
				// after-ad prepare can seek back to it.
				position = nativePlayer.getCurrentPosition();
				pausedNativePlayer = nativePlayer;
				nativePlayer = null;
				Integer nativeStopPosition = nativeVideoView.getCurrentPosition();
				saveTimeStamp(nativeStopPosition.intValue());
				nativeVideoView.pause();
			}

			// The Vitamio position is a long and goes through the long overload.
			if (vitamioVideoView != null) {
				Long vitamioStopPosition = vitamioVideoView.getCurrentPosition();
				saveTimeStamp(vitamioStopPosition);
				vitamioVideoView.pause();
			}
			if (eventTimer != null) {
				eventTimer.cancel();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parent pause runs last, after positions are saved and timers are stopped.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends positionThread's sleep loop before the players are released.
		if (null != positionThread)
			positionThread.interrupt();
		if (nativeVideoView != null) {
			nativeVideoView.stopPlayback();
		}
		if (vitamioVideoView != null) {
			vitamioVideoView.stopPlayback();
		}

	}

	/**
	 * Logged-in users store positions on the server; everyone else stores them in preferences
	 * keyed by itemId.
	 */
	private void saveTimeStamp(Long videoStopPosition) {
		if (loggedIn) {
			savePlaybackOnServer(videoStopPosition.longValue());
		} else {
			TvyoApplication.tvyoPrefs.saveTimeStamp(itemId, videoStopPosition.longValue());
		}
	}

	private void saveTimeStamp(int videoStopPosition) {
		if (loggedIn) {
			savePlaybackOnServer(videoStopPosition);
		} else {
			TvyoApplication.tvyoPrefs.saveTimeStamp(itemId, videoStopPosition);
		}
	}

	/**
	 * Fire-and-forget upload; failures are only printed and nothing is retried.
	 */
	private void savePlaybackOnServer(final int timeStamp) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Void doInBackground(Object... params) {
				try {
					TvyoApi.sendTimeStamp(sessionId, itemId, timeStamp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {
			}

		}.execute();
	}

	/**
	 * Long overload used by the Vitamio path.
	 */
	private void savePlaybackOnServer(final long timeStamp) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Void doInBackground(Object... params) {
				try {
					TvyoApi.sendTimeStamp(sessionId, itemId, timeStamp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {

			}

		}.execute();
	}

	/**
	 * Stops Ga event timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (eventTimer != null) {
			eventTimer.cancel();
		}
		// Also closes alertDialog if one is set, once the activity stops.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.hasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Takes the first creative as a LinearCreative and uses its first media file; that file's URI
	 * must be non-empty for the ad activity to start with request code 100, and the creative is
	 * kept in TvyoApplication for that activity. Otherwise only an impression is tracked.
	 */
	@Override
	public void onAdFound(Ad ad) {

		Creative creative = ad.getCreatives().get(0);
		LinearCreative linearCreative = (LinearCreative) creative;
		Intent myIntent = new Intent(this, AdvertisementActivity.class);
		myIntent.putExtra(AdvertisementActivity.ADVERTISEMENT_URL, linearCreative.getClickThroughUri());
		myIntent.putExtra(AdvertisementActivity.ADVERTISEMENT_VIDEO_URL, linearCreative.getMediaFiles().get(0).getUri());
		if (linearCreative.getMediaFiles().get(0).getUri() != null
				&& !linearCreative.getMediaFiles().get(0).getUri().equals("")) {
			TvyoApplication.creative = creative;
			startActivityForResult(myIntent, 100);
		} else {
			if (VideoPlazaHelper.tracker != null) {
				VideoPlazaHelper.tracker.track(ad, "impression");
			}

			TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");

		}
	}

	/**
	 * Only a missing pre-roll leads to preparing the video; a missing mid-roll leaves playback as
	 * it is.
	 */
	@Override
	public void onAdNotFound() {
		if (adsType == 1) {
			prepareVideos();
		}
	}

}
