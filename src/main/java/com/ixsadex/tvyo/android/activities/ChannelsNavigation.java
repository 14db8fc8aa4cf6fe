/*
 * Shows one channel's content as two levels of slide tabs above a pull-to-refresh list, with an
 * optional live panel. onCreateView inflates the layout and calls loadMainLayout, which fetches
 * the top tab titles for the channel's slug. Picking a top tab fetches its sub-tab titles. Picking
 * a sub-tab, or a main tab that has no sub-tabs, reaches callAsync, which arms the list's refresh
 * and load-more listeners with the tab indices filled in. Picking the live tab runs goToLive
 * instead. The channel and active tab go into the instance-state bundle and come back from it, and
 * a channel must be present before onCreateView runs.
 */
package com.ixsadex.tvyo.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.AsyncListener;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetLiveChannelsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetMainLayoutAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetSlideTabListAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.Channel;
import com.ixsadex.tvyo.android.connection.model.LiveChannel;
import com.ixsadex.tvyo.android.connection.model.MainLayoutResponse;
import com.ixsadex.tvyo.android.connection.model.Title;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelsNavigation extends TrackedFragment {
	public static final int POPULAR_TAB = 1;

	public static final int NEW_TAB = 2;

	public static final int LIVE_TAB = 3;

	private Context context;

	private boolean displayLive;

	private LayoutInflater inflater;

	private ViewGroup container;

	private PullToRefreshListView listView;

	private RelativeLayout slideBottomFrame;

	private RelativeLayout slideTopFrame;

	private Channel channel;

	/**
	 * Paging values from the last load-more call, reused by pull-to-refresh. Both are null until
	 * the first load-more.
	 */
	private Integer limit;

	private Integer page;

	/**
	 * Set by the first loadMore call and handed to refresh tasks, so a refresh keeps paging
	 * through the same listener. It is null before that.
	 */
	private LoadMoreOnScrollListener loadMoreOnScrollListener;

	private ImageLoader imageLoader;

	private int activeTab = -1;

	private View view;

	private View liveView;
	
	/**
	 * Set to "kanal-<slug>" by loadMainLayout and sent with the ads request.
	 */
	String layoutParam = "";

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(getActivity().getApplicationContext());

		// A channel already set through setChannel wins over the saved one.
		if (savedInstanceState != null && channel == null) {
			channel = (Channel) savedInstanceState.getSerializable("channelNavigationChannel");
			TvyoUtilities.log("channelNavigationChannel retrieved from application container. value: " + channel);
		}

		if (savedInstanceState != null) {
			activeTab = savedInstanceState.getInt("channelNavigationActiveTab");
			TvyoUtilities.log("channelNavigationActiveTab retrieved from application container. value: " + activeTab);
		}
	}

	@Override
	public void refreshConnection() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("channelNavigationChannel", channel);
		outState.putInt("channelNavigationActiveTab", activeTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// channel must be non-null from here on, because its name feeds the header and
		// loadMainLayout reads channel.seo.
		context = getActivity();
		((BootstrapActivity) getActivity()).updateHeader(channel.name);
		view = inflater.inflate(R.layout.channel_navigation, container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.channel_nav_layout_list);
		liveView = view.findViewById(R.id.live_wrapper);
		slideBottomFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame);
		slideTopFrame = (RelativeLayout) view
				.findViewById(R.id.slide_tab_frame_top);
		
		// This must run before the ads task, because it sets layoutParam. Otherwise the ads
		// request would get the empty initial value.
		loadMainLayout();
		new GetAdsAsyncTask((BootstrapActivity) getActivity(), 12, true,
				"layout", layoutParam).execute();
		return view;
	}

	/**
	 * Fetches nothing itself. It clears the list and installs listeners that fill |main_tab| and
	 * |tab| with 1-based indices, so mainTabIndex 0 and tabIndex 2 are sent as main_tab=1 and
	 * tab=3. |limit| and |page| stay in the string, and the limit and page values travel as
	 * separate arguments.
	 */
	public void callAsync(final String param, final int mainTabIndex,
			final int tabIndex) {
		listView.setAdapter(null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the limit, page and listener fields as the last loadMore left them, so all
				// three are null if no load-more has happened yet.
				GetMainLayoutAsyncTask asyncTask = new GetMainLayoutAsyncTask(
						getActivity(), R.string.progress, false, param.replace(
								"|main_tab|", String.valueOf(mainTabIndex + 1))
								.replace("|tab|", String.valueOf(tabIndex + 1)),
						listView, true, limit, page);
				asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
				asyncTask.execute();
			}
		});

		LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
			@Override
			public void loadMore() {
				 limit = getLimit();
				 page = getPage();
				// Remembers this listener so that later pull-to-refresh tasks can pass it on.
				loadMoreOnScrollListener = this;
				GetMainLayoutAsyncTask asyncTask = new GetMainLayoutAsyncTask(
						getActivity(), R.string.progress, false, param.replace(
								"|main_tab|", String.valueOf(mainTabIndex + 1))
								.replace("|tab|", String.valueOf(tabIndex + 1)),
						listView, true, limit, page);
				asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
				asyncTask.execute();
			}
		};
		listView.setOnScrollListener(loadScrollListener);
	}

	public void loadMainLayout() {
		listView.setOnScrollListener(null);
		listView.setAdapter(null);
		// channel.seo must contain at least one '/'. For example, "/trt1" splits into "" and
		// "trt1", giving the slug "trt1". A blank segment, also after a trailing '/', falls back to
		// a slug made from the channel name.
		String slug = channel.seo.split("/", -1)[1];
		if (slug != null && !slug.trim().equals("")) {
			slug = slug.trim();
		} else {
			slug = TvyoUtilities.slugify(channel.name);
		}

		// For the slug "trt1" this gives
		// "kanal-trt1&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|". Each request
		// fills the placeholders itself.
		final String param = String
				.format("kanal-%s&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|",
						slug);
		layoutParam = "kanal-"+slug;
		// The first request asks only for the top tab titles, with every placeholder set to 1.
		GetSlideTabListAsyncTask asyncTask = new GetSlideTabListAsyncTask(
				getActivity(), R.string.progress, param.replace("|limit|", "1")
						.replace("|page|", "1").replace("|main_tab|", "1")
						.replace("|tab|", "1"));
		asyncTask.setAfterDoTask(new AsyncListener() {
			@Override
			public void onComplete(final Object response) {
				MainLayoutResponse tabList = (MainLayoutResponse) response;
				List<Title> titles = tabList.titles;

				List<String> titleList = new ArrayList<String>();
				for (Title t : titles) {
					titleList.add(t.title);
				}

				// The live title goes in after the first server title. This needs at least one
				// server title, because add(1, ...) on an empty list throws
				// IndexOutOfBoundsException.
				if (displayLive) {
					titleList.add(1, context.getResources().getString(
							R.string.live));
				}

				SlideTab slideTab = new SlideTab(titleList);
				slideTab.createView(inflater, slideTopFrame, container);

				slideTab.setOnTabChangeListener(new SlideTabListener() {
					@Override
					public void onTabChange(final int position) {
						// The live tab, when shown, sits at index 1
						if (displayLive && position == 1) {
							goToLive();
						} else {
							// Leaving the live tab brings the list back in place of the live
							// panel.
							liveView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							int mainTab = position;
							// Shift positions past the live tab back to server indices. For
							// example, with live shown, position 3 becomes mainTab=2 and is sent as
							// main_tab=3.
							if (displayLive && position > 1) {
								mainTab = position - 1;
							}
							// A final copy, so the nested listeners can capture the server-side
							// main tab index.
							final int mainTabIndex = mainTab;
							GetSlideTabListAsyncTask asyncTask = new GetSlideTabListAsyncTask(
									context,
									R.string.progress,
									param.replace("|limit|", "1")
											.replace("|page|", "1")
											.replace("|main_tab|",
													String.valueOf(mainTabIndex + 1))
											.replace("|tab|", "1"));
							asyncTask
									.setAfterDoTask(new AsyncListener() {
										@Override
										public void onComplete(
												final Object response) {
											// The sub-tab bar stays hidden until the response
											// shows more than one sub-tab.
											slideBottomFrame
													.setVisibility(View.GONE);
											MainLayoutResponse tabList = (MainLayoutResponse) response;
											
											// Sub-tab titles come from the first mainContent
											// entry, so the response must hold at least one.
											List<String> subTabList = tabList.layoutResponse.mainContent.get(0).data.titles;
											TvyoUtilities.log("Sub tab list size + " + subTabList.size());
											if (subTabList.size() > 0) {
												SlideTab slideTab = new SlideTab(
														subTabList);
												slideTab.createView(inflater,
														slideBottomFrame,
														container);
												slideTab.setOnTabChangeListener(new SlideTabListener() {
													@Override
													public void onTabChange(
															int position) {
														callAsync(param, mainTabIndex,
																position);
													}
												});
												// With exactly one sub-tab, the bar is built but
												// stays hidden.
												if (subTabList.size() > 1) {
													slideBottomFrame
															.setVisibility(View.VISIBLE);
												}
											} else {
												// When there are no sub-tabs, the main tab is loaded
												// with tab index 0, which is sent as tab=1.
												callAsync(param, mainTabIndex, 0);
											}
										}
									});
							asyncTask.execute();
						}
					}
				});

				// The top bar is shown only when there is more than one tab to choose from.
				if (titleList.size() > 1) {
					slideTopFrame.setVisibility(View.VISIBLE);
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * Clears the list and its scroll listener and hides the sub-tab bar, then fetches live
	 * channels in the background. The panel is filled and swapped in only when one of them matches
	 * this channel. If there is no match, or the response is null, the list stays empty and the
	 * panel stays as it was.
	 */
	private void goToLive() {
		listView.setOnScrollListener(null);
		listView.setAdapter(null);
		slideBottomFrame.setVisibility(View.GONE);
		new ProgressAsyncTask(getActivity()) {
			ArrayList<LiveChannel> response;

			@Override
			protected void doTask() throws Exception {
				response = TvyoApi.getLiveChannels();
			}

			@Override
			protected void onComplete() {
				LiveChannel selectedChannel = null;
				if (response != null) {
					for (LiveChannel liveChannel : response) {
						// The last live entry whose itemID equals this channel's tvChannelItemID
						// is chosen, and tvChannelItemID must be non-null.
						if (channel.tvChannelItemID.equals(liveChannel.itemID)) {
							selectedChannel = liveChannel;
						}
					}
				}
				if (selectedChannel != null) {
					String imgUrl = String.format(
							"http://static.media.example/img/general/%s",
							channel.image);
					// The view kept from onCreateView is used: after an async call getView() is
					// null once the fragment has left.
					imageLoader.DisplayImage(imgUrl,
							(ImageView) view.findViewById(
									R.id.channel_logo), true);
					((TextView) view
							.findViewById(R.id.program_label)).setText(selectedChannel.currentProgram);
					view.findViewById(R.id.watch_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The watch button starts the live-channel task for this channel's
							// item ID.
							new GetLiveChannelsAsyncTask(getActivity(), R.string.progress, true, channel.tvChannelItemID).execute();
						}
					});
					// Swaps the list out for the live panel only after the panel has been filled.
					listView.setVisibility(View.GONE);
					liveView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Must be called before onCreateView, unless a channel is restored from saved state.
	 */
	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public boolean isDisplayLive() {
		return displayLive;
	}

	/**
	 * Read when the top tab titles arrive, so it must be set before loadMainLayout's response is
	 * handled.
	 */
	public void setDisplayLive(boolean displayLive) {
		this.displayLive = displayLive;
	}
}
