/*
 * Shows the sport section as a fragment whose list content is picked from two rows of slide tabs.
 * onCreateView inflates the layout and keeps the inflater and container, because loadMainLayout's
 * async callbacks need them to build tabs later. loadMainLayout fetches the top tab titles and
 * adds an "all" entry. Picking "all" goes to goToAll, which loads a menu list. Picking any other
 * tab fetches its sub-tabs, and callAsync then sets up the paged fetches for the chosen pair. The
 * sliding flag, the last limit and page, and the load-more listener are shared across these
 * callbacks.
 */
package com.ixsadex.tvyo.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.adapters.SportAllListAdapter;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.AsyncListener;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetMainLayoutAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetSlideTabListAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.MenuAsyncTask;
import com.ixsadex.tvyo.android.connection.model.MainLayoutResponse;
import com.ixsadex.tvyo.android.connection.model.Title;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SportNavigation extends TrackedFragment {
    private RelativeLayout slideBottomFrame;
    private RelativeLayout slideTopFrame;
    /**
     * Kept from onCreateView so callbacks that run later can inflate SlideTab views into the two
     * frames.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private PullToRefreshListView listView;
    /**
     * Null until the first loadMore call stores its own listener here, so a pull-to-refresh before
     * any scrolling passes null to the task.
     */
    private LoadMoreOnScrollListener loadMoreOnScrollListener;
    /**
     * Set by callAsync and cleared when one of its fetches completes; goToAll does nothing while
     * it is true.
     */
    private boolean sliding = false;
    private View view;
    /**
     * Both stay null until loadMore copies them from the scroll listener; pull-to-refresh then
     * reuses the last copied values.
     */
    private Integer limit, page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.view = inflater.inflate(R.layout.series_navigation, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.series_nav_list);
        slideBottomFrame = (RelativeLayout) view.findViewById(R.id.slide_tab_frame);
        slideTopFrame = (RelativeLayout) view.findViewById(R.id.slide_tab_frame_top);
        // Must run after the findViewById calls, because it clears listView and later fills both
        // frames.
        loadMainLayout();
        ((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.sport_title));
        new GetAdsAsyncTask((BootstrapActivity) getActivity(), 3, true, "layout", "spor").execute();
        return view;
    }

    @Override
    public void refreshConnection() {

    }

    /**
     * Fetches nothing itself: it clears the list and installs refresh and scroll listeners that do
     * the fetching. mainTab and tab are zero-based and sent one-based, so mainTab 2 and tab 0 give
     * main_tab=3 and tab=1. The |limit| and |page| placeholders are left in the string, and the
     * limit and page fields are passed separately.
     */
    public void callAsync(final String url, final int mainTab, final int tab) {
        // Stays true until one of the fetches below completes, which keeps goToAll from replacing
        // these listeners meanwhile.
        this.sliding = true;
        listView.setAdapter(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                GetMainLayoutAsyncTask asyncTask = new GetMainLayoutAsyncTask(view.getContext(), R.string.progress, false,
                        url.replace("|main_tab|", String.valueOf(mainTab + 1)).replace("|tab|", String.valueOf(tab + 1)),
                        listView, true, limit, page);
                asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
                asyncTask.setAfterDoTask(new AsyncListener() {
                    @Override
                    public void onComplete(Object response) {
                        sliding = false;
                    }
                });
                asyncTask.execute();
            }
        });
        LoadMoreOnScrollListener loadMoreScrollListener =
                new LoadMoreOnScrollListener() {
                    @Override
                    public void loadMore() {
                        // Copies the listener's current paging values into the fields, so a later
                        // pull-to-refresh asks with the same limit and page.
                        limit = getLimit();
                        page = getPage();

                        // Stores this listener so refresh tasks created afterwards can be handed
                        // the same instance.
                        loadMoreOnScrollListener = this;
                        GetMainLayoutAsyncTask asyncTask = new GetMainLayoutAsyncTask(view.getContext(), R.string.progress, false,
                                url.replace("|main_tab|", String.valueOf(mainTab + 1)).replace("|tab|", String.valueOf(tab + 1)),
                                listView, true, limit, page);
                        asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
                        asyncTask.setAfterDoTask(new AsyncListener() {
                            @Override
                            public void onComplete(Object response) {
                                sliding = false;
                            }
                        });
                        asyncTask.execute();
                    }
                };
        listView.setOnScrollListener(loadMoreScrollListener);
    }

    public void loadMainLayout() {
        // Clears the old scroll listener and adapter, so no load-more from a previous tab fires
        // while the tabs are rebuilt.
        listView.setOnScrollListener(null);
        listView.setAdapter(null);
        // Every placeholder is set to 1, so the request is
        // "spor&limit=1&page_no=1&main_tab=1&tab=1".
        GetSlideTabListAsyncTask asyncTask = new GetSlideTabListAsyncTask(getActivity(), R.string.progress,
                "spor&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|".replace("|limit|", "1").replace("|page|", "1")
                        .replace("|main_tab|", "1").replace("|tab|", "1"));

        asyncTask.setAfterDoTask(new AsyncListener() {
            @Override
            public void onComplete(Object response) {
                List<Title> titleList = ((MainLayoutResponse) response).titles;

                List<String> tabList = new ArrayList<String>();
                for (Title title : titleList) {
                    tabList.add(title.title);
                }
                // Puts the "all" label second, so the first server title stays at position 0. This
                // needs at least one title; on an empty list, add at index 1 throws
                // IndexOutOfBoundsException.
                tabList.add(1, view.getResources().getString(R.string.all));
                SlideTab slideFrameTab = new SlideTab(tabList);
                slideFrameTab.createView(inflater, slideTopFrame, container);
                slideFrameTab.setOnTabChangeListener(new SlideTabListener() {
                    @Override
                    public void onTabChange(int position) {
                        if (position == 1) {
                            goToAll();

                        } else {
                            // Skip the inserted "all" tab
                            if (position > 1)
                                position--;

                            // Maps tab positions back to title indices: position 0 stays 0,
                            // position 2 becomes 1, and position 3 becomes 2. The request then
                            // sends main_tab as 1, 2 or 3.
                            final int mainTab = position;
                            GetSlideTabListAsyncTask asyncTask = new GetSlideTabListAsyncTask(view.getContext(), R.string.progress,
                                    "spor&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|".replace("|limit|", "1").replace("|page|", "1")
                                            .replace("|main_tab|", String.valueOf(mainTab + 1)).replace("|tab|", "1"));
                            asyncTask.setAfterDoTask(new AsyncListener() {
                                @Override
                                public void onComplete(Object response) {
                                    // Hides the sub-tab row first, so a row left from the previous
                                    // main tab does not stay on screen.
                                    slideBottomFrame.setVisibility(View.GONE);

                                    // Sub-tab labels come from the first main-content entry of the
                                    // response, and get(0) throws if that list is empty.
                                    List<String> subTabList = ((MainLayoutResponse) response).layoutResponse.mainContent.get(0).data.titles;

                                    TvyoUtilities.log("Sub tab list size + " + subTabList.size());
                                    // With sub-tabs, each sub-tab pick calls callAsync for that
                                    // pair. The row is shown only when there are at least two
                                    // sub-tabs, and with exactly one nothing here calls callAsync.
                                    if (subTabList.size() > 0) {
                                        SlideTab subSlideTab = new SlideTab(subTabList);
                                        subSlideTab.createView(inflater, slideBottomFrame, container);
                                        subSlideTab.setOnTabChangeListener(new SlideTabListener() {
                                            @Override
                                            public void onTabChange(int subPosition) {
                                                callAsync("spor&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|", mainTab, subPosition);
                                            }
                                        });
                                        if (subTabList.size() > 1) {
                                            slideBottomFrame.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // With no sub-tabs, the main tab's content is loaded
                                        // directly with the first tab, sent as tab=1.
                                        callAsync("spor&limit=|limit|&page_no=|page|&main_tab=|main_tab|&tab=|tab|", mainTab, 0);
                                    }
                                }
                            });
                            asyncTask.execute();


                        }
                    }

                });
                // After the "all" insert the list holds at least two entries, so the top row is
                // shown whenever this line is reached.
                if (tabList.size() > 1) {
                    slideTopFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        asyncTask.execute();
    }

    /**
     * Ignored while callAsync's fetch is pending. Otherwise it removes load-more paging, installs
     * a refresh listener for the "mobil-spor" menu and loads that menu once straight away.
     */
    private void goToAll() {
        if (!sliding) {
            listView.setOnScrollListener(null);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    MenuAsyncTask task = new MenuAsyncTask(getActivity(), null,
                            true, listView, "mobil-spor");
                    task.setAfterDoTask(new AsyncListener() {
                        @Override
                        public void onComplete(Object response) {

                            try {
                                // The response is cast to a raw ArrayList. Any exception,
                                // including a failed cast, is only printed, and the list keeps
                                // whatever adapter it had.
                                listView.setAdapter(new SportAllListAdapter(getActivity(),
                                        (ArrayList) response));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    task.execute();
                }
            });


            // The "all" view has no sub-tabs, so the bottom row is hidden.
            slideBottomFrame.setVisibility(View.GONE);

            // Runs the same request as the refresh listener, so the list fills without waiting for
            // a pull.
            MenuAsyncTask task = new MenuAsyncTask(getActivity(), null,
                    true, listView, "mobil-spor");
            task.setAfterDoTask(new AsyncListener() {
                @Override
                public void onComplete(Object response) {

                    try {
                        listView.setAdapter(new SportAllListAdapter(getActivity(),
                                (ArrayList) response));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            task.execute();
        }
    }
}
