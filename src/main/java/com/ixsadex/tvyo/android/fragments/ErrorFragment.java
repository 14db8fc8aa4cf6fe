package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;

/**
 * Sign-in error shown in login_fragment. The title and message must be set before the view is
 * created; its button, like Back, returns to the sign-in screen below it.
 */
public class ErrorFragment extends TrackedFragment {

	private String title;
	private String message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_error, container, false);

		((TextView) view.findViewById(R.id.error_title)).setText(title);
		((TextView) view.findViewById(R.id.error_message)).setText(message);

		view.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		return view;
	}

	@Override
	public void refreshConnection() {

	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
