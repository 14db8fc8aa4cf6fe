/*
 * Shows one series' detail screen: a pull-to-refresh list whose header holds the series image, a
 * share bar and a three-tab slide menu, with each tab loading episodes, trailers or clips for the
 * item in detailResponse through GetSeriesDetailsAsyncTask. detailResponse must be set through
 * setDetailResponse, or restored from saved state, before onCreateView runs, because the header
 * title, the ad request, both share buttons and every loader read its fields. Each tab selection
 * installs its own refresh listener and a LoadMoreOnScrollListener. That listener copies its limit
 * and page into this fragment and forwards scroll events to onScroll, which moves the menu and tab
 * frame between the list header and a fixed alternative menu.
 */
package com.ixsadex.tvyo.android.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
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
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetLayoutAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetSeriesDetailsAsyncTask;
import com.ixsadex.tvyo.android.connection.model.SeriesDetailResponse;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SubSeriesNavigation extends TrackedFragment {

	private ViewGroup container;
	private LayoutInflater inflater;
	private View view;
	private RelativeLayout slideBottomFrame;
	/**
	 * True while menu and slideBottomFrame sit inside alternativeMenu rather than the list header;
	 * onScroll checks it so each move happens once per crossing of the threshold, not on every
	 * scroll event.
	 */
	private boolean showAltMenu = false;
	private View menu;
	private LinearLayout alternativeMenu;
	private PullToRefreshListView listView;
	/**
	 * Stays false until the tab listener first reports index 0, and lets that first report skip
	 * its fetch.
	 */
	private boolean firstLoad = false;
	private ImageView seriesImage;
	private SeriesDetailResponse detailResponse;
	private View headerView;
	/**
	 * The load-more listener whose loadMore ran most recently; refresh listeners hand it to their
	 * tasks, and it is null until some loadMore has run.
	 */
	private LoadMoreOnScrollListener loadMoreOnScrollListener;
	/**
	 * limit and page are copied from the load-more listener on each loadMore and passed unchanged
	 * to later refresh tasks; both are null before the first loadMore.
	 */
	private Integer limit;
	private Integer page;
	public static final int EPISODES_TAB = 1;
	public static final int TRAILERS_TAB = 2;
	public static final int CLIPS_TAB = 3;
	public static final int INFO_SHARE_TAB = 4;
	/**
	 * Saved and restored under "seriesActiveTab" across instance-state round trips.
	 */
	private int activeTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the saved response only when none was injected through setDetailResponse, so a
		// response set before onCreate is not replaced by an older saved one.
		if (savedInstanceState != null && detailResponse == null) {
			detailResponse = (SeriesDetailResponse) savedInstanceState
					.getSerializable("seriesDetailResponse");
			TvyoUtilities.log("detailResponse retrieved from application container. value: "
					+ detailResponse);
		}
		// The active tab is restored whenever a saved state exists, independently of
		// detailResponse.
		if (savedInstanceState != null) {
			activeTab = savedInstanceState.getInt("seriesActiveTab");
			TvyoUtilities.log("channelNavigationActiveTab retrieved from application container. value: "
					+ activeTab);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same keys onCreate reads back, so the key strings in both methods must
		// stay in step.
		outState.putSerializable("seriesDetailResponse", detailResponse);
		outState.putInt("seriesActiveTab", activeTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.inflater = inflater;
		this.container = container;

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		view = inflater.inflate(R.layout.sub_series_navigation, container,
				false);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.series_nav_layout_list);
		// The header is inflated without a parent and must be a ViewGroup, because onScroll casts
		// it and moves the menu and tab frame into and out of it.
		headerView = inflater.inflate(R.layout.sub_series_list_header, null);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().addFooterView(
				inflater.inflate(R.layout.sub_series_list_footer, null));

		final ImageView facebookShare = (ImageView) view
				.findViewById(R.id.facebook_share);
		facebookShare.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// Builds a plain-text share whose text is the share_text format filled with the
				// series label, followed by a fixed site address and the series' seo path.
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"tvyo");

				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								String.format(
										getResources().getString(
												R.string.share_text),
										detailResponse.label)
										+ " http://www.media-portal.example/"
										+ detailResponse.seo);

				final PackageManager pm = getActivity().getPackageManager();
				final List<ResolveInfo> matches = pm.queryIntentActivities(
						sharingIntent, 0);
				// The loop keeps the last matching activity, not the first, when several installed
				// activities have the keyword in their lowercased class name.
				ResolveInfo best = null;
				for (final ResolveInfo info : matches)
					if (info.activityInfo.name.toLowerCase().contains(
							"facebook"))
						best = info;
				if (best != null) {
					sharingIntent.setClassName(best.activityInfo.packageName,
							best.activityInfo.name);
					startActivity(sharingIntent);
				} else {
					Uri uri = Uri
							.parse("market://details?id=com.facebook.katana");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}
		});
		final ImageView twitterShare = (ImageView) view
				.findViewById(R.id.twitter_share);
		twitterShare.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// Same flow as the first share button, matching a different class-name keyword and
				// store entry.
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"tvyo");
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								String.format(
										getResources().getString(
												R.string.share_text),
										detailResponse.label)
										+ " http://www.media-portal.example/"
										+ detailResponse.seo);
				final PackageManager pm = getActivity().getPackageManager();
				final List<ResolveInfo> matches = pm.queryIntentActivities(
						sharingIntent, 0);
				ResolveInfo best = null;
				for (final ResolveInfo info : matches)
					if (info.activityInfo.name.toLowerCase().contains("twitter"))
						best = info;
				if (best != null) {
					sharingIntent.setClassName(best.activityInfo.packageName,
							best.activityInfo.name);
					startActivity(sharingIntent);
				} else {
					Uri uri = Uri
							.parse("market://details?id=com.twitter.android");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}
		});
		seriesImage = (ImageView) view.findViewById(R.id.series_image);
		// The share bar and info block start invisible but still take up layout space, so the
		// header keeps its height.
		view.findViewById(R.id.share_bar).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.series_info).setVisibility(View.INVISIBLE);
		slideBottomFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame);
		menu = view.findViewById(R.id.menu_layout);
		alternativeMenu = (LinearLayout) view
				.findViewById(R.id.menu_layout_alt);

		// Any exception here, such as detailResponse still being null, is printed and swallowed,
		// so the view is still returned, just without a title or ad request.
		try {
			loadMainLayout();
			((BootstrapActivity) getActivity())
					.updateHeader(detailResponse.name);
			new GetAdsAsyncTask((BootstrapActivity) getActivity(),
					10, true,
					"item", detailResponse.itemID)
					.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void refreshConnection() {
	}

	/**
	 * Moves the menu and tab frame back into the list header and toggles the
	 * alternative menu depending on how far the list has been scrolled.
	 */
	private void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		try {
			// menuTop is how far the first list child may scroll up before the menu reaches the
			// top. For example, header 600, menu 100 and a visible tab frame of 80 give 420; a
			// first child top of -450 then docks the menu in alternativeMenu, and scrolling back
			// to -300 with firstVisibleItem 0 returns it to the header.
			int menuTop = headerView.getHeight() - menu.getHeight();
			if (slideBottomFrame.getVisibility() == View.VISIBLE) {
				menuTop = menuTop - slideBottomFrame.getHeight();
			}

			if (listView.getChildAt(0) != null) {
				// A first child top of exactly zero matches neither branch, so the layout stays as
				// it is.
				if ((showAltMenu && listView.getChildAt(0).getTop() < 0
						&& Math.abs(listView.getChildAt(0).getTop()) <= menuTop && firstVisibleItem == 0)) {
					// Each view is removed from its current parent before being added elsewhere,
					// since addView throws IllegalStateException for a view that already has a
					// parent.
					alternativeMenu.setVisibility(View.INVISIBLE);
					((ViewGroup) menu.getParent()).removeView(menu);
					((ViewGroup) slideBottomFrame.getParent())
							.removeView(slideBottomFrame);
					((ViewGroup) headerView).addView(menu);
					((ViewGroup) headerView).addView(slideBottomFrame);
					showAltMenu = false;
				} else if (!showAltMenu && (listView.getChildAt(0).getTop() < 0
						&& Math.abs(listView.getChildAt(0).getTop()) >= menuTop || firstVisibleItem > 0)) {
					alternativeMenu.setVisibility(View.VISIBLE);
					((ViewGroup) menu.getParent()).removeView(menu);
					((ViewGroup) slideBottomFrame.getParent())
							.removeView(slideBottomFrame);
					// Adding the menu before the frame keeps them in the same stacking order they
					// have inside the header.
					alternativeMenu.addView(menu);
					alternativeMenu.addView(slideBottomFrame);
					showAltMenu = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the list to a URL-template loader instead of the series tabs; |main_tab| and |tab| are
	 * replaced with one-based indices, so mainTab 0 and tab 2 produce 1 and 3. Nothing is fetched
	 * in this call; requests start only from a pull-to-refresh or the scroll listener's loadMore.
	 */
	public void callAsync(final String urlTemplate, final int mainTab,
			final int tab) {
		listView.setAdapter(null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh reuses the limit and page last stored by loadMore, which are null if
				// no loadMore has run.
				final GetLayoutAsyncTask task = new GetLayoutAsyncTask(
						getActivity(), R.string.progress, false, urlTemplate
								.replace("|main_tab|",
										String.valueOf(mainTab + 1))
								.replace("|tab|", String.valueOf(tab + 1)),
						listView, true, limit, page);
				task.setLoadMoreScrollListener(loadMoreOnScrollListener);
				task.execute();
			}
		});
		LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
			@Override
			public void loadMore() {
				SubSeriesNavigation.this.limit = getLimit();
				SubSeriesNavigation.this.page = getPage();
				// Recorded so that tasks started by the refresh listener can be handed the same
				// listener.
				loadMoreOnScrollListener = this;
				final GetLayoutAsyncTask task = new GetLayoutAsyncTask(
						getActivity(), R.string.progress, false, urlTemplate
								.replace("|main_tab|",
										String.valueOf(mainTab + 1))
								.replace("|tab|", String.valueOf(tab + 1)),
						listView, true, SubSeriesNavigation.this.limit,
						SubSeriesNavigation.this.page);
				task.setLoadMoreScrollListener(loadMoreOnScrollListener);
				task.execute();
			}
		};
		listView.setOnScrollListener(loadScrollListener);
	}

	/**
	 * Builds the three-label SlideTab inside slideBottomFrame. It relies on inflater and container
	 * stored by onCreateView, so it must run after they are assigned.
	 */
	public void loadMainLayout() {
		listView.setAdapter(null);
		List<String> tabList = new ArrayList<String>();

		tabList.add("Bölümler");
		tabList.add("Fragmanlar");
		tabList.add("Klipler");
		SlideTab slideTab = new SlideTab(tabList);
		slideTab.createView(inflater, slideBottomFrame, container);

		slideTab.setOnTabChangeListener(new SlideTabListener() {
			@Override
			public void onTabChange(int index) {
				// Index 0 loads episodes, 1 trailers, and any other index clips; every branch
				// first detaches the previous scroll listener before installing the new tab's
				// refresh and load-more listeners.
				if (index == 0) {
					listView.setOnScrollListener(null);
					listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// A refresh reruns the episode request with the fragment's stored
							// limit and page, not the listener's current values.
							final GetSeriesDetailsAsyncTask task = new GetSeriesDetailsAsyncTask(
									getActivity(), R.string.progress, true,
									TvyoConstants.SeriesDetail.EPISODES,
									listView, seriesImage,
									detailResponse.itemID,
									detailResponse.image, limit, page);
							task.setLoadMoreScrollListener(loadMoreOnScrollListener);
							task.execute();
							TvyoUtilities.log("devam1");
						}
					});
					LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
						@Override
						public void loadMore() {
							SubSeriesNavigation.this.limit = getLimit();
							SubSeriesNavigation.this.page = getPage();
							loadMoreOnScrollListener = this;
							final GetSeriesDetailsAsyncTask task = new GetSeriesDetailsAsyncTask(
									getActivity(), R.string.progress, true,
									TvyoConstants.SeriesDetail.EPISODES,
									listView, seriesImage,
									detailResponse.itemID,
									detailResponse.image,
									SubSeriesNavigation.this.limit,
									SubSeriesNavigation.this.page);
							task.setLoadMoreScrollListener(loadMoreOnScrollListener);
							task.execute();
							TvyoUtilities.log("devam2 page"
									+ String.valueOf(SubSeriesNavigation.this.page));
						}

						@Override
						public void onScrollExtra(
								final AbsListView view,
								final int firstVisibleItem,
								final int visibleItemCount,
								final int totalItemCount) {
							// Forwarding scroll events keeps the menu docking in onScroll working
							// while this tab is active.
							SubSeriesNavigation.this.onScroll(view,
									firstVisibleItem, visibleItemCount,
									totalItemCount);
							TvyoUtilities.log("devam3");
						}
					};
					// the first tab's content comes with the initial load,
					// so only later selections fetch it
					if (firstLoad)
						loadScrollListener.loadMore();
					else
						firstLoad = true;
					// After the first skipped fetch, each later return to tab 0 fetches again.
					listView.setOnScrollListener(loadScrollListener);
				} else if (index == 1) {
					listView.setOnScrollListener(null);
					listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							final GetSeriesDetailsAsyncTask task = new GetSeriesDetailsAsyncTask(
									getActivity(), R.string.progress, true,
									TvyoConstants.SeriesDetail.TRAILERS,
									listView, seriesImage,
									detailResponse.itemID,
									detailResponse.image, limit, page);
							task.setLoadMoreScrollListener(loadMoreOnScrollListener);
							task.execute();
							TvyoUtilities.log("devam4");
						}
					});
					LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
						@Override
						public void loadMore() {
							SubSeriesNavigation.this.limit = getLimit();
							SubSeriesNavigation.this.page = getPage();
							loadMoreOnScrollListener = this;
							final GetSeriesDetailsAsyncTask task = new GetSeriesDetailsAsyncTask(
									getActivity(), R.string.progress, true,
									TvyoConstants.SeriesDetail.TRAILERS,
									listView, seriesImage,
									detailResponse.itemID,
									detailResponse.image,
									SubSeriesNavigation.this.limit,
									SubSeriesNavigation.this.page);
							task.setLoadMoreScrollListener(loadMoreOnScrollListener);
							task.execute();
							TvyoUtilities.log("devam5");
						}

						@Override
						public void onScrollExtra(
								final AbsListView view,
								final int firstVisibleItem,
								final int visibleItemCount,
								final int totalItemCount) {
							SubSeriesNavigation.this.onScroll(view,
									firstVisibleItem, visibleItemCount,
									totalItemCount);
							TvyoUtilities.log("devam6");
						}
					};
					// Unlike the episodes tab, trailers fetch immediately on every selection.
					loadScrollListener.loadMore();
					listView.setOnScrollListener(loadScrollListener);
				} else {
					listView.setOnScrollListener(null);
					listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							final GetSeriesDetailsAsyncTask task = new GetSeriesDetailsAsyncTask(
									getActivity(), R.string.progress, true,
									TvyoConstants.SeriesDetail.CLIPS,
									listView, seriesImage,
									detailResponse.itemID,
									detailResponse.image, limit, page);
							task.setLoadMoreScrollListener(loadMoreOnScrollListener);
							task.execute();
							TvyoUtilities.log("devam7");
						}
					});
					LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
						@Override
						public void loadMore() {
							SubSeriesNavigation.this.limit = getLimit();
							SubSeriesNavigation.this.page = getPage();
							loadMoreOnScrollListener = this;
							final GetSeriesDetailsAsyncTask task = new GetSeriesDetailsAsyncTask(
									getActivity(), R.string.progress, true,
									TvyoConstants.SeriesDetail.CLIPS,
									listView, seriesImage,
									detailResponse.itemID,
									detailResponse.image,
									SubSeriesNavigation.this.limit,
									SubSeriesNavigation.this.page);
							task.setLoadMoreScrollListener(loadMoreOnScrollListener);
							task.execute();
							TvyoUtilities.log("devam8");
						}

						@Override
						public void onScrollExtra(
								final AbsListView view,
								final int firstVisibleItem,
								final int visibleItemCount,
								final int totalItemCount) {
							SubSeriesNavigation.this.onScroll(view,
									firstVisibleItem, visibleItemCount,
									totalItemCount);
							TvyoUtilities.log("devam9");
						}
					};
					// Clips also fetch immediately on every selection.
					loadScrollListener.loadMore();
					listView.setOnScrollListener(loadScrollListener);
				}
			}
		});
		// The tab frame is shown only when there is more than one label; with the three fixed
		// labels this always applies, and onScroll then subtracts its height from menuTop.
		if (tabList.size() > 1) {
			slideBottomFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the series image and portrait shows it again; any other orientation
		// value leaves it unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			seriesImage.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			seriesImage.setVisibility(View.VISIBLE);
		}
	}

	public SeriesDetailResponse getDetailResponse() {
		return detailResponse;
	}

	/**
	 * Must be called before the view is created, because onCreateView and all loaders dereference
	 * this response.
	 */
	public void setDetailResponse(SeriesDetailResponse detailResponse) {
		this.detailResponse = detailResponse;
	}

	@Override
	public void onResume() {
		// Only delegates to the superclass; there is no extra resume work.
		super.onResume();
	}

}
