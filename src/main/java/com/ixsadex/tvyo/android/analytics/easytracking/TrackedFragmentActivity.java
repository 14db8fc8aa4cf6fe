/*
 * Builds the Google Analytics tracker once in onCreate, and onStart then sends a view with it.
 * onResume separately publishes the Facebook install using the app_id string resource. Each step
 * has its own try, so an analytics failure only prints a stack trace and the lifecycle goes on.
 */
package com.ixsadex.tvyo.android.analytics.easytracking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixsadex.tvyo.android.R;
import com.facebook.Settings;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Base FragmentActivity that reports a screen view to Google Analytics on every start and
 * publishes the Facebook install on every resume, as TrackedFragment does for fragments.
 */
public abstract class TrackedFragmentActivity extends FragmentActivity {

    private GoogleAnalytics mGaInstance;
    /**
     * Stays null when setup in onCreate threw; onStart then just prints the resulting exception.
     */
    protected Tracker mGaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            mGaInstance = GoogleAnalytics.getInstance(this);
            mGaInstance.setDebug(false);
            // Queued hits go out in batches every 60 seconds instead of one by one.
            GAServiceManager.getInstance().setDispatchPeriod(60);
            mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // Uses the runtime class, so each subclass reports its own name; a subclass called
            // MainActivity sends "MainActivity".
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
