/*
 * Fetches the main layout for the given parameters and passes the response to the listener set
 * with setAfterDoTask. The task is created as cancelable, and nothing else is updated.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;

import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.MainLayoutResponse;

public class GetSlideTabListAsyncTask extends ProgressAsyncTask {

	private MainLayoutResponse response;
	private String parameters;	
	private AsyncListener asyncListener;
	
	public GetSlideTabListAsyncTask(Context activity, Integer messageID, String parameters) {
		super(activity, messageID, true);
		this.parameters = parameters;		
	}
	
	@Override
	protected void doTask() throws Exception {
		response = TvyoApi.getMainLayout(parameters);	
	}
	
	@Override
    protected void onComplete() {    	
		        	       	       
		// The listener is called only for a response with a layout whose main content is non-empty
		// and whose first entry is non-null; any other result is dropped silently.
		if(response != null && response.layoutResponse != null && !response.layoutResponse.mainContent.isEmpty() && response.layoutResponse.mainContent.get(0) != null && asyncListener != null) {
			asyncListener.onComplete(response);
		}
    }
	
	public void setAfterDoTask(AsyncListener pListener) {
		asyncListener = pListener;
	}

}
