/*
 * Lists music in a pull-to-refresh list with a search box. By default, scrolling drives a
 * load-more listener that pages through the "muzik" layout with GetLayoutAsyncTask. Submitting a
 * search swaps in MusicSearchAsyncTask results and sets showingSearchResults. While that flag is
 * set, a pull-to-refresh does nothing, and back press or the cancel button returns to the default
 * list. Paging values and the load-more listener are kept in fields, so refresh and reconnect
 * reuse the last ones.
 */
package com.ixsadex.tvyo.android.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetLayoutAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.MusicSearchAsyncTask;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/* Muzik tabi */
public class MusicNavigation extends TrackedFragment {

	private PullToRefreshListView listView;

	private Button news;

	/**
	 * The default layout query. Its |limit| and |page| placeholders are left as is, and limit and
	 * page go to the task as separate arguments.
	 */
	private String param;

	private Button cancel;

	/** Fragment currently showing results, whether to refresh list or exit */
	boolean showingSearchResults = false;

	private View noResult;

	/**
	 * Null until the first load-more call stores the listener's values.
	 */
	private Integer limit;

	private Integer page;

	private LoadMoreOnScrollListener loadMoreOnScrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_music_navigation, container,
				false);

		cancel = (Button) v.findViewById(R.id.search_cancel);
		noResult = v.findViewById(R.id.no_result);
		news = (Button) v.findViewById(R.id.music_new);
		listView = (PullToRefreshListView) v.findViewById(R.id.music_nav_list);
		// A pull-to-refresh reloads only when the activity reports a usable connection, and leaves
		// search results as they are.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {		
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (showingSearchResults) {
					// Ends the refresh animation at once, so search results are not replaced.
					listView.onRefreshComplete();
				} else if (((BootstrapActivity) getActivity())
						.checkConnection(MusicNavigation.this)) {
					getLayoutTask();
				}
			}
		});
		// Must run after listView, news and noResult are looked up above, since it uses all three.
		loadDefaultList();

		final TextView spinnerTextValue = (TextView) v
				.findViewById(R.id.music_search_spinner_target);

		final Spinner spinner = (Spinner) v.findViewById(R.id.music_search_spinner);
		// The text view stands in for the spinner on screen, and clicking it opens the spinner.
		spinnerTextValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});

		spinnerTextValue.setText(getResources()
				.getString(R.string.by_singer));

		final EditText editText = (EditText) v
				.findViewById(R.id.music_search_input);
		// The cancel button is visible only while the search field has focus.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) { 
					cancel.setVisibility(View.VISIBLE);
				} else {
					cancel.setVisibility(View.GONE);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears the query, drops focus, hides the keyboard and goes back to the
				// default list.
				editText.setText("");
				editText.clearFocus();
				TvyoUtilities.hideKeyboard(getActivity());
				loadDefaultList();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Reacts to the keyboard's search action, or to an Enter or Search key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
					String qry = null;
					try {
						qry = URLEncoder.encode(v.getText().toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					System.err.println("query entered: " + qry);
					// The search type is the selected item id plus one, so id 0 becomes type 1.
					int type = (int) (spinner.getSelectedItemId() + 1);
					// Clearing the scroll listener stops load-more from adding default-list pages
					// under the search results.
					listView.setAdapter(null);
					listView.setOnScrollListener(null);
					new MusicSearchAsyncTask(getActivity(), R.string.progress,
							true, qry, type, listView, noResult)
							.execute();
					news.setVisibility(View.GONE);
					showingSearchResults = true;
				}
				// Returning false leaves the event to the default handling as well.
				return false;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				spinnerTextValue.setText(spinner.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		((BootstrapActivity)getActivity()).updateHeader(getResources().getString(
				R.string.music_title));
		((BootstrapActivity)getActivity()).hideSearch();
		new GetAdsAsyncTask((BootstrapActivity)getActivity(), 1, true, "alias", "music_list")
				.execute();
		return v;
	}

	@Override
	public void refreshConnection() {
		// Reloads the default layout with the stored param and paging, whether or not search
		// results are on screen.
		getLayoutTask();
	}

	/**
	 * Resets the list to default mode without fetching. It installs the load-more listener, clears
	 * the search flag, and shows the news button and hides the no-result view.
	 */
	public void loadDefaultList() {
		listView.setAdapter(null);
		listView.setOnScrollListener(null);

		param = "muzik&limit=|limit|&page_no=|page|";

		LoadMoreOnScrollListener loadScrollListener = new LoadMoreOnScrollListener() {
			@Override
			public void loadMore() {
				 limit = getLimit();
				 page = getPage();
				 // Stored so that refresh and reconnect tasks reuse this listener.
				 loadMoreOnScrollListener = this;
				if (((BootstrapActivity) getActivity())
						.checkConnection(MusicNavigation.this)) {
					getLayoutTask();
				}
			}
		};
		
		listView.setOnScrollListener(loadScrollListener);

		showingSearchResults = false;
		
		news.setVisibility(View.VISIBLE);
		noResult.setVisibility(View.GONE);
	}

	private void getLayoutTask() {
		GetLayoutAsyncTask asyncTask = new GetLayoutAsyncTask(getActivity(),
				R.string.progress, false, param, listView, true, limit, page);
		asyncTask.setLoadMoreScrollListener(loadMoreOnScrollListener);
		asyncTask.execute();
	}

	/**
	 * Returns true only when it left search results. Otherwise the back press is left to the
	 * caller.
	 */
	@Override
	public boolean handleBackPress() {
		// Check if displaying search results
		boolean handled = false;
		if (showingSearchResults) {
			// exit search results
			loadDefaultList();
			handled = true;
		}
		return handled;
	}

}//end of fragment
