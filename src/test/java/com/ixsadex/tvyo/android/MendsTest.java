/*
 * Covers a mixed set of behaviours one at a time: watch-list requests around sign-in, adapters
 * that change their rows after being built, paging on scroll, and the round trip of parsed replies
 * through a Parcel and through Java serialization. Each test starts from a reset backend and a new
 * Host with the tutorial flag set, so tests do not depend on each other's order.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.ixsadex.tvyo.android.adapters.CategoryListAdapter;
import com.ixsadex.tvyo.android.adapters.LayoutListAdapter;
import com.ixsadex.tvyo.android.adapters.LayoutListAdapter2;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.Category;
import com.ixsadex.tvyo.android.connection.model.DetailResponse;
import com.ixsadex.tvyo.android.connection.model.Item;
import com.ixsadex.tvyo.android.connection.model.Item2;
import com.ixsadex.tvyo.android.connection.model.LiveChannel;
import com.ixsadex.tvyo.android.connection.model.SearchResponse;
import com.ixsadex.tvyo.android.fragments.SignInFragment;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.widget.LoadMoreOnScrollListener;
import com.ixsadex.tvyo.backend.Backend;

/** The mends that no job test reaches. */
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
		// The stored user name and hashed password are written before launch, so the launch starts
		// with saved credentials.
		TvyoUtilities.saveUsername(RuntimeEnvironment.getApplication(), "demo");
		TvyoUtilities.savePassword(TvyoUtilities.md5("demo1234"));
		host.launch();
		// The second reset falls between launch and the tab tap. The assertions then need the
		// sign-in field to be absent, and they need the last recorded watchlist request to carry
		// the session id that is stored now.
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
		// The count is taken before the sign-in fragment goes on and off the back stack, so the
		// final check can ask for exactly one more watchlist request.
		int lists = Backend.received("watchlist").size();
		FragmentActivity activity = (FragmentActivity) host.activity();
		// The sign-in fragment goes on the back stack under a name, so the back press that follows
		// pops it instead of leaving the activity.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment, new SignInFragment())
				.addToBackStack("login_fragment").commit();
		host.settle();
		host.back();
		assertEquals(lists + 1, Backend.received("watchlist").size());
	}

	@Test
	public void listAdaptersShowTheRowsTheyAreLaterGiven() {
		host.launch();
		ArrayList<Category> categories = new ArrayList<Category>(Arrays.asList(new Category("dizi")));
		ListView list = new ListView(host.activity());
		list.setAdapter(new CategoryListAdapter(host.activity(), categories));
		// The row is added to the list that was passed into the adapter. A count of 2 after
		// notifyDataSetChanged therefore holds only if the adapter reads that same list.
		categories.add(new Category("spor"));
		((CategoryListAdapter) list.getAdapter()).notifyDataSetChanged();
		assertEquals(2, list.getCount());

		LayoutListAdapter layout = new LayoutListAdapter(host.activity(), new ArrayList<Item>(Arrays.asList(new Item(), new Item())), true);
		Item item = new Item();
		// The adapter is built with two rows and then given one. A count of 1 and the same object
		// at position 0 show that setItems replaces the rows rather than adding to them.
		layout.setItems(new ArrayList<Item>(Arrays.asList(item)));
		assertEquals(1, layout.getCount());
		assertEquals(item, layout.getItem(0));
		LayoutListAdapter2 layout2 = new LayoutListAdapter2(host.activity(), new ArrayList<Item2>(Arrays.asList(new Item2(), new Item2())), true);
		Item2 item2 = new Item2();
		layout2.setItems(new ArrayList<Item2>(Arrays.asList(item2)));
		assertEquals(1, layout2.getCount());
		assertEquals(item2, layout2.getItem(0));
	}

	@Test
	public void aLoadThatEndsWithinLoadMoreLetsTheNextScrollLoadAgain() {
		// A one-element array lets the anonymous listener raise a counter that the test reads
		// afterwards.
		final int[] loads = new int[1];
		LoadMoreOnScrollListener listener = new LoadMoreOnScrollListener() {
			@Override
			public void loadMore() {
				loads[0]++;
				// The load finishes inside loadMore itself. The test checks that a finished load
				// leaves the listener ready to load again.
				afterLoadMore(20);
			}
		};
		AbsListView list = new ListView(RuntimeEnvironment.getApplication());
		// First visible 0 with 10 visible out of 10 reaches the end, so this is load one.
		listener.onScroll(list, 0, 10, 10);
		// First visible 10 with 10 visible out of 20 reaches the end again. A second load, giving
		// a count of 2, happens only if finishing the first load reset the listener.
		listener.onScroll(list, 10, 10, 20);
		assertEquals(2, loads[0]);
	}

	@Test
	public void parsedRepliesComeBackWholeFromAParcelAndADetailFromSerialization() throws Exception {
		DetailResponse detail = TvyoApi.getDetails("2101");
		assertEquals("http://media.videoportal.example/mp4/2101_1000.mp4", parcelled(detail, DetailResponse.CREATOR).alternativeUrl);

		LiveChannel live = TvyoApi.getLiveChannels().get(0);
		LiveChannel back = parcelled(live, LiveChannel.CREATOR);
		// Three fields are joined into one string so that a single assertion shows every mismatch
		// at once.
		assertEquals("7001 canli-bir-paylas.png " + live.name, back.currentProgramItemId + " " + back.imageShare + " " + back.name);

		SearchResponse search = TvyoApi.doSearch("aşk", "-1", 20, 1);
		SearchResponse found = parcelled(search, SearchResponse.CREATOR);
		// For the search reply, the total and the keys of the sorted groups must survive the trip
		// through the Parcel.
		assertEquals(search.total + " " + search.getSortedGroups().keySet(), found.total + " " + found.getSortedGroups().keySet());

		// The detail reply also goes through an ObjectOutputStream and back. For this the object
		// graph, analytics included, must be serializable.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(detail);
		DetailResponse read = (DetailResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(detail.analytics.title, read.analytics.title);
	}

	/**
	 * Writes the value into a fresh Parcel, rewinds it and reads a new object back through the
	 * creator. Without setDataPosition(0), reading would start at the end of the written data.
	 * recycle returns the parcel to the pool once the copy has been read.
	 */
	private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T back = creator.createFromParcel(parcel);
		parcel.recycle();
		return back;
	}
}
