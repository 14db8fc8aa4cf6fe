package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.AlertActivity;

/**
 * No-connection message shown inside AlertActivity. Retry and close hand the choice back to the
 * activity, which returns it as its result.
 */
public class NoConnectionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_connection, container, false);

		view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AlertActivity) getActivity()).retryConnection();
			}
		});

		view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AlertActivity) getActivity()).closeApplication();
			}
		});

		return view;
	}
}
