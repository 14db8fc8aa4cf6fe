/*
 * Shows a pull-to-refresh list of live channels and gates channel playback behind a visitor limit
 * and a pre-roll video ad. initRequest either swaps in VideoLimitFragment or counts a video and
 * requests ads sized to the screen. The request listener passes ads to checkAds until one has a
 * linear creative with a media file. onAdFound then launches AdvertisementActivity for a result,
 * and onActivityResult opens PlayLiveChannelFragment; if no ad qualifies, adNotFound opens it
 * directly. Channel details come from the static BootstrapActivity.liveChannel, and the static
 * isGone flag and tracker are shared between the request and its callbacks.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.AdvertisementActivity;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetLiveChannelsAsyncTask;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.List;

import se.videoplaza.kit.adrequestor.AdRequestor;
import se.videoplaza.kit.adrequestor.AdRequestorSettings;
import se.videoplaza.kit.adrequestor.ContentMetadata;
import se.videoplaza.kit.adrequestor.RequestSettings;
import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.Creative;
import se.videoplaza.kit.model.LinearCreative;
import se.videoplaza.kit.tracker.Tracker;

public class LiveChannelFragment extends TrackedFragment {

	/**
	 * Kept so each reload can hand the same list view to GetLiveChannelsAsyncTask, which fills it.
	 */
	private PullToRefreshListView listView;

	/**
	 * Replaced on every initRequest that passes the visitor limit; checkAds reports impression and
	 * unsupported-type events through it.
	 */
	public static Tracker tracker;
	/**
	 * Reset to false before each ad request and set true once a playable ad is chosen; it ends the
	 * ad loop and blocks the adNotFound fallback.
	 */
	public static boolean isGone = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_channel, container,
				false);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.live_channel_list);

		// A pull reloads only when the activity's connection check passes for this fragment.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (((BootstrapActivity) getActivity()).checkConnection(LiveChannelFragment.this)) {
					getLiveChannelsTask();
				}
			}
		});

		// Runs on every view creation, so returning to this fragment from the back stack reloads
		// the channels.
		getLiveChannelsTask();

		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.live_title));
		
		new GetAdsAsyncTask((BootstrapActivity) getActivity(), 11, true, "layout", "anasayfa").execute();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request or result code is treated the same, so leaving the ad activity started with
		// request code 100 always moves on to the channel player.
		super.onActivityResult(requestCode, resultCode, data);
		callPlayLiveChannelFragment(getActivity());
	}

	/**
	 * Reads every argument from BootstrapActivity.liveChannel, so that field must be set before
	 * this is called. The player replaces main_content and goes on the back stack, so Back returns
	 * to the list. commitAllowingStateLoss lets this run after the activity has saved its state,
	 * such as when called from onActivityResult.
	 */
	public void callPlayLiveChannelFragment(Activity activity) {
		FragmentManager fragmentManager = ((FragmentActivity) activity)
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		PlayLiveChannelFragment playLiveChannelFragment = new PlayLiveChannelFragment();

		Bundle bundle = new Bundle();

		bundle.putString("name", BootstrapActivity.liveChannel.name);
		bundle.putString("current", BootstrapActivity.liveChannel.currentProgram);
		bundle.putString("url", BootstrapActivity.liveChannel.url);
		bundle.putString("itemId", BootstrapActivity.liveChannel.itemID);
		bundle.putString("hashtag", BootstrapActivity.liveChannel.hashtags);
		bundle.putString("name", BootstrapActivity.liveChannel.name);
		bundle.putString("currentProgramItemId", BootstrapActivity.liveChannel.currentProgramItemId);
		// The share image URL is a fixed base path with the channel's imageShare value appended.
		bundle.putString("image", "http://static.media-share.example/img/fb_share_image/"+BootstrapActivity.liveChannel.imageShare);
		playLiveChannelFragment.setArguments(bundle);

		fragmentTransaction.replace(R.id.main_content, playLiveChannelFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void refreshConnection() {
		// Same reload as pull-to-refresh, but without the connection check.
		getLiveChannelsTask();
	}

	/**
	 * A new task is built on each call because an Android AsyncTask instance can be executed only
	 * once.
	 */
	private void getLiveChannelsTask() {

		GetLiveChannelsAsyncTask channelsTask;
		channelsTask = new GetLiveChannelsAsyncTask(
				getActivity(),
				R.string.progress,
				true,
				listView,this);
		
		
		channelsTask.execute();
	}

	private void showVideoLimitation() {
		((BootstrapActivity) getActivity()).updateHeader("Üyelik");
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		VideoLimitFragment videoLimitFragment = new VideoLimitFragment();
		// Gives the limit screen a reference back to this fragment.
		videoLimitFragment.liveChannelFragment = this;
		fragmentTransaction.replace(R.id.main_content, videoLimitFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void initRequest() throws Exception{
		initRequest(getActivity());
	}
	
	/**
	 * Either shows the limit screen or starts an asynchronous ad request whose listener later
	 * opens the ad or the channel.
	 */
	public void initRequest(Activity activity) throws Exception {
		
		final Activity targetActivity = activity;
		getActivity().getApplication();
		if(((TvyoApplication)activity.getApplication()).reachedVisitorLimit()){
			showVideoLimitation();
		} else{
			((TvyoApplication)activity.getApplicationContext()).increaseVideoCount();
			tracker = new Tracker();

			tracker.setOnInfoListener(new Tracker.OnInfoListener() {
				@Override
				public void onInfo(String type, String detailedMessage) {
					Log.i("DemoPlayer", "Tracker Warning: " + type + ": " + detailedMessage);
				}
			});	
			
			// Cleared here so a flag left by an earlier request doesn't suppress adNotFound for
			// this one.
			isGone = false;
			
			final ContentMetadata adContent = new ContentMetadata();
			adContent.setCategory("validation");
			adContent.addTag("standard");

			RequestSettings adSettings = new RequestSettings();
			adSettings.addInsertionPointType("p");
			// The ad size is the default display in pixels; a 1080x1920 portrait screen requests
			// width 1080 and height 1920.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) BootstrapActivity.context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			adSettings.setHeight(height);
			adSettings.setWidth(width);
			adSettings.setMaxBitRate(640);

			AdRequestorSettings adRequestorSettings = new AdRequestorSettings();
			
            String video_plaza_id;
            
            // The persistent id comes from stored preferences, so ad requests from this device
            // keep the same id.
            video_plaza_id = TvyoApplication.tvyoPrefs.getVideoPlazaId(BootstrapActivity.context);
            
			adRequestorSettings.setPersistentId(video_plaza_id);
			
			AdRequestor adRequestor = new AdRequestor(
					"http://ads.sample-video.example", adRequestorSettings);
			
			final AdRequestor.AdRequestListener adRequestListener = new AdRequestor.AdRequestListener() {
				@Override
				public void onComplete(List<Ad> ads) {
					TvyoUtilities.log("VideoPlaza onComplete " + (ads != null ? ads.size() : 0));
					if (ads != null && !ads.isEmpty()) {
						// Reverses the returned list in place, so ads are checked from last to
						// first, until the first playable one is shown.
						Collections.reverse(ads);
						int count = 0;

						for (Ad ad : ads) {
							TvyoUtilities.log("Ad Type count :"+count);
							checkAds(ad);
							// Stops at the first ad that checkAds accepted, so at most one ad is
							// launched per request.
							if (isGone) {
								break;
							}
							
							count++;

						}

					}
					
					// No playable ad was found, so go straight to the channel
					if(!isGone){
						TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");	
						adNotFound(targetActivity);
					}
				}
			};
			// Only logs; this listener neither opens the channel nor sets isGone.
			AdRequestor.OnInfoListener infoListener = new AdRequestor.OnInfoListener() {
				@Override
				public void onInfo(String error, String detailedMessage) {
					TvyoUtilities.log("Error on VideoPlaza ad request: " + error + " * " + detailedMessage);
					TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");	
				}
			};
			adRequestor.setOnInfoListener(infoListener);

			TvyoUtilities.log("Requesting VideoPlaza ads!");
			adRequestor.requestAds(adContent, adSettings, adRequestListener);
		}
	}

	/**
	 * Sorts each ad into one case. An "inventory" ad is tracked as an impression. Any other type
	 * except "spot_standard" is tracked as unsupported. A "spot_standard" ad with no creatives, or
	 * whose first creative is not linear or has no media files, is tracked as an impression. Only
	 * a "spot_standard" ad whose first creative is linear and has media files goes to onAdFound.
	 */
	private void checkAds(Ad ad) {
		if ("inventory".equals(ad.getType())) {
			// Legacy system. All is fine.
			TvyoUtilities.log("Ad Type inventory");
			
			tracker.track(ad, "impression");
		} else if (!(ad.getType().equals("spot_standard"))) {
			// Only "spot_standard" ads are shown.
			TvyoUtilities.log("Ad Type not supported");
			
			tracker.track(ad, "adTypeNotSupported");
		} else {
			Log.i("DemoPlayer", "Ad Type supported");
			// An ad without creatives is only tracked as an impression.
			if (ad.getCreatives().isEmpty())
			{
				if (tracker != null) {
					tracker.track(ad, "impression");
					TvyoUtilities.log("Ad not found impression e:impression");
				}
			} else {
				// Only a linear creative with at least one media file is played.
				Creative creative = ad.getCreatives().get(0);
				if (creative instanceof LinearCreative) {
					LinearCreative linearCreative = (LinearCreative) creative;
					if (linearCreative.getMediaFiles().isEmpty()) {
						if (tracker != null)
							tracker.track(ad, "impression");
						
						TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");
					} else {
						// Set before onAdFound so the loop in onComplete breaks once this call
						// returns.
						isGone = true;
						onAdFound(ad);
					}}else if (tracker != null){
					tracker.track(ad, "impression");
					TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");	
				}
			}
		}
	}
	
	public void adNotFound(Activity activity){
		callPlayLiveChannelFragment(activity);
	}
	
	/**
	 * Assumes checkAds already proved that the first creative is linear and has a media file, so
	 * the cast and get(0) calls can't fail.
	 */
	public void onAdFound(Ad ad) {
		TvyoUtilities.log("Bulunan reklam sayısı: "+ad.getCreatives().size());
		
					Creative creative = ad.getCreatives().get(0);
					LinearCreative linearCreative = (LinearCreative) creative;
					
					// Only the first media file is played
					isGone = true;
					
	                Intent adIntent = new Intent(getActivity(),AdvertisementActivity.class);
	                adIntent.putExtra("advertisement_url", linearCreative.getClickThroughUri());
	                adIntent.putExtra("advertisement_video_url", linearCreative.getMediaFiles().get(0).getUri());
	                // The chosen creative is kept in a static application field, where other code
	                // can reach it.
	                TvyoApplication.creative = creative;
	            	// Request code 100 routes the ad activity's return through onActivityResult to
	            	// the channel player.
	            	startActivityForResult(adIntent, 100);
	}
}
