/*
 * Drives the account screens end to end under Robolectric through Host, which taps and types into
 * views named by id, presses back and renders the screen as text. The tests then check what
 * Backend recorded for each endpoint, the session id TvyoUtilities holds and the values kept in
 * the app's shared preferences. Each test begins with start(), which resets Backend, builds a Host
 * and sets the tutorialPassed preference before the test launches it. The visitor-limit tests
 * change the static visitorCount, which noVisitorLimit restores after each test.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.facebook.Session;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.backend.Backend;
import com.nokia.push.PushRegistrar;

/** The account jobs (issue 13) as a user runs them: sign in, sign up, forgotten and changed password, log out, Facebook. */
@RunWith(TvyoTestRunner.class)
public class AccountTest {

	private Host start() {
		Backend.reset();
		Host host = new Host();
		// Set before launch, because every test calls launch only on the Host returned here.
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		return host;
	}

	/** No free video left for a visitor; the limit the app fetched goes back to the catalogue's (none) after the test. */
	private static void atVisitorLimit(Host host) {
		// A limit of zero leaves a visitor no free video; getVisitorVideoLimit fetches it from
		// Backend, and settle lets that answer arrive before the test opens an item.
		Backend.setConfig("visitor-video-limit", "0");
		TvyoUtilities.getVisitorVideoLimit();
		host.settle();
	}

	/**
	 * Runs after every test, passed or failed, because the field is static and would otherwise
	 * carry what atVisitorLimit fetched into the next test.
	 */
	@After
	public void noVisitorLimit() {
		TvyoApplication.visitorCount = -1;
	}

	/**
	 * Fills both fields and submits, so the caller must already be on the sign-in form; settings
	 * row 1 opens it, while row 0 opens sign-up.
	 */
	private static void signIn(Host host, String username, String password) {
		host.type("input_user", username);
		host.type("input_pass", password);
		host.tap("input_submit");
	}

	private static void openSignInFromSettings(Host host) {
		host.tap("header_setting_btn");
		host.row("settings_list", 1);
	}

	/**
	 * Backend.received lists requests in arrival order, so the last element is the newest; the
	 * assertFalse turns a missing request into a message naming the endpoint instead of an index
	 * error.
	 */
	private static Map<String, String> last(String endpoint) {
		List<Map<String, String>> requests = Backend.received(endpoint);
		assertFalse("no " + endpoint + " request", requests.isEmpty());
		return requests.get(requests.size() - 1);
	}

	/**
	 * The whole screen text is the failure message, so a failing check prints what was on screen.
	 */
	private static void shows(Host host, String text) {
		String screen = host.screen();
		assertTrue(screen, screen.contains(text));
	}

	/**
	 * Reads the preference directly, with null for an absent key, so assertNull shows the key was
	 * never written or was removed.
	 */
	private static String stored(String key) {
		return TvyoApplication.tvyoPrefs.getSharedPreference().getString(key, null);
	}

