/*
 * Browses the catalogue screens under Robolectric, each test starting from a reset Backend and a
 * Host launched on the home tab. It moves through tabs, lists, slide tabs and the long-press
 * action bar, then checks row counts, visible texts and the requests Backend recorded, such as
 * page numbers and filters. Host supplies taps, typing, back and a text rendering of the screen.
 * The private helpers at the end add reading a view's text, counting a list's content rows, and
 * real touch sequences for pull-to-refresh, scrolling and slide tabs. Each touch ends with settle,
 * so a drag or slide leaves the app idle before the next assertion.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsadex.tvyo.android.connection.model.SeriesVideoClip;
import com.ixsadex.tvyo.android.connection.model.TrailerDetail;
import com.ixsadex.tvyo.android.fragments.PlayLiveChannelFragment;
import com.ixsadex.tvyo.backend.Backend;

/** Browsing the catalogue: home, channels, categories, series, sport, music, live list, a row's action bar. */
@RunWith(TvyoTestRunner.class)
public class BrowseTest {

	/**
	 * Rebuilt by start before each test, so no screen state carries over between tests.
	 */
	private Host host;

	@Before
	public void start() {
		Backend.reset();
		host = new Host();
		// Must precede launch, which start does last.
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
		host.launch();
	}

	@Test
	public void homeRowsShowTheirTextsBadgeAndThumbnailAndLoadMoreUntilTheEnd() {
		String screen = host.screen();
		// The rendering joins each row's texts; a label with #n names the n-th view of that id,
		// here the third row.
		assertTrue(screen, screen.contains("[bottom_layout_title] Aşk Yolu  [bottom_layout_sub_title] Yerli dizi"));
		assertTrue(screen, screen.contains("Deniz Kıyısında Bir Gün  [bottom_layout_sub_title#3] Gezi  [bottom_layout_duration#3] 14:00"));
		assertTrue(((ImageView) host.view("content_image")).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) host.view("badge_image")).getDrawable() instanceof BitmapDrawable);
		// The first page gives 20 rows; dragging to the end loads page 2 for 29 rows, and a
		// further drag asks for no page 3, leaving the page log at [1, 2].
		assertEquals(20, rows("layout_list"));

		drag("layout_list", -3000);
		assertEquals(29, rows("layout_list"));
		drag("layout_list", -3000);
		assertEquals("[1, 2]", pages("getLayout"));
	}

	@Test
	public void pullToRefreshReloadsTheHomeAndTheLiveChannelList() {
		// A downward pull from the list's top refreshes: getLayout is asked for page 1 again,
		// giving [1, 1], and the row count stays 20 instead of growing.
		drag("layout_list", 600);
		assertEquals("[1, 1]", pages("getLayout"));
		assertEquals(20, rows("layout_list"));

		host.tap("header_live_btn");
		assertHeader("Canlı Yayın");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Şu an: Akşam Haberleri") && screen.contains("Şu an: Gece Nöbeti"));
		drag("live_channel_list", 600);
		// Two requests: one when the screen opened and one from the refresh.
		assertEquals(2, Backend.received("getLiveChannels").size());
		assertEquals(2, rows("live_channel_list"));
	}

	@Test
	public void channelsTabOpensAChannelPageWithSlideTabsAndSubTabs() {
		host.tap("tab2");
		assertEquals(3, rows("layout_list"));
		host.row("layout_list", 1);
		assertHeader("Kanal Bir");
		assertEquals("Popüler", text("slide_selecter_btn3"));
		// A channel page opens with four rows on its first tab.
		assertEquals(4, rows("channel_nav_layout_list"));

		slideTo("Canlı");
		slideTo("Diziler");
		assertEquals("Aşk Yolu", text("slide_selecter_btn2"));
		assertEquals(3, rows("channel_nav_layout_list"));
		// The series tab's sub tabs name single series, and choosing one shows only that series'
		// episodes.
		slideTo("Kuzey Rüzgarı");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Kuzey Rüzgarı 1. Sezon 2. Bölüm") && !screen.contains("Aşk Yolu 1. Sezon"));
		Map<String, String> last = last(Backend.received("getMainLayout"));
		// The last getMainLayout names the channel alias, main tab 2, sub tab 2, page 1 and limit
		// 20; joining them puts all five into one failure message.
		assertEquals("kanal-bir 2 2 1 20", last.get("layout") + " " + last.get("main_tab") + " " + last.get("tab") + " " + last.get("page_no") + " " + last.get("limit"));
	}

	@Test
	public void channelLiveTabShowsTheCurrentProgrammeAndWatchStartsItsStream() {
		host.tap("tab2");
		host.row("layout_list", 1);
		slideTo("Canlı");
		assertEquals("Akşam Haberleri", text("program_label"));
		host.tap("watch_button");
		// Watch hands the channel's stream to the native VideoView, whose path the shadow records.
		assertEquals("http://live.videoportal.example/live/6001/master.m3u8", shadowOf((VideoView) host.view("native_video_view")).getVideoPath());
		assertHeader("Kanal Bir");
	}

	@Test
	public void channelsLiveListArrivingAfterTheAppWentToTheBackgroundStillOpensThePlayer() {
		host.tap("tab2");
		host.row("layout_list", 1);
		slideTo("Canlı");
		// the live list arrives while the app is in the background, after its screen saved its state
		View watch = host.view("watch_button");
		// The HOME intent sends the app to the background; the click after settle delivers the
		// watch action in that state, and the live player fragment must still fill main_content.
		host.activity().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		host.settle();
		watch.performClick();
		host.settle();
		assertTrue(((FragmentActivity) host.activity()).getSupportFragmentManager()
				.findFragmentById(R.id.main_content) instanceof PlayLiveChannelFragment);
	}

	@Test
	public void pullToRefreshOfflineOnAChannelPageStopsTheIndicator() {
		host.tap("tab2");
		host.row("layout_list", 1);
		// With the network off the refresh cannot load, and the indicator must stop rather than
		// keep spinning.
		host.network("off");
		drag("channel_nav_layout_list", 600);
		assertFalse(((PullToRefreshListView) host.view("channel_nav_layout_list")).isRefreshing());
	}

	@Test
	public void categoriesOpenSeriesSportChannelsMusicAndLive() {
		// Parallel arrays: category row i + 1 (rows count from 1) opens the screen titled
		// titles[i] whose list is lists[i]; the channels category reuses layout_list.
		String[] titles = { "Diziler", "Spor", "Kanallar", "Müzik", "Canlı Yayın" };
		String[] lists = { "series_nav_list", "series_nav_list", "layout_list", "music_nav_list", "live_channel_list" };
		host.tap("tab3");
		assertEquals(5, rows("layout_list"));
		for (int i = 0; i < titles.length; i++) {
			host.row("layout_list", i + 1);
			assertHeader(titles[i]);
			assertTrue(titles[i], rows(lists[i]) > 0);
			// Back must return to the categories each time, so every row is opened from the same
			// screen.
			host.back();
			assertHeader("Kategoriler");
		}
	}

	@Test
	public void seriesListFiltersForeignAndDomesticSeries() {
		host.tap("tab3");
		host.row("layout_list", 1);
		assertEquals(4, rows("series_nav_list"));
		slideTo("Yabancı");
		String screen = host.screen();
		assertTrue(screen, screen.contains("Gece Nöbeti") && screen.contains("Uzay Limanı") && !screen.contains("Aşk Yolu"));
		slideTo("Yerli");
		screen = host.screen();
		assertTrue(screen, screen.contains("Aşk Yolu") && screen.contains("Kuzey Rüzgarı") && !screen.contains("Gece Nöbeti"));
		Map<String, String> last = last(Backend.received("serieList"));
		// The last serieList request is the second filter's, sent as type 0 with page 1 and limit
		// 20.
		assertEquals("1 20 0", last.get("page_no") + " " + last.get("limit") + " " + last.get("type"));
	}

	@Test
	public void seriesPageShowsEpisodesTrailersAndClipsWithAPinnedTabBar() {
		host.tap("content_image", 1);
		assertHeader("Aşk Yolu");
		assertEquals(3, rows("series_nav_layout_list"));
		assertEquals("Aşk Yolu 1. Sezon 1. Bölüm", text("series_title"));
		slideTo("Fragmanlar");
		assertEquals("Aşk Yolu Fragman", text("series_title"));
		slideTo("Klipler");
		assertEquals(2, rows("series_nav_layout_list"));
		assertEquals("Kamera arkası", text("series_subtitle"));
		// Each slide tab asks the series endpoint once, tabs 1 to 3 in the order visited.
		assertEquals("[1, 2, 3]", Backend.received("series").stream().map(p -> p.get("tab")).toList().toString());

		slideTo("Bölümler");
		// Scrolling the episodes up pins slide_tab_frame: it moves into menu_layout_alt and stays
		// shown.
		drag("series_nav_layout_list", -400);
		View bar = host.activity().findViewById(R.id.slide_tab_frame);
		assertTrue(bar.isShown());
		assertEquals(R.id.menu_layout_alt, ((View) bar.getParent()).getId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aClipWithAnUnreadableDurationBoundToAnOpenRowShowsNoDurationAndItsDetails() {
		host.tap("content_image", 1);
		slideTo("Klipler");
		// Opens the action bar inside the first clip row.
		host.tap("arrow", 1);
		ListView list = ((PullToRefreshListView) host.view("series_nav_layout_list")).getRefreshableView();
		View row = host.view("layout_action");
		// Climbs from the action view up to the list's direct child, the row view an adapter
		// recycles.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		TrailerDetail clip = new TrailerDetail();
		clip.title = "Sahne arkası";
		clip.duration = "4 dk";
		ArrayAdapter<SeriesVideoClip> adapter = (ArrayAdapter<SeriesVideoClip>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.add(new SeriesVideoClip(clip));
		// Binding the new clip into the row whose action bar is open, as recycling would, must
		// reset it: cell shown, action bar gone, and an empty duration for the value it cannot
		// read.
		adapter.getView(adapter.getCount() - 1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.series_duration)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.series_cell).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layout_action).getVisibility());
	}

	@Test
	public void sportAllShowsTheMenuAndAnEntryOpensItsSubSectionTabs() {
		host.tap("tab3");
		host.row("layout_list", 2);
		assertEquals("Öne Çıkanlar", text("slide_selecter_btn3"));
		assertEquals(4, rows("series_nav_list"));
		slideTo("Tümü");
		// The all tab fetches the sport menu by its alias.
		assertEquals("mobil-spor", last(Backend.received("getMenu")).get("alias"));
		assertEquals("Basketbol", text("bottom_layout_title", 2));
		host.tap("content_image", 1);
		assertHeader("Futbol");
		// The sport entry's screen has its own tab bar, so the second view with this label id is
		// read.
		assertEquals("Özetler", text("slide_selecter_btn2", 2));
		slideTo("Belgesel");
		assertEquals(1, rows("list"));
		assertEquals("Futbol Aşkı: Tribünden Bir Belgesel", text("bottom_layout_title"));
	}

	@Test
	public void sportLeftBeforeItsTabsArriveLetsTheAppGoOn() {
		host.tap("tab3");
		// performClick skips Host's settle, so back follows before the sport tabs arrive; the app
		// must go on without showing their list.
		host.view("category_background", 2).performClick();
		host.back();
		assertNull(host.screen(), host.view("series_nav_list"));
	}

	@Test
	public void musicSearchesBySingerOrSongAndCancelOrBackReturnsToTheDefaultList() {
		host.tap("tab3");
		host.row("layout_list", 4);
		assertEquals(5, rows("music_nav_list"));
		search("Deniz Ay");
		assertEquals(2, rows("music_nav_list"));
		assertEquals("Aşk Şarkısı", text("series_title"));
		// By default the search is by singer, sent as type 1; choosing by song in the spinner
		// sends type 2.
		assertEquals("1", last(Backend.received("search")).get("type"));
		host.tap("music_search_input");
		host.tap("search_cancel");
		// Cancel clears the input and brings back the default five rows.
		assertEquals("", text("music_search_input"));
		assertEquals(5, rows("music_nav_list"));

		host.tap("music_search_spinner_target");
		host.dialog("Şarkıya göre");
		search("Rüzgâr");
		Map<String, String> last = last(Backend.received("search"));
		assertEquals("Rüzgâr 2", last.get("keyword") + " " + last.get("type"));
		assertEquals("Selin Kaya - Rüzgâr", text("series_subtitle"));
		// Back from search results restores the default list without leaving the music screen.
		host.back();
		assertEquals(5, rows("music_nav_list"));
		assertHeader("Müzik");

		search("zzz");
		assertEquals(0, rows("music_nav_list"));
		assertEquals("Sonuç bulunamadı", text("no_result"));
		// a pull-to-refresh leaves the search's answer
		drag("music_nav_list", 600);
		assertEquals(0, rows("music_nav_list"));

		host.back();
		assertNull(host.view("no_result"));
		// Offline, a search ends in the no-result text.
		host.network("off");
		search("Deniz Ay");
		assertEquals("Sonuç bulunamadı", text("no_result"));
	}

	@Test
	public void longPressOpensTheActionBarWithWatchAddToListAndShare() {
		host.longPress("content_image", 2);
		// The second thumbnail's long press opens no watch action, while the third's offers watch
		// and add to list.
		assertNull(host.view("watch_now"));
		host.longPress("content_image", 3);
		assertEquals("Hemen İzle", text("watch_now"));
		assertEquals("Listeme Ekle", text("add_to_list"));
		host.tap("share");
		assertEquals("Deniz Kıyısında Bir Gün", text("share_label"));
		host.back();
		host.longPress("content_image", 1);
		host.tap("watch_now");
		assertHeader("Aşk Yolu");
		// Watch now on a series opens its page after a getDetail for item 2001.
		assertEquals("2001", last(Backend.received("getDetail")).get("item_id"));
		host.back();
		host.longPress("content_image", 3);
		host.tap("add_to_list");
		assertHeader("Listeme Ekle");
	}

	// helpers: what Host has no command for

	private void assertHeader(String title) {
		// The screen is the failure message, so a wrong title shows where the app really is.
		assertEquals(host.screen(), title, text("header_title"));
	}

	private String text(String id) {
		return text(id, 1);
	}

	/**
	 * n counts views with the id from 1; asserting non-null first reports the screen instead of a
	 * NullPointerException.
	 */
	private String text(String id, int n) {
		assertNotNull(host.screen(), host.view(id, n));
		return ((TextView) host.view(id, n)).getText().toString();
	}

	/** Content rows of a list, without its header and footer views. */
	private int rows(String id) {
		View v = host.view(id);
		assertNotNull(id + "\n" + host.screen(), v);
		// A pull-to-refresh view wraps the real ListView; a list without an adapter counts 0
		// instead of failing.
		ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Map<String, String> last(List<Map<String, String>> requests) {
		return requests.get(requests.size() - 1);
	}

	private static String pages(String endpoint) {
		// The page numbers of every request in order, such as [1, 2] for the first page and one
		// more.
		return Backend.received(endpoint).stream().map(p -> p.get("page_no")).toList().toString();
	}

	private void search(String text) {
		host.type("music_search_input", text);
		// The enter action submits what was typed.
		host.enter("music_search_input");
	}

	/** A finger's vertical drag over the list: dy > 0 pulls it down from its top, dy < 0 scrolls it on. */
	private void drag(String id, int dy) {
		// A pull starts at 5% of the height, near the list's top edge; a scroll starts at 95% so
		// an upward drag has room.
		touch(host.view(id), dy > 0 ? 0.05f : 0.95f, dy);
	}

	/** One touch on a slide tab's label (Host's tap sends its up event to the label that the down event removed). */
	private void slideTo(String label) {
		// Three-tab bars are searched before two-tab ones, every instance of each id, and the
		// first label equal to the text is touched.
		for (String id : new String[] { "slide_tab_list3", "slide_tab_list2" }) {
			for (int n = 1; host.view(id, n) != null; n++) {
				ViewGroup tabs = (ViewGroup) host.view(id, n);
				for (int i = 0; i < tabs.getChildCount(); i++) {
					if (((TextView) tabs.getChildAt(i)).getText().toString().equals(label)) {
						// With dy 0 no moves are sent, only down and up at the label's centre.
						touch(tabs.getChildAt(i), 0.5f, 0);
						return;
					}
				}
			}
		}
		fail("no tab " + label + "\n" + host.screen());
	}

	/** Down at the view's middle (at: fraction of its height), moves by dy in ten steps, up. */
	private void touch(View v, float at, int dy) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Window coordinates match the root view that receives the events.
		float x = xy[0] + v.getWidth() / 2f;
		float y = xy[1] + v.getHeight() * at;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten equal steps 10 ms apart: for dy -400 the moves reach -40, -80 and so on to -400, and
		// up lands at y + dy 120 ms after down.
		for (int i = 1; dy != 0 && i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		host.settle();
	}
}
