/*
 * Removes the selected watch-list entries and refreshes the screen when that succeeds. doTask
 * sends removeType and both selection lists with the session id. On success, onComplete starts a
 * WatchListAsyncTask that reloads the list into the same views, reusing the same lists and
 * expandedMap. It then starts a NotificationCountAsyncTask for the tab badge and empties the
 * selections. On failure, or with no response, it shows a generic alert and leaves the selections
 * untouched so the user can try again.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.connection.model.WatchListMainItem;
import com.ixsadex.tvyo.android.connection.model.WatchlistDeleteResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.List;
import java.util.Map;

/**
 * Removes the selected watch-list entries for the session. On success it reloads the list and the
 * notification badge and clears the selections.
 */
public class WatchListRemoveAsyncTask extends
		ProgressAsyncTask {

	/**
	 * Kept for the follow-up tasks and the alert. On the success path it must be a
	 * BootstrapActivity, or the cast to reach the tab navigation throws.
	 */
	private Context context;
	private int removeType;
	protected ExpandableListView listView;
	protected WatchlistDeleteResponse watchlistDeleteResponse;
	private List<WatchListMainItem> selectedMainItemList;
	private List<WatchListDetailItem> selectedDetailItemList;
	private View noResultView;
	private View noSessionView;
	private View optionsView;
	private int searchType;
	/**
	 * Not read here; it is handed as is to the reload task.
	 */
	private Map<Integer, Boolean> expandedMap;

	public WatchListRemoveAsyncTask(Context context, Integer messageID,Boolean cancelable, int removeType_, ExpandableListView listView_, 
			List<WatchListMainItem> selectedMainItemList_,
			List<WatchListDetailItem> selectedDetailItemList_,View noResultView_,View optionsView_,View noSessionView_,int searchType_,Map<Integer, Boolean> expandedMap_) {
		super(context, messageID, cancelable);
		this.context = context;
		removeType = removeType_;
		listView = listView_;
		selectedDetailItemList = selectedDetailItemList_;
		selectedMainItemList = selectedMainItemList_;
		noResultView = noResultView_;
		searchType = searchType_;
		noSessionView = noSessionView_;
		optionsView = optionsView_;
		expandedMap = expandedMap_;
	}

	@Override
	protected void doTask() throws Exception {
		String sessionId = TvyoUtilities.getSessionId();
		// Stored in a field because onComplete decides from it. A null value takes the same path
		// as a refused removal.
		watchlistDeleteResponse = TvyoApi.removeFromWatchList(sessionId, removeType,
				selectedMainItemList, selectedDetailItemList);
	}

	@Override
	protected void onComplete() {
		if(watchlistDeleteResponse != null && watchlistDeleteResponse.success){
			// searchType and the result views go to the reload, so the list comes back in the same
			// mode and the same empty-state views are used.
			WatchListAsyncTask asyncTask = new WatchListAsyncTask(context, R.string.progress, false, 
			searchType, listView, selectedMainItemList, selectedDetailItemList, noResultView, optionsView,noSessionView,expandedMap);
			asyncTask.execute();
			NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(context, 
					R.string.progress, false, ((BootstrapActivity) context).getTabNavigation().getNotificationCountText()
					, ((BootstrapActivity) context).getTabNavigation().getNotificationImage());
			notificationCountAsyncTask.execute();
			
			// Emptied here, before the reload builds its adapter on these same lists.
			selectedMainItemList.clear();
			selectedDetailItemList.clear();
		}else{
			// A null response (offline or a failed call) gets the same dialog as a refused one.
			String message = context.getResources().getString(R.string.something_bad_happend);
			// The same text serves as both the title and the message of the alert.
			TvyoUtilities.showAlert(context, message, message);
		}
	}

}
