/*
 * Covers start-up and the screens around it: splash config and the update dialog, the tutorial, no
 * connection, the main screen's stored login, the visitor video limit and Back. host() resets the
 * backend and marks the tutorial as passed without launching, so a test can change the network or
 * the preferences first. start() also loads config key/value pairs into the backend, refreshes the
 * visitor limit and then launches. The @After hook puts TvyoApplication.visitorCount back to -1,
 * meaning no limit, because that static field outlives a single test.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.ixsadex.tvyo.android.activities.AlertActivity;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.MusicNavigation;
import com.ixsadex.tvyo.android.activities.SplashScreenActivity;
import com.ixsadex.tvyo.android.activities.TutorialActivity;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.fragments.NoConnectionFragment;
import com.ixsadex.tvyo.android.fragments.PlayLiveChannelFragment;
import com.ixsadex.tvyo.android.fragments.VideoLimitFragment;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.backend.Backend;

/** Start-up and the system around it: splash, tutorial, no connection, main screen, visitor limit, Back. */
@RunWith(TvyoTestRunner.class)
public class StartupTest {

	/**
	 * The text of the exit dialog shown by Back on the home tab.
	 */
	private static final String EXIT = "Çıkmak istediğinizden emin misiniz?";

	private static Host host() {
		Backend.reset();
		Host host = new Host();
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		return host;
	}

	/**
	 * The arguments come in key/value pairs, so ("version", "1.0.0|1.0.1") is one setConfig call;
	 * an odd count throws at config[i + 1].
	 */
	private static Host start(String... config) {
		Host host = host();
		for (int i = 0; i < config.length; i += 2) {
			Backend.setConfig(config[i], config[i + 1]);
		}
		// the limit the app fetched when it was made came from the server as an earlier test left it
		TvyoUtilities.getVisitorVideoLimit();
		// Lets the refetch above finish before launch, so the app uses this test's limit.
		host.settle();
		return host.launch();
	}

	@After
	public void noVisitorLimit() {
		TvyoApplication.visitorCount = -1;
	}

	private static Fragment shown(Host host, int container) {
		// Returns whatever fragment the given container currently holds, or null if it holds none.
		return ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(container);
	}

	private static int tutorialStep(Host host) {
		// The tutorial step is read as the drawable resource the image was created from.
		return shadowOf(((ImageView) host.view("tutorial_fg")).getDrawable()).getCreatedFromResId();
	}

	private static void signIn(Host host) {
		// Starts from the sign-in button of the video limit screen.
		host.tap("video_limit_sign_in");
		host.type("input_user", "demo");
		host.type("input_pass", "demo1234");
		host.tap("input_submit");
	}

	// A1/A3/A4

	@Test
	public void splashSavesTheTimeoutsAndOffersAnUpdateThatSonraDenePassesBy() {
		// The version value is two versions joined by "|". These tests show the first one blocking
		// the app when it is above the app's version, and the second offering an update that
		// "Sonra Dene" passes by.
		Host host = start("loading-timeout", "12345", "longer-loading-timeout", "23456", "version", "1.0.0|1.0.1");
		assertTrue(host.activity() instanceof SplashScreenActivity);
		String screen = host.screen();
		assertTrue(screen, screen.contains("Tvyo yenilendi") && screen.contains("Hemen indir"));
		// Both timeouts from the splash config are saved in the preferences.
		assertEquals(12345, TvyoApplication.tvyoPrefs.getTimeout());
		assertEquals(23456, TvyoApplication.tvyoPrefs.getLongTimeout());
		host.dialog("Sonra Dene");
		assertTrue(host.activity() instanceof BootstrapActivity);
	}

	@Test
	public void versionBelowTheMinimumBlocksTheApp() {
		Host host = start("version", "1.0.1|1.0.1");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Hemen indir") && !screen.contains("Sonra Dene"));
		host.dialog("Hemen indir");
		screen = host.screen();
		// "Hemen indir" opens the store link, and the app stays on the splash screen.
		assertTrue(screen, screen.contains("market://details?id=com.ixsadex.tvyo.android"));
		assertTrue(host.activity() instanceof SplashScreenActivity);
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10.0";
		Host host = start("version", "1.9.0|1.9.0");
		assertTrue(host.screen(), host.activity() instanceof BootstrapActivity);
	}

