/*
 * Loads pages into a list view by calling the subclass's loadMore when scrolling reaches the last
 * item, unless a load is running or the end was reached. The subclass must call afterLoadMore with
 * its batch size to clear the updating flag, advance the page and detect the end; other scroll
 * events go to onScrollExtra.
 */
package com.ixsadex.tvyo.android.widget;

import android.widget.AbsListView;

import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

public abstract class LoadMoreOnScrollListener implements AbsListView.OnScrollListener {
	
	private AbsListView view;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	
	private boolean reachedEnd = false;
	private boolean updating = false;
	
	private Integer limit = 20;
	/**
	 * Starts at 1 and rises by one on each afterLoadMore.
	 */
	private Integer page = 1;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last item shows, e.g. 10 + 10 >= 20; an empty list (0 + 0 >= 0) also
		// counts, so a first load fires at once.
		final boolean isScrollToBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
		
		this.view = view;
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		
		if(isScrollToBottom && !updating && !reachedEnd) {
			// Set before loadMore, so a load that ends within it (afterLoadMore) clears it.
			updating = true;
			loadMore();
			TvyoUtilities.log("Loadmore loadMore called ");
		} else {
			onScrollExtra(this.view, this.firstVisibleItem, this.visibleItemCount, this.totalItemCount);
		}
	}
	
	public void onScrollExtra(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	public abstract void loadMore();
	
	public void afterLoadMore(int totalItemCount) {
		updating = false;
		this.setPage(this.getPage()+1);
		// A short batch means no more data: with limit 20, a batch of 12 sets reachedEnd, but a
		// batch of 20 does not.
		if(totalItemCount < this.limit) {
			reachedEnd = true;
		}
		
		// Replays the position saved by the last onScroll, so before any onScroll the view passed
		// is null.
		onScrollExtra(this.view, this.firstVisibleItem, this.visibleItemCount, this.totalItemCount);
	}
	
	public boolean isReachedEnd() {
		return reachedEnd;
	}

	public void setReachedEnd(boolean reachedEnd) {
		this.reachedEnd = reachedEnd;
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}
	
}
