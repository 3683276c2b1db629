/*
 * Drives the search screen under Robolectric with one account. Each test opens the screen from the
 * main screen's search button, then searches a typed word, a trend or a history entry, and waits
 * on the adapter behind the result list. The helpers open the screen, drain the main looper for a
 * fixed span and reach that adapter. Later tests post statuses as other users, pull the list, and
 * check that newer results come in front, across several pages when the setting is on. One test
 * checks that a result can be favourited.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1-S4: the search screen's drawer, its trends, its history and newer results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	private static void settle() {
		// idleFor moves the looper clock forward two seconds, so tasks posted with a delay also
		// run. A plain idle would leave them queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The search screen, opened with the main screen's search button. */
	private static TwitterSearchActivity openSearch() {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		main.findViewById(R.id.Main_imageButton_Search).performClick();
		// The screen is built from the intent the click started for a result, so it gets the same
		// extras the main screen sends.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TwitterSearchActivity.class, intent).setup().get();
	}

	private static TwitterAdapter results(TwitterSearchActivity search) {
		// The list has header views, so its adapter is a HeaderViewListAdapter. The TwitterAdapter
		// wrapped inside it holds the statuses, and its positions do not count the headers.
		return (TwitterAdapter) ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) search
				.findViewById(R.id.Search_pull_refresh_list)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void theDrawerSearchesAndCloses() throws Exception {
		TwitterSearchActivity search = openSearch();
		WrappingSlidingDrawer drawer = (WrappingSlidingDrawer) search.findViewById(R.id.slidingDrawer_search);
		// The drawer must be open on arrival, and must close once a search is sent.
		settle();
		assertTrue(drawer.isOpened());

		((EditText) search.findViewById(R.id.editText_sliding)).setText("sunset");
		search.findViewById(R.id.Button_sliding).performClick();
		settle();
		assertFalse(drawer.isOpened());
		TwitterAdapter results = results(search);
		TestApp.waitFor(() -> results.getCount() > 0);
		assertEquals(1, results.getCount());
		assertTrue(results.getItem(0).getText().toString().startsWith("Look at this view #sunset"));
		// The searched word is saved to the history file and comes back as its first entry.
		assertEquals("sunset", new FileReadWrite(search).readTextData(MySearchHistoryOnClickListener.FILENAME).get(0));
	}

	/** S2: a trend picked from the trends dialog is searched. */
	@Test
	public void aTrendIsSearched() throws Exception {
		TwitterSearchActivity search = openSearch();
		search.findViewById(R.id.Button_sliding_hash).performClick();
		TestApp.clickDialogRow("#biyon");
		TwitterAdapter results = results(search);
		// The loop waits for at least three results, then requires every row to contain the tag.
		TestApp.waitFor(() -> results.getCount() >= 3);
		for (int i = 0; i < results.getCount(); i++) {
			assertTrue(results.getItem(i).getText().toString().contains("#biyon"));
		}
	}

	/** S3: a word from the search history is searched again. */
	@Test
	public void aWordFromTheHistoryIsSearchedAgain() throws Exception {
		TwitterSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.editText_sliding)).setText("sunset");
		search.findViewById(R.id.Button_sliding).performClick();
		((EditText) search.findViewById(R.id.editText_sliding)).setText("Nobody");
		search.findViewById(R.id.Button_sliding).performClick();
		TwitterAdapter results = results(search);
		// This wait needs the second search's single result. That way, the later wait cannot pass
		// on rows left over from the first search.
		TestApp.waitFor(() -> results.getCount() == 1 && results.getItem(0).getText().toString().equals("Nobody follows me"));

		// The history button opens a dialog of past words, and picking "sunset" searches it again.
		search.findViewById(R.id.Button_sliding_log).performClick();
		TestApp.clickDialogRow("sunset");
		TestApp.waitFor(() -> results.getCount() == 1 && results.getItem(0).getText().toString().startsWith("Look at this view"));
	}

	/** S4: newer results come in front when the results are pulled down. */
	@Test
	public void newerResultsArePulledIn() throws Exception {
		TwitterSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.editText_sliding)).setText("sunset");
		search.findViewById(R.id.Button_sliding).performClick();
		TwitterAdapter results = results(search);
		TestApp.waitFor(() -> results.getCount() == 1);
		long id = Device.postAs("carol", "What a #sunset tonight").getId();
		Device.pull((com.woozzu.android.widget.RefreshableListView) search.findViewById(R.id.Search_pull_refresh_list));
		// The new id must be at index 0, so pulled results go before the existing one, not after
		// it.
		TestApp.waitFor(() -> results.getCount() == 2 && results.getItem(0).getStatusId() == id);
	}

	/** S4 over more than a page of newer results, with the setting for further pages: every one comes in. */
	@Test
	public void newerResultsOverSeveralPagesAllComeIn() throws Exception {
		TwitterSearchActivity search = openSearch();
		// The setting is committed before the search so the later pull can read it. The 25 new
		// posts plus the first result give the 26 that are awaited.
		android.preference.PreferenceManager.getDefaultSharedPreferences(search).edit().putBoolean("checkbox_ExgetTimeline", true).commit();
		((EditText) search.findViewById(R.id.editText_sliding)).setText("sunset");
		search.findViewById(R.id.Button_sliding).performClick();
		TwitterAdapter results = results(search);
		TestApp.waitFor(() -> results.getCount() == 1);
		for (int i = 0; i < 25; i++) {
			Device.postAs("carol", "Another #sunset " + i);
		}
		Device.pull((com.woozzu.android.widget.RefreshableListView) search.findViewById(R.id.Search_pull_refresh_list));
		TestApp.waitFor(() -> results.getCount() == 26);
	}

	/** S5: a search result is acted on like any tweet: a tap at its left favourites it. */
	@Test
	public void aSearchResultIsFavourited() throws Exception {
		TwitterSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.editText_sliding)).setText("Nobody");
		search.findViewById(R.id.Button_sliding).performClick();
		android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.Search_pull_refresh_list);
		TestApp.waitFor(() -> results(search).getCount() == 1);
		// The first result row comes after the header rows, so the header count is its list
		// position. Device.LEFT aims the tap at the row's left side.
		Device.tap(list, list.getHeaderViewsCount(), Device.LEFT);
		// The favourite is checked through the service as alice, not through the adapter's row.
		TestApp.waitFor(() -> Device.as("alice").showStatus(106).isFavorited());
	}
}
