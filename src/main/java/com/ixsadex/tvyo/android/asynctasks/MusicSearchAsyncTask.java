/*
 * Runs a music search for a query and search type and shows the results in a pull-to-refresh list.
 * onComplete either installs a new MusicSearchListAdapter and hides the no-result view, or shows
 * that view, and in both cases it stops the refresh indicator.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;

import com.ixsadex.tvyo.android.adapters.MusicSearchListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.MusicSearchResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MusicSearchAsyncTask extends ProgressAsyncTask {	

	private String query;
	private int type;
	protected MusicSearchResponse searchResponse;
	protected PullToRefreshListView listView;
	private View noResultView;
	/**
	 * BY_SINGER and BY_SONG are the values used as the search type, which is passed to the API
	 * unchanged. These fields are static but not final.
	 */
	public static int BY_SINGER = 1;
	public static int BY_SONG = 2; 

	public MusicSearchAsyncTask(Context activity, Integer messageID,
			Boolean cancelable, String query, int searchType, PullToRefreshListView listView, View noResultView) {
		super(activity, messageID, cancelable);
		
		this.query = query;
		this.type = searchType;
		this.listView = listView;
		this.noResultView = noResultView;
	}

	@Override
	protected void doTask() throws Exception {
		searchResponse = TvyoApi.doMusicSearch(query, type);
	}

	@Override
	protected void onComplete() {
		
		// No response (offline or a failed call) or null data means no results. The no-result view
		// is shown and the list keeps its previous adapter.
		if(searchResponse != null && searchResponse.data != null){
			listView.setAdapter(new MusicSearchListAdapter(searchResponse, activity));
			noResultView.setVisibility(View.GONE);
		} else {
			noResultView.setVisibility(View.VISIBLE);
		}
		
		listView.onRefreshComplete();
	}

}
