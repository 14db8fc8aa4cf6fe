/*
 * Checks one start-up path: with the backend reset and the tutorial flag already set, launching
 * must land on BootstrapActivity, and its screen text must hold two titles from the home list.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.backend.Backend;

@RunWith(TvyoTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherReachesTheMainScreenWithTheHomeList() {
		Backend.reset();
		Host host = new Host();
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		host.launch();
		assertTrue(host.activity() instanceof BootstrapActivity);
		String screen = host.screen();
		assertTrue(screen, screen.contains("Aşk Yolu") && screen.contains("Deniz Kıyısında Bir Gün"));
	}
}
