/*
 * Plays a live radio stream whose URL, name and artwork come from the fragment arguments, mainly
 * through a Vitamio video view with a two-state play/pause image switcher. Beside it, a tweet list
 * for a fixed program item is fetched once in onCreateView and then every five seconds from
 * onResume, with maxId (set through setMaxId) as the since_id. Pause, stop, detach and destroy
 * cancel that refresh timer. Window focus, the resumed flag and the ad callbacks together decide
 * when doResume restarts playback. A native-player path falls back first to a parsed alternative
 * URL and then to Vitamio, but only while playType shows that the failing source never reached the
 * prepared state.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.AdvertisementActivity;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.asynctasks.UpdateTweetListAsyncTask;
import com.ixsadex.tvyo.android.connection.model.TweetSearchResult;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.ParseMediaUrl;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.utilities.VideoPlazaHelper;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.Creative;
import se.videoplaza.kit.model.LinearCreative;

/**
 * Implements the ad listener so that onAdFound and onAdNotFound decide whether an ad activity
 * opens or playback resumes.
 */
public class PlayRadioFragment extends ShareBaseFragment implements VideoPlazaHelper.IVideoPlazaAdListener {

	private View view;
	private String url;
	private String name;
	private String image;
	private String current;
	private String itemId;
	private VideoView nativeVideoView;
	private io.vov.vitamio.widget.VideoView vitamioVideoView;
	private ImageSwitcher playControlSwitcher;
	private View loadingView;
	private ListView shareList;
	private String downloadUrl;
	private String alternativeUrl;

	/**
	 * Used as since_id for the timed refreshes. It is null until setMaxId is called, and that null
	 * goes into the request map unchanged.
	 */
	private String maxId;
	/**
	 * Only read and cleared in handleBackPress, which also restores initialWidth and initialHeight
	 * onto the player container.
	 */
	private boolean isFullScreen;
	protected int initialWidth;
	protected int initialHeight;

	private PlayRadioFragment thisFragment;
	private ImageLoader imageLoader;
	private AlertDialog alertDialog;
	/**
	 * This fixed value is sent as program_item_id in every tweet request this class makes.
	 */
	private String currentProgramItemId = "10999";
	/**
	 * Stays null until a prepared callback sets it to HTTP_PLAYED or ALTERNATIVE_PLAYED. The error
	 * paths check it, so a source that has already prepared does not fall back again.
	 */
	private Integer playType = null;

	private static final int HTTP_PLAYED = 0;
	private static final int ALTERNATIVE_PLAYED = 1;
	
	/**
	 * Indexed by positionOfRadioControl: index 0 shows the play icon while paused, and index 1
	 * shows the pause icon while playing.
	 */
	private static final int[] imagesOfRadio = new int[] {R.drawable.play_48, R.drawable.pause_48};
	
	Boolean hasFocus = true; // default to true so we will play the video on
								// start
	boolean resumed = false;
	private Activity activity;
	private Timer autoUpdate;
	private Map<String, String> hashtagMap = new HashMap<String, String>();
	private Timer eventTimer;
	MediaPlayer mediaPlayer;
	/**
	 * Starts at 1, the playing state, so the first buffering update may start playback and the
	 * first tap pauses it.
	 */
	private int positionOfRadioControl = 1;
	/**
	 * One-shot gate for the buffering listener. It is set to false after the first automatic start
	 * and never set back to true here.
	 */
	public boolean isOpenClose = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TvyoUtilities.log("radiolive oncreate");

		// Restores the focus state saved in onSaveInstanceState. Without a saved state, the field
		// keeps its default of true so playback can start at once.
		if (savedInstanceState != null && hasFocus != null) {
			hasFocus = savedInstanceState.getBoolean("hasFocus");
		}

		// Assumes the arguments bundle is present; a null bundle throws here, before any view is
		// built.
		Bundle bundle = getArguments();
		this.name = bundle.getString("name");
		this.url = bundle.getString("url");
		this.current = bundle.getString("current");
		this.image = bundle.getString("image");
		this.activity = getActivity();
		this.imageLoader = new ImageLoader(getActivity());

		view = inflater.inflate(R.layout.fragment_play_radio, container, false);