	@Test
	public void versionAtTheLatestGoesOnWithoutADialog() {
		Host host = start("version", "0.9.0|1.0.0");
		assertTrue(host.activity() instanceof BootstrapActivity);
		assertFalse(host.screen().contains("Tvyo yenilendi"));
	}

	// A6

	@Test
	public void tutorialStepsOnAndBackThenOpensTheMainScreenOnlyOnce() {
		// tutorialPassed is not set here, so launch opens the tutorial.
		Backend.reset();
		Host host = new Host().launch();
		assertTrue(host.activity() instanceof TutorialActivity);
		assertEquals(R.drawable.tutorial_step_1, tutorialStep(host));
		// Back on the first step stays there; on later steps it goes back one step.
		host.back();
		assertEquals(R.drawable.tutorial_step_1, tutorialStep(host));
		host.tap("tutorial_fg");
		host.tap("tutorial_fg");
		assertEquals(R.drawable.tutorial_step_3, tutorialStep(host));
		host.back();
		assertEquals(R.drawable.tutorial_step_2, tutorialStep(host));
		host.tap("tutorial_fg");
		host.tap("tutorial_fg");
		assertEquals(R.drawable.tutorial_step_4, tutorialStep(host));
		Activity tutorial = host.activity();
		// a second tap before the screen is gone opens no second main screen
		host.view("tutorial_fg").performClick();
		host.view("tutorial_fg").performClick();
		// Exactly one activity start is queued: the first getNextStartedActivity is the main
		// screen and the next is null.
		assertEquals(BootstrapActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(tutorial.isFinishing());
		// the app started again
		host.launch();
		// The passed tutorial is remembered, so a fresh launch goes straight to the main screen.
		assertTrue(host.activity() instanceof BootstrapActivity);
	}

	// A2

	@Test
	public void offlineSplashShowsNoConnectionAndRetryGoesOnOnceOnline() {
		Host host = host();
		// The network is off before launch, so the splash leads to the no-connection screen.
		host.network("off");
		host.launch();
		assertTrue(host.activity() instanceof AlertActivity);
		assertTrue(shown(host, R.id.alert_activity_container) instanceof NoConnectionFragment);
		host.tap("retry_button");
		// Retry while still offline stays on the alert screen.
		assertTrue(host.activity() instanceof AlertActivity);
		host.network("wifi");
		host.tap("retry_button");
		assertTrue(host.activity() instanceof BootstrapActivity);
	}

	@Test
	public void offlineMainScreenShowsNoConnectionAndCloseEndsTheApp() {
		Host host = start();
		Activity main = host.activity();
		host.network("off");
		// Switching tabs while offline brings up the no-connection screen.
		host.tap("tab2");
		host.tap("tab1");
		assertTrue(host.activity() instanceof AlertActivity);
		assertTrue(shown(host, R.id.alert_activity_container) instanceof NoConnectionFragment);
		host.tap("close_button");
		// Close finishes the main activity, which ends the app.
		assertTrue(main.isFinishing());
	}

	// A7/A8

	@Test
	public void mainScreenRenewsTheStoredLoginBeforePushRegistration() {
		Host host = host();
		// Stores the username and the md5 of the password, the stored login that start-up renews.
		TvyoApplication.tvyoPrefs.getSharedPreference().edit().putString("username", "demo")
				.putString("password", TvyoUtilities.md5("demo1234")).commit();
		host.launch();
		assertTrue(host.activity() instanceof BootstrapActivity);
		for (String id : new String[] { "header_live_btn", "header_search_btn", "header_setting_btn", "tab1", "tab5" }) {
			assertTrue(id, host.view(id) != null);
		}
		assertTrue(host.screen().contains("Aşk Yolu"));
		List<Map<String, String>> logins = Backend.received("login");
		List<Map<String, String>> devices = Backend.received("registerDevice");
		assertEquals(1, logins.size());
		assertEquals("demo", logins.get(0).get("username"));
		assertEquals(1, devices.size());
		String session = TvyoUtilities.getSessionId();
		assertTrue(session != null && !session.isEmpty());
		// Device registration carries the session id the login produced, so the login must finish
		// before registration.
		assertEquals(session, devices.get(0).get("session_id"));
	}

	// A16

	@Test
	public void visitorLimitStopsTheSecondVideoAndSigningInPlaysIt() {
		// With a limit of 1 the first video plays and the second is stopped by the limit screen;
		// two Backs return from the video to the main screen.
		Host host = start("visitor-video-limit", "1");
		host.tap("content_image", 3);
		assertTrue(host.activity() instanceof VideoActivity);
		String itemId = host.activity().getIntent().getStringExtra("itemId");
		host.back();
		host.back();
		host.tap("content_image", 3);
		assertTrue(shown(host, R.id.main_content) instanceof VideoLimitFragment);
		assertTrue(host.screen().contains("Ücretsiz izleme hakkınız doldu"));
		signIn(host);
		assertTrue(host.activity() instanceof VideoActivity);
		// After sign-in, the stopped video opens with the same item id.
		assertEquals(itemId, host.activity().getIntent().getStringExtra("itemId"));
		// reset on sign-in, then the video played counted once
		assertEquals(1, TvyoApplication.tvyoPrefs.getVisitorCount());
	}

	@Test
	public void visitorLimitStopsTheSecondLiveChannelAndSigningInPlaysItAndResetsTheCount() {
		// The same limit of 1 applies to live channels, but here the count after sign-in is 0,
		// unlike the video case.
		Host host = start("visitor-video-limit", "1");
		host.tap("header_live_btn");
		host.row("live_channel_list", 1);
		assertTrue(shown(host, R.id.main_content) instanceof PlayLiveChannelFragment);
		host.back();
		host.row("live_channel_list", 2);
		assertTrue(shown(host, R.id.main_content) instanceof VideoLimitFragment);
		signIn(host);
		assertTrue(shown(host, R.id.main_content) instanceof PlayLiveChannelFragment);
		assertTrue(host.screen().contains("Yıldız TV"));
		assertEquals(0, TvyoApplication.tvyoPrefs.getVisitorCount());
	}

	@Test
	public void noVisitorLimitWithMinusOne() {
		// A limit of -1 lets the same video play twice in a row.
		Host host = start("visitor-video-limit", "-1");
		for (int i = 0; i < 2; i++) {
			host.tap("content_image", 3);
			assertTrue(host.activity() instanceof VideoActivity);
			host.back();
			host.back();
		}
	}

	// A19

	@Test
	public void backOnHomeAsksToExitAndOnAnotherTabGoesHome() {
		// Back on another tab first returns to the home tab without the exit dialog; only Back on
		// home asks. "Hayır" closes the dialog and "Evet" sends the app to the background.
		Host host = start();
		host.tap("tab2");
		host.back();
		String screen = host.screen();
		assertTrue(screen, screen.contains("Aşk Yolu") && !screen.contains(EXIT));
		host.back();
		assertTrue(host.screen().contains(EXIT));
		host.dialog("Hayır");
		assertFalse(host.screen().contains(EXIT));
		host.back();
		host.dialog("Evet");
		assertTrue(host.screen().contains("(in the background)"));
	}

	@Test
	public void backLeavesTheCurrentScreensStateFirstThenTheBackStack() {
		// Back first clears the music search, bringing music_new back on the same MusicNavigation
		// screen, and only then pops the back stack to "Kategoriler", without the exit dialog.
		Host host = start();
		host.tap("tab3");
		host.row("layout_list", 4);
		host.type("music_search_input", "aşk");
		host.enter("music_search_input");
		assertTrue(host.view("music_new") == null);
		host.back();
		assertTrue(shown(host, R.id.main_content) instanceof MusicNavigation);
		assertTrue(host.view("music_new") != null);
		host.back();
		assertEquals("Kategoriler", ((TextView) host.view("header_title")).getText().toString());
		assertFalse(host.screen().contains(EXIT));
	}
}
