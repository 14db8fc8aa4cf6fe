/*
 * Lists search results for query in a pull-to-refresh list, split into five category tabs. A first
 * SearchTvyoAsyncTask asks for page 1, limit 20 and category "-1", and is handed the SlideTab.
 * Picking a tab clears the list and installs a refresh listener and a LoadMoreOnScrollListener,
 * both bound to that tab's group id. page, limit, searchResponse and loadMoreOnScrollListener are
 * shared fields written by whichever load ran last, and completion callbacks compare the stored
 * listener to drop results for a tab left meanwhile. query has to be set through setQuery before
 * the view is created, since the header and the first search read it.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.SlideTab;
import com.ixsadex.tvyo.android.activities.SlideTabListener;
import com.ixsadex.tvyo.android.adapters.SearchListAdapter;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.AsyncListener;
import com.ixsadex.tvyo.android.asynctasks.SearchTvyoAsyncTask;
import com.ixsadex.tvyo.android.connection.model.SearchData;
import com.ixsadex.tvyo.android.connection.model.SearchResponse;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends TrackedFragment {
	private ViewGroup container;
	private PullToRefreshListView listView;
	private View noResultView;
	/**
	 * page and limit stay null until a loadMore stores them, and each tab's loads overwrite them.
	 */
	private Integer page;
	private Integer limit;
	private SearchResponse searchResponse;
	/**
	 * Holds the listener of the latest loadMore and serves as the current-tab marker that
	 * completion callbacks check.
	 */
	private LoadMoreOnScrollListener loadMoreOnScrollListener;
	private RelativeLayout slideFrame;
	/**
	 * Handed to the first search task only; later tab loads do not receive it.
	 */
	SlideTab slideTab = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container,
				false);
		this.container = container;
		listView = (PullToRefreshListView) view.findViewById(R.id.search_list);
		noResultView = view.findViewById(R.id.no_result);
		slideFrame = (RelativeLayout) view.findViewById(R.id.slide_tab_frame);
		((BootstrapActivity) getActivity()).updateHeader(query);
		
		final List<String> tabList = new ArrayList<String>();
		
		final List<String> tabToGroupList = new ArrayList<String>();
		// Parallel to tabList: tab index i sends the group id at index i, so selecting tab 2
		// requests group "89".
		tabToGroupList.add("92");
		tabToGroupList.add("88");
		tabToGroupList.add("89");
		tabToGroupList.add("90");
		tabToGroupList.add("131");
		
		tabList.add("Dizi Bölümleri");
		tabList.add("Dizi");
		tabList.add("Müzik");
		tabList.add("Spor");
		tabList.add("Diğer Videolar");
		
		slideTab = new SlideTab(tabList);
		slideTab.isTabChange = false;
		slideTab.createView(inflater, slideFrame, this.container);
		slideTab.setOnTabChangeListener(new SlideTabListener() {
			
			@Override
			public void onTabChange(int selectedTab) {
				// Captured per tab selection, so every load started from this selection uses this
				// group id.
				final String categId = tabToGroupList.get(selectedTab);
				// Removing the old scroll listener and adapter first keeps the previous tab's
				// loads from adding rows to this tab's list.
				listView.setOnScrollListener(null);
				listView.setAdapter(null);
				// Set a listener to be invoked when the list should be refreshed.
				listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh loads the first page again, with the limit and
						// loadMoreOnScrollListener last stored by loadMore; load-more goes on from there.
						page = 1;
						// Null until some loadMore has run, in which case the page reset on the
						// listener is skipped.
						if (loadMoreOnScrollListener != null) {
							loadMoreOnScrollListener.setPage(1);
							loadMoreOnScrollListener.setReachedEnd(false);
						}
						// Snapshot taken now, so the callback can tell whether another tab's
						// loadMore replaced the listener during the request.
						final LoadMoreOnScrollListener listener = loadMoreOnScrollListener;
						SearchTvyoAsyncTask asyncTask = new SearchTvyoAsyncTask(
								getActivity(), R.string.progress, limit, page,
								true, query, categId, listView, noResultView);
						asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
						asyncTask.setAfterDoTask(new AsyncListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onComplete(Object response) {
								// A refresh for a tab left meanwhile, or overtaken by a load-more, is dropped.
								if (loadMoreOnScrollListener != listener || page != 1) {
									return;
								}
								try {
									searchResponse = (SearchResponse) response;
									
									// The guard above already requires page to be 1, so on this
									// refresh path only the replace-the-list branch runs.
									if (page == 1) {
										// this is new search so clean the list.
										listView.setAdapter(null);
										// total is compared as a string; a response with no group
										// for this tab's id also counts as no results.
										if (searchResponse == null || searchResponse.total.equals("0") || searchResponse.groups.get(categId) == null) { // there are no search results
											noResultView.setVisibility(View.VISIBLE);
										} else {
											noResultView.setVisibility(View.GONE);
											// The group's data is copied into a new list before it
											// is given to the adapter.
											listView.setAdapter(new SearchListAdapter(getActivity(), new ArrayList<SearchData>(searchResponse.groups.get(categId).data)));
										}
									} else {
										ArrayAdapter<SearchData> adapter = (ArrayAdapter<SearchData>) listView
												.getRefreshableView().getAdapter();
										for (int i = 0; i < searchResponse.groups.get(categId).data.size(); i++) {
											adapter.add(searchResponse.groups.get(categId).data.get(i));
											adapter.notifyDataSetChanged();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
						asyncTask.execute();
					}
				});
				LoadMoreOnScrollListener scrollListener = new LoadMoreOnScrollListener() {
					@Override
					public void loadMore() {
						// Reads page and limit from the listener and stores them with the listener
						// itself, so a later pull-to-refresh reuses this limit.
						limit = getLimit();
						page = getPage();
						// Becoming the current listener makes callbacks from an earlier tab's
						// requests fail their identity check.
						loadMoreOnScrollListener = this;
						final LoadMoreOnScrollListener listener = this;
						SearchTvyoAsyncTask asyncTask = new SearchTvyoAsyncTask(
								getActivity(), R.string.progress, limit, page,
								true, query, categId, listView, noResultView);
						asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
						asyncTask.setAfterDoTask(new AsyncListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onComplete(Object response) {
								// A load for a tab left meanwhile is dropped.
								if (loadMoreOnScrollListener != listener) {
									return;
								}
								try {
									searchResponse = (SearchResponse) response;
									// Page 1 replaces the whole list; any later page appends to
									// the adapter already set. A null response or a missing group
									// on a later page throws and ends in the catch below.
									if (page == 1) {
										// this is new search so clean the list.
										listView.setAdapter(null);
										if (searchResponse == null || searchResponse.total.equals("0") || searchResponse.groups.get(categId) == null) { // there are no search results
											noResultView.setVisibility(View.VISIBLE);
										} else {
											noResultView.setVisibility(View.GONE);
											listView.setAdapter(new SearchListAdapter(getActivity(), new ArrayList<SearchData>(searchResponse.groups.get(categId).data)));
										}
									} else {
										ArrayAdapter<SearchData> adapter = (ArrayAdapter<SearchData>) listView
												.getRefreshableView().getAdapter();
										for (int i = 0; i < searchResponse.groups.get(categId).data.size(); i++) {
											adapter.add(searchResponse.groups.get(categId).data.get(i));
											adapter.notifyDataSetChanged();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
						asyncTask.execute();
					}
				};
				listView.setOnScrollListener(scrollListener);
			}
		});
		// The first search runs at once with category "-1", page 1 and limit 20.
		SearchTvyoAsyncTask asyncTask = new SearchTvyoAsyncTask(
				getActivity(), R.string.progress, 20, 1,
				true, query, "-1", listView, noResultView);
		asyncTask.slideTab = slideTab;
		asyncTask.execute();

		return view;
	}

	@Override
	public void refreshConnection() {

	}

	private String query;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
}