		this.loadingView = view.findViewById(R.id.loading);
		// downloadUrl must be set before createVitamioVideo runs, because it becomes the Vitamio
		// video path.
		this.downloadUrl = url;
		
		playControlSwitcher = (ImageSwitcher) view.findViewById(R.id.radio_control_switcher);
		playControlSwitcher.setFactory(new ViewSwitcher.ViewFactory(){
			@Override
			public View makeView() {
				return new ImageView(getActivity().getApplicationContext());
			}
			
		});
		
		playControlSwitcher.setInAnimation(getActivity().getApplicationContext(),android.R.anim.slide_in_left);
		playControlSwitcher.setOutAnimation(getActivity().getApplicationContext(),android.R.anim.slide_out_right);
		
		playControlSwitcher.setBackgroundResource(imagesOfRadio[positionOfRadioControl]);
		
		// Must come after view, loadingView, activity, imageLoader and downloadUrl are assigned
		// and the switcher is built, since createVitamioVideo uses all of them.
		createVitamioVideo();
		
		// With no alternative URL, every native fallback in this class skips the alternative step
		// and goes straight to Vitamio.
		alternativeUrl = null;

		this.shareList = (ListView) view.findViewById(R.id.play_channel_share_list);
		
		try {
			HashMap<String, String> dataHashMap = new HashMap<String, String>();
			
			// since_id "0" asks for the first batch; later refreshes pass maxId instead.
			dataHashMap.put("program_item_id", currentProgramItemId);
			dataHashMap.put("since_id", "0");
			
			UpdateTweetListAsyncTask updateTweetListAsyncTask = new UpdateTweetListAsyncTask(getActivity(),
					this.shareList, dataHashMap,this);
			updateTweetListAsyncTask.execute(new TweetSearchResult[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept so the anonymous Runnable in setRefreshTimer can hand this fragment to the tweet
		// task.
		thisFragment = this;

		return view;
	}
	
	public void onPlayControlSwitch(View view) {
		// Flips between 0 and 1, for example 1 → 0 shows the play icon. Unlike the switcher's
		// click listener, this method changes only the icon, not playback.
		positionOfRadioControl = (positionOfRadioControl + 1) % 2;
		playControlSwitcher.setBackgroundResource(imagesOfRadio[positionOfRadioControl]);
	}
  
    private void sendDataToGoogleAnalytic(String channel, String program){
    	
    	try {
    		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
			mGaInstance.setDebug(false);
			// Queued hits are dispatched every 60 seconds.
			GAServiceManager.getInstance().setDispatchPeriod(60);
			mGaInstance.getTracker("UA-00000000-0").sendEvent(channel, channel, program, null);
			Log.d("analytics", "analytics - channel : " + channel + " -  program :" + program);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
    			
    }
	private void setRefreshTimer() {
		autoUpdate = new Timer();
		// The first run comes 5000 ms after onResume, then again every 5000 ms, until the timer is
		// cancelled.
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// The task is started on the UI thread because the timer runs on its own
					// background thread. After detach, getActivity() returns null, and the
					// resulting exception is caught and printed.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								HashMap<String, String> dataHashMap = new HashMap<String, String>();
								dataHashMap.put("program_item_id", currentProgramItemId);
								dataHashMap.put("since_id", maxId);
								UpdateTweetListAsyncTask updateTweetListAsyncTask = new UpdateTweetListAsyncTask(getActivity(), shareList, dataHashMap, thisFragment);
								updateTweetListAsyncTask.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}, 5000, 5000);
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	@Override
	public void onDestroy() {
		// Timer.cancel can be called more than once without harm, so several lifecycle callbacks
		// each cancel the same timer.
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		super.onDetach();
	}

	@Override
	public void onPause() {
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		super.onPause();
		resumed = false;
		// Clearing focus means later start calls that check hasFocus stay idle until
		// onWindowFocusChanged reports focus again.
		hasFocus = false;
		try {
			if (nativeVideoView != null) {
				System.out.println("Native video view(Live channel) stop position: "
						+ nativeVideoView.getCurrentPosition());
				nativeVideoView.pause();
			}

			if (vitamioVideoView != null) {
				System.out.println("Native video view(Live channel) stop position: "
						+ vitamioVideoView.getCurrentPosition());
				vitamioVideoView.pause();
			}

			if (eventTimer != null) {
				eventTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		TvyoUtilities.log("playlive onResume");
		super.onResume();
		resumed = true;
		// A new Timer is created on each resume; the previous one was already cancelled in
		// onPause.
		setRefreshTimer();
	}
	
	@Override
	public void refreshConnection() {
	}
  
	/**
	 * Called when focus returns while resumed is true, and from onAdNotFound. It restarts
	 * whichever player exists and clears resumed, so later focus changes do not restart playback
	 * again.
	 */
	private void doResume() {
		try {
			if (!TvyoUtilities.isInDefaultHLSList()) {
				LibsChecker.checkVitamioLibs(getActivity());
			}

			if (nativeVideoView != null) {
				nativeVideoView.start();
			}

			if (vitamioVideoView != null) {
				vitamioVideoView.start();
			}

			startEventTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared even when a start call threw, so a failed resume is not retried on the next
		// focus gain.
		resumed = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startEventTimer();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}

	}
	
	private void createVitamioVideo() {
		// When the device is not in the default HLS list, the library check runs inside the
		// condition. If that check fails, no video view, listeners, artwork or click listener are
		// set up.
		if (TvyoUtilities.isInDefaultHLSList() || LibsChecker.checkVitamioLibs(getActivity())) {
			LibsChecker.checkVitamioLibs(getActivity());

			TvyoUtilities.log("playlive create vitmaio");

			vitamioVideoView = (io.vov.vitamio.widget.VideoView) view.findViewById(R.id.vitamio_video_view);
			vitamioVideoView.setVideoPath(downloadUrl);

			MediaController mediaController = new MediaController(activity);

			vitamioVideoView.setMediaController(mediaController);
			// The buffer is 5 × 1024 × 1024 = 5,242,880 bytes.
			vitamioVideoView.setBufferSize(5*1024*1024);

			if (hasFocus) {
				vitamioVideoView.requestFocus();
				vitamioVideoView.start();
			}

			// With nativeVideoView null, pause and resume act on the Vitamio view only.
			nativeVideoView = null;

			loadingView.setVisibility(View.VISIBLE);

			vitamioVideoView.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
					try {
						TvyoUtilities.log("vitamio onprepeared");
						loadingView.setVisibility(View.GONE);
						// The controller is replaced after preparation so it can be anchored to
						// vitamio_anchor. If getView() is null at that point, the exception is
						// caught and the controller stays unanchored.
						final MediaController mc = new MediaController(getActivity());
						vitamioVideoView.setMediaController(mc);

						mc.setAnchorView(getView().findViewById(R.id.vitamio_anchor));
						mc.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			vitamioVideoView.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
					loadingView.setVisibility(View.GONE);
					reportVideoError(String.valueOf(what) + ", " + extra, "video error, cannot play vitamio");
					return false;
				}
			});
			vitamioVideoView.setOnBufferingUpdateListener(new io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
					// start playback once, on the first buffering update, unless the user paused
					// or the window lost focus before it
					if(isOpenClose && positionOfRadioControl == 1 && hasFocus){
						// Playback starts here only when the user has not paused it (position 1)
						// and the window has focus.
						vitamioVideoView.requestFocus();
						vitamioVideoView.start();
						isOpenClose = false;
					}
				}
				
			});
			
			ImageView imageView = (ImageView) view.findViewById(R.id.radio_image);
			// The image name from the arguments is appended to a fixed static content base path.
			imageLoader.DisplayImage("http://static.tvyo.com/img/content/" + image, imageView, true);
			
			playControlSwitcher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            // For example, position 1 → 0 shows the play icon and pauses the stream, and 0
		            // → 1 shows the pause icon and starts it again.
		            positionOfRadioControl = (positionOfRadioControl + 1) % 2;
		    		playControlSwitcher.setBackgroundResource(imagesOfRadio[positionOfRadioControl]);
		    		if(positionOfRadioControl == 0){
		    			vitamioVideoView.pause();
		    		}else{
		    			vitamioVideoView.start();
		    		}
		    		
				}
			});
			
		}
	}

	/**
	 * Parses alternativeUrl off the UI thread, then sets up and starts the given native view on
	 * the UI thread in onPostExecute.
	 */
	private void updateToAlternative(final VideoView videoView) {
		new AsyncTask<Object, Object, Object>() {
			String mediaUrl;
			@Override
			protected Void doInBackground(Object... voids) {
				try {
					mediaUrl = new ParseMediaUrl().parse(alternativeUrl);
					TvyoUtilities.log("Parsed media url  " + mediaUrl);
				} catch (Exception e) {
					TvyoUtilities.log("Alternative_url parse error " + mediaUrl);
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// If parsing threw or returned null, the raw alternativeUrl is used as the path.
				mediaUrl = (mediaUrl == null) ? alternativeUrl : mediaUrl;
				TvyoUtilities.log("Alternative media url  " + mediaUrl);
				videoView.setVideoPath(mediaUrl);
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {

						try {
							TvyoUtilities.log("video error, what: " + what + " extra: " + extra + " playType : alternative");
							
							// Falls back to Vitamio only if the alternative source never prepared.
							// Otherwise the error is just reported below. Returning true marks the
							// error as handled, so VideoView does not show its own error dialog.
							if (playType == null || ALTERNATIVE_PLAYED != playType) {
								// error onPrepeared has not been called before
								loadingView.setVisibility(View.GONE);
								reportVideoError(String.valueOf(what) + ", " + extra, "video error, changing from alternative to vitamio");
								createVitamioVideo();
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// error onPrepeared has been called before
						reportVideoError(String.valueOf(what) + ", " + extra, "video error,  alternative onPrepeared called before");
						return true;
					}
				});

				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						try {
							mp.setScreenOnWhilePlaying(true);
							// Once this is set, later errors from the alternative source are
							// reported without falling back again.
							playType = ALTERNATIVE_PLAYED;

							TvyoUtilities.log("video prepeared, type : " + playType);
							loadingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				try {
					// Without window focus, the view is set up but not started.
					if (hasFocus) {
						videoView.start();
					}
				} catch (Exception e) {
					if (playType == null || ALTERNATIVE_PLAYED != playType) {
						loadingView.setVisibility(View.GONE);
						reportVideoError(e.getMessage(), "video exception, changing from alternative to vitamio");
						createVitamioVideo();
					}
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Fallback chain: native first, then the alternative URL if one is non-blank, then Vitamio.
	 * Each step happens only while the current source has not reached onPrepared.
	 */
	private void createNativeVideo() {
		nativeVideoView = (VideoView) view.findViewById(R.id.native_video_view);
		nativeVideoView.setVideoPath(downloadUrl);

		nativeVideoView.setMediaController(new android.widget.MediaController(activity));

		nativeVideoView.requestFocus();

		loadingView.setVisibility(View.VISIBLE);

		nativeVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					TvyoUtilities.log("video error, what: " + what + " extra: " + extra + " playType : " + playType);

					// If HTTP_PLAYED, the stream prepared earlier and the error is only logged.
					// Otherwise a non-blank alternative is tried, and if there is none, Vitamio is
					// used.
					if (playType != null && HTTP_PLAYED == playType) {
						// error onPrepeared has been called before
						System.err.println("video error, HLS onPrepeared called before");
					} else if (alternativeUrl != null && alternativeUrl.trim().length() > 0) {
						updateToAlternative(nativeVideoView);
						System.err.println("video error, changing from native to alternative");
					} else {
						// error onPrepeared has not been called before
						System.err.println("video error, no alternative changing from native to vitamio");
						loadingView.setVisibility(View.GONE);
						createVitamioVideo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Always returns true, so VideoView never shows its default error dialog for this
				// stream.
				return true;
			}
		});

		nativeVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					mp.setScreenOnWhilePlaying(true);
					// Marks the native source as prepared, which stops the error and exception
					// paths from falling back.
					playType = HTTP_PLAYED;
					TvyoUtilities.log("video onPrepared, type: " + playType);

					loadingView.setVisibility(View.GONE);
					final android.widget.MediaController mc = new android.widget.MediaController(getActivity());
					nativeVideoView.setMediaController(mc);

					mc.setAnchorView(getView().findViewById(R.id.native_anchor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			// Devices on the HLS ban list never start the native view; they go to the alternative
			// URL or to Vitamio instead.
			if (TvyoUtilities.isInHLSBanList()) {
				if (alternativeUrl != null && alternativeUrl.trim().length() > 0) {
					updateToAlternative(nativeVideoView);
					TvyoUtilities.log("device is in HLS exception list, changing from native to alternative");
				} else {
					TvyoUtilities.log("device is in HLS exception list, changing from native to vitamio");
					loadingView.setVisibility(View.GONE);
					createVitamioVideo();
				}
			} else {
				if (hasFocus) {
					nativeVideoView.start();
				}
			}
		} catch (Exception e) {
			try {
				// only fall back if onPrepeared has not been called before
				if (playType == null || HTTP_PLAYED != playType) {
					// A blank or whitespace-only alternativeUrl counts as absent.
					if (alternativeUrl != null && alternativeUrl.trim().length() > 0) {
						updateToAlternative(nativeVideoView);
						reportVideoError(e.getMessage(), "video exception, changing from native to alternative");
					} else {
						reportVideoError(e.getMessage(), "video exception, no alternative  changing from native to vitamio");
						loadingView.setVisibility(View.GONE);
						createVitamioVideo();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}
	}
	
	private void reportVideoError(String code, String msg) {
		TvyoUtilities.reportVideoError(activity, code, msg, itemId);
	}

	private void startEventTimer() {
		// Passes the current eventTimer reference to the shared helper, which starts event
		// tracking on the inherited tracker.
		TvyoUtilities.startEventTimer(eventTimer, mGaTracker);
	}

	@Override
	protected void showActivateShare() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Sosyal Paylaşım Kapalı");
		alertDialogBuilder.setMessage("Lütfen ayarlardan sosyal medya paylaşımlarını aktif hale getirin.").setCancelable(false)
				.setPositiveButton(activity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// Kept in a field so onStop can dismiss the dialog if it is still open.
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean handleBackPress() {

		// Returns true only when full screen was successfully exited, so the back press is
		// consumed. If an exception occurs, the method falls through to false.
		if (isFullScreen) {
			try {
				((BootstrapActivity) getActivity()).exitFullscreen();

				RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.video_image_live);
				view.findViewById(R.id.video_unrelated).setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
				params.width = initialWidth;
				params.height = initialHeight;
				parent.setLayoutParams(params);

				// The Vitamio path is set again after the container is resized, and the loading
				// view stays visible until onPrepared hides it.
				if (vitamioVideoView != null) {
					vitamioVideoView.setVideoPath(downloadUrl);
					loadingView.setVisibility(View.VISIBLE);
				}

				isFullScreen = false;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The parameter shadows the field, so the field is updated first to let later start checks
		// see the new state.
		this.hasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && resumed) {
			doResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Setting resumed means the next focus gain runs doResume, for example on returning from
		// the ad activity started with request code 100.
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved here so onCreateView can restore it.
		outState.putBoolean("hasFocus", hasFocus);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onAdFound(Ad ad) {
		TvyoUtilities.log("VideoPlaza: Bulunan reklam sayisi: "+ad.getCreatives().size());
		// Assumes the first creative is a LinearCreative with at least one media file; a different
		// type or an empty list throws here.
		Creative creative = (LinearCreative) ad.getCreatives().get(0);
		Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
		intent.putExtra("advertisement_url", ((LinearCreative) creative).getClickThroughUri());
		intent.putExtra("advertisement_video_url", ((LinearCreative) creative).getMediaFiles().get(0).getUri());
		
		// A null or empty media URI means there is no ad video. The impression is tracked, no
		// activity is opened, and this method does not resume playback.
		if(((LinearCreative) creative).getMediaFiles().get(0).getUri() == null || ((LinearCreative) creative).getMediaFiles().get(0).getUri().equals("")) {
			if(VideoPlazaHelper.tracker != null){
        		VideoPlazaHelper.tracker.track(ad, "impression");
        	} 
        	TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");
		} else {
			// The creative is stored in a static field for the ad activity to read, and the result
			// comes back through onActivityResult.
			TvyoApplication.creative = creative;
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	public void onAdNotFound() {
		if(VideoPlazaHelper.tracker != null){
			// Tracks whatever creative is stored in TvyoApplication, which may be one from an
			// earlier ad or null.
			VideoPlazaHelper.tracker.track(TvyoApplication.creative, "impression");
			TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");
		}
		// With no ad to show, playback resumes directly.
		doResume();
	}
}
