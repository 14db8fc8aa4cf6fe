/*
 * Fetches the menu for an alias and hands the list to the listener set with setAfterDoTask, then
 * stops the pull-to-refresh indicator.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;

import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.MenuResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MenuAsyncTask extends ProgressAsyncTask {
	
	private PullToRefreshListView listView;
	private AsyncListener asyncListener;
	private ArrayList<MenuResponse> menuList;
	private String alias = "";
	
	public MenuAsyncTask(Context activity, Integer messageID, Boolean cancelable, PullToRefreshListView listView, String alias) {		
		super(activity, messageID, cancelable);		
		this.alias = alias;		
		this.listView = listView;
	}

	@Override
	protected void doTask() throws Exception {
				
		// A failed call is printed and replaced by an empty list, so onComplete still runs, with
		// an empty menu instead of an error.
		try {
			menuList = TvyoApi.getMenu(alias);
		} catch (Exception e) {
			e.printStackTrace();
			menuList = new ArrayList<MenuResponse>();
		}         
	}
	
	@Override
    protected void onComplete() {    	
		if(asyncListener != null)
			asyncListener.onComplete(menuList);
		// This is reached with or without a listener, so a list view is required.
		listView.onRefreshComplete();
    }	
	
	public void setAfterDoTask(AsyncListener pListener) {
		asyncListener = pListener;
	}
		
}
