/*
 * Shows a sports sub-page whose content comes from the link in the fragment arguments, loaded in
 * three steps. A first request fetches the main tab titles. Choosing a main tab fetches that tab's
 * sub-tab titles. Choosing a sub-tab, or having only one, starts the paged content request into a
 * pull-to-refresh list. Every request is built from one parameter template with |limit|, |page|,
 * |main_tab| and |tab| placeholders. While the list scrolls, onScroll moves the two tab strips
 * between menuView and alternativeMenu, and showAltMenu records which one holds them.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.SlideTab;
import com.ixsadex.tvyo.android.activities.SlideTabListener;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.AsyncListener;
import com.ixsadex.tvyo.android.asynctasks.GetMainLayoutAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetSlideTabListAsyncTask;
import com.ixsadex.tvyo.android.connection.model.MainLayoutResponse;
import com.ixsadex.tvyo.android.connection.model.Title;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SubSportFragment extends TrackedFragment {

	private String title;
	private String image;
	private String link;
	private LayoutInflater inflater;
	private ViewGroup container;
	private ImageLoader imageLoader;
	private View view;
	private LoadMoreOnScrollListener loadMoreOnScrollListener;
	/**
	 * Strip holding the main tabs. Its height counts toward the placeholder in callAsync.
	 */
	private RelativeLayout slideTopFrame;
	private PullToRefreshListView listView;
	/**
	 * Strip holding the sub-tabs of the selected main tab. It is hidden whenever a main tab has
	 * fewer than two sub-tabs.
	 */
	private RelativeLayout slideBottomFrame;
	private View headerView;
	private View placeholder;
	private LinearLayout menuView;
	private LinearLayout alternativeMenu;
	/**
	 * True while both strips sit in alternativeMenu, false while they sit in menuView. onScroll
	 * flips it on each move so a move runs once per threshold crossing, not on every scroll event.
	 */
	private boolean showAltMenu = false;
	/**
	 * Limit and page are the last values reported by the load-more listener. They are null until
	 * its first loadMore and are passed to every content task, including a refresh.
	 */
	private Integer limit;
	private Integer page;
	
	public SubSportFragment() {
	}

	@Override
	public void refreshConnection() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments must be set: a fragment created without them throws a NullPointerException
		// here.
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		image = bundle.getString("image");
		link = bundle.getString("link");
		// The inflater and container are kept because both tab strips are built later, inside
		// async callbacks.
		this.inflater = inflater;
		this.container = container;

		((BootstrapActivity) getActivity()).updateHeader(title);

		view = inflater.inflate(R.layout.fragment_sub_sport, container, false);

		listView = (PullToRefreshListView) view.findViewById(R.id.list);

		// The header is added to the inner ListView so it scrolls with the content. onScroll uses
		// its height as the menu threshold.
		headerView = inflater.inflate(R.layout.sub_sport_header, null);
		listView.getRefreshableView().addHeaderView(headerView);

		imageLoader = new ImageLoader(getActivity());

		ImageView imageView = (ImageView) view.findViewById(R.id.title_image);
		// The image file name from the arguments is appended to a fixed base path and loaded
		// asynchronously into the title image.
		imageLoader.DisplayImage(
				"http://static.channelsite.example/img/tv_channel_menu/" + image,
				imageView);

		slideBottomFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame);

		slideTopFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame_top);

		menuView = (LinearLayout) view.findViewById(R.id.menu_view);
		
		placeholder = view.findViewById(R.id.place_holder);
		alternativeMenu = (LinearLayout) view.findViewById(R.id.menu_layout_alt);

		// The view is returned at once. Tabs and content fill in as the chained tasks complete.
		loadMainLayout();

		return view;
	}

	/**
	 * Runs once per sub-tab selection. It sizes the placeholder, replaces the refresh and scroll
	 * listeners, and immediately loads the first page for that main tab and sub-tab.
	 */
	public void callAsync(final String param, final int mainTabIndex,
			final int tabIndex) {

		// set place holder layout params
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
		// The placeholder reserves the height of the visible strips, read from their layout
		// params. For example, a top of 48 and a bottom of 40 give 88, and only the top gives 48.
		// A bottom strip visible without the top gives 0.
		if (slideBottomFrame.getVisibility() == View.VISIBLE
				&& slideTopFrame.getVisibility() == View.VISIBLE) {
			params.height = slideBottomFrame.getLayoutParams().height
					+ slideTopFrame.getLayoutParams().height;
		} else if (slideTopFrame.getVisibility() == View.VISIBLE) {
			params.height = slideTopFrame.getLayoutParams().height;
		} else {
			params.height = 0;
		}
		placeholder.setLayoutParams(params);
		
		// With the pinned menu showing, this jumps to position 1, the first row after the header,
		// offset below both strips so new content starts beneath them.
		if(alternativeMenu.getVisibility() == View.VISIBLE) {
			listView.getRefreshableView().setSelectionFromTop(1, slideBottomFrame.getHeight() + slideTopFrame.getHeight());
		}
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh reuses the limit, page and scroll listener saved by the latest
				// loadMore.
				LinearLayout menuAlternative = (LinearLayout) getView().findViewById(R.id.menu_layout_alt);
				// Tab indexes are 0-based but the request is 1-based, so mainTabIndex 0 and
				// tabIndex 2 give main_tab=1 and tab=3. |limit| and |page| stay in the string;
				// their values go as separate arguments.
				GetMainLayoutAsyncTask task = new GetMainLayoutAsyncTask(
						getActivity(), R.string.progress, false, param.replace(
								"|main_tab|", String.valueOf(mainTabIndex + 1))
								.replace("|tab|", String.valueOf(tabIndex + 1)),
						listView, menuAlternative, true, limit, page);
				task.setLoadMoreScrollListener(loadMoreOnScrollListener); 
				task.execute();
			}
		});

		LoadMoreOnScrollListener scrollListener = new LoadMoreOnScrollListener() {
			@Override
			public void loadMore() {
				// loadMore stores the limit, page and itself in fragment fields so the refresh
				// listener above can reuse them.
				SubSportFragment.this.limit = getLimit();
				SubSportFragment.this.page = getPage();
				SubSportFragment.this.loadMoreOnScrollListener = this;
				LinearLayout menuAlternative = (LinearLayout) SubSportFragment.this.getView()
						.findViewById(R.id.menu_layout_alt);
				GetMainLayoutAsyncTask task = new GetMainLayoutAsyncTask(
						SubSportFragment.this.getActivity(), R.string.progress, false, param.replace(
								"|main_tab|", String.valueOf(mainTabIndex + 1))
								.replace("|tab|", String.valueOf(tabIndex + 1)),
						SubSportFragment.this.listView, menuAlternative, true,
						SubSportFragment.this.limit, SubSportFragment.this.page);
				task.setLoadMoreScrollListener(SubSportFragment.this.loadMoreOnScrollListener);
				task.execute();
			}

			@Override
			public void onScrollExtra(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Forwards every scroll position to onScroll, which moves the tab strips between
				// menus.
				SubSportFragment.this.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		};
		
		// Loads the first page directly, before the listener is attached, so content appears
		// without any scrolling.
		scrollListener.loadMore();

		listView.setOnScrollListener(scrollListener);

	}

	public void loadMainLayout() {

		// Detaching the listener and adapter first stops old content and load-more triggers from
		// acting while the tabs reload.
		listView.setOnScrollListener(null);
		listView.setAdapter(null);

		final String param = link
				+ "&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|";

		// The first request fills every placeholder with 1. Only the titles list of its response
		// is read.
		GetSlideTabListAsyncTask asyncTask = new GetSlideTabListAsyncTask(
				getActivity(), R.string.progress, param.replace("|limit|", "1")
						.replace("|page|", "1").replace("|main_tab|", "1")
						.replace("|tab|", "1"));

		asyncTask.setAfterDoTask(new AsyncListener() {
			@Override
			public void onComplete(Object response) {

				final List<Title> titleList = ((MainLayoutResponse) response).titles;
				final List<String> tabList = new ArrayList<String>();

				for (Title title : titleList) {
					tabList.add(title.title);
				}

				// The main tab strip is only made visible when there are two or more titles.
				if (tabList.size() > 1) {
					slideTopFrame.setVisibility(View.VISIBLE);
				}

				SlideTab slideTab = new SlideTab(tabList);
				slideTab.createView(inflater, slideTopFrame, container);
				slideTab.setOnTabChangeListener(new SlideTabListener() {
					@Override
					public void onTabChange(final int mainTabIndex) {

						// Each main tab selection refetches with main_tab set to that tab. The
						// sub-tab titles are read from the first mainContent entry of the
						// response.
						GetSlideTabListAsyncTask asyncTask = new GetSlideTabListAsyncTask(
								getActivity(), R.string.progress, param
										.replace("|limit|", "1")
										.replace("|page|", "1")
										.replace("|main_tab|",
												String.valueOf(mainTabIndex + 1))
										.replace("|tab|", "1"));

						asyncTask.setAfterDoTask(new AsyncListener() {
							@Override
							public void onComplete(Object response) {

								// Hiding the strip first stops a main tab with one sub-tab from
								// showing the previous tab's sub-tab strip.
								slideBottomFrame.setVisibility(View.GONE);

								List<String> tabList = ((MainLayoutResponse) response).layoutResponse.mainContent
										.get(0).data.titles;

								// With two or more sub-tabs, content loads only when one is
								// chosen. Otherwise sub-tab 0 (tab=1) loads right away.
								if (tabList.size() > 1) {

									slideBottomFrame
											.setVisibility(View.VISIBLE);

									SlideTab slideTab = new SlideTab(tabList);
									slideTab.createView(inflater,
											slideBottomFrame, container);
									slideTab.setOnTabChangeListener(new SlideTabListener() {
										@Override
										public void onTabChange(final int tabIndex) {
											callAsync(param,mainTabIndex,tabIndex);	
										}
									});

								} else {
									callAsync(param,mainTabIndex,0);
								}
							}
						});

						asyncTask.execute();

					}
				});
			}
		});

		asyncTask.execute();

	}

	/**
	 * menuTop is the header height minus the placeholder height: how far the list must scroll
	 * before the header's menu reaches the pinned area. For example, 300 minus 88 gives 212. On
	 * item 0, a first-child top of -150 moves the strips back to menuView, while -220, or any
	 * firstVisibleItem above 0, moves them to alternativeMenu.
	 */
	private void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		int menuTop = headerView.getHeight() - placeholder.getHeight();

		if (listView.getChildAt(0) != null) {
			
			if (showAltMenu && listView.getChildAt(0).getTop() < 0 && Math.abs(listView.getChildAt(0).getTop()) <= menuTop && firstVisibleItem == 0) {
				
				alternativeMenu.setVisibility(View.INVISIBLE);
				
				((ViewGroup) slideTopFrame.getParent()).removeView(slideTopFrame);
				((ViewGroup) slideBottomFrame.getParent()).removeView(slideBottomFrame);
				
				// Each frame is first removed from its current parent because addView throws if
				// the view already has one.
				menuView.addView(slideTopFrame);
				menuView.addView(slideBottomFrame);
				
				showAltMenu = false;
				
			} else if (!showAltMenu && (listView.getChildAt(0).getTop() < 0 && Math.abs(listView.getChildAt(0).getTop()) >= menuTop || firstVisibleItem > 0)) {
				
				alternativeMenu.setVisibility(View.VISIBLE);
				
				((ViewGroup) slideTopFrame.getParent()).removeView(slideTopFrame);
				((ViewGroup) slideBottomFrame.getParent()).removeView(slideBottomFrame);
				
				// The strips are re-added in the same order, top then bottom, as in menuView.
				alternativeMenu.addView(slideTopFrame);
				alternativeMenu.addView(slideBottomFrame);
				
				showAltMenu = true;
			} 
			
		}
	}

}
