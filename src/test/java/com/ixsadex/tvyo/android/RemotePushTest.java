/*
 * Tests the remote-control screens against the relay, plus push registration and push messages,
 * through the Host helper and the recorded backend traffic. paired() signs the shared RemoteSocket
 * in with the PIN 1234; pinForm() then switches the panel off to reach the PIN keys. Push tests
 * build their extras from key-value pairs and assert which activity or header title follows. Each
 * test resets the backend before it starts, and the remote is switched off after it.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.backend.Backend;
import com.nokia.push.PushRegistrar;

/**
 * The remote control against the relay (D1-D3) and push registration, messages and their targets (A10, A12-A14).
 * RemoteSocket is one instance per JVM: a test that needs a stored PIN pairs first (paired()), the PIN form is reached
 * through the panel's off switch, and every test leaves the remote switched off.
 */
@RunWith(TvyoTestRunner.class)
public class RemotePushTest {

	private Host host;

	@Before
	public void setUp() {
		Backend.reset();
		host = new Host();
	}

	@After
	public void switchTheRemoteOff() {
		RemoteSocket.getInstance().setStayConnected(false);
	}

	@Test
	public void pinFieldsHandOnTheFocusAndTheRelayPinOpensTheControlPanel() {
		pinForm();
		host.tap("remote_help_btn");
		assertShown("help1");
		host.tap("help1");
		assertShown("help2");
		host.tap("help2");
		assertShown("remote_key_1");

		for (int i = 1; i <= 4; i++) {
			host.type("remote_key_" + i, String.valueOf(i));
			// Typing into a key moves focus to the next key. Math.min keeps key 4 focused after
			// the last digit.
			assertTrue("focus after key " + i, host.view("remote_key_" + Math.min(i + 1, 4)).isFocused());
		}
		host.tap("remote_start");
		assertShown("remote_on");
		// The recorded relay line pairs the login request with the relay's answer. A 1 in the
		// answer goes with the PIN that opens the panel.
		assertTrue(Backend.received().toString(), Backend.received().contains("relay login;1234 -> ls;1;1234"));
	}

	@Test
	public void wrongPinLeavesTheFormAndTheAlertShowsAfterTenSeconds() {
		pinForm();
		for (int i = 1; i <= 4; i++) {
			host.type("remote_key_" + i, "9");
		}
		host.tap("remote_start");
		// For PIN 9999 the relay answers with 0, and the form stays on screen.
		assertTrue(Backend.received().contains("relay login;9999 -> ls;0;9999"));
		assertShown("remote_key_1");
		assertFalse(host.screen().contains("Bağlantı hatası"));

		// The connection alert appears only after about ten seconds, so 10.5 seconds are waited
		// before checking for it.
		host.waitSeconds(10.5);
		String screen = host.screen();
		assertTrue(screen, screen.contains("Bağlantı hatası") && screen.contains("[remote_key_1]"));
	}

	@Test
	public void aWrongPinThenTheRightOneLeavesNoAlertBehind() {
		pinForm();
		for (String pin : new String[] { "9999", "1234" }) {
			for (int i = 1; i <= 4; i++) {
				host.type("remote_key_" + i, pin.substring(i - 1, i));
			}
			host.tap("remote_start");
		}
		assertShown("remote_on");
		// A correct PIN after a wrong one must leave no alert, even after the same ten-second
		// wait.
		host.waitSeconds(10.5);
		assertFalse(host.screen(), host.screen().contains("Bağlantı hatası"));
	}

	@Test
	public void theStoredPinSignsInAgainWhenTheRemoteTabOpens() {
		paired();
		host.tap("tab4");
		assertShown("remote_on");
		// Two logins with the same PIN: one from paired(), one sent again when the remote tab
		// opens.
		assertEquals(2, Collections.frequency(Backend.received(), "relay login;1234 -> ls;1;1234"));
	}

