/*
 * Runs a search for a query within one group and routes the response either to tab selection or to
 * a results list. For group id "-1", the first filtered type in the response picks which SlideTab
 * tab to switch to, or shows the no-result view. For any other group, the response goes to the
 * optional AsyncListener and the load-more listener learns how many items arrived. The list's
 * refresh indicator is then stopped.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;

import com.ixsadex.tvyo.android.activities.SlideTab;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.SearchResponse;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchTvyoAsyncTask extends
		ProgressAsyncTask {
	private Integer limit;
	private Integer page;
	private String query;
	private SearchResponse searchResponse;
	private String groupId;
	private View noResultView;
	private PullToRefreshListView listView;
	private LoadMoreOnScrollListener loadMoreScrollListener;
	
	private AsyncListener asyncListener;
	/**
	 * Must be set by the caller before execute when groupId is "-1", since onComplete dereferences
	 * it in that case.
	 */
	public SlideTab slideTab = null;
	
	public SearchTvyoAsyncTask(Context context,Integer messageID,Integer limit_,Integer page_
			,Boolean cancelable ,String query_,String groupId_, PullToRefreshListView listView_, View noResultView_) {
		super(context, messageID, cancelable);
		query = query_;
		groupId = groupId_;
		noResultView = noResultView_;
		listView = listView_;
		limit = limit_;
		page = page_;
	}

	@Override
	protected void doTask() throws Exception{
		// Exceptions are caught here and leave searchResponse null, so the base class calls
		// onComplete rather than onException for failures from the search call.
		try{
			searchResponse = TvyoApi.doSearch(query, groupId, limit, page);

		}catch(Exception e) {
			e.printStackTrace();
			searchResponse = null;
		}
	}

	@Override
	protected void onComplete() {
		// groupId must be non-null; "-1" selects the tab-routing branch instead of the list
		// branch.
		if(groupId.equals("-1")){
			if(searchResponse != null && searchResponse.filteredTypes != null && searchResponse.filteredTypes.length > 0){
				
				// Each listed type code maps to a tab index: the listener is notified first and
				// then the selection is redrawn. E.g. a first type of "89" selects tab 2, and an
				// unlisted code changes nothing.
				if(searchResponse.filteredTypes[0].equals("92")){
					slideTab.listener.onTabChange(0);
					slideTab.displaySelections(0);
				}else if(searchResponse.filteredTypes[0].equals("88")){
					slideTab.listener.onTabChange(1);
					slideTab.displaySelections(1);
				}else if(searchResponse.filteredTypes[0].equals("89")){
					slideTab.listener.onTabChange(2);
					slideTab.displaySelections(2);
				}else if(searchResponse.filteredTypes[0].equals("90")){
					slideTab.listener.onTabChange(3);
					slideTab.displaySelections(3);
				}else if(searchResponse.filteredTypes[0].equals("131")){
					slideTab.listener.onTabChange(4);
					slideTab.displaySelections(4);
				}else if(searchResponse.filteredTypes[0].equals("-1")){
					noResultView.setVisibility(View.VISIBLE);
				}
			}else
				noResultView.setVisibility(View.VISIBLE);
		}
		else{
		if(asyncListener != null)
		asyncListener.onComplete(searchResponse);
		
		// Reports the size of this group's data list so the scroll listener can update its paging;
		// skipped when any link in the chain is null.
		if(loadMoreScrollListener != null && searchResponse != null && searchResponse.groups != null && searchResponse.groups.get(groupId) != null && 
				searchResponse.groups.get(groupId).data != null) {
			loadMoreScrollListener.afterLoadMore(searchResponse.groups.get(groupId).data.size());
		}
			listView.onRefreshComplete();
	}
	}
	
	/**
	 * The listener receives the response, possibly null, on the UI thread before the list refresh
	 * is completed.
	 */
	public void setAfterDoTask(AsyncListener asyncListener_) {
		asyncListener = asyncListener_;
	}
	
	public void setLoadMoreScrollListener(LoadMoreOnScrollListener loadMoreScrollListener_) {
		loadMoreScrollListener = loadMoreScrollListener_;
	}

}
