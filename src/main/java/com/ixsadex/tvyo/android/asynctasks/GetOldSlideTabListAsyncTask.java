/*
 * Fetches a layout for the given parameters and passes it to the listener set with setAfterDoTask.
 * The task is created as not cancelable, and nothing else is updated.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;

import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.LayoutResponse;

public class GetOldSlideTabListAsyncTask extends ProgressAsyncTask{

	private LayoutResponse layoutResponse;
	private String parameters;
	private AsyncListener asyncListener;
	
	public GetOldSlideTabListAsyncTask(Context activity, Integer messageID, String parameters) {
		super(activity, messageID, false);
		this.parameters = parameters;		
	}
	
	@Override
	protected void doTask() throws Exception {
		layoutResponse = TvyoApi.getLayout(parameters);	
	}
	
	@Override
    protected void onComplete() {    	
		        	       	       
		// The listener is called only when a response arrived, its first main-content entry is
		// non-null and a listener was set; otherwise the result is dropped silently.
		if(layoutResponse != null && layoutResponse.mainContent.get(0) != null && asyncListener != null) {
			asyncListener.onComplete(layoutResponse);
		}
    }
	
	public void setAfterDoTask(AsyncListener pListener) {
		asyncListener = pListener;
	}

}
