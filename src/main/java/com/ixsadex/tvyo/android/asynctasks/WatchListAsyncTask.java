/*
 * Loads the user's watch list for one content type and shows it in an expandable list, handling
 * expired sessions. doTask requests the list with the stored session id. If the server answers
 * with the no-session code, it tries TvyoUtilities.keepUserLogedIn and retries once with the new
 * session, or sets noSession when that returns null. onComplete then either swaps in
 * SignInFragment, or shows the options view and binds a WatchListAdapter, falling back to the
 * no-result view when the list is empty.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.adapters.WatchListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.connection.model.WatchListMainItem;
import com.ixsadex.tvyo.android.connection.model.WatchlistResponse;
import com.ixsadex.tvyo.android.fragments.SignInFragment;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.List;
import java.util.Map;

public class WatchListAsyncTask extends
		ProgressAsyncTask {

	private Context context;
	/**
	 * One of the type codes below, passed unchanged to TvyoApi.getWatchList.
	 */
	private int type;
	protected WatchlistResponse watchlistResponse;
	protected ExpandableListView listView;
	private View noResultView;
	private View noSessionView;
	private View optionsView;
	/**
	 * Written on the worker thread in doTask and read afterwards in onComplete on the UI thread.
	 */
	private boolean noSession = false;
	private List<WatchListMainItem> selectedMainItemList;
	private List<WatchListDetailItem> selectedDetailItemList;
	/**
	 * Codes for the type argument, from 1 for ALL to 5 for CHANNELS.
	 */
	public static Integer ALL = 1;
	public static Integer SERIES = 2;
	public static Integer SPORT = 3;
	public static Integer NEWS = 4;
	public static Integer CHANNELS = 5;
	private Map<Integer, Boolean> expandedMap;

	public WatchListAsyncTask(Context context, Integer messageID,
			Boolean cancelable, int type, ExpandableListView listView_,
			List<WatchListMainItem> selectedMainItemList,
			List<WatchListDetailItem> selectedDetailItemList, View noResultView_,
			View optionView_,View noSessionView_,Map<Integer, Boolean> expandedMap_) {
		super(context, messageID, cancelable);
		this.context = context;
		this.type = type;
		listView = listView_;
		this.selectedDetailItemList = selectedDetailItemList;
		this.selectedMainItemList = selectedMainItemList;
		noResultView = noResultView_;
		noSessionView = noSessionView_;
		optionsView = optionView_;
		expandedMap = expandedMap_;
	}

	@Override
	protected void doTask() throws Exception {
		String sessionId = TvyoUtilities.getSessionId();
		watchlistResponse = TvyoApi.getWatchList(
				type, sessionId);
		// Only the no-session message triggers a re-login; other messages pass to onComplete
		// unchanged.
		if (watchlistResponse != null && watchlistResponse.message != null 
				&& watchlistResponse.message.equals(TvyoConstants.ErrorCode.NO_SESSION.getCode())) {
			UserInfo userInfo = TvyoUtilities.keepUserLogedIn(context);
			if (userInfo != null) {
				// A second no-session answer from this retry is not retried again; onComplete then
				// shows an alert instead.
				watchlistResponse = TvyoApi.getWatchList(
						type, TvyoUtilities.getSessionId());
			} else {
				noSession = true;
			}
		}
	}

	@Override
	protected void onComplete() {

		// Hides the session, list and options views and puts SignInFragment into the login
		// container. context must be a FragmentActivity that has that container, and because the
		// transaction is on the back stack, back returns to this screen.
		if (noSession) {
			noSessionView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			optionsView.setVisibility(View.GONE);
			FragmentManager fm = ((FragmentActivity) context)
					.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			SignInFragment signInFragment = new SignInFragment();
			ft.replace(R.id.login_fragment, signInFragment);
			ft.addToBackStack("login_fragment");
			ft.commit();
		} else {
			optionsView.setVisibility(View.VISIBLE);
			// A null response, e.g. after an offline run, leaves the list and no-result views as
			// they were.
			if (watchlistResponse != null) {
				if(watchlistResponse.message != null && watchlistResponse.message.equals(TvyoConstants.ErrorCode.NO_SESSION.getCode())){
					TvyoUtilities.showAlert(context, "Hata", "Takip listesi oluşturmak için üye girişi yapmanız gerekiyor.");
				}
				else if (watchlistResponse.mainItemList != null
						&& watchlistResponse.mainItemList.size() > 0) {
					listView.setAdapter(new WatchListAdapter(activity,
							watchlistResponse, listView,
							selectedMainItemList, selectedDetailItemList,expandedMap));
					listView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
