/*
 * Loads one page of the main layout and merges its items into a pull-to-refresh list. doTask
 * substitutes limit and page into the parameter template and fetches the layout. onComplete takes
 * the item list of the first main-content block and either installs a new LayoutListAdapter or
 * appends to the existing one, clearing it first when page is 1. Afterwards it reports the page
 * size to the load-more listener, passes the response to the async listener and stops the refresh
 * indicator. Both listeners must be set through their setters before the task completes to be
 * called.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.adapters.LayoutListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.Item;
import com.ixsadex.tvyo.android.connection.model.MainLayoutResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GetMainLayoutAsyncTask extends ProgressAsyncTask {

	private MainLayoutResponse response;
	private String parameters;
	private PullToRefreshListView listView;
	private LinearLayout menuAlternative;
	private AsyncListener asyncListener;
	private LoadMoreOnScrollListener loadMoreScrollListener;
	private boolean home;
	private Integer limit;
	private Integer page;

	public GetMainLayoutAsyncTask(Context activity, Integer messageID,
			Boolean cancelable, String parameters,
			PullToRefreshListView listView, LinearLayout menuAlternative,
			boolean home, Integer limit, Integer page) {
		// The superclass always receives false here, whatever cancelable value is passed in.
		super(activity, messageID, false);
		this.parameters = parameters;
		this.listView = listView;
		this.menuAlternative = menuAlternative;
		this.home = home;
		this.limit = limit;
		this.page = page;
	}

	/**
	 * This constructor leaves menuAlternative null, so the scroll step for the alternative menu is
	 * skipped.
	 */
	public GetMainLayoutAsyncTask(Context activity, Integer messageID,
			Boolean cancelable, String parameters,
			PullToRefreshListView listView, boolean home, Integer limit,
			Integer page) {
		// As in the other constructor, the superclass receives false for cancelable.
		super(activity, messageID, false);
		this.parameters = parameters;
		this.listView = listView;
		this.home = home;
		this.limit = limit;
		this.page = page;
	}

	@Override
	protected void doTask() throws Exception {
		// Every "|limit|" and "|page|" token is replaced. For example
		// "a=b&limit=|limit|&page=|page|" with limit 20 and page 2 becomes "a=b&limit=20&page=2".
		// A null Integer turns into the text "null".
		parameters = parameters.replace("|limit|", String.valueOf(limit));
		parameters = parameters.replace("|page|", String.valueOf(page));
		response = TvyoApi.getMainLayout(parameters);
	}

	@Override
	protected void onException() {
		// The superclass handles the exception first; then the stored exception's stack trace is
		// printed.
		super.onException();

		exception.printStackTrace();
	}

	@Override
	protected void onComplete() {
		// When the response or its layout is missing, nothing is updated; only the refresh
		// indicator is stopped.
		if (response == null
				|| response.layoutResponse == null
				|| response.layoutResponse.mainContent.isEmpty()
				|| response.layoutResponse.mainContent.get(0) == null) {
			listView.onRefreshComplete();
			return;
		}

		List<Item> itemList = response.layoutResponse.mainContent.get(0).data.info.items;

		// A new adapter is installed in three cases: there is no adapter, the adapter is neither a
		// LayoutListAdapter nor a header wrapper, or the header wrapper holds nothing. The header
		// count tells the adapter whether header rows sit above the items. A null item list
		// becomes an empty one.
		if (listView.getRefreshableView().getAdapter() == null
				|| !(listView.getRefreshableView().getAdapter() instanceof LayoutListAdapter 
                        || listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter)
				|| (listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter 
                        && ((HeaderViewListAdapter) listView.getRefreshableView().getAdapter()).getWrappedAdapter() == null)) {
			boolean isHeaderEnabled = listView.getRefreshableView().getHeaderViewsCount() > 0 ? true
					: false;
			listView.setAdapter(new LayoutListAdapter(activity,
					itemList != null ? new ArrayList<Item>(itemList) : new ArrayList<Item>(), home, isHeaderEnabled));

		} else {
			// Page 1 on an existing wrapped adapter is a refresh: the old items are cleared, so
			// the new page replaces them instead of being appended.
			if (page == 1 
					&& listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
				((LayoutListAdapter) ((HeaderViewListAdapter) listView
						.getRefreshableView().getAdapter()).getWrappedAdapter())
						.clearData();
				((LayoutListAdapter) ((HeaderViewListAdapter) listView
						.getRefreshableView().getAdapter()).getWrappedAdapter())
						.notifyDataSetInvalidated();
				listView.getRefreshableView().invalidateViews();
			}
			if (itemList != null && itemList.size() > 0) {
				TvyoUtilities.log("itemList size : " + itemList.size());
				ArrayAdapter<Item> listAdapter;
				// When the list has header views, the real adapter sits inside a
				// HeaderViewListAdapter; otherwise the list adapter itself is used.
				if (listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
					listAdapter = ((HeaderViewListAdapter) listView
							.getRefreshableView().getAdapter())
							.getWrappedAdapter() != null ? (ArrayAdapter<Item>) ((HeaderViewListAdapter) listView
							.getRefreshableView().getAdapter())
							.getWrappedAdapter() : null;
					if (listAdapter == null)
						TvyoUtilities
								.log("listView.getAdapter() instanceof HeaderViewListAdapter and its null");
				} else
					listAdapter = (ArrayAdapter<Item>) listView
							.getRefreshableView().getAdapter();

				// The change is announced after each added item rather than once for the whole
				// page.
				for (int i = 0; i < itemList.size(); i++) {
					listAdapter.add(itemList.get(i));
					listAdapter.notifyDataSetChanged();
				}

				// On the first page with the alternative menu visible, row 1 is placed just below
				// the place holder's bottom edge.
				if (menuAlternative != null
						&& menuAlternative.getVisibility() == View.VISIBLE && page == 1) {

					View placeHolder = listView
							.findViewById(R.id.place_holder);

					listView.getRefreshableView().setSelectionFromTop(1,
							placeHolder.getBottom());
				}
			}

		}

		// The size of this page is passed to the load-more listener; a missing item list counts as
		// an empty page.
		if (loadMoreScrollListener != null)
			loadMoreScrollListener.afterLoadMore(itemList != null ? itemList.size() : 0);

		if (asyncListener != null)
			asyncListener.onComplete(response);

		// This runs on every completing path except the early return, which stops the indicator
		// itself.
		listView.onRefreshComplete();
	}

	public void setAfterDoTask(AsyncListener pListener) {
		asyncListener = pListener;
	}

	public void setLoadMoreScrollListener(LoadMoreOnScrollListener listener) {
		this.loadMoreScrollListener = listener;
	}
}
