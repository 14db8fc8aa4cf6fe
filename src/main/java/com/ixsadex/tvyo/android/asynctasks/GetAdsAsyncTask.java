/*
 * Fetches ad settings for a screen type and parameter, then loads a Google Mobile Ads publisher ad
 * into one of two containers in the activity. doTask stores the server's AdsDetail. onComplete
 * looks up and clears the banner area and the interstitial area, then hands the detail to DFPads,
 * which builds the request, and to requestAd, which creates the ad view and a close button. The ad
 * listener places both views once the ad loads and chooses the container from the loaded size. The
 * container fields set in onComplete are shared by the close button and the listener.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.AdsDetail;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class GetAdsAsyncTask extends ProgressAsyncTask {

    private RelativeLayout adLayout;
    private RelativeLayout adInterstitial;
    private PublisherAdView adView;
    private String type;
    private String param;
    private AdsDetail adsDetail;
    private BootstrapActivity activity;
    ImageButton imageButton;
    /**
     * Base ad unit path; DFPads appends the ad network name to it to form the unit id.
     */
    String ad_banner_id = "/00000000/Mobile/TVYO_App/Android/";

    public GetAdsAsyncTask(BootstrapActivity activity, Integer messageId, Boolean cancelable, String type, String param) {
        super(activity, R.string.progress, cancelable);
        this.type = type;
        this.param = param;
        this.activity = activity;
    }

    @Override
    protected void doTask() throws Exception {
        Log.d("ads-screen", "ads-screen " + type + " " + param);
        // If this leaves adsDetail null, onComplete shows no ad.
        adsDetail = TvyoApi.getAds(type, param);
    }

    @Override
    protected void onComplete() {
        // Both containers are emptied and hidden first, so an earlier ad disappears even when no
        // new one is found. They become visible again only in onAdLoaded.
        adLayout = (RelativeLayout) activity.findViewById(R.id.ad_area);
        adLayout.removeAllViews();
        adLayout.requestLayout();
        adLayout.setVisibility( View.GONE );

        adInterstitial = (RelativeLayout) activity.findViewById(R.id.ad_interstitial);
        adInterstitial.removeAllViews();
        adInterstitial.requestLayout();
        adInterstitial.setVisibility(View.GONE);

        if ( adsDetail == null ) {
            Log.d("adsDetail","adsDetail is null");
        } else {
			DFPads(adsDetail);
		}
    }

	/**
	 * Builds the targeting bundle and unit id, then requests the ad. It needs onComplete to have
	 * set adLayout and adInterstitial first, because the close button and the ad listener use
	 * them.
	 */
	public void DFPads(AdsDetail adsDetail) {

		Log.d("ads-screen", "ads-screen " +adsDetail.category+" "+adsDetail.customCriteria+" "+adsDetail.adNetwork);
		Bundle bundle = new Bundle();
        // In the AdMob network extras, the category is the key and the custom criteria is its
        // value.
        bundle.putString(adsDetail.category,adsDetail.customCriteria);

        // The unit id is the base path with the network name added to its end, and requestAd reads
        // it from this field.
        ad_banner_id += adsDetail.adNetwork;

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(new AdMobExtras(bundle))
				.build();

		requestAd(adRequest);

	}

    void requestAd( PublisherAdRequest adRequest ) {

        adView = new PublisherAdView(activity);
        adView.setAdUnitId(ad_banner_id);
        // Two sizes are offered, a 320x50 banner and a 320x480 one. onAdLoaded picks the container
        // from whichever size is served.
        adView.setAdSizes(new AdSize(320, 50), new AdSize(320, 480));

        imageButton = new ImageButton(activity);
        // Color.alpha(0) evaluates to 0, which as a color is fully transparent, so only the close
        // image shows.
        imageButton.setBackgroundColor( Color.alpha( 0 ) );
        imageButton.setImageResource(R.drawable.ad_close_btn);
        imageButton.bringToFront();
        // Closing hides and empties both containers, whichever one the ad was placed in, and so
        // drops the ad view from the layout.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                adLayout.removeAllViews();
                adLayout.requestLayout();
                adLayout.setVisibility( View.GONE );

                adInterstitial.removeAllViews();
                adInterstitial.requestLayout();
                adInterstitial.setVisibility( View.GONE );


            }
        });

        adView.loadAd(adRequest);

        adView.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d( "ads-screen", "ads-screen onAdClosed" );
            }

            @Override
            public void onAdFailedToLoad( int errorCode ) {
                super.onAdFailedToLoad( errorCode );

                // Each known error code is only logged, and any other code is ignored. In every
                // failure case no container is shown, since both stay hidden from onComplete.
                switch ( errorCode ) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                        Log.d( "ads-screen", "ads-screen onAdFailedToLoad ERROR_CODE_INTERNAL_ERROR" );
                        break;
                    }
                    case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                        Log.d( "ads-screen", "ads-screen onAdFailedToLoad ERROR_CODE_INVALID_REQUEST" );
                        break;
                    }
                    case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                        Log.d( "ads-screen", "ads-screen onAdFailedToLoad ERROR_CODE_NETWORK_ERROR" );
                        break;
                    }
                    case AdRequest.ERROR_CODE_NO_FILL: {
                        Log.d( "ads-screen", "ads-screen onAdFailedToLoad ERROR_CODE_NO_FILL" );
                        break;
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d( "ads-screen", "ads-screen onAdLeftApplication" );
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d( "ads-screen", "ads-screen onAdLoaded" );
                imageButton.setVisibility( View.VISIBLE );
                imageButton.bringToFront();

                Log.d( "ads-screen", "ads-screen height " + adView.getAdSize() );

                // Only a size whose text contains "50" is treated as the banner: it goes to
                // ad_area with the ad centred and the close button pinned to the container's top
                // right corner. Any other size goes to ad_interstitial.
                if ( adView.getAdSize().toString().contains( "50" ) ) {

                    adLayout.setVisibility( View.VISIBLE );

                    RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                    adParam.addRule( RelativeLayout.CENTER_HORIZONTAL );
                    adParam.addRule( RelativeLayout.CENTER_VERTICAL );
                    adView.setLayoutParams(adParam);

                    // Clearing first keeps a later onAdLoaded call from adding the same views
                    // again, which Android rejects for a view that already has a parent.
                    adLayout.removeAllViews();

                    adLayout.addView( adView );

                    adLayout.addView( imageButton );

                    adLayout.requestLayout();

                    RelativeLayout.LayoutParams imageButtonParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                    imageButtonParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
                    imageButtonParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
                    imageButton.setLayoutParams( imageButtonParams );

                } else {

                    adInterstitial.setVisibility( View.VISIBLE );

                    RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                    adParam.addRule( RelativeLayout.CENTER_HORIZONTAL );
                    adParam.addRule( RelativeLayout.CENTER_VERTICAL );
                    adView.setLayoutParams( adParam );

                    // the close button is anchored to the ad view by id
                    adView.setId( 9999 );
                    RelativeLayout.LayoutParams imageButtonParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                    // Aligning top and right to the ad view's id puts the close button on the ad's
                    // own top right corner rather than on the container's.
                    imageButtonParams.addRule( RelativeLayout.ALIGN_TOP, adView.getId() );
                    imageButtonParams.addRule( RelativeLayout.ALIGN_RIGHT, adView.getId() );
                    imageButton.setLayoutParams( imageButtonParams );

                    adInterstitial.setGravity( Gravity.RIGHT );

                    adInterstitial.removeAllViews();

                    adInterstitial.addView( adView );

                    adInterstitial.addView( imageButton );

                    adInterstitial.requestLayout();
                    // The button is raised again after adding, so it draws over the ad view it
                    // overlaps.
                    imageButton.bringToFront();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d( "ads-screen", "ads-screen onAdOpened" );
            }

        } );
    }

}
