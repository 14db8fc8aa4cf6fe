/*
 * Hosts the app's main screen: a header, a tab bar fragment and a main_content container whose
 * fragments are swapped by replace transactions, most of them added to the back stack. onCreate
 * wires the header buttons and starts a background keep-logged-in task; when that finishes, it
 * registers for push, selects the home tab and loads ads. It then routes any push-notification
 * extras through callGCM. The static context and activity fields are set in onCreate and read by
 * the static push methods. Back presses go first to the current TrackedFragment, then to the back
 * stack, then to the tabs or an exit dialog.
 */
package com.ixsadex.tvyo.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragmentActivity;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.GetDetailsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.NotificationCountAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.Channel;
import com.ixsadex.tvyo.android.connection.model.DetailResponse;
import com.ixsadex.tvyo.android.connection.model.LiveChannel;
import com.ixsadex.tvyo.android.fragments.LiveChannelFragment;
import com.ixsadex.tvyo.android.fragments.SearchFragment;
import com.ixsadex.tvyo.android.fragments.SettingsFragment;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.comscore.analytics.comScore;
import com.newrelic.agent.android.NewRelic;
import com.nokia.push.PushRegistrar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * BootstrapActivity contains all other fragments and has tab_navigation.xml inside
 * Handles the intent extras of push notifications. Creates search view
 * Handles fragment replacement for search and login fragments and updates header
 * Checks network connection, gets ads, send request to register GCM service
 * 
 */
public class BootstrapActivity extends TrackedFragmentActivity {
	private FragmentManager fragmentManager = null;
	private ImageView headerLogo;
	private TextView headerTitle;
	private ImageButton headerSearchButton;
	private ImageButton headerLiveButton;
	public View fullScreenLiveBtn;
	private TabNavigation tabNavigation;
	private DetailResponse detailResponse;
	private Long watchlistCount;

	public static LiveChannel liveChannel;
	/**
	 * context and activity are set in onCreate and read by registerGCM and unRegisterGCM, so those
	 * static methods need an instance to have been created first; each new instance overwrites
	 * them.
	 */
	public static Context context;
	public static Activity activity;
	/**
	 * Stays 0 until setScreenWidth runs at the end of onCreate; it then holds the default
	 * display's width in pixels.
	 */
	public static int screenWidth = 0;

	private String username;
	private String password;
	private String facebookId;

	/**
	 * Fragment recorded by checkConnection while offline; onResume calls its refreshConnection
	 * once a connection is present. It is never cleared here, so every later online resume
	 * refreshes the same fragment.
	 */
	private TrackedFragment trackedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		// Assigned before the async tasks below, which reach the activity through this static
		// field.
		activity = this;

		setContentView(R.layout.tab_navigation);

		NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());

		View tabBar = findViewById(R.id.main_tab_bar);
		// Draws the tab bar above the content views that share its parent.
		tabBar.bringToFront();

		headerLiveButton = (ImageButton) findViewById(R.id.header_live_btn);
		fullScreenLiveBtn = findViewById(R.id.header_fullscreen_btn);
		headerSearchButton = (ImageButton) findViewById(R.id.header_search_btn);
		headerLogo = (ImageView) findViewById(R.id.header_logo);
		headerTitle = (TextView) findViewById(R.id.header_title);

		fragmentManager = getSupportFragmentManager();
		// Registered before any transaction is committed so that every back stack change is seen.
		fragmentManager.addOnBackStackChangedListener(getListener());

		// Kept final so the anonymous listeners can use it; getTabNavigation falls back to looking
		// up the fragment in main_tab_bar while no TabNavigation has been set.
		final TabNavigation tabFragment = getTabNavigation();
		// doTask runs keepUserLogedIn in the background. Only after it finishes does onComplete
		// register for push, activate the home tab and request ads.
		new ProgressAsyncTask(this) {

			@Override
			protected void onComplete() {
				registerGCM();
				tabFragment.setActiveTab(TabNavigation.HOME_TAB);

				new GetAdsAsyncTask((BootstrapActivity) activity, 8, true, "layout", "anasayfa").execute();
			}

			@Override
			protected void doTask() throws Exception {
				TvyoUtilities.keepUserLogedIn(activity);
			}
		}.execute();

		headerLiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The category tab is selected first, then its content is replaced by the live
				// channel list; because the transaction is on the back stack, Back returns to the
				// category content.
				tabFragment.changeTab(TabNavigation.CATEGORY_TAB);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				Fragment liveFragment = new LiveChannelFragment();

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.replace(R.id.main_content, liveFragment);
				fragmentTransaction.commit();
			}
		});

		View headerSettingButton = findViewById(R.id.header_setting_btn);
		headerSettingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabFragment.changeTab(TabNavigation.SETTING_TAB);
			}
		});

		configureSearch();
		headerSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSearchBox();
			}
		});

		// Fills the tab bar's notification count text and image from the server result.
		NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(this, R.string.progress, false, tabFragment.getNotificationCountText(),
				tabFragment.getNotificationImage());
		notificationCountAsyncTask.execute();

		showHashKey();
		// Runs after the header and tab wiring, so push extras can change tabs and replace content
		// that is already set up.
		callGCM();
		setScreenWidth();
	}

	/**
	 * Reads the "type" extra of the launching intent. "item" fetches details for itemId, "url"
	 * opens the link and finishes, "main_layout" opens a channel page, and "alias" maps to a tab
	 * or fragment. A null or unmatched type, or an unmatched alias, changes nothing.
	 */
	private void callGCM() {
		TabNavigation tabFragment = getTabNavigation();

		String type = getIntent().getStringExtra("type");
		if (type != null) {
			String itemId = "";
			if (type.equals("item")) {
				itemId = getIntent().getStringExtra("itemId");
				new GetDetailsAsyncTask(this, R.string.progress, true, itemId, "gcm").execute();
			}
			else if (type.equals("url")) {
				String url = getIntent().getStringExtra("url");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// Finishing means Back from the opened link does not return to this activity.
				this.finish();
			}
			else if (type.equals("main_layout")) {
				String alias = getIntent().getStringExtra("alias");

				tabFragment.changeTab(TabNavigation.CHANNEL_TAB);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ChannelsNavigation channelsNavigation = new ChannelsNavigation();
				Channel channel = new Channel();
				// Only the first hyphen becomes a slash: alias "abc-def-ghi" gives seo
				// "abc/def-ghi".
				channel.seo = alias.replaceFirst("-", "/");
				channel.name = getIntent().getStringExtra("title");
				channelsNavigation.setChannel(channel);
				// The channel page opens without its live view.
				channelsNavigation.setDisplayLive(false);
				ft.addToBackStack(null);
				ft.replace(R.id.main_content, channelsNavigation);
				ft.commit();

			}
			else if (type.equals("alias")) {
				String alias = getIntent().getStringExtra("alias");

				// The "alias" extra must be present for this type, since equals is called on it.
				if (alias.equals("kumandam")) {
					tabFragment.changeTab(TabNavigation.REMOTE_TAB);
				}
				else if (alias.equals("live_channels_list")) {
					tabFragment.changeTab(TabNavigation.CATEGORY_TAB);
					goToFragment(new LiveChannelFragment());
				}
				else if (alias.equals("sports_list")) {
					tabFragment.changeTab(TabNavigation.CATEGORY_TAB);
					goToFragment(new SportNavigation());
				}
				else if (alias.equals("channels_list")) {
					tabFragment.changeTab(TabNavigation.CATEGORY_TAB);
					// The tab changes to category first and then to channels.
					tabFragment.changeTab(TabNavigation.CHANNEL_TAB);
				}
				else if (alias.equals("series_list")) {
					tabFragment.changeTab(TabNavigation.CATEGORY_TAB);
					goToFragment(new SeriesNavigation());
				}
				else if (alias.equals("main_page")) {
					tabFragment.changeTab(TabNavigation.HOME_TAB);
				}
				else if (alias.equals("yardim")) {
					// Opens settings content with the "yardim" extra and leaves the active tab
					// unchanged.
					SettingsFragment fragment = new SettingsFragment();
					fragment.extra = "yardim";
					goToFragment(fragment);
				}
				else if (alias.equals("listelerim")) {
					tabFragment.changeTab(TabNavigation.WATCH_LIST);
				}
				else if (alias.equals("uyelik_bilgilerim")) {
					tabFragment.changeTab(TabNavigation.SETTING_TAB);
				}
				else if (alias.equals("kayit_ol")) {
					tabFragment.changeTab(TabNavigation.SETTING_TAB);
					SettingsFragment fragment = new SettingsFragment();
					fragment.extra = "kayit_ol";
					goToFragment(fragment);
				}
				else if (alias.equals("giris_yap")) {
					tabFragment.changeTab(TabNavigation.SETTING_TAB);
					SettingsFragment fragment = new SettingsFragment();
					fragment.extra = "giris_yap";
					goToFragment(fragment);
				}
			}
		}
	}

	private void setScreenWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
	}

	/**
	 * Replaces main_content and adds the change to the back stack, so Back restores the previous
	 * content.
	 */
	private void goToFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Registers with the push service when the stored registration id is empty. Otherwise it sends
	 * the existing id to the server on a background thread.
	 */
	public static void registerGCM() {
		final String registrationId = PushRegistrar.getRegistrationId(activity);

		// A null id is not equal to "", so it takes the else branch and is sent as is.
		if ("".equals(registrationId)) {

			PushRegistrar.register(activity, "YOUR_GCM_SENDER_ID");

		}
		else {
			AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					TvyoApi.registerGCM(activity, registrationId);
					return null;
				}
			};

			task.execute();
			TvyoUtilities.log("GCM", "GCM Already registered. register id : " + registrationId);
		}
	}

	/**
	 * Sends the current registration id to the server for removal on a background thread; it does
	 * not call the push registrar.
	 */
	public static void unRegisterGCM() {
		final String registrationId = PushRegistrar.getRegistrationId(activity);
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				TvyoApi.unregisterGCM(registrationId);
				return null;
			}
		};

		task.execute();
	}

	/**
	 * For each signing certificate of the package, logs the Base64 form of its SHA digest at debug
	 * level. A missing package or algorithm is silently ignored.
	 */
	public void showHashKey() {
		// Print out the key hash
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.ixsadex.tvyo.android", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("TEMPTAG KEYHASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	private void configureSearch() {
		// Handlers for the search bar, which openSearchBox shows in place of the header.
		EditText editText = (EditText) findViewById(R.id.search_query);
		Button cancelBtn = (Button) findViewById(R.id.search_cancel);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSearchBox();
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Runs a search on the keyboard search action or on an Enter or Search key event; other
				// actions (done, next) come without a key event.
				if (v.getText() != null && (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)))) {

					SearchFragment searchFragment = new SearchFragment();
					// The text is used as typed; an empty field still runs a search with an empty
					// query.
					searchFragment.setQuery(v.getText().toString());

					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.main_content, searchFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

					// Closing after the commit hides the keyboard and restores the header over the
					// new results.
					closeSearchBox();

					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Swaps the header for the search bar, focuses the query field and asks for the soft keyboard
	 * with SHOW_IMPLICIT.
	 */
	private void openSearchBox() {
		findViewById(R.id.search_wrapper).setVisibility(View.VISIBLE);
		findViewById(R.id.header).setVisibility(View.GONE);
		EditText editText = (EditText) findViewById(R.id.search_query);
		editText.requestFocus();

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Reverses openSearchBox; the keyboard is hidden using the query field's window token.
	 */
	private void closeSearchBox() {
		findViewById(R.id.search_wrapper).setVisibility(View.GONE);
		findViewById(R.id.header).setVisibility(View.VISIBLE);

		EditText editText = (EditText) findViewById(R.id.search_query);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Header for titled pages: logo, live and fullscreen buttons hidden, title and search shown,
	 * and any open search closed.
	 */
	public void updateHeader(String title) {
		fullScreenLiveBtn.setVisibility(View.GONE);
		headerLogo.setVisibility(View.GONE);
		headerLiveButton.setVisibility(View.GONE);
		headerTitle.setText(title);
		headerSearchButton.setVisibility(View.VISIBLE);
		closeSearchBox();
		TvyoUtilities.log("title set: " + title);
	}

	/**
	 * Home header: logo and live button shown with an empty title.
	 */
	public void updateHeaderToHome() {
		TvyoUtilities.log("Update header to home");
		headerLogo.setVisibility(View.VISIBLE);
		fullScreenLiveBtn.setVisibility(View.GONE);
		headerLiveButton.setVisibility(View.VISIBLE);
		headerTitle.setText("");
		headerSearchButton.setVisibility(View.VISIBLE);
		closeSearchBox();
	}

	public void hideSearch() {
		// INVISIBLE keeps the button's space, so the header layout does not shift.
		headerSearchButton.setVisibility(View.INVISIBLE);
	}

	public void closeLoginFragment() {
		findViewById(R.id.main_content).setVisibility(View.VISIBLE);
		TvyoUtilities.hideKeyboard(this);
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, returning to the
		// base content. The notification count is then fetched again for the possibly changed
		// user.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		if (getTabNavigation() != null) {
			NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(this, R.string.progress, false, getTabNavigation().getNotificationCountText(),
					getTabNavigation().getNotificationImage());
			notificationCountAsyncTask.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		// Offline: shows the no-connection alert with request code 100, whose result
		// onActivityResult handles. Online: refreshes the fragment that checkConnection last
		// recorded.
		if (!TvyoUtilities.isConnected(this)) {
			Intent intent = new Intent(this, AlertActivity.class);
			intent.putExtra(AlertActivity.FRAGMENT_TYPE, AlertActivity.NO_CONNECTION_FRAGMENT);
			startActivityForResult(intent, 100);
		}
		else {
			if (trackedFragment != null) {
				trackedFragment.refreshConnection();
			}
		}
	}

	/**
	 * Records the caller and shows the no-connection alert when offline. The return value is a
	 * fresh connectivity check made after the alert is launched.
	 */
	public boolean checkConnection(TrackedFragment fragment) {
		if (!TvyoUtilities.isConnected(this)) {

			trackedFragment = fragment;

			Intent intent = new Intent(this, AlertActivity.class);
			intent.putExtra(AlertActivity.FRAGMENT_TYPE, AlertActivity.NO_CONNECTION_FRAGMENT);
			startActivityForResult(intent, 100);
		}
		return TvyoUtilities.isConnected(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code. Cancel, OK, 1 and 101 keep the
		// activity; RESULT_CLOSE and any other code finish it. Duplicate case labels would not
		// compile, so RESULT_CLOSE differs from the four kept codes.
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
		case 1:
		case 101:
		case Activity.RESULT_OK:
			break;
		case AlertActivity.RESULT_CLOSE:
			finish();
			break;

		default:
			finish();
			break;
		}
	}

	/**
	 * Non-cancelable confirmation dialog. The positive button starts the home screen, which moves
	 * the app to the background without finishing this activity; the negative button just
	 * dismisses the dialog.
	 */
	private void isExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Çıkmak istediğinizden emin misiniz?").setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		}).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private FragmentManager.OnBackStackChangedListener getListener() {
		// exitFullscreen runs once here, when the listener is built during onCreate, not on each
		// back stack change.
		exitFullscreen();
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				FragmentManager manager = getSupportFragmentManager();

				if (manager != null) {
					try {
						Fragment currLoginFrag = manager.findFragmentById(R.id.login_fragment);

						// When the login container is empty, it is hidden and main_content is
						// shown again; a signed-in user's screen there goes on.
						if (currLoginFrag == null) {
							TvyoUtilities.log("No login fragment");
							findViewById(R.id.login_fragment).setVisibility(View.GONE);
							findViewById(R.id.main_content).setVisibility(View.VISIBLE);
							Fragment current = manager.findFragmentById(R.id.main_content);
							// Only a signed-in session resumes the revealed content fragment.
							if (current instanceof TrackedFragment && TvyoUtilities.getSessionId() != null) {
								((TrackedFragment) current).backStackResume();
							}
						}

					} catch (Exception e) {
						// Any failure while adjusting views is printed, and the back stack change
						// still stands.
						e.printStackTrace();
					}

				}
			}
		};
		return result;
	}

	/**
	 * Restores the tab bar and header, locks portrait and clears the window's fullscreen flag.
	 */
	public void exitFullscreen() {
		findViewById(R.id.main_tab_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.header_wrapper).setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Forwards focus changes to the fragment in main_content, which is cast to
		// TrackedFragment, before the default handling.
		TrackedFragment fragment = (TrackedFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
		if (fragment != null) {
			fragment.onWindowFocusChanged(hasFocus);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		TvyoUtilities.log("bootstrap onBackPressed");
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The current fragment gets the first chance; only when it is missing, is not a
		// TrackedFragment, or returns false does the activity act.
		if (currentFragment == null || !(currentFragment instanceof TrackedFragment) || !((TrackedFragment) currentFragment).handleBackPress()) {

			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				TvyoUtilities.log("onBackPressed entry count");
				// With an empty back stack, Back on the home tab asks to exit; on any other tab it
				// returns to home.
				if (getTabNavigation().getActiveTab() == TabNavigation.HOME_TAB) {
					isExit();
				}
				else {
					TabNavigation tabFragment = getTabNavigation();
					tabFragment.changeTab(TabNavigation.HOME_TAB);
				}
			} else {
				super.onBackPressed();
			}

		}
	}

	public void setDetailResponse(DetailResponse detailResponse) {
		this.detailResponse = detailResponse;
	}

	public DetailResponse getDetailResponse() {
		return detailResponse;
	}

	public void setTabNavigation(TabNavigation tabNavigation) {
		this.tabNavigation = tabNavigation;
	}

	/**
	 * Until setTabNavigation is called, each call looks the fragment up again in main_tab_bar.
	 */
	public TabNavigation getTabNavigation() {
		if (tabNavigation == null) {
			return (TabNavigation) getSupportFragmentManager().findFragmentById(R.id.main_tab_bar);
		}
		return tabNavigation;
	}

	/**
	 * The username, password and Facebook id are held only in memory, for other screens to read
	 * through these accessors.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public Long getWatchlistCount() {
		return watchlistCount;
	}

	public void setWatchlistCount(Long watchlistCount) {
		this.watchlistCount = watchlistCount;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onEnterForeground in onResume, so analytics sees the activity leave the
		// foreground.
		comScore.onExitForeground();
	}
}
