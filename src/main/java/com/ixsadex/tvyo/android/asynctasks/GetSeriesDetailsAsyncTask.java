/*
 * Fetches one page of a series' trailers, clips or episodes, wraps each entry as a SeriesVideoClip
 * and shows the clips in a pull-to-refresh list. doTask picks the API call from seriesDetail and,
 * for episodes, also groups the clips by season into seasonMap. onComplete hands the list to
 * loadListView, reports its size to the load-more listener and stops the refresh indicator.
 * loadListView either creates the adapter and loads the header image, or appends to the existing
 * adapter, clearing it first when page is 1.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.adapters.SeriesTrailersListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.EpisodeDetail;
import com.ixsadex.tvyo.android.connection.model.SeriesEpisodes;
import com.ixsadex.tvyo.android.connection.model.SeriesTrailers;
import com.ixsadex.tvyo.android.connection.model.SeriesVideoClip;
import com.ixsadex.tvyo.android.connection.model.TrailerDetail;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetSeriesDetailsAsyncTask extends ProgressAsyncTask {

	/**
	 * Keys are season labels such as "2. sezon"; it is filled only in the EPISODES case.
	 */
	private HashMap<String, List<SeriesVideoClip>> seasonMap;
	private PullToRefreshListView listView;
	private TvyoConstants.SeriesDetail seriesDetail;	
	private Integer limit;
	private Integer page;
	private ImageLoader imageLoader;
	private ImageView imageView;
	private String urlExt;
	private List<SeriesVideoClip> videoClipList;
	private String itemID;
	private LoadMoreOnScrollListener loadMoreScrollListener;

	public GetSeriesDetailsAsyncTask(Context activity, Integer messageID,
			Boolean cancelable, TvyoConstants.SeriesDetail seriesDetail,
			PullToRefreshListView listView, ImageView imageView, String itemID,
			String urlExt, Integer limit, Integer page) {
		
		super(activity, messageID, cancelable);
		this.seriesDetail = seriesDetail;
		this.listView = listView;
		this.itemID = itemID;
		this.imageView = imageView;
		imageLoader = new ImageLoader(activity);
		this.urlExt = urlExt;
		this.limit = limit;
		this.page = page;
	}

	@Override
	protected void doTask() throws Exception {
		
		// TRAILERS and CLIPS make the same call and differ only in the ID taken from seriesDetail.
		// The default case fetches nothing and leaves videoClipList unset.
		switch (seriesDetail) {
		case TRAILERS:
			SeriesTrailers trailersResponse = TvyoApi.getTrailers(itemID, seriesDetail.getId(), page, limit);			
			videoClipList = new ArrayList<SeriesVideoClip>();
			SeriesVideoClip videoClip;
			for (TrailerDetail trailerDetail : trailersResponse.trailerDetails) {

				videoClip = new SeriesVideoClip(trailerDetail);
				videoClipList.add(videoClip);
			}
			break;
		case CLIPS:
			SeriesTrailers clipsResponse = TvyoApi.getTrailers(itemID, seriesDetail.getId(), page, limit);			
			videoClipList = new ArrayList<SeriesVideoClip>();
			SeriesVideoClip video;
			for (TrailerDetail trailerDetail : clipsResponse.trailerDetails) {

				video = new SeriesVideoClip(trailerDetail);
				videoClipList.add(video);
			}
			break;

		case EPISODES:
			SeriesEpisodes episodesResponse = TvyoApi.getEpisodes(itemID, seriesDetail.getId(), page, limit);
			seasonMap = new HashMap<String, List<SeriesVideoClip>>();
			List<SeriesVideoClip> videoClips;
			videoClipList = new ArrayList<SeriesVideoClip>();
			SeriesVideoClip seriesVideoClip;
			for (EpisodeDetail detail : episodesResponse.episodeDetails) {
				seriesVideoClip = new SeriesVideoClip(detail, activity);
				videoClipList.add(seriesVideoClip);
				// A detail with season 3 goes under "3. sezon". The first such episode creates the
				// list, later ones reuse it, and put stores the same list again.
				String season = detail.season + ". sezon";
				if (seasonMap.get(season) == null) {
					videoClips = new ArrayList<SeriesVideoClip>();
				} else
					videoClips = seasonMap.get(season);

				videoClips.add(seriesVideoClip);
				seasonMap.put(season, videoClips);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onComplete() {
		loadListView(videoClipList);
		if(loadMoreScrollListener != null) loadMoreScrollListener.afterLoadMore(videoClipList.size());
		listView.onRefreshComplete();
	}
	
	public void loadListView(List<SeriesVideoClip> seriesVideoClipList){		
		// The header image is built from the fixed prefix and urlExt, and it is loaded only when a
		// new adapter is created.
		String imageUrl = "http://static.media.example/img/general_b/" + urlExt;
		try {
			// A new adapter is needed when none exists or the header wrapper is empty. The else
			// branch expects a HeaderViewListAdapter around an ArrayAdapter; any other shape
			// throws a cast exception, which the catch below handles.
			if (listView.getRefreshableView().getAdapter() == null
					|| (listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter 
					&& ((HeaderViewListAdapter) listView.getRefreshableView().getAdapter()).getWrappedAdapter() == null)) {
	
				listView.setAdapter(new SeriesTrailersListAdapter(activity, seriesVideoClipList));
				imageLoader.DisplayImage(imageUrl, imageView);	
			} else {
				
				// Page 1 means a refresh, so the existing clips are cleared before the new page is
				// added.
				if (page == 1 
						&& listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
					((SeriesTrailersListAdapter) ((HeaderViewListAdapter) listView
							.getRefreshableView().getAdapter()).getWrappedAdapter())
							.clearData();
					((SeriesTrailersListAdapter) ((HeaderViewListAdapter) listView
							.getRefreshableView().getAdapter()).getWrappedAdapter())
							.notifyDataSetInvalidated();
					listView.getRefreshableView().invalidateViews();
				}
				
				// All clips are added first, and a single change notification follows.
				for (SeriesVideoClip seriesVideoClip : seriesVideoClipList) {
					((ArrayAdapter) ((HeaderViewListAdapter) listView
							.getRefreshableView().getAdapter()).getWrappedAdapter())
							.add(seriesVideoClip);
				}
	
				((ArrayAdapter) ((HeaderViewListAdapter) listView
						.getRefreshableView().getAdapter()).getWrappedAdapter())
						.notifyDataSetChanged();
	
				// The alternative menu is looked up two parents above the list. On the first page,
				// if it is visible, row 1 is offset by the menu's height.
				LinearLayout menuAlternative = (LinearLayout) ((View) listView
						.getParent().getParent())
						.findViewById(R.id.menu_layout_alt);
	
				if (menuAlternative != null && menuAlternative.getVisibility() == View.VISIBLE && page == 1) {
	
					listView.getRefreshableView().setSelectionFromTop(1,
							menuAlternative.getHeight());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setLoadMoreScrollListener(LoadMoreOnScrollListener listener) {
		this.loadMoreScrollListener = listener;
	}

}