	@Test
	public void controlPanelCommandsReachTheWebPlayer() {
		paired();
		host.tap("tab4");
		host.tap("remote_play");
		host.tap("remote_full_screen");
		host.tap("seekbar");
		// Backend.relayState sums up the web player's state after the commands, so the check
		// compares one string.
		assertEquals("no video, playing, full screen, volume 0.50", Backend.relayState());
		host.tap("remote_pause");
		host.tap("remote_normal_screen");
		assertEquals("no video, paused, normal screen, volume 0.50", Backend.relayState());
	}

	@Test
	public void switchedOffTheButtonsShowTheSwitchOnAlertAndSendNothing() {
		paired();
		host.tap("tab4");
		int sent = Backend.received("relay").size();
		// the state the off switch leaves (its tap moves on to the PIN form at once)
		RemoteSocket.getInstance().setStayConnected(false);
		for (String button : new String[] { "remote_play", "remote_full_screen" }) {
			host.tap(button);
			String screen = host.screen();
			assertTrue(screen, screen.contains("Kumanda kapalı"));
			host.dialog("Tamam");
		}
		assertShown("remote_play");
		// While switched off, the buttons send no relay messages, so the relay count stays the
		// same.
		assertEquals(sent, Backend.received("relay").size());
	}

	@Test
	public void watchWhileTheRemoteIsActivePlaysOnTheWebPlayerAndOpensThePanel() {
		paired();
		host.tap("tab4");
		host.tap("tab1");
		host.longPress("layout_list", 3);
		host.tap("watch_now");
		// With the remote on, watch now plays the item on the web player and opens the control
		// panel.
		assertTrue(Backend.relayState(), Backend.relayState().startsWith("video 1001 \"Deniz Kıyısında Bir Gün\", playing"));
		assertShown("remote_on");

		// switched off, watch plays here and sends nothing
		host.tap("remote_on");
		host.tap("tab1");
		host.tap("content_image", 3);
		// After the switch is turned off, the next watch plays on the phone. The relay's playVideo
		// line therefore appears exactly once.
		assertEquals(1, Collections.frequency(Backend.received(), "relay playVideo;1001 -> ok;playVideo;1001"));
		assertTrue(host.activity() instanceof VideoActivity);
	}

	@Test
	public void theRegistrationIdReachesRegisterDeviceWithTheSessionAndIsSentAgainOnEachStart() {
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		TvyoUtilities.saveUsername(RuntimeEnvironment.getApplication(), "demo");
		TvyoUtilities.savePassword(TvyoUtilities.md5("demo1234"));
		// Saved credentials make launch sign in, so registerDevice gets both the registration
		// token and a session id.
		host.launch();
		String id = PushRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		List<Map<String, String>> devices = Backend.received("registerDevice");
		assertEquals(1, devices.size());
		assertEquals(id, devices.get(0).get("token"));
		assertNotNull(TvyoUtilities.getSessionId());
		assertEquals(TvyoUtilities.getSessionId(), devices.get(0).get("session_id"));

		// A second launch sends the same token again, making two registerDevice requests in all.
		host.launch();
		devices = Backend.received("registerDevice");
		assertEquals(2, devices.size());
		assertEquals(id, devices.get(1).get("token"));
	}

	@Test
	public void aPushInFrontShowsTheDialogAndOkOpensThePushedChannel() {
		launch();
		push("type", "item", "item_id", "5002", "message", "Yıldız TV yayında");
		assertTrue(host.activity() instanceof DialogActivity);
		assertEquals("Yıldız TV yayında", text("dialog_message"));
		host.tap("btn_close");
		assertTrue(host.activity() instanceof BootstrapActivity);
		// Closing the dialog leaves the main screen with an empty header title; OK opens the
		// pushed channel.
		assertEquals("", text("header_title"));

		push("type", "item", "item_id", "5002", "message", "Yıldız TV yayında");
		host.tap("btn_ok");
		assertEquals("Yıldız TV", text("header_title"));
	}

