/*
 * Tests the watch list tab and adding to and removing from the list through the app against the
 * backend replacement. setUp resets the backend and marks the tutorial as passed without
 * launching, so a test can first store a user or fill the list. storedUser() stores demo's login
 * and returns a session, and add() uses that session to call the add API directly, before launch.
 * last() returns the newest recorded request for an endpoint and fails if there is none, which
 * lets tests check the exact parameters the screens sent.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.backend.Backend;

/** The watch list ("Listelerim") and adding to it, through the app against the backend replacement. */
@RunWith(TvyoTestRunner.class)
public class WatchListTest {

	/**
	 * Each test gets a fresh Host from setUp.
	 */
	private Host host;

	@Before
	public void setUp() {
		Backend.reset();
		host = new Host();
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
	}

	/** demo as a stored user (start-up signs such a user in again); the session for adding before launch. */
	private String storedUser() {
		// The stored name and the md5 password are what start-up signs in with again, so a launch
		// after this begins signed in.
		TvyoUtilities.saveUsername(RuntimeEnvironment.getApplication(), "demo");
		TvyoUtilities.savePassword(TvyoUtilities.md5("demo1234"));
		// This login's session id is used only by add() before launch.
		return TvyoUtilities.keepUserLogedIn(RuntimeEnvironment.getApplication()).sessionId;
	}

	/** Puts an item on demo's list as the add screen does: step 1, and for a series step 2 with "all episodes". */
	private static void add(String session, String itemId, boolean allEpisodes) {
		// The same list is reused, so the step 2 call carries session_id, item_id and then type
		// "2", the "all episodes" choice; the add screen sends type "1" for this episode alone.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("session_id", session));
		pairs.add(new BasicNameValuePair("item_id", itemId));
		TvyoApi.watchlistAddStep1(pairs);
		if (allEpisodes) {
			pairs.add(new BasicNameValuePair("type", "2"));
			TvyoApi.watchlistAddStep2(pairs);
		}
	}

	private String text(String id) {
		// The failure message carries the whole screen dump, so a missing view shows what was
		// there instead.
		assertNotNull(id + " shown\n" + host.screen(), host.view(id));
		return ((TextView) host.view(id)).getText().toString();
	}

	private void signInOnTheForm() {
		host.type("input_user", "demo");
		host.type("input_pass", "demo1234");
		host.tap("input_submit");
	}

	@Test
	public void addToListAddsANewItemAndSaysSoWhenItIsAlreadyThere() {
		storedUser();
		host.launch();
		// Occurrence 3 is the "Deniz Kıyısında Bir Gün" entry. A second add of the same item gets
		// the "zaten listenizde" message instead.
		host.longPress("bottom_layout_title", 3);
		host.tap("add_to_list");
		assertEquals("DENIZ KIYISINDA BIR GÜN listenize eklendi.", text("title_text"));
		host.back();
		host.longPress("bottom_layout_title", 3);
		host.tap("add_to_list");
		assertEquals("DENIZ KIYISINDA BIR GÜN zaten listenizde.", text("title_text"));
	}

	@Test
	public void addToListSignsAVisitorInAndGoesOnAndBackFromSignInDoesNotReopenIt() {
		// A visitor adding gets the sign-in form; Back closes it without reopening it, and
		// error_submit reopens it.
		host.launch();
		host.longPress("bottom_layout_title", 3);
		host.tap("add_to_list");
		assertNotNull(host.view("input_user"));
		host.back();
		assertNull(host.view("input_user"));
		host.tap("error_submit");
		signInOnTheForm();
		assertEquals("DENIZ KIYISINDA BIR GÜN listenize eklendi.", text("title_text"));
		// Two step 1 requests reach the backend in all.
		assertEquals(2, Backend.received("watchlistAddStep1").size());
	}

	@Test
	public void aSeriesAddedWithoutATrackingChoiceIsOnTheList() {
		storedUser();
		host.launch();
		// A series added without a tracking choice is listed with 0 videos.
		host.longPress("bottom_layout_title", 1);
		host.tap("add_to_list");
		assertTrue(text("title_text").startsWith("AŞK YOLU listenize eklendi."));
		host.back();
		host.tap("tab5");
		assertEquals("Aşk Yolu ( 0 VIDEO )", text("group_name"));
	}

	@Test
	public void aSeriesEpisodeOffersAllNewAndThisEpisodeAndRemovesThem() {
		storedUser();
		host.launch();
		host.tap("header_search_btn");
		host.type("search_query", "aşk");
		host.enter("search_query");
		// Occurrence 1 of arrow is a series episode, so adding offers all, new and this episode.
		// "This episode" sends type "1" to step 2, and removing it sends type "1" to the delete
		// request.
		host.tap("arrow", 1);
		host.tap("add_to_list");
		assertTrue(text("title_text").contains("Takip seçeneklerini"));
		assertNotNull(host.view("add_all_episodes"));
		assertNotNull(host.view("add_new_episodes"));
		host.tap("add_this_episode");
		assertEquals("1", last("watchlistAddStep2").get("type"));
		host.back();
		host.tap("arrow", 1);
		host.tap("add_to_list");
		host.tap("remove_this_episode");
		assertEquals("AŞK YOLU 1. SEZON 1. BÖLÜM listenizden çıkarıldı.", text("removed_text"));
		assertEquals("1", last("watchlistDelete").get("type"));
	}

