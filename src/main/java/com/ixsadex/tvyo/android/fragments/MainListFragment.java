/*
 * One list fragment serves several tabs, and activeTab decides what onCreateView builds. The home
 * tab loads layouts with pull-to-refresh and paging, the channel tab loads channels at once, and
 * the category tab shows a fixed list. activeTab must be set through setActiveTab before the view
 * is created; onSaveInstanceState stores it and onCreate restores it when the fragment is
 * recreated. For paging, the scroll listener records its limit, page and itself in fields, and
 * getLayoutsTask passes these to GetLayoutAsyncTask.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.adapters.CategoryListAdapter;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetChannelsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetLayoutAsyncTask;
import com.ixsadex.tvyo.android.connection.model.Category;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Main list (layouts).
 */
public class MainListFragment extends TrackedFragment {

	private PullToRefreshListView listView;
	private LoadMoreOnScrollListener loadMoreOnScrollListener;
	/**
	 * Null until the first loadMore call, and passed as is to the layouts task.
	 */
	private Integer limit;
	private Integer page;
	
	/**
	 * Must be set before onCreateView to take effect; when true the rows get a 7dp divider.
	 */
	private boolean wideList = false;

	public static final int HOME_TAB = 1;
	public static final int CHANNEL_TAB = 2;
	public static final int CATEGORY_TAB = 3;
	public static final int REMOTE_TAB = 4;
	public static final int SETTING_TAB = 5;
	
	/**
	 * -1 means no tab is chosen, which falls to the default branch and leaves the list empty.
	 */
	private int activeTab = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restores only when no tab was set on this instance, so a value given through
			// setActiveTab wins over the saved one.
			if(activeTab < 0 ){
				// retrieve active tab
				this.activeTab = savedInstanceState.getInt("activeTab");
				TvyoUtilities.log("activeTab retrieved from application container. value: " + this.activeTab);
			}
		}
		
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("activeTab", activeTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_list, container,
				false);

		listView = (PullToRefreshListView) view.findViewById(R.id.layout_list);

		// The list starts with no scroll listener or adapter, so only the chosen tab's setup
		// applies.
		listView.setOnScrollListener(null);
		listView.setAdapter(null);

		if (wideList) {
			listView.getRefreshableView().setDividerHeight(dpToPx(7));
		}
		
		// Fixed category names, used only by the category tab.
		ArrayList<Category> list_category = new ArrayList<Category>();
		list_category.add(new Category("dizi"));
		list_category.add(new Category("spor"));
		list_category.add(new Category("kanallar"));
		list_category.add(new Category("muzik"));
		list_category.add(new Category("canli"));
	
		switch(activeTab)
		{
		case HOME_TAB:
			((BootstrapActivity) getActivity()).updateHeaderToHome();
			// Set up pull to refresh
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (((BootstrapActivity) getActivity()).checkConnection(MainListFragment.this)) {
						getLayoutsTask();
					}
				}
			});
			
			// No load call is made in this branch; home layouts are requested from pull-to-refresh
			// or from this listener's loadMore.
			LoadMoreOnScrollListener thisScrollListener = new LoadMoreOnScrollListener() {
				@Override
				public void loadMore() {
					// Copies the listener's paging position into fields, because getLayoutsTask
					// reads limit, page and the listener from there.
					MainListFragment.this.limit = this.getLimit();
					MainListFragment.this.page = this.getPage();
					MainListFragment.this.loadMoreOnScrollListener = this; 
					
					if (((BootstrapActivity) getActivity()).checkConnection(MainListFragment.this)) {
						getLayoutsTask();
					}
				}
			};
			

			listView.setOnScrollListener(thisScrollListener);
			break;
		case CHANNEL_TAB:
			((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.channels_title));
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (((BootstrapActivity) getActivity()).checkConnection(MainListFragment.this)) {
						getChannelsTask();
					}
				}
			});
			// The channel tab loads as soon as its view is created.
			getChannelsTask();
			break;
		case CATEGORY_TAB:
			((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.category_title));
			listView.setAdapter(new CategoryListAdapter(getActivity(),list_category));
			break;
		// REMOTE_TAB, SETTING_TAB and -1 set nothing up, so the list stays empty.
		default:
			break;
		}
		
		return view;
	}

	private void getLayoutsTask() {
		
		GetLayoutAsyncTask layoutsTask;
		// The path carries |limit| and |page| markers, and the current limit and page go to the
		// task with it.
		layoutsTask = new GetLayoutAsyncTask(getActivity(), R.string.progress,
				true, "anasayfa&limit=|limit|&page_no=|page|", listView, true,limit,page);
		
		// Null until the first loadMore call, so a pull-to-refresh before any scroll passes no
		// listener.
		layoutsTask.setLoadMoreScrollListener(loadMoreOnScrollListener);		
		layoutsTask.execute();
	}
	private void getChannelsTask() {
		GetChannelsAsyncTask channelsTask;
		channelsTask = new GetChannelsAsyncTask(getActivity(),
				R.string.progress, true, listView);
		channelsTask.execute();
	}
	@Override
	public void refreshConnection() {
		// Only the home and channel tabs load from the network; the other tabs have nothing to
		// reload.
		switch(activeTab)
		{
		case HOME_TAB:
			getLayoutsTask();
			break;
		case CHANNEL_TAB:
			getChannelsTask();
			break;
		default:
			break;
		}
	}

	public PullToRefreshListView getListView() {
		return listView;
	}

	public void setListView(PullToRefreshListView listView) {
		this.listView = listView;
	}

	public boolean isWideList() {
		return wideList;
	}

	public void setWideList(boolean wideList) {
		this.wideList = wideList;
	}	
	
	public int dpToPx(int dp) {
	    float density = getResources().getDisplayMetrics().density;
	    // Rounds to the nearest pixel: 7dp gives 14 at density 2.0 and 11 at density 1.5.
	    return Math.round(dp * density);
	}
	
	public int getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(int activeTab) {
		this.activeTab = activeTab;
	}
}
