/*
 * Fetches the help content and, if any came back, shows it in a HelpFragment that replaces
 * main_content and can be left with back.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.HelpResponse;
import com.ixsadex.tvyo.android.fragments.HelpFragment;

public class GetHelpAsyncTask extends ProgressAsyncTask {

    private HelpResponse helpResponse;

    public GetHelpAsyncTask(Context activity, Integer messageID, Boolean cancelable) {
        super(activity, messageID, cancelable);
    }

    @Override
    protected void doTask() throws Exception {
        helpResponse = TvyoApi.getHelp();
    }

    @Override
    protected void onComplete() {
        // A null result leaves the current screen as it is.
        if (helpResponse != null) {
            try {
                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(null);
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setHelpResponse(helpResponse);
                ft.replace(R.id.main_content, helpFragment);
                // Committing while allowing state loss avoids a throw when the activity has
                // already saved its state, though the transaction may then be lost on restore.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
