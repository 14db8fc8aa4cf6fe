package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.adapters.SettingsListAdapter;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetHelpAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.NotificationCountAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.ActionResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

/**
 * Settings screen: the settings list for everyone, and for a signed-in user also the watch list
 * count, password change and log out. extra, set from a push alias before the fragment is shown,
 * opens help ("yardim"), sign up ("kayit_ol") or sign in ("giris_yap") once.
 */
public class SettingsFragment extends TrackedFragment {

	public String extra;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		final BootstrapActivity bootstrapActivity = (BootstrapActivity) getActivity();
		bootstrapActivity.updateHeader("Ayarlar");

		ListView listView = (ListView) view.findViewById(R.id.settings_list);
		listView.setAdapter(new SettingsListAdapter(bootstrapActivity));

		// A stored session (none means a visitor) is the same test the watch list uses.
		if (TvyoUtilities.getSessionId() != null) {
			view.findViewById(R.id.member_options).setVisibility(View.VISIBLE);

			TextView myListsText = (TextView) view.findViewById(R.id.settings_my_lists);
			myListsText.setText(getResources().getString(R.string.my_lists));
			myListsText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bootstrapActivity.getTabNavigation().changeTab(TabNavigation.WATCH_LIST);
				}
			});
			new NotificationCountAsyncTask(bootstrapActivity, R.string.progress, false,
					bootstrapActivity.getTabNavigation().getNotificationCountText(),
					bootstrapActivity.getTabNavigation().getNotificationImage(), myListsText).execute();

			view.findViewById(R.id.settings_change_pass).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.main_content, new ChangePasswordFragment());
					ft.addToBackStack(null);
					ft.commit();
				}
			});

			view.findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});
		}

		// Handled once, so coming back to this screen does not open the target again.
		if ("yardim".equals(extra)) {
			new GetHelpAsyncTask(bootstrapActivity, R.string.progress, true).execute();
		} else if ("kayit_ol".equals(extra)) {
			openLoginFragment(new SignUpFragment());
		} else if ("giris_yap".equals(extra)) {
			openLoginFragment(new SignInFragment());
		}
		extra = null;

		return view;
	}

	/**
	 * Sign in and sign up show themselves in login_fragment, as everywhere else they are opened.
	 */
	private void openLoginFragment(Fragment fragment) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.login_fragment, fragment);
		ft.addToBackStack("login_fragment");
		ft.commit();
	}

	/**
	 * The stored login is cleared once the server has answered; without an answer the user stays
	 * signed in and is told so.
	 */
	private void logout() {
		final String sessionId = TvyoUtilities.getSessionId();
		ProgressAsyncTask task = new ProgressAsyncTask(getActivity()) {

			ActionResponse response;

			@Override
			protected void doTask() throws Exception {
				response = TvyoApi.logout(sessionId);
			}

			@Override
			protected void onComplete() {
				BootstrapActivity bootstrapActivity = (BootstrapActivity) activity;
				if (response != null) {
					BootstrapActivity.unRegisterGCM();
					TvyoUtilities.resetLoginParams(activity);
					new NotificationCountAsyncTask(activity, R.string.progress, false,
							bootstrapActivity.getTabNavigation().getNotificationCountText(),
							bootstrapActivity.getTabNavigation().getNotificationImage()).execute();
					bootstrapActivity.getTabNavigation().changeTab(TabNavigation.SETTING_TAB);
				} else {
					String message = activity.getResources().getString(R.string.something_bad_happend);
					TvyoUtilities.showAlert(activity, message, message);
				}
			}
		};
		task.execute();
	}

	@Override
	public void refreshConnection() {

	}
}
