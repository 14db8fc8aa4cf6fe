/*
 * Shows the channel list in a pull-to-refresh list. The list starts with no adapter, and one
 * channel-loading task starts at once. Each pull starts another only when the activity's
 * connection check passes, and refreshConnection reloads without that check. An ad request for the
 * channels list is also started whenever the view is made.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetChannelsAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Fragment channel view
 */
public class ChannelListFragment extends TrackedFragment {

	/**
	 * Kept as a field so the refresh listener, refreshConnection and the getter all hand the same
	 * widget to the loading tasks.
	 */
	private PullToRefreshListView listView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_list, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.layout_list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// A pull starts a reload only when the activity's checkConnection returns true for
				// this fragment; otherwise nothing is loaded.
				if(((BootstrapActivity) getActivity()).checkConnection(ChannelListFragment.this)) {
					new GetChannelsAsyncTask(ChannelListFragment.this.getActivity(), R.string.progress, true, listView).execute();
				}
			}
		});
		// Clears any adapter so the list stays empty until the loading task fills it.
		listView.setAdapter(null);
		new GetChannelsAsyncTask(getActivity(), R.string.progress, true, listView).execute();
		
		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.channels_title) );
		
		new GetAdsAsyncTask((BootstrapActivity) getActivity(), 9, true, "alias", "channels_list").execute();
		
		return view;
	}

	@Override
	public void refreshConnection() {
		// Loads into whatever the listView field holds at the time of the call.
		new GetChannelsAsyncTask(getActivity(), R.string.progress, true, listView).execute();
	}

	public PullToRefreshListView getListView() {
		return listView;
	}

	public void setListView(PullToRefreshListView listView) {
		this.listView = listView;
	}
	
}
