/*
 * Loads a layout for the given request parameters and binds the items of its first main-content
 * block to a pull-to-refresh list through RelatedVideoListAdapter.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;

import com.ixsadex.tvyo.android.adapters.RelatedVideoListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.LayoutResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RelatedVideoListLoadAsyncTask extends
		ProgressAsyncTask {


	private LayoutResponse layoutResponse;
	private String parameters;
	private PullToRefreshListView listView;

	public RelatedVideoListLoadAsyncTask(Context context , Integer messageId,Boolean cancelable ,String parameters_, PullToRefreshListView listView_)
	{
		super(context, messageId, cancelable);
		parameters = parameters_;		
		listView = listView_;
	}

	@Override
	protected void doTask() throws Exception {
		layoutResponse = TvyoApi
				.getLayout(parameters);
		
	}

	@Override
	protected void onComplete() {

		// Only the first mainContent entry is used; an empty list or a null first entry leaves the
		// previous adapter in place.
		if (layoutResponse != null && !layoutResponse.mainContent.isEmpty() && layoutResponse.mainContent.get(0) != null) {
			listView.setAdapter(new RelatedVideoListAdapter(activity,(ArrayList) layoutResponse.mainContent.get(0).data.info.items));	
			
		} 
			
		// Runs whether or not an adapter was set, so the pull-to-refresh indicator stops after
		// every completed load.
		listView.onRefreshComplete();

	}

}
