package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.ixsadex.tvyo.android.fragments.SignInFragment;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.backend.Backend;

/** The mends of issue 8 that no job test reaches. */
@RunWith(TvyoTestRunner.class)
public class MendsTest {

	private Host host;

	@Before
	public void setUp() {
		Backend.reset();
		host = new Host();
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
	}

	@Test
	public void watchListRetriesWithTheRenewedSessionAfterTheOldOneEnded() {
		TvyoUtilities.saveUsername(RuntimeEnvironment.getApplication(), "demo");
		TvyoUtilities.savePassword(TvyoUtilities.md5("demo1234"));
		host.launch();
		Backend.reset();
		host.tap("tab5");
		assertNull(host.screen(), host.view("input_user"));
		List<Map<String, String>> lists = Backend.received("watchlist");
		assertEquals(TvyoUtilities.getSessionId(), lists.get(lists.size() - 1).get("session_id"));
	}

	@Test
	public void backFromSignInLetsTheWatchListGoOn() {
		TvyoUtilities.saveUsername(RuntimeEnvironment.getApplication(), "demo");
		TvyoUtilities.savePassword(TvyoUtilities.md5("demo1234"));
		host.launch();
		host.tap("tab5");
		int lists = Backend.received("watchlist").size();
		FragmentActivity activity = (FragmentActivity) host.activity();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment, new SignInFragment())
				.addToBackStack("login_fragment").commit();
		host.settle();
		host.back();
		assertEquals(lists + 1, Backend.received("watchlist").size());
	}
}
