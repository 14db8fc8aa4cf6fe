package com.ixsadex.tvyo.android.utilities;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ixsadex.tvyo.android.TvyoApplication;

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

/**
 * Requests a VideoPlaza pre-roll or mid-roll for a video and answers the listener exactly once,
 * on the UI thread: onAdFound with the first playable ad, otherwise onAdNotFound, also when the
 * request fails. Without a connection no request is made and the listener is not called, as the
 * player then has nothing to play.
 */
public class VideoPlazaHelper {

	public interface IVideoPlazaAdListener {
		void onAdFound(Ad ad);

		void onAdNotFound();
	}

	/**
	 * Replaced on every request; the listeners track impressions with it.
	 */
	public static Tracker tracker;

	private final Activity activity;
	private final String tags;
	private final String category;
	private final int duration;
	private final String itemId;
	private final IVideoPlazaAdListener listener;
	private boolean answered = false;

	public VideoPlazaHelper(Activity activity, String tags, String category, int duration, String itemId,
			IVideoPlazaAdListener listener) {
		this.activity = activity;
		this.tags = tags;
		this.category = category;
		this.duration = duration;
		this.itemId = itemId;
		this.listener = listener;
	}

	/**
	 * adsType 1 asks for a pre-roll, 2 for a mid-roll. May be called off the UI thread.
	 */
	public void initRequest(int adsType) {
		TvyoUtilities.log("Requesting VideoPlaza ads, type " + adsType + " item " + itemId + " duration " + duration);
		if (!TvyoUtilities.isConnected(activity)) {
			TvyoUtilities.log("No connection, no VideoPlaza request");
			return;
		}
		try {
			tracker = new Tracker();
			tracker.setOnInfoListener(new Tracker.OnInfoListener() {
				@Override
				public void onInfo(String type, String detailedMessage) {
					TvyoUtilities.log("VideoPlaza tracker warning: " + type + ": " + detailedMessage);
				}
			});

			ContentMetadata adContent = new ContentMetadata();
			adContent.setCategory(category);
			if (tags != null) {
				for (String tag : tags.split(",")) {
					if (tag.trim().length() > 0) {
						adContent.addTag(tag.trim());
					}
				}
			}

			RequestSettings adSettings = new RequestSettings();
			adSettings.addInsertionPointType(adsType == 1 ? "p" : "m");
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			adSettings.setHeight(displaymetrics.heightPixels);
			adSettings.setWidth(displaymetrics.widthPixels);
			adSettings.setMaxBitRate(640);

			AdRequestorSettings requestorSettings = new AdRequestorSettings();
			requestorSettings.setPersistentId(TvyoApplication.tvyoPrefs.getVideoPlazaId(activity));

			AdRequestor adRequestor = new AdRequestor("http://ads.sample-video.example", requestorSettings);
			adRequestor.setOnInfoListener(new AdRequestor.OnInfoListener() {
				@Override
				public void onInfo(String error, String detailedMessage) {
					TvyoUtilities.log("Error on VideoPlaza ad request: " + error + " * " + detailedMessage);
					answer(null);
				}
			});
			adRequestor.requestAds(adContent, adSettings, new AdRequestor.AdRequestListener() {
				@Override
				public void onComplete(List<Ad> ads) {
					TvyoUtilities.log("VideoPlaza onComplete " + (ads != null ? ads.size() : 0));
					Ad found = null;
					if (ads != null) {
						// Checked from last to first, as the live channel request does.
						Collections.reverse(ads);
						for (Ad ad : ads) {
							if (isPlayable(ad) && found == null) {
								found = ad;
							}
						}
					}
					answer(found);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			answer(null);
		}
	}

	/**
	 * Only a "spot_standard" ad whose first creative is linear with a media file can be played.
	 * Every other ad is tracked here.
	 */
	private boolean isPlayable(Ad ad) {
		if ("inventory".equals(ad.getType())) {
			tracker.track(ad, "impression");
		} else if (!"spot_standard".equals(ad.getType())) {
			TvyoUtilities.log("Ad Type not supported");
			tracker.track(ad, "adTypeNotSupported");
		} else if (!ad.getCreatives().isEmpty()) {
			Creative creative = ad.getCreatives().get(0);
			if (creative instanceof LinearCreative && !((LinearCreative) creative).getMediaFiles().isEmpty()) {
				return true;
			}
			tracker.track(ad, "impression");
		} else {
			tracker.track(ad, "impression");
		}
		return false;
	}

	private void answer(final Ad ad) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (answered) {
					return;
				}
				answered = true;
				if (ad != null) {
					listener.onAdFound(ad);
				} else {
					listener.onAdNotFound();
				}
			}
		});
	}
}
