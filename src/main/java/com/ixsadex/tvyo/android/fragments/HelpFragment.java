/*
 * Shows help content, handed in through setHelpResponse, as a list and sets the header to the help
 * title. No data is fetched here. If nothing was set before the view is made, the list gets no
 * adapter and stays empty.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.adapters.HelpListAdapter;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.connection.model.HelpResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HelpFragment extends TrackedFragment {

	/**
	 * Set by the caller before display and not saved in the instance state, so a recreated
	 * fragment starts without it.
	 */
	private HelpResponse helpResponse;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		
		PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.help_list);
		
		if (helpResponse != null) {
			listView.setAdapter(new HelpListAdapter(getActivity(), helpResponse));
		}
		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.setting_help) );

		
		return view;
	}
	
	public HelpResponse getHelpResponse() {
		return helpResponse;
	}

	public void setHelpResponse(HelpResponse helpResponse) {
		this.helpResponse = helpResponse;
	}

	/**
	 * Left empty because the content comes from the caller and not the network.
	 */
	@Override
	public void refreshConnection() {
	}

}
