/*
 * Builds the share screen for one item: it reads label, seo and image from the fragment arguments,
 * sets the header, shows the label and loads the picture. The Facebook and Twitter buttons pass
 * those same three values to the share methods inherited from ShareBaseFragment.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;

/**
 * Share screen for one item. Its arguments are "label", "seo" and "image" (a full image URL).
 */
public class ShareFragment extends ShareBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share, container, false);

		// The arguments must be set before the view is created, because getArguments() returns
		// null without them.
		final String label = getArguments().getString("label");
		final String seo = getArguments().getString("seo");
		final String image = getArguments().getString("image");

		((BootstrapActivity) getActivity()).updateHeader("Paylaş");

		((TextView) view.findViewById(R.id.share_label)).setText(label);
		// The view shows a grey placeholder until the download finishes, and a null image URL
		// leaves it there.
		new ImageLoader(getActivity()).DisplayImage(image, (ImageView) view.findViewById(R.id.share_image));

		view.findViewById(R.id.facebook_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFacebook(label, seo, image);
			}
		});

		view.findViewById(R.id.twitter_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTwitter(label, seo, image, true);
			}
		});

		return view;
	}

	/**
	 * This is empty, so a restored connection does not reload this screen.
	 */
	@Override
	public void refreshConnection() {

	}
}
