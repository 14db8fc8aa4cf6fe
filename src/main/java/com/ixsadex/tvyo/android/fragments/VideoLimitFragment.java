package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;

/**
 * Shown instead of a video once a visitor has watched the allowed number of videos. Sign in
 * carries itemId or liveChannelFragment over to SignInFragment, which plays that item or channel
 * after a successful login.
 */
public class VideoLimitFragment extends TrackedFragment {

	public String itemId = null;
	public LiveChannelFragment liveChannelFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_limit, container, false);

		view.findViewById(R.id.video_limit_sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				SignInFragment signInFragment = new SignInFragment();
				signInFragment.itemId = itemId;
				signInFragment.liveChannelFragment = liveChannelFragment;
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.login_fragment, signInFragment);
				ft.addToBackStack("login_fragment");
				ft.commit();
			}
		});

		return view;
	}

	@Override
	public void refreshConnection() {

	}
}
