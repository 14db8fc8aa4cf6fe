/*
 * Loads the entries of one watch-list group and shows them under that group. doTask fetches the
 * detail response for mainItemId with the stored session id. onComplete reads that response, puts
 * its item list into the adapter's group at groupPosition, tags it with type, and then expands the
 * group.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.widget.ExpandableListView;

import com.ixsadex.tvyo.android.adapters.WatchListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.WatchlistDetailResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

/**
 * Loads the entries of one watch-list group, hands them to the adapter and expands the group.
 */
public class WatchListDetailAsyncTask extends
		ProgressAsyncTask {

	private Long mainItemId;
	private WatchListAdapter adapter;
	private int groupPosition;
	protected ExpandableListView listView;
	private String type;
	protected WatchlistDetailResponse watchlistDetailResponse;

	public WatchListDetailAsyncTask(Context context, Integer messageID, Boolean cancelable, Long mainItemId_,
			WatchListAdapter adapter_, int groupPosition_, ExpandableListView listView_, String type_) {
		super(context, messageID, cancelable);
		mainItemId = mainItemId_;
		adapter = adapter_;
		groupPosition = groupPosition_;
		listView = listView_;
		type = type_;
	}

	@Override
	protected void doTask() throws Exception {
		String sessionId = TvyoUtilities.getSessionId();
		watchlistDetailResponse = TvyoApi.getWatchListDetail(mainItemId, sessionId);
	}

	@Override
	protected void onComplete() {
		// A null response or a reply without a list leaves the group collapsed.
		if (watchlistDetailResponse != null && watchlistDetailResponse.itemList != null) {
			// The children are set before the group expands, so the expanded group shows the new
			// entries and not the old ones.
			adapter.setChildList(groupPosition, watchlistDetailResponse.itemList, type);
			listView.expandGroup(groupPosition);
		}
	}

}
