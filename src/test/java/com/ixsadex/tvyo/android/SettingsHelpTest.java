/*
 * Checks the settings screen and the help pages through the running app. ROWS is the text of the
 * visitor's four settings rows once rows() has joined the screen dump onto one line; the checks
 * use contains, so the extra rows a signed-in user gets still match. signIn opens the sign-in form
 * from the settings list and submits the demo account, and switchImage reads the 3G switch state
 * from the drawable resource it was created from. The tests cover reaching settings from the
 * header and from a push, the login forms, the kept 3G switch and its effect on mobile playback,
 * signed-in rows and logging out, and the help levels.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.backend.Backend;

/** Issue 15: settings (G6) and help (G8). */
@RunWith(TvyoTestRunner.class)
public class SettingsHelpTest {

	/**
	 * The 3G switch shows as off here, its state on a fresh start.
	 */
	private static final String ROWS = "[setting_name] Üye Ol  [setting_list_layout] <RelativeLayout>  "
			+ "#1  [setting_name#2] Giriş Yap  [setting_list_layout#2] <RelativeLayout>  #2  [setting_name#3] 3G ile video izle  "
			+ "[setting_3g#3] <ImageView off>  #3  [setting_name#4] Yardım  [setting_list_layout#4] <RelativeLayout>";

	private Host start() {
		Backend.reset();
		Host host = new Host();
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		host.launch();
		return host;
	}

	private static String rows(Host host) {
		// Turns every line break, together with the whitespace around it, into two spaces, so "Üye
		// Ol \n   [setting_list_layout]" becomes "Üye Ol  [setting_list_layout]".
		return host.screen().replaceAll("\\s*\n\\s*", "  ");
	}

	private static void signIn(Host host) {
		host.tap("header_setting_btn");
		// Row 1 is "Giriş Yap", the second row of ROWS.
		host.row("settings_list", 1);
		host.type("input_user", "demo");
		host.type("input_pass", "demo1234");
		host.tap("input_submit");
	}

	/** The resource the 3G row's switch shows. */
	private static int switchImage(Host host) {
		// The occurrence argument 3 matches the "[setting_3g#3]" entry of the screen dump. The
		// result is compared against R.drawable.off and R.drawable.on.
		return shadowOf(((ImageView) host.view("setting_3g", 3)).getDrawable()).getCreatedFromResId();
	}

