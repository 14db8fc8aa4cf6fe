package com.ixsadex.tvyo.android.analytics.easytracking;

import android.app.Activity;
import android.os.Bundle;

import com.ixsadex.tvyo.android.R;
import com.facebook.Settings;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Base activity that reports a screen view to Google Analytics on every start and publishes the
 * Facebook install on every resume, as TrackedFragment does for fragments.
 */
public abstract class TrackedActivity extends Activity {

    private GoogleAnalytics mGaInstance;
    protected Tracker mGaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not wrapped in a try: subclasses use mGaTracker from onStart on without a null check.
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaInstance.setDebug(false);
        GAServiceManager.getInstance().setDispatchPeriod(60);
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            mGaTracker.sendView(this.getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            Settings.publishInstallAsync(this, getResources().getString(R.string.app_id));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
