/*
 * Bottom tab bar fragment that decides which fragment fills R.id.main_content. Each button's click
 * calls changeTab. changeTab stores activeTab, clears the whole back stack, and puts a
 * MainListFragment, RemoteFragment, SettingsFragment or WatchListFragment in place. For some tabs
 * it also starts a GetAdsAsyncTask and marks the active button image, and updateHeader then sets
 * the BootstrapActivity header for the list tabs. activeTab starts at -1, which onResume reads to
 * open HOME_TAB once, and onCreateView must run before changeTab because it sets the button fields
 * that changeTab touches.
 */
package com.ixsadex.tvyo.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.connection.model.Category;
import com.ixsadex.tvyo.android.fragments.MainListFragment;
import com.ixsadex.tvyo.android.fragments.RemoteFragment;
import com.ixsadex.tvyo.android.fragments.SettingsFragment;
import com.ixsadex.tvyo.android.fragments.WatchListFragment;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;

public class TabNavigation extends TrackedFragment {

	/**
	 * Values 1 to 5 are tab choices. REMOTE_CONTROLS and REMOTE_LOGIN_SCREEN open the same remote
	 * screen with different login flags, and WATCH_LIST is the value the fifth button sends.
	 */
	public static final int HOME_TAB = 1;
	public static final int CHANNEL_TAB = 2;
	public static final int CATEGORY_TAB = 3;
	public static final int REMOTE_TAB = 4;
	public static final int SETTING_TAB = 5;
	public static final int REMOTE_CONTROLS = 6;
	public static final int REMOTE_LOGIN_SCREEN = 7;
	public static final int WATCH_LIST = 8;

	/**
	 * Filled in onCreateView, so each creation of the view appends the same five entries again.
	 */
	private ArrayList<Category> categories = new ArrayList<>();

	private ImageButton homeTab;
	private ImageButton channelTab;
	private ImageButton categoryTab;
	private ImageButton remoteTab;
	private ImageButton watchListTab;

