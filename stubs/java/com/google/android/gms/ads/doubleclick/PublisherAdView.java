// Stand-in for the Google Mobile Ads SDK: a plain View that loads no ad and fires no ad callback.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private String adUnitId;
	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public AdSize getAdSize() {
		return adSizes == null || adSizes.length == 0 ? null : adSizes[0];
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(PublisherAdRequest adRequest) {
		Log.d("Ads", "no ad service, no ad loaded for " + adUnitId);
	}
}
