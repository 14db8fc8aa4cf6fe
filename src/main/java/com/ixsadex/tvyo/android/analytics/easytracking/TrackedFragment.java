/*
 * Base for fragments that report screen views to Google Analytics and publish an app install
 * through the Facebook SDK. onCreate builds the tracker that onStart uses, so a view is sent each
 * time the fragment starts, and onResume repeats the install publish. Each of these steps catches
 * and prints its own exceptions, so analytics failures are not thrown into the fragment lifecycle.
 * Subclasses must supply refreshConnection.
 */
package com.ixsadex.tvyo.android.analytics.easytracking;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.facebook.Settings;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public abstract class TrackedFragment extends Fragment {

    private GoogleAnalytics mGaInstance;
    protected Tracker mGaTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any setup step throws, mGaTracker stays null. onStart's sendView then throws as well,
        // that exception is caught there, and no view is reported.
        try{
            mGaInstance = GoogleAnalytics.getInstance(getActivity());
            mGaInstance.setDebug(false);
            GAServiceManager.getInstance().setDispatchPeriod(60);
            mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try{
            // The view name is the simple name of the runtime subclass, so each concrete fragment
            // reports under its own class.
            mGaTracker.sendView(this.getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            Settings.publishInstallAsync(getActivity(), getResources().getString(R.string.app_id));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called when the fragment backstack resumes.
     */
    public void backStackResume() {
        TvyoUtilities.log("fragment backstack resume");
    }

    /**
     * Called when the fragment's window focus changes. Fragments do not receive this event
     * on their own.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Refreshing
     */
    public abstract void refreshConnection();

    public boolean handleBackPress() {
        return false;
    }
}