	private ImageView notificationImage;
	private TextView notificationCountText;
	/**
	 * -1 means no tab has been chosen yet, and onResume opens HOME_TAB only while it holds this
	 * value.
	 */
	private int activeTab = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_main_tab_bar, container, false);

		homeTab = (ImageButton) v.findViewById(R.id.tab1);
		homeTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab change runs first and then an extra GetAdsAsyncTask for the home button.
				// The other buttons only call changeTab.
				changeTab(TabNavigation.HOME_TAB);
				// REKLAM E_KEY = main_page
				new GetAdsAsyncTask((BootstrapActivity) getActivity(), 8, true, "layout", "main_page").execute();

			}
		});

		channelTab = (ImageButton) v.findViewById(R.id.tab2);
		channelTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TabNavigation.CHANNEL_TAB);
			}
		});

		categories.add(new Category("dizi"));
		categories.add(new Category("spor"));
		categories.add(new Category("kanallar"));
		categories.add(new Category("muzik"));
		categories.add(new Category("canli"));

		categoryTab = (ImageButton) v.findViewById(R.id.tab3);
		categoryTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TabNavigation.CATEGORY_TAB);

			}
		});

		remoteTab = (ImageButton) v.findViewById(R.id.tab4);
		remoteTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				changeTab(TabNavigation.REMOTE_TAB);

			}
		});

		// Kept only as references for other code through the getters below; this class never
		// changes what they show.
		notificationImage = (ImageView) v.findViewById(R.id.notification_background);
		notificationCountText = (TextView) v.findViewById(R.id.notification_count);

		watchListTab = (ImageButton) v.findViewById(R.id.tab5);
		watchListTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				changeTab(WATCH_LIST);

			}
		});

		return v;
	}

	@Override
	public void refreshConnection() {
	}

	public void changeTab(int newTab) {

		TvyoUtilities.log("Change tab. New tab : " + newTab);

		// When there is no FragmentManager, nothing happens at all and activeTab keeps its old
		// value.
		FragmentManager fragmentMgr = getFragmentManager();
		if (fragmentMgr != null) {
			activeTab = newTab;
			// The three remote values share this branch. REMOTE_TAB gives passLogin false and
			// autoLogin true, REMOTE_CONTROLS gives true and true, and REMOTE_LOGIN_SCREEN gives
			// false and false.
			if (newTab == REMOTE_TAB || newTab == REMOTE_CONTROLS || newTab == REMOTE_LOGIN_SCREEN) {

				// REKLAM E_KEY = kumandam
				new GetAdsAsyncTask((BootstrapActivity) getActivity(), 4, true, "alias", "kumandam").execute();

				resetTabImageButtonsSource();
				remoteTab.setImageResource(R.drawable.btn_active_tab_rcontrol);

				// Pops every back stack entry, so the new fragment becomes the root and Back does
				// not return to an earlier tab.
				fragmentMgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction ft = fragmentMgr.beginTransaction();
				RemoteFragment remoteFragment = new RemoteFragment();
				remoteFragment.setPassLogin(newTab == REMOTE_CONTROLS);
				remoteFragment.setAutoLogin(newTab != REMOTE_LOGIN_SCREEN);
				ft.replace(R.id.main_content, remoteFragment);
				ft.commit();

			} else if (newTab == SETTING_TAB) {

				// This branch leaves the tab images and header as they were and starts no
				// GetAdsAsyncTask.
				fragmentMgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction ft = fragmentMgr.beginTransaction();
				Fragment newFragment = new SettingsFragment();
				ft.replace(R.id.main_content, newFragment);
				ft.commit();
			} else if (newTab == WATCH_LIST) {

				// REKLAM E_KEY = listelerim
				new GetAdsAsyncTask((BootstrapActivity) getActivity(), 5, true, "alias", "listelerim").execute();

				resetTabImageButtonsSource();
				watchListTab.setImageResource(R.drawable.watchlist_tab_active);

				fragmentMgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction ft = fragmentMgr.beginTransaction();
				Fragment newFragment = new WatchListFragment();
				ft.replace(R.id.main_content, newFragment);
				ft.commit();

			} else {

				// Every other value, including HOME_TAB and any number outside the constants,
				// lands here and gets a MainListFragment.
				FragmentTransaction ft = fragmentMgr.beginTransaction();

				fragmentMgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				MainListFragment mainListFragment = new MainListFragment();
				mainListFragment.setActiveTab(activeTab);

				// Example: CHANNEL_TAB (2) or CATEGORY_TAB (3) sets wideList to true, while
				// HOME_TAB (1) leaves it unset.
				if (newTab == CHANNEL_TAB || newTab == CATEGORY_TAB) {

					// REKLAM E_KEY = channels_list
					new GetAdsAsyncTask((BootstrapActivity) getActivity(), 6, true, "layout", "channels_list").execute();
					mainListFragment.setWideList(true);
				}

				ft.replace(R.id.main_content, mainListFragment);
				ft.commit();

				// For values other than 1, 2 or 3, updateHeader falls to its default case, so the
				// header and button images stay as before.
				updateHeader();
			}
		}
	}

	/**
	 * Reads activeTab instead of taking a parameter, so changeTab must store the new value before
	 * calling it. Each case resets all buttons before marking its own, so only one button image is
	 * active afterwards.
	 */
	private void updateHeader() {

		switch (activeTab) {

		case (HOME_TAB):
			((BootstrapActivity) getActivity()).updateHeaderToHome();

			resetTabImageButtonsSource();

			homeTab.setImageResource(R.drawable.btn_active_tab_home);

			break;

		case (CHANNEL_TAB):
			((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.channels_title));

			resetTabImageButtonsSource();

			channelTab.setImageResource(R.drawable.btn_active_tab_channel);

			break;

		case (CATEGORY_TAB):
			((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.category_title));

			resetTabImageButtonsSource();

			categoryTab.setImageResource(R.drawable.btn_active_tab_category);

			break;

		default:

			break;
		}
	}

	/**
	 * Sets every tab button back to its inactive image.
	 */
	private void resetTabImageButtonsSource() {

		homeTab.setImageResource(R.drawable.btn_tab_home);
		channelTab.setImageResource(R.drawable.btn_tab_channel);
		categoryTab.setImageResource(R.drawable.btn_tab_category);
		remoteTab.setImageResource(R.drawable.btn_tab_rcontrol);
		watchListTab.setImageResource(R.drawable.watchlist_tab);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Later resumes keep whatever tab is stored, including a value set from outside through
		// setActiveTab.
		if (activeTab == -1)
			changeTab(HOME_TAB);
	}

	public ImageView getNotificationImage() {
		return notificationImage;
	}

	public void setNotificationImage(ImageView notificationImage) {
		this.notificationImage = notificationImage;
	}

	public TextView getNotificationCountText() {
		return notificationCountText;
	}

	public void setNotificationCountText(TextView notificationCountText) {
		this.notificationCountText = notificationCountText;
	}

	public int getActiveTab() {
		return activeTab;
	}

	/**
	 * Only stores the number and does not switch fragments, images or header.
	 */
	public void setActiveTab(int activeTab) {
		this.activeTab = activeTab;
	}

}
