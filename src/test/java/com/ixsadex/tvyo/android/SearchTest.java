/*
 * Drives the header search through the launched app and checks both what the screen shows and
 * which search requests the backend replacement recorded. Each test starts with a reset backend
 * and the tutorial marked as passed, so launching lands on the main screen. requests() turns every
 * recorded search into one "types limit page_no" string, so a whole request sequence can be
 * compared with a single list. The tests cover results grouped by tab, stepping between tabs by
 * touching a label, an empty result, cancelling, the keyboard's Done key and opening a result.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.ixsadex.tvyo.backend.Backend;

/** Issue 11: the header search (B1) and its cancel (B2). */
@RunWith(TvyoTestRunner.class)
public class SearchTest {

	/**
	 * Resets the backend before the Host is built, so received() lists hold only this test's
	 * requests. Sets tutorialPassed before launch, because without it launch opens the tutorial,
	 * as StartupTest shows.
	 */
	private Host start() {
		Backend.reset();
		Host host = new Host();
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		host.launch();
		return host;
	}

	/**
	 * Only enter() submits the query; the Done key does not, as
	 * theKeyboardsDoneKeySearchesNothingAndLeavesTheBoxOpen shows.
	 */
	private static void search(Host host, String keyword) {
		host.tap("header_search_btn");
		host.type("search_query", keyword);
		host.enter("search_query");
	}

	/**
	 * The tests read the text of slide_selecter_btn3 as the name of the tab in front.
	 */
	private static String tab(Host host) {
		return ((TextView) host.view("slide_selecter_btn3")).getText().toString();
	}

	/** The search requests so far, as "types limit page_no". */
	private static List<String> requests() {
		List<String> list = new ArrayList<String>();
		// The order follows the order the backend received the requests, so "-1 20 1" is always
		// the first entry whenever a search ran.
		for (Map<String, String> p : Backend.received("search")) {
			list.add(p.get("types") + " " + p.get("limit") + " " + p.get("page_no"));
		}
		return list;
	}

	/** A finger put on the tab label right of the one in front (a label moves the tabs when touched). */
	private static void nextTab(Host host) {
		// Child 2 is the label to the right of the one in front, which is what lets repeated calls
		// step along the tabs.
		ViewGroup labels = (ViewGroup) host.view("slide_tab_list3");
		View label = labels.getChildAt(2);
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The event's down time and event time are both now, and its metastate is 0.
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no ACTION_UP, because the label moves the tabs on touch
		// alone. It is dispatched from the root view at the label's window centre, so normal hit
		// testing routes it; for a 100 by 40 label at (200, 300) the point is (250, 320).
		label.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f, 0));
		// Lets the work posted by the touch run before the caller reads the tab.
		host.settle();
	}

	@Test
	public void aKeywordShowsItsMatchesInTheFirstTabWithResultsTwentyAPage() {
		Host host = start();
		host.tap("header_search_btn");
		// The header is gone while the search box is open and comes back once a search runs.
		assertNull(host.view("header"));
		host.type("search_query", "aşk");
		host.enter("search_query");

		String screen = host.screen();
		assertTrue(screen, host.view("header") != null && screen.contains("[header_title] aşk"));
		assertEquals("Dizi Bölümleri", tab(host));
		assertTrue(screen, screen.contains("Aşk Yolu 1. Sezon 1. Bölüm") && screen.contains("Aşk Yolu 2. Sezon 1. Bölüm"));
		assertTrue(screen, !screen.contains("Deniz Ay - Aşk Şarkısı") && !screen.contains("Futbol Aşkı"));
		assertNull(host.view("no_result"));
		// the first request finds the types, the tab loads its first page of 20; fewer came back, so no second page
		assertEquals(List.of("-1 20 1", "92 20 1"), requests());
		// The keyword reaches the backend exactly as typed, Turkish letters included.
		assertEquals("aşk", Backend.received("search").get(0).get("keyword"));
	}

	@Test
	public void theTabsHoldTheMatchesByTypeAndStepOnFromTheTabPutInFront() {
		Host host = start();
		search(host, "deniz");
		assertEquals("Müzik", tab(host));
		assertTrue(host.screen().contains("Deniz Ay - Yaz Gecesi"));

		nextTab(host);
		assertEquals("Spor", tab(host));
		assertNotNull(host.view("no_result"));

		nextTab(host);
		assertEquals("Diğer Videolar", tab(host));
		String screen = host.screen();
		assertTrue(screen, screen.contains("Deniz Kıyısında Bir Gün") && !screen.contains("Deniz Ay - Yaz Gecesi"));
		assertNull(host.view("no_result"));
		// Each tab put in front sends its own first-page request for its type, Spor included, even
		// though that tab shows no result.
		assertEquals(List.of("-1 20 1", "89 20 1", "90 20 1", "131 20 1"), requests());
	}

	@Test
	public void aKeywordWithNoMatchShowsTheNoResultView() {
		Host host = start();
		search(host, "zzz");
		assertNotNull(host.view("no_result"));
		// When the first request finds no types, no tab request follows.
		assertEquals(List.of("-1 20 1"), requests());
	}

	@Test
	public void cancelClosesTheSearchBoxAndTheHeaderComesBack() {
		Host host = start();
		host.tap("header_search_btn");
		assertNotNull(host.view("search_query"));
		host.tap("search_cancel");
		assertNull(host.view("search_query"));
		assertNotNull(host.view("header_search_btn"));
		// Cancelling sends nothing to the backend.
		assertTrue(requests().isEmpty());
	}

	@Test
	public void theKeyboardsDoneKeySearchesNothingAndLeavesTheBoxOpen() {
		Host host = start();
		host.tap("header_search_btn");
		host.type("search_query", "aşk");
		((TextView) host.view("search_query")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Lets any reaction to the editor action run before the box and the requests are checked.
		host.settle();
		assertNotNull(host.view("search_query"));
		assertTrue(requests().isEmpty());
	}

	@Test
	public void aResultOpensLikeAnyRow() {
		Host host = start();
		search(host, "yabancı");
		assertEquals("Dizi", tab(host));
		host.row("search_list", 1);
		String screen = host.screen();
		assertTrue(screen, screen.contains("[header_title] Gece Nöbeti") && screen.contains("Gece Nöbeti 1. Sezon 1. Bölüm"));
		// Opening the result fetches its detail with the item id of that row.
		assertEquals("2003", Backend.received("getDetail").get(0).get("item_id"));
		host.back();
		// Back from the detail returns to the same search tab.
		assertEquals("Dizi", tab(host));
	}
}
