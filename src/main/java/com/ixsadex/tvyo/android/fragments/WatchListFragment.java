/*
 * Shows the watch list as an expandable list filtered by the type chosen in a spinner, with
 * buttons to remove selected or expired entries. Every load or removal is handed to an async task.
 * Each task receives the list view, the shared selection lists, the expanded-group map and the
 * no-result, options and session-error views, so the task decides what becomes visible.
 * processSessionContent hides those views and reloads, both on creation and from backStackResume.
 * The session-error button opens a sign-in fragment on the back stack.
 */
package com.ixsadex.tvyo.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.WatchListAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.WatchListDeleteExpiredTask;
import com.ixsadex.tvyo.android.asynctasks.WatchListRemoveAsyncTask;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.connection.model.WatchListMainItem;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers expandedMap, an Integer-keyed HashMap that lint would flag as a
 * SparseArray candidate.
 */
@SuppressLint("UseSparseArrays")
public class WatchListFragment extends TrackedFragment {

	private ExpandableListView listView;
	private View noResultView;

	Spinner spinner;
	TextView spinnerTextValue;
	
	View optionsView;
	View noSessionView;

	/**
	 * Type is the spinner's selected item id plus 1, so the first entry is type 1. It is sent to
	 * every task.
	 */
	int type;

	/**
	 * The selections are shared with the tasks. They are cleared when the type changes, and
	 * removal only runs when the two lists hold at least one item combined.
	 */
	List<WatchListMainItem> selectedMainItemList = new ArrayList<WatchListMainItem>();
	List<WatchListDetailItem> selectedDetailItemList = new ArrayList<WatchListDetailItem>();
	
	private Button removeSelectedButton;
	private Button removeExpiredButton;
	
	/**
	 * Holds expansion state by Integer key. The same map is handed to every task.
	 */
	private Map<Integer,Boolean> expandedMap = new HashMap<Integer, Boolean>();

	LinearLayout mScrollView;
	
	private View view;
	
	private void processSessionContent() {
		optionsView = view.findViewById(R.id.options);
		noSessionView = view.findViewById(R.id.session_error);
		
		// Hides the list, options and session-error views before loading. The task receives those
		// views and decides which to show.
		noSessionView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		optionsView.setVisibility(View.GONE);
		
		WatchListAsyncTask asyncTask = new WatchListAsyncTask(getActivity(),
				R.string.progress, false, type, listView,
				selectedMainItemList, selectedDetailItemList, noResultView, optionsView, noSessionView, expandedMap);
		asyncTask.execute();
	}

	@Override
	public void refreshConnection() {
	}

	/**
	 * Computes dp as px divided by densityDpi over 160, then rounds. For example, 300 px at 480
	 * dpi gives 300 / 3 = 100.
	 */
	public static int convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return Math.round(dp);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(
				R.string.my_list_title));
		

		view = inflater.inflate(R.layout.fragment_watch_list,container, false);

		noResultView = view.findViewById(R.id.no_result);
		optionsView = view.findViewById(R.id.options);
		noSessionView = view.findViewById(R.id.session_error);

		spinner = (Spinner) view.findViewById(R.id.type);
		spinnerTextValue = (TextView) view.findViewById(R.id.spinner_target);
		
		spinnerTextValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the text opens the spinner's dropdown. The text mirrors the selection in
				// onItemSelected.
				spinner.performClick();
			}
		});
		
		// Takes the initial type from the spinner's default selection, before any selection event.
		type = (int) (spinner.getSelectedItemId() + 1);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				spinnerTextValue.setText(spinner.getSelectedItem().toString());
				
				type = (int) (spinner.getSelectedItemId() + 1);

				// Clearing the selections stops a later removal from acting on items picked under
				// the previous type.
				selectedDetailItemList.clear();
				selectedMainItemList.clear();

				WatchListAsyncTask asyncTask = new WatchListAsyncTask(
						getActivity(), R.string.progress, false, type,
						listView, selectedMainItemList, selectedDetailItemList, noResultView, optionsView, noSessionView, expandedMap);
				asyncTask.execute();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		view.findViewById(R.id.error_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						SignInFragment fragment = new SignInFragment();
						// Sign-in replaces the login_fragment container and is added to the back
						// stack under that name.
						ft.replace(R.id.login_fragment, fragment);
						ft.addToBackStack("login_fragment");
						ft.commit();
					}
				});

		removeSelectedButton = (Button) view.findViewById(R.id.remove_selected);
		removeSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The removal task also gets the current type and the expanded map.
				if ((selectedMainItemList.size() + selectedDetailItemList.size()) > 0) {

					WatchListRemoveAsyncTask asyncTask = new WatchListRemoveAsyncTask(
							getActivity(), R.string.progress, false, 1,
							listView, selectedMainItemList,
							selectedDetailItemList, noResultView, optionsView, noSessionView, type, expandedMap);
					asyncTask.execute();
				}

			}
		});

		removeExpiredButton = (Button) view.findViewById(R.id.remove_expired);
		removeExpiredButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				WatchListDeleteExpiredTask asyncTask = new WatchListDeleteExpiredTask(
						getActivity(), R.string.progress, false, listView,
						selectedMainItemList, selectedDetailItemList, noResultView, optionsView, noSessionView, type, expandedMap);
				asyncTask.execute();

			}
		});

		// The list is looked up only after the listeners are installed. The listeners read the
		// field when they fire, and processSessionContent below needs it set.
		listView = (ExpandableListView) view.findViewById(R.id.list);
		// Removes the default group expand indicator.
		listView.setGroupIndicator(null);
		
		processSessionContent();
		
		return view;
	}

	@Override
	public void backStackResume() {
		// Any exception from reloading is printed and swallowed rather than propagated.
		try {
			processSessionContent();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleBackPress() {
		try {
			// Without a session id, the session-error view is shown. The method returns false in
			// every case.
			if(TvyoUtilities.getSessionId() == null) {
				getView().findViewById(R.id.session_error).setVisibility(View.VISIBLE);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