	@Test
	public void signInFromTheWatchListOpensASessionUploadsPositionsRegistersPushAndShowsTheList() {
		Host host = start();
		// A saved position of 75000 ms for item 1001 before launch; after sign-in it must reach
		// the playback request as 75 (75000 / 1000), and the local store must then be empty.
		TvyoApplication.tvyoPrefs.saveTimeStamp("1001", 75000L);
		host.launch();
		host.tap("tab5");
		signIn(host, "demo", "demo1234");
		assertEquals("demo", last("login").get("username"));
		// The password is sent as its md5 hash.
		assertEquals(TvyoUtilities.md5("demo1234"), last("login").get("password"));
		String session = TvyoUtilities.getSessionId();
		assertEquals("demo", stored("username"));
		// The same session id must appear in every call made after sign-in: notification count,
		// playback upload, device registration, watch list, and the home layout, where it is named
		// api_session.
		assertEquals(session, last("notificationCount").get("session_id"));
		assertEquals(session, last("playback").get("session_id"));
		assertEquals("1001", last("playback").get("item_id"));
		assertEquals("75", last("playback").get("time"));
		assertTrue(TvyoApplication.tvyoPrefs.getTimeStamps().isEmpty());
		assertEquals(session, last("registerDevice").get("session_id"));
		assertEquals(PushRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()), last("registerDevice").get("token"));
		// tab5 shows the watch list (remove_expired) when signed in and the sign-in form
		// (input_user) otherwise, as the logout test checks.
		assertNotNull(host.view("remove_expired"));
		assertEquals(session, last("watchlist").get("session_id"));
		host.tap("tab1");
		assertEquals(session, last("getLayout").get("api_session"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordShowTheErrorScreenAndBackReturnsToTheForm() {
		Host host = start().launch();
		openSignInFromSettings(host);
		host.tap("input_submit");
		// The form does not block empty fields: a login request goes out with an empty username.
		assertEquals("", last("login").get("username"));
		shows(host, "Girmiş olduğunuz bilgiler doğru değil.");
		host.back();
		signIn(host, "demo", "yanlis");
		shows(host, "[error_title] Girmiş olduğunuz bilgiler doğru değil.");
		shows(host, "[error_message] tvyo hesap bilgilerinizi kullanarak tekrar giriş yapın.");
		host.back();
		// Back from the error screen keeps what was typed into the form.
		shows(host, "[input_user] field: demo");
		// A failed sign-in leaves no session and stores no username.
		assertNull(TvyoUtilities.getSessionId());
		assertNull(stored("username"));
	}

	@Test
	public void signInWithoutRememberMeKeepsNoPasswordOnTheDevice() {
		Host host = start().launch();
		openSignInFromSettings(host);
		// Tapping the wrapper switches remember me off, which is why no password may be stored
		// afterwards.
		host.tap("remember_me_wrapper");
		signIn(host, "demo", "demo1234");
		assertNotNull(TvyoUtilities.getSessionId());
		assertEquals("demo", stored("username"));
		assertNull(stored("password"));
		// an ended session is renewed with this run's password
		Backend.reset();
		host.tap("tab5");
		// The screen is the failure message, so a missing list shows where the renewal stopped;
		// the new login request must carry the username.
		assertNotNull(host.screen(), host.view("remove_expired"));
		assertEquals("demo", last("login").get("username"));
	}

	@Test
	public void backFromTheVisitorLimitShowsTheDetailsAgain() {
		Host host = start().launch();
		atVisitorLimit(host);
		// The third home thumbnail; with no free video left, opening it shows the limit screen
		// with its sign-in button.
		host.tap("content_image", 3);
		assertNotNull(host.view("video_limit_sign_in"));
		host.back();
		// Back must remove the limit screen, not leave it over the details.
		assertNull(host.screen(), host.view("video_limit_sign_in"));
		assertNotNull(host.view("details_share_list"));
	}

	@Test
	public void signInAtTheVisitorLimitGoesOnToThePendingItem() {
		Host host = start().launch();
		atVisitorLimit(host);
		host.tap("content_image", 3);
		host.tap("video_limit_sign_in");
		signIn(host, "demo", "demo1234");
		// The item opened before sign-in is resumed, so the player activity ends up on top.
		assertTrue(host.activity() instanceof VideoActivity);
	}

	@Test
	public void signInAtTheVisitorLimitGoesOnToThePendingLiveChannel() {
		Host host = start().launch();
		atVisitorLimit(host);
		host.tap("header_live_btn");
		// The first live channel row; after sign-in its player fragment opens under the channel's
		// title.
		host.row("live_channel_list", 1);
		host.tap("video_limit_sign_in");
		signIn(host, "demo", "demo1234");
		assertNotNull(host.view("play_channel_share_list"));
		shows(host, "[header_title] Kanal Bir");
	}

	@Test
	public void signUpInFourPagesMakesTheAccountAndSignsIn() {
		Host host = start().launch();
		host.tap("header_setting_btn");
		// Settings row 0 opens sign-up, whose pages are name and username, the passwords, the
		// mails with the terms, and the result.
		host.row("settings_list", 0);
		host.type("input_name", "Ali Veli");
		host.type("input_user", "demo");
		host.tap("input_submit");
		// A taken username keeps the first page with an error; the next attempt passes, and
		// checkUsername must have been asked about the new name.
		shows(host, "[error_text] Bu kullanıcı adı daha önce alınmış.");
		host.type("input_user", "aliveli");
		host.tap("input_submit");
		assertEquals("aliveli", last("checkUsername").get("username"));
		host.type("input_pass", "abcd");
		host.type("input_pass2", "abcd");
		host.tap("input_submit");
		host.type("input_email", "ali@example.org");
		host.type("input_email2", "ali@example.org");
		host.tap("terms_link");
		// The terms open in an alert dialog holding a WebView, and Robolectric's shadow records
		// the HTML passed to loadDataWithBaseURL, which is searched for a known sentence.
		WebView terms = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Üye, hesap bilgilerinin gizliliğinden"));
		// Accepting in the dialog must show terms_checked before the last page is submitted.
		host.dialog("Kabul Ediyorum");
		assertNotNull(host.view("terms_checked"));
		host.tap("input_submit");
		Map<String, String> signUp = last("signup");
		// The form's fields are posted under the indexed names f0 to f2, with the values as typed.
		assertEquals("aliveli", signUp.get("f0__username__required"));
		assertEquals("ali@example.org", signUp.get("f1__email__required"));
		assertEquals("abcd", signUp.get("f2__password__required"));
		shows(host, "Üyeliğiniz tamamlandı.");
		// Submitting on the result page leaves the user signed in, as settings then offers logout.
		host.tap("input_submit");
		host.tap("header_setting_btn");
		assertNotNull(host.view("settings_logout"));
		host.tap("tab5");
		assertNotNull(host.view("remove_expired"));
		assertEquals(TvyoUtilities.getSessionId(), last("watchlist").get("session_id"));
	}

	@Test
	public void signUpRefusesMissingNameShortOrDifferentPasswordsDifferentMailsUnacceptedTermsAndATakenMail() {
		Host host = start().launch();
		host.tap("header_setting_btn");
		host.row("settings_list", 0);
		// Each refusal is checked before the next field is corrected, so every step tests one
		// rule: empty name, a three-letter password (error_text2), different passwords
		// (error_text), different mails, terms not accepted, and a mail Backend already knows.
		host.tap("input_submit");
		shows(host, "[error_text] Lütfen adınızı ve soyadınızı girin.");
		host.type("input_name", "Ali Veli");
		host.type("input_user", "aliveli");
		host.tap("input_submit");
		host.type("input_pass", "abc");
		host.type("input_pass2", "abc");
		host.tap("input_submit");
		assertNotNull(host.view("error_text2"));
		host.type("input_pass", "abcd");
		host.tap("input_submit");
		assertNotNull(host.view("error_text"));
		host.type("input_pass2", "abcd");
		host.tap("input_submit");
		host.type("input_email", "demo@example.org");
		host.type("input_email2", "demo@example.net");
		host.tap("input_submit");
		assertNotNull(host.view("error_text"));
		host.type("input_email2", "demo@example.org");
		host.tap("input_submit");
		shows(host, "Üye olmak için sözleşmeyi kabul etmelisiniz.");
		host.dialog("Tamam");
		// Nothing has reached the signup endpoint while the app's own checks still fail.
		assertTrue(Backend.received("signup").isEmpty());
		// Tapping terms_text accepts the terms, so the next submit reaches Backend, which answers
		// that the mail is taken.
		host.tap("terms_text");
		host.tap("input_submit");
		shows(host, "Bu e-posta adresi zaten kayıtlı.");
		assertNull(TvyoUtilities.getSessionId());
	}

	@Test
	public void forgottenPasswordSendsTheMailAndTellsTheResult() {
		Host host = start().launch();
		openSignInFromSettings(host);
		host.tap("forgot_pass_text");
		// An address of only a blank is refused in the app: no forgottenPassword request is sent.
		host.type("input_email", " ");
		host.tap("input_submit");
		assertTrue(Backend.received("forgottenPassword").isEmpty());
		host.type("input_email", "yok@example.org");
		host.tap("input_submit");
		shows(host, "Bu e-posta adresiyle kayıtlı bir üyelik bulunamadı.");
		host.dialog("Tamam");
		host.type("input_email", "demo@example.org");
		host.tap("input_submit");
		// The address travels as TvyoUtilities.hashParam of it, under hash_key.
		assertEquals(TvyoUtilities.hashParam("demo@example.org"), last("forgottenPassword").get("hash_key"));
		shows(host, "Şifreniz mailinize gönderildi.");
		host.dialog("Tamam");
		// Dismissing the success dialog closes the form and returns to settings.
		assertNull(host.view("input_email"));
		assertNotNull(host.view("settings_list"));
	}

	@Test
	public void changePasswordChangesItOnTheBackendAndTheNewOneSignsIn() {
		Host host = start().launch();
		openSignInFromSettings(host);
		signIn(host, "demo", "demo1234");
		host.tap("settings_change_pass");
		host.type("input_old_pass", "demo1234");
		host.type("input_pass", "yeni1234");
		// Different new passwords are caught without any updatePassword request; a wrong old
		// password then leads to a refusal dialog.
		host.type("input_pass2", "yeni4321");
		host.tap("input_submit");
		assertNotNull(host.view("error_text"));
		assertTrue(Backend.received("updatePassword").isEmpty());
		host.type("input_old_pass", "yanlis");
		host.type("input_pass2", "yeni1234");
		host.tap("input_submit");
		shows(host, "Mevcut şifreniz doğru değil.");
		host.dialog("Tamam");
		host.type("input_old_pass", "demo1234");
		host.tap("input_submit");
		assertEquals(TvyoUtilities.getSessionId(), last("updatePassword").get("session_id"));
		shows(host, "Şifreniz değiştirildi.");
		host.dialog("Tamam");
		// After logout the old password must fail and the new one must work, which shows the
		// change reached Backend.
		host.tap("settings_logout");
		host.row("settings_list", 1);
		signIn(host, "demo", "demo1234");
		assertNull(TvyoUtilities.getSessionId());
		// Back leaves the error screen for the form before the second try.
		host.back();
		signIn(host, "demo", "yeni1234");
		assertNotNull(TvyoUtilities.getSessionId());
		assertNotNull(host.view("settings_logout"));
	}

	@Test
	public void logOutEndsTheSessionUnregistersPushAndLeavesAVisitor() {
		Host host = start().launch();
		openSignInFromSettings(host);
		signIn(host, "demo", "demo1234");
		String session = TvyoUtilities.getSessionId();
		host.tap("settings_logout");
		// Logout sends the ended session id and unregisters the same push token that sign-in
		// registered.
		assertEquals(session, last("logout").get("session_id"));
		assertEquals(PushRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()), last("unregisterDevice").get("token"));
		assertNull(TvyoUtilities.getSessionId());
		assertNull(stored("username"));
		assertNull(host.view("settings_logout"));
		// Signed out, tab5 offers the sign-in form instead of the watch list.
		host.tap("tab5");
		assertNotNull(host.view("input_user"));
	}

	@Test
	public void facebookButtonStartsTheStandInsSignInAndTheFormStaysUsable() {
		Host host = start().launch();
		// Clearing the active session first makes the later check for a session depend only on the
		// button.
		Session.setActiveSession(null);
		openSignInFromSettings(host);
		host.tap("facebook_connect");
		assertNotNull(Session.getActiveSession());
		// The tap creates a session without opening it and sends no login request, and the form
		// stays in place for a normal sign-in.
		assertFalse(Session.getActiveSession().isOpened());
		assertTrue(Backend.received("login").isEmpty());
		assertNotNull(host.view("input_user"));
		signIn(host, "demo", "demo1234");
		assertNotNull(host.view("settings_logout"));
	}
}