	private static boolean inLoginArea(Host host, String id) {
		// Walks up the parents until one is no View, so it ends at the top of the hierarchy; it is
		// true if any ancestor, the view itself included, has the login_fragment id, and false if
		// the view is not shown.
		for (View v = host.view(id); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getId() == R.id.login_fragment) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void settingsOpenFromTheHeaderAndFromAPushWithTheVisitorsRows() {
		Host host = start();
		host.tap("header_setting_btn");
		assertTrue(rows(host), rows(host).contains(ROWS));
		// A visitor gets no logout row.
		assertNull(host.view("settings_logout"));

		host.tap("tab1");
		// A push whose alias is uyelik_bilgilerim, once accepted with btn_ok, must lead to the
		// main activity showing the same visitor rows.
		host.push(Map.of("type", "alias", "alias", "uyelik_bilgilerim", "title", "tvyo", "message", "Üyelik bilgileriniz"));
		host.tap("btn_ok");
		assertTrue(host.activity() instanceof BootstrapActivity);
		assertTrue(rows(host), rows(host).contains(ROWS));
	}

	@Test
	public void signInAndSignUpOpenInTheLoginArea() {
		Host host = start();
		host.tap("header_setting_btn");
		// Row 0, "Üye Ol", opens the sign-up form; row 1 opens the sign-in form, and both replace
		// the settings list.
		host.row("settings_list", 0);
		assertTrue(inLoginArea(host, "input_name"));
		host.back();
		host.row("settings_list", 1);
		assertTrue(inLoginArea(host, "input_pass"));
		assertNull(host.view("settings_list"));
	}

	@Test
	public void the3gSettingFlipsIsKeptAndDecidesWhetherAVideoPlaysOnAMobileNetwork() {
		Host host = start();
		// On a mobile network with 3G off, opening a video shows the mobile data warning and sends
		// no detail request.
		host.network("mobile");
		host.tap("header_search_btn");
		host.type("search_query", "kıyı");
		host.enter("search_query");
		host.row("search_list", 1);
		assertTrue(host.screen().contains("Mobil veri kullanımı"));
		assertTrue(Backend.received("getDetail").isEmpty());
		host.dialog("Tamam");

		host.tap("header_setting_btn");
		assertEquals(R.drawable.off, switchImage(host));
		host.tap("setting_3g", 3);
		assertEquals(R.drawable.on, switchImage(host));
		// Leaving for tab1 and reopening settings shows the switch still on, so the choice is
		// kept.
		host.tap("tab1");
		host.tap("header_setting_btn");
		assertEquals(R.drawable.on, switchImage(host));

		host.tap("header_search_btn");
		host.type("search_query", "kıyı");
		host.enter("search_query");
		host.row("search_list", 1);
		assertFalse(host.screen().contains("Mobil veri kullanımı"));
		// With 3G on, the same row now fetches the detail of item 1001 without a warning.
		assertEquals("1001", Backend.received("getDetail").get(0).get("item_id"));
	}

	@Test
	public void signedInSettingsShowMyListsWithTheirCountChangePasswordAndLogOut() {
		Host host = start();
		signIn(host);
		host.tap("header_search_btn");
		host.type("search_query", "aşk");
		host.enter("search_query");
		// Adds the first search result's series with all its episodes, which gives "Listelerim" a
		// count.
		host.tap("arrow");
		host.tap("add_to_list");
		host.tap("add_all_episodes");

		host.tap("header_setting_btn");
		String screen = rows(host);
		assertTrue(screen, screen.contains(ROWS) && screen.contains("[settings_my_lists] Listelerim (3)"));
		host.tap("settings_change_pass");
		assertNotNull(host.view("input_old_pass"));
		host.back();

		host.tap("settings_logout");
		// Logging out sends exactly one logout request, drops the logout row and clears the stored
		// username.
		assertEquals(1, Backend.received("logout").size());
		assertNull(host.view("settings_logout"));
		assertTrue(rows(host).contains(ROWS));
		assertNull(TvyoApplication.tvyoPrefs.getSharedPreference().getString("username", null));
	}

	@Test
	public void logOutWithoutAnAnswerKeepsTheUserSignedInAndSaysSo() {
		Host host = start();
		signIn(host);
		// With the network off, the logout request gets no answer, so the error dialog shows, the
		// logout row stays and "demo" stays stored.
		host.network("off");
		host.tap("settings_logout");
		assertTrue(host.screen().contains("Bir hata oluştu"));
		host.dialog("Tamam");
		assertNotNull(host.view("settings_logout"));
		assertEquals("demo", TvyoApplication.tvyoPrefs.getSharedPreference().getString("username", null));
	}

	@Test
	public void helpListsTheSectionsASectionItsQuestionsAndAQuestionItsAnswer() {
		Host host = start();
		host.tap("header_setting_btn");
		// Row 3 is "Yardım".
		host.row("settings_list", 3);
		String screen = rows(host);
		assertTrue(screen, screen.contains("[parent_main] Yeni Başlayanlara  #2  [parent_main#2] Teknik Destek")
				&& screen.contains("Sosyal Paylaşım"));

		host.row("help_list", 2);
		screen = host.screen();
		assertTrue(screen, screen.contains("[help_header] Teknik Destek") && screen.contains("3G üzerinden izleyebilir miyim?")
				&& !screen.contains("tvyo nedir?"));

		host.row("question_list", 2);
		screen = host.screen();
		assertTrue(screen, screen.contains("[help_header] 3G üzerinden izleyebilir miyim?")
				&& screen.contains("[help_content] Evet, ayarlardan 3G ile izlemeyi açabilirsiniz."));
		// Back from an answer returns to its question list.
		host.back();
		assertNotNull(host.view("question_list"));
		host.row("question_list", 2);
		// After host.restore() with an answer open, an activity must still be there.
		host.restore();
		assertNotNull(host.activity());
	}
}
