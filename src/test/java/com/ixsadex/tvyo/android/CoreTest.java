/*
 * Checks the app-level rules for stored sign-in, the visitor video limit and version parsing,
 * through TvyoUtilities, TvyoApi and TvyoApplication. Each test begins from a reset backend and a
 * freshly settled Host, so earlier config and sessions don't carry over.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.connection.model.VersionInfo;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.backend.Backend;

/** The rules under the jobs, through TvyoApi and TvyoApplication as the app calls them, against the backend. */
@RunWith(TvyoTestRunner.class)
public class CoreTest {

	private Host host;
	private TvyoApplication app;

	@Before
	public void setUp() {
		Backend.reset();
		host = new Host();
		// Lets the Host's startup background work finish before any test reads app state.
		host.settle();
		app = (TvyoApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void keepUserLogedInSignsAStoredUserInAgainAndNotAVisitor() {
		assertNull(TvyoUtilities.keepUserLogedIn(app));

		TvyoUtilities.saveUsername(app, "demo");
		// The password is stored as its md5 hash, and keepUserLogedIn signs in with the saved name
		// and hash.
		TvyoUtilities.savePassword(TvyoUtilities.md5("demo1234"));
		UserInfo user = TvyoUtilities.keepUserLogedIn(app);
		assertNotNull(user);
		assertEquals(user.sessionId, TvyoUtilities.getSessionId());
		assertTrue(TvyoApi.getSession(TvyoUtilities.getSessionId()).success);

		// A stored hash that doesn't match makes sign-in fail, returning null.
		TvyoUtilities.savePassword(TvyoUtilities.md5("eski"));
		assertNull(TvyoUtilities.keepUserLogedIn(app));
	}

	@Test
	public void visitorLimitCountsAnonymousVideosAgainstTheFetchedLimit() {
		Backend.setConfig("visitor-video-limit", "2");
		// The limit is fetched in the background; settle waits for it before reachedVisitorLimit
		// reads it: with limit 2, one video is under it and the second reaches it.
		TvyoUtilities.getVisitorVideoLimit();
		host.settle();
		assertFalse(app.reachedVisitorLimit());
		app.increaseVideoCount();
		assertFalse(app.reachedVisitorLimit());
		app.increaseVideoCount();
		assertTrue(app.reachedVisitorLimit());

		// A saved username lifts the visitor limit; saving "" goes back to visitor state.
		TvyoUtilities.saveUsername(app, "demo");
		assertFalse(app.reachedVisitorLimit());
		TvyoUtilities.saveUsername(app, "");

		// With -1 fetched, the two counted videos no longer reach the limit.
		Backend.setConfig("visitor-video-limit", "-1");
		host.settle();
		assertFalse(app.reachedVisitorLimit());
	}

	@Test
	public void versionInfoSplitsMinAndLatest() throws Exception {
		Backend.setConfig("version", "1.0.2|1.3.0");
		VersionInfo version = TvyoApi.getVersionInfo();
		assertEquals("1.0.2", version.getMin());
		assertEquals("1.3.0", version.getLatest());
	}
}