	@Test
	public void aPushInTheBackgroundPostsANotificationWhoseTapOpensTheLatestTarget() throws Exception {
		launch();
		host.back();
		// Back and the dialog's confirming button send the app to the background before the pushes
		// arrive.
		host.dialog("Evet");
		push("type", "alias", "alias", "series_list", "message", "Yeni diziler");
		push("type", "alias", "alias", "sports_list", "message", "Spor özetleri");
		assertTrue(host.activity() instanceof BootstrapActivity);
		List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Two pushes leave one notification, whose ticker is the second message, so the later push
		// replaces the earlier one.
		assertEquals(1, posted.size());
		assertEquals("Spor özetleri", posted.get(0).tickerText.toString());

		// Sending the notification's content intent opens BootstrapActivity on the latest target.
		posted.get(0).contentIntent.send();
		host.settle();
		assertTrue(host.screen().startsWith("== BootstrapActivity\n"));
		assertEquals("Spor", text("header_title"));
	}

	@Test
	public void eachPushedTargetOpensItsScreen() {
		launch();
		push("type", "url", "url", "http://www.videoportal.example/kampanya", "message", "m");
		host.tap("btn_ok");
		assertTrue(host.screen().contains("(outside the app: android.intent.action.VIEW http://www.videoportal.example/kampanya)"));

		push("type", "main_layout", "alias", "kanal-yildiz", "title", "Yıldız TV", "message", "m");
		host.tap("btn_ok");
		assertEquals("Yıldız TV", text("header_title"));
		assertTrue(host.screen().contains("Diziler"));

		// Pairs each pushed alias with the header title its screen must show. main_page expects an
		// empty title.
		String[][] aliases = { { "kumandam", "Kumandam" }, { "live_channels_list", "Canlı Yayın" },
				{ "sports_list", "Spor" }, { "channels_list", "Kanallar" }, { "series_list", "Diziler" },
				{ "main_page", "" }, { "yardim", "Yardım" }, { "listelerim", "Listelerim" },
				{ "uyelik_bilgilerim", "Ayarlar" }, { "kayit_ol", "Üye Ol" }, { "giris_yap", "Ayarlar" } };
		for (String[] alias : aliases) {
			push("type", "alias", "alias", alias[0], "message", "m");
			host.tap("btn_ok");
			assertEquals(alias[0], alias[1], text("header_title"));
		}
		String screen = host.screen();
		// The last alias, giris_yap, ends on the sign-in form, which has the password field.
		assertTrue(screen, screen.contains("[input_pass]"));
	}

	// steps

	private void launch() {
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		host.launch();
	}

	/** The main screen after an earlier pairing with the relay's PIN. */
	private void paired() {
		launch();
		// Signs in with PIN 1234 and no third argument, as if an earlier pairing had happened.
		RemoteSocket.getInstance().login(host.activity(), "1234", null);
		host.settle();
	}

	/** The PIN form, reached by switching the remote off in its panel (no auto-login there). */
	private void pinForm() {
		paired();
		host.tap("tab4");
		// Tapping remote_on switches the remote off and shows the PIN keys instead of the panel.
		host.tap("remote_on");
		assertShown("remote_key_1");
		assertNull(host.view("remote_on"));
	}

	private void push(String... keyValues) {
		// Turns the varargs into consecutive key-value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		Map<String, String> extras = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			extras.put(keyValues[i], keyValues[i + 1]);
		}
		host.push(extras);
	}

	private String text(String id) {
		// The view must be a TextView; a missing view fails with a NullPointerException.
		return ((TextView) host.view(id)).getText().toString();
	}

	private void assertShown(String id) {
		// The failure message includes a dump of the screen, so a missing view can be traced.
		assertNotNull(id + " on\n" + host.screen(), host.view(id));
	}
}
