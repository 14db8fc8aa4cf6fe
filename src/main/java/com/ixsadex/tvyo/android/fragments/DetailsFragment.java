/*
 * Shows one video's details from a DetailResponse set before display: the image, the description,
 * share buttons and a pull-to-refresh list of related videos. The response is saved in the
 * instance state and restored in onCreate. onCreateView returns no view when the response is
 * missing or the playback library check fails. Playback goes through openVideo, which either
 * starts the video activity with the response's URLs and metadata or, once the visitor limit is
 * reached, replaces the main content with the limit screen.
 */
package com.ixsadex.tvyo.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.asynctasks.RelatedVideoListLoadAsyncTask;
import com.ixsadex.tvyo.android.connection.model.DetailResponse;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.vov.vitamio.LibsChecker;

/**
 * Fragment for the details view
 */
public class DetailsFragment extends ShareBaseFragment {

	/**
	 * Stays set after the first inflation, and onCreateView reads it to decide whether playback
	 * should start automatically.
	 */
	private PullToRefreshListView listView;

	/**
	 * Every listener here reads this, so it must be present before the view is built.
	 */
	private DetailResponse detailResponse;

	private ImageLoader imageLoader;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when nothing was set, so a response given through the setter is not
		// overwritten by the saved copy.
		if (savedInstanceState != null && detailResponse == null) {
			detailResponse = (DetailResponse) savedInstanceState.getSerializable("detailResponse");
			TvyoUtilities.log("detailResponse retrieved from application container. value: " + detailResponse);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saved under the same key that onCreate reads, so the details survive a recreated
		// fragment.
		outState.putSerializable("detailResponse", detailResponse);
		super.onSaveInstanceState(outState);
	}

	private void openVideo() {
		if (detailResponse != null) {
			// The limit is read from the application object, and the count grows only on the
			// branch that starts a video, so showing the limit screen adds nothing.
			if (((TvyoApplication) getActivity().getApplication()).reachedVisitorLimit()) {
				showVideoLimitation();
			} else {
				((TvyoApplication) getActivity().getApplicationContext()).increaseVideoCount();
	            // The flavors go in a separate bundle that putExtras merges with the plain extras
	            // set below.
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("flavors", detailResponse.flavors);
	            Intent intent = new Intent(getActivity(), VideoActivity.class);
	            intent.putExtra("url", detailResponse.downloadUrl);
	            intent.putExtra("alternativeUrl", detailResponse.alternativeUrl);
	            intent.putExtra("itemId", detailResponse.itemID);
	            intent.putExtra("tags", detailResponse.tags);
	            intent.putExtra("category", detailResponse.alias);
	            intent.putExtras(bundle);
	            startActivity(intent);
			}
		}
	}

	private void showVideoLimitation() {
		((BootstrapActivity) getActivity()).updateHeader("Üyelik");
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		VideoLimitFragment fragment = new VideoLimitFragment();
		// The limit screen gets the item id through its field; adding the transaction to the back
		// stack makes Back return to these details.
		fragment.itemId = detailResponse.itemID;
		fragmentTransaction.replace(R.id.main_content, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		try {
			// Outside the default HLS list the playback library must pass its check; a failed
			// check returns no view, and an exception also shows an alert.
			if (!TvyoUtilities.isInDefaultHLSList() && !LibsChecker.checkVitamioLibs(getActivity())) {
			    return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			TvyoUtilities.showVitamioAlert(getActivity());
			
			return null;
		}
		
		// Without a response there is nothing to show, so the fragment has no view.
		if (detailResponse == null) {
			return null;
		}
		try {
			// Playback starts when the view is first made, before the layout is inflated; back
			// from the player or the limit screen it does not start again. A failure is only
			// logged and the details still appear.
			if (listView == null && savedInstanceState == null) {
				openVideo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.fragment_details, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.details_share_list);
		// The header row is added before any adapter is set, so it sits above the related-video
		// rows.
		listView.getRefreshableView().addHeaderView(inflater.inflate(R.layout.list_header, null));
		listView.setAdapter(null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				if (((BootstrapActivity) getActivity()).checkConnection(DetailsFragment.this)) {
					new RelatedVideoListLoadAsyncTask(DetailsFragment.this.getActivity(), R.string.progress, true, "video-sonu&limit=100", listView).execute();
				}
			}
		});
		// The first related-video load starts right away; the pull listener repeats the same
		// request only after a connection check, and refreshConnection repeats it without one.
		new RelatedVideoListLoadAsyncTask(getActivity(), R.string.progress, true, "video-sonu&limit=100", listView).execute();
		
		// Tapping the image goes through openVideo again, with the same limit check; any error is
		// only logged.
		view.findViewById(R.id.video_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		view.findViewById(R.id.facebook_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Shares the label, the seo text and the full image address, built from the
					// same base as the content image below.
					shareFacebook(detailResponse.label , detailResponse.seo, "http://static.media-host.example/img/general_b/" + detailResponse.image);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		view.findViewById(R.id.twitter_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					shareTwitter(detailResponse.label , detailResponse.seo, "http://static.media-host.example/img/general_b/" + detailResponse.image, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		((BootstrapActivity) getActivity()).updateHeader(detailResponse.label );
		
		imageLoader = new ImageLoader(getActivity());

		ImageView contentImage = (ImageView) view.findViewById(R.id.content_image);
		imageLoader.DisplayImage("http://static.media-host.example/img/general_b/" + detailResponse.image, contentImage);
		
		
		TextView episodeInfo = (TextView) view.findViewById(R.id.episode_info);
		episodeInfo.setMovementMethod(new ScrollingMovementMethod());
		episodeInfo.setText(detailResponse.description);
		
		// A null or empty description hides the text view so that it takes no space.
		if(detailResponse.description==null || detailResponse.description.equals(""))
			episodeInfo.setVisibility(View.GONE);
		
		
		return view;
	}

	public DetailResponse getDetailResponse() {
		return detailResponse;
	}

	/**
	 * Call this before the fragment is shown; onCreate falls back to the saved copy only while
	 * this is still null.
	 */
	public void setDetailResponse(DetailResponse detailResponse) {
		this.detailResponse = detailResponse;
	}
	
	@Override
	public void refreshConnection() {
		new RelatedVideoListLoadAsyncTask(getActivity(), R.string.progress, true, "video-sonu&limit=100", listView).execute();
	}

}
