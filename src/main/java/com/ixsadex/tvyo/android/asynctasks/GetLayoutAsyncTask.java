/*
 * Fetches one page of layout items and shows them in a pull-to-refresh list. doTask fills the page
 * size and number into the parameter template before calling the API. onComplete then either
 * builds a new LayoutListAdapter or adds the items to the existing adapter, clearing it first for
 * page one. Two optional callbacks, set through the setters, hear about each loaded page: the
 * load-more scroll listener gets the item count and the AsyncListener gets the whole response.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.adapters.LayoutListAdapter;
import com.ixsadex.tvyo.android.adapters.MusicSearchListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.Item;
import com.ixsadex.tvyo.android.connection.model.LayoutResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GetLayoutAsyncTask extends ProgressAsyncTask {

    private PullToRefreshListView listView;
    private LayoutResponse layoutResponse;
    private String parameters;
    private Integer limit;
    private Integer page;
    private LinearLayout menuAlternative;
    private AsyncListener asyncListener;
    private LoadMoreOnScrollListener loadMoreScrollListener;
    private boolean home;

    public GetLayoutAsyncTask(Context context, Integer messageId, Boolean cancelable, String parameters, PullToRefreshListView listView, boolean home, Integer limit, Integer page) {
        super(context, messageId, cancelable);
        this.parameters = parameters;
        this.listView = listView;
        this.home = home;
        this.limit = limit;
        this.page = page;
    }

    @Override
    protected void doTask() throws Exception {
        // The placeholders are replaced as text; for example "a=|limit|&b=|page|" with limit 20
        // and page 2 becomes "a=20&b=2". A null limit or page becomes the text "null".
        this.parameters = this.parameters.replace("|limit|", String.valueOf(limit)).replace("|page|", String.valueOf(page));
        this.layoutResponse = TvyoApi.getLayout(this.parameters);
    }

    @Override
    protected void onException() {
        super.onException();
        // The base handling runs first, and then the stored exception's trace is printed as well.
        this.exception.printStackTrace();
    }

    @Override
    protected void onComplete() {
        // Nothing is shown unless mainContent holds an entry; only the first one's items are shown.
        if (layoutResponse != null && !layoutResponse.mainContent.isEmpty() && layoutResponse.mainContent.get(0) != null) {

            List<Item> itemList = layoutResponse.mainContent.get(0).data.info.items;

            // When the list shows the music search adapter, the items are dropped and neither
            // callback runs; only the refresh indicator stops.
            if (listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter)listView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof MusicSearchListAdapter) {
                listView.onRefreshComplete();
            } else {
                // A list with no adapter, or with a header wrapper around none, gets a fresh
                // adapter. That adapter holds a copy of the items, or an empty list when the items
                // are null, and is told whether header rows exist.
                if (this.listView.getRefreshableView().getAdapter() == null || (this.listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter && (((HeaderViewListAdapter)this.listView.getRefreshableView().getAdapter()).getWrappedAdapter() == null))) {
                    boolean headerRowsVisible = this.listView.getRefreshableView().getHeaderViewsCount() > 0 ? true : false;
                    listView.setAdapter(new LayoutListAdapter(activity, itemList != null ? new ArrayList<Item>(itemList) : new ArrayList<Item>(), home, headerRowsVisible));
                } else {
                    // Page one replaces the contents: existing data is cleared before the new
                    // items are added, but only when the adapter is wrapped for headers.
                    if (page == 1) {
                        if (this.listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                            ((LayoutListAdapter)(((HeaderViewListAdapter)this.listView.getRefreshableView().getAdapter()).getWrappedAdapter())).clearData();
                            ((LayoutListAdapter)(((HeaderViewListAdapter)this.listView.getRefreshableView().getAdapter()).getWrappedAdapter())).notifyDataSetInvalidated();
                            this.listView.getRefreshableView().invalidateViews();
                        }
                    }
                    ArrayAdapter<Item> listAdapter;
                    if (itemList != null && itemList.size() > 0) {
                        TvyoUtilities.log("itemList size : " + itemList.size());
                        if (this.listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                            // The wrapped or direct adapter is assumed to be an ArrayAdapter of
                            // items; any other adapter type makes the cast throw.
                            listAdapter = (ArrayAdapter<Item>)((HeaderViewListAdapter)this.listView.getRefreshableView().getAdapter()).getWrappedAdapter();
                            if (listAdapter == null) {
                                TvyoUtilities.log("listView.getAdapter() instanceof HeaderViewListAdapter and its null");
                            }
                        } else {
                            listAdapter = (ArrayAdapter<Item>)this.listView.getRefreshableView().getAdapter();
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            listAdapter.add(itemList.get(i));
                            listAdapter.notifyDataSetChanged();
                        }

                        if (menuAlternative != null && menuAlternative.getVisibility() == View.VISIBLE ) {
                            if (page == 1) {
                                View v = listView.findViewById(R.id.place_holder);
                                listView.getRefreshableView().setSelectionFromTop(1, v.getBottom());
                            }
                        }
                    }

                }

                if (loadMoreScrollListener != null) {
                    // Receives the count of items in this page, or 0 when the item list is null.
                    loadMoreScrollListener.afterLoadMore(itemList != null ? itemList.size() : 0);
                }

                if (asyncListener != null) {
                    asyncListener.onComplete(layoutResponse);
                }

                listView.onRefreshComplete();
            }
        } else {
            // Nothing came back, so only the refresh indicator is stopped.
            listView.onRefreshComplete();
        }
    }

    /**
     * Stores the listener that onComplete calls with the layout response after the list is
     * updated. It is not called for empty responses or for the music search adapter.
     */
    public void setAfterDoTask(AsyncListener listener) {
        this.asyncListener = listener;
    }

    /**
     * Stores the scroll listener that is told how many items each page delivered. As with
     * setAfterDoTask, it is not called for empty responses or the music search list.
     */
    public void setLoadMoreScrollListener(LoadMoreOnScrollListener listener) {
        this.loadMoreScrollListener = listener;
    }
}
