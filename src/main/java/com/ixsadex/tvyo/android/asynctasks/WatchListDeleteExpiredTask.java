/*
 * Asks the server to delete expired watch-list entries and refreshes the screen when any were
 * removed. On a successful response with a positive deletedCount, onComplete starts a new
 * WatchListAsyncTask with the same views, type and selection state. It also starts a
 * NotificationCountAsyncTask for the badge taken from BootstrapActivity's tab navigation, and it
 * empties both selection lists. A null or unsuccessful response shows an alert with a single OK
 * button, while success with zero deletions changes nothing.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.connection.model.WatchListMainItem;
import com.ixsadex.tvyo.android.connection.model.WatchlistDeleteExpiredResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.List;
import java.util.Map;

public class WatchListDeleteExpiredTask extends
		ProgressAsyncTask {

	private Context context;
	protected ExpandableListView listView;
	protected WatchlistDeleteExpiredResponse watchlistDeleteExpiredResponse;
	private List<WatchListMainItem> selectedMainItemList;
	private List<WatchListDetailItem> selectedDetailItemList;
	private View noResultView;
	private View noSessionView;
	private View optionsView;
	/**
	 * Watch-list type forwarded to the reloading WatchListAsyncTask, one of that class's type
	 * constants.
	 */
	private int searchType;
	private Map<Integer, Boolean> expandedMap;

	public WatchListDeleteExpiredTask(Context context, Integer messageID,Boolean cancelable ,ExpandableListView listView_, 
			List<WatchListMainItem> selectedMainItemList_,
			List<WatchListDetailItem> selectedDetailItemList_,View noResultView_,View optionsView_,View noSessionView_,int searchType_,Map<Integer, Boolean> expandedMap_) {
		super(context, messageID, cancelable);
		this.context = context;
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
		watchlistDeleteExpiredResponse = TvyoApi
				.getWatchListDeleteExpired(sessionId);
	}

	@Override
	protected void onComplete() {
		if(watchlistDeleteExpiredResponse != null && watchlistDeleteExpiredResponse.success){
			if(watchlistDeleteExpiredResponse.deletedCount != null && watchlistDeleteExpiredResponse.deletedCount > 0){
				// The reload reuses the caller's views and expandedMap, so the list is rebuilt in
				// place; it is non-cancelable and shows the generic progress text.
				WatchListAsyncTask asyncTask = new WatchListAsyncTask(context, R.string.progress, false, 
				searchType, listView, selectedMainItemList, selectedDetailItemList, noResultView, optionsView,noSessionView,expandedMap);
				asyncTask.execute();
				// context must be a BootstrapActivity here, since both badge views come from its
				// tab navigation. The five-argument constructor leaves the settings label
				// untouched.
				NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(context, 
						R.string.progress, false, ((BootstrapActivity) context).getTabNavigation().getNotificationCountText()
						, ((BootstrapActivity) context).getTabNavigation().getNotificationImage());
				notificationCountAsyncTask.execute();
				
				// Cleared right after execute; the reload task holds these same list objects, so
				// its adapter later receives them empty.
				selectedMainItemList.clear();
				selectedDetailItemList.clear();
			}
		}else{
			// Shown for a null or unsuccessful response, using the same string for title and
			// message.
			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
					context);

			alertDialogBuilder.setTitle(context.getResources().getString(R.string.something_bad_happend));

			alertDialogBuilder
					.setMessage(context.getResources().getString(R.string.something_bad_happend))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								// The handler is empty; pressing the button only dismisses the
								// dialog.
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			}
	}

}