	@Test
	public void theBadgeShowsTheNotificationCountAndHidesAtZero() {
		// Demo's list is filled before launch, so the first screen already shows a badge of 3;
		// removing the only group brings it to zero and hides it.
		add(storedUser(), "2001", true);
		host.launch();
		assertEquals("3", text("notification_count"));
		host.tap("tab5");
		host.tap("group_select", 1);
		host.tap("remove_selected");
		assertNull(host.screen(), host.view("notification_count"));
	}

	@Test
	public void theWatchListTabShowsTheListFilteredByTypeOrNoResult() {
		String session = storedUser();
		// Fills the list with three entries so the type filter can be checked: "Spor" leaves only
		// "Derbi Özeti", and "Kanallar" matches nothing and shows the no-result text.
		add(session, "4101", false);
		add(session, "1101", false);
		add(session, "2002", true);
		host.launch();
		host.tap("tab5");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Derbi Özeti") && screen.contains("Akşam Haberleri") && screen.contains("Kuzey Rüzgarı ( 2 VIDEO )"));
		host.tap("spinner_target");
		host.dialog("Spor");
		screen = host.screen();
		assertTrue(screen, screen.contains("Derbi Özeti") && !screen.contains("Akşam Haberleri") && !screen.contains("Kuzey"));
		host.tap("spinner_target");
		host.dialog("Kanallar");
		assertEquals("Listenizde içerik yok", text("no_result"));
	}

	@Test
	public void aVisitorGetsTheSignInPromptAndAfterSigningInTheList() {
		// A visitor gets the sign-in form on the list tab; after signing in, the empty list shows
		// the no-result text.
		host.launch();
		host.tap("tab5");
		assertNotNull(host.view("input_user"));
		signInOnTheForm();
		assertEquals("Listenizde içerik yok", text("no_result"));
	}

	@Test
	public void aSeriesGroupExpandsToItsEpisodes() {
		add(storedUser(), "2002", true);
		host.launch();
		host.tap("tab5");
		// Tapping the group expands it and requests its details with the group's item id. Position
		// 1 of the list is then the first episode row, and tapping the group again collapses it.
		host.row("list", 0);
		assertEquals("2002", last("watchlistDetail").get("item_id"));
		assertEquals("Fırtına öncesi", text("title"));
		assertTrue(text("info").endsWith("25.11.2023"));
		assertEquals("Fırtına öncesi", ((WatchListDetailItem) ((ExpandableListView) host.view("list")).getItemAtPosition(1)).title);
		host.row("list", 0);
		assertNull(host.view("title"));
	}

	@Test
	public void anEntryOpensLikeAnyRow() {
		String session = storedUser();
		add(session, "4101", false);
		add(session, "2002", true);
		host.launch();
		host.tap("tab5");
		// Row 0 is a single entry and opens the video for 4101. Row 1 expands the group, and row 3
		// then opens episode 2112.
		host.row("list", 0);
		assertTrue(host.screen(), host.activity() instanceof VideoActivity);
		assertEquals("4101", last("getDetail").get("item_id"));
		host.back();
		host.back();
		host.row("list", 1);
		host.row("list", 3);
		assertTrue(host.screen(), host.activity() instanceof VideoActivity);
		assertEquals("2112", last("getDetail").get("item_id"));
	}

	@Test
	public void removeSelectedDropsTheSelectedEntriesAndReloads() {
		String session = storedUser();
		add(session, "2002", true);
		add(session, "1101", false);
		add(session, "4101", false);
		host.launch();
		host.tap("tab5");
		host.row("list", 0);
		// With the group expanded, rows 2 and 4 are selected, and the last delete request carries
		// main_item_id 1101 and item_id 2111; afterwards the group holds 1 video and "Akşam
		// Haberleri" is gone.
		host.tap("group_select", 2);
		host.tap("group_select", 4);
		host.tap("remove_selected");
		assertEquals("1101", last("watchlistDelete").get("main_item_id"));
		assertEquals("2111", last("watchlistDelete").get("item_id"));
		String screen = host.screen();
		assertTrue(screen, screen.contains("Kuzey Rüzgarı ( 1 VIDEO )") && screen.contains("Derbi Özeti") && !screen.contains("Akşam Haberleri"));
	}

	@Test
	public void removeExpiredDropsExpiredEntriesAndReloadsTheListAndTheBadge() {
		String session = storedUser();
		add(session, "2002", true);
		add(session, "1103", false);
		add(session, "4101", false);
		host.launch();
		host.tap("tab5");
		// Counts the badge requests first, so the check below proves that removing expired entries
		// sends exactly one more.
		int counts = Backend.received("notificationCount").size();
		host.tap("remove_expired");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Kuzey Rüzgarı ( 1 VIDEO )") && screen.contains("Derbi Özeti") && !screen.contains("Ekonomi Bülteni"));
		assertEquals(counts + 1, Backend.received("notificationCount").size());
		assertEquals("1", text("notification_count"));
	}

	@Test
	public void removeExpiredShowsTheErrorDialogWhenItFails() {
		add(storedUser(), "1103", false);
		host.launch();
		host.tap("tab5");
		// With the network off, removing expired entries fails, so the error dialog shows and the
		// expired entry stays listed until the dialog is closed.
		host.network("off");
		host.tap("remove_expired");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Bir hata oluştu") && screen.contains("Ekonomi Bülteni"));
		host.dialog("Tamam");
		assertFalse(host.screen().contains("Bir hata oluştu"));
	}

	/**
	 * Fails with "no <endpoint> request" when nothing was recorded, instead of throwing on index
	 * -1.
	 */
	private static Map<String, String> last(String endpoint) {
		List<Map<String, String>> requests = Backend.received(endpoint);
		assertFalse("no " + endpoint + " request", requests.isEmpty());
		return requests.get(requests.size() - 1);
	}
}
