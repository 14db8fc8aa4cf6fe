/*
 * Shows series under three fixed top tabs above a list. Choosing a tab stores a type value, runs
 * GetOldSlideTabListAsyncTask, and when that completes calls callAsync, which installs a load-more
 * listener. That listener pages through GetLayoutAsyncTask with the base param plus the stored
 * value. The sub-tab frame is hidden each time a tab's request completes.
 */
package com.ixsadex.tvyo.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.AsyncListener;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetLayoutAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetOldSlideTabListAsyncTask;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/* Tum diziler tabi */
public class SeriesNavigation extends TrackedFragment {

	private RelativeLayout slideBottomFrame;

	private RelativeLayout slideTopFrame;

	private View view;

	private PullToRefreshListView listView;

	private LayoutInflater inflater;

	private ViewGroup container;
	
	/**
	 * Holds 2 - position for the chosen tab, so tabs 0, 1 and 2 give "2", "1" and "0". It is read
	 * at each load-more, so a tab change affects the next page request.
	 */
	private String selectedTabSlug;

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;

		view = inflater
				.inflate(R.layout.series_navigation, container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.series_nav_list);
		slideBottomFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame);
		slideTopFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame_top);
		BootstrapActivity activity = ((BootstrapActivity) getActivity());
		activity.updateHeader(getResources().getString(
				R.string.series_title));
		new GetAdsAsyncTask(activity, 2, true, "alias",
				"series_list").execute();
		loadMainLayout();
		return view;
	}

	@Override
	public void refreshConnection() {
	}

	/**
	 * Only clears the list and installs the load-more listener. Each load appends selectedTabSlug
	 * to the param, so for the first tab the query ends "&type=2", while page and limit come from
	 * the listener.
	 */
	public void callAsync(final String param, final int mainTabIndex,
			final int tabIndex) {
		listView.setAdapter(null);

		LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
			@Override
			public void loadMore() {
				GetLayoutAsyncTask asyncTask = new GetLayoutAsyncTask(
						getActivity(), R.string.progress, false, param + selectedTabSlug,
						listView, true, getLimit(), getPage());
				asyncTask.setLoadMoreScrollListener(this);
				asyncTask.execute();
			}
		};
		listView.setOnScrollListener(loadScrollListener);
	}

	public void loadMainLayout() {
		listView.setOnScrollListener(null);
		listView.setAdapter(null);

		List<String> tabList = new ArrayList<String>();
		tabList.add("Tümü");
		tabList.add("Yabancı");
		tabList.add("Yerli");

		SlideTab slideTab = new SlideTab(tabList);
		slideTab.createView(inflater, slideTopFrame, container);

		slideTab.setOnTabChangeListener(new SlideTabListener() {
			@Override
			public void onTabChange(final int position) {
				// For example, position 1 gives "1".
				selectedTabSlug = String.valueOf(2 - position);
				final String param = "page_no=|page|&limit=20&selectFilter=2&type=";
				GetOldSlideTabListAsyncTask asyncTask = new GetOldSlideTabListAsyncTask(
						getActivity(), R.string.progress, param.replace(
								"|page|", "1") + position);
				asyncTask.setAfterDoTask(new AsyncListener() {
					@Override
					public void onComplete(Object response) {
						// The response is not read. Completion alone hides the sub-tab frame and
						// sets up the list.
						slideBottomFrame.setVisibility(View.GONE);
						callAsync(param, 0, 0);
					}
				});
				asyncTask.execute();
			}
		});

		// With three fixed titles, the top frame is always shown.
		if (tabList.size() > 1) {
			slideTopFrame.setVisibility(View.VISIBLE);
		}

	}
}
