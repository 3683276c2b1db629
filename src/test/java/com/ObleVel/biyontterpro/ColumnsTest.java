package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** M6, M8, M9, M12 and M13: columns added in the column editor, older tweets loaded, a gap filled. */
@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> friends;

	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	/** Adds a column of alice's in the column editor, picking the rows; the main screen started again shows it. */
	private PageView<TwitterStatus, TwitterAdapter> add(String name, String... picks) throws Exception {
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		Activity editor = DragnDropTest.openFromMenu("menu_column");
		editor.findViewById(R.id.drugn_menu1).performClick();
		TestApp.clickDialogRow("alice");
		for (String pick : picks) {
			TestApp.clickDialogRow(pick);
		}
		editor.finish();
		main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> column = Device.column(main, name);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		return column;
	}

	/** M1 with one column left: the start page, defaulting past it, still lets the screen set up. */
	@Test
	public void oneColumnLeftStillStartsTheScreen() throws Exception {
		TwitterProjectActivity first = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		ArrayList<PageView<TwitterStatus, TwitterAdapter>> one = new ArrayList<>();
		one.add(Device.column(first, "History"));
		new com.ObleVel.biyontterpro.Util.FileReadWrite(first).userListWrite(one);
		main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		assertTrue(main.getTitle().toString(), main.getTitle().toString().startsWith("By alice"));
	}

	/** A load over a column that lacks the newest tweet puts it on top, and shows no tweet twice. */
	@Test
	public void aLoadOverShownTweetsPutsTheNewOneOnTopOnce() throws Exception {
		main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		List<String> shown = Device.tweets(home);
		home.pageData.getList().remove(0);
		new GetTimeline2(main, TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter(), home, false, false).execute();
		TestApp.waitFor(() -> Device.tweets(home).equals(shown));
	}

	/** The list column of alice's list Friends, once it shows tweets. */
	private void friends() throws Exception {
		friends = add("Friends", "List", "Friends");
		TestApp.waitFor(() -> friends.adapter.getCount() > 0, Duration.ofMillis(50));
	}

	@Test
	public void aListColumnShowsItsMembersTweets() throws Exception {
		friends();
		assertEquals(10, friends.getMode());
		for (int i = 0; i < friends.adapter.getCount(); i++) {
			String who = friends.adapter.getItem(i).getScreenName();
			assertTrue(who, who.equals("bob") || who.equals("carol"));
		}
	}

	/** The row of the gap ("tap to fetch the middle"), or -1. */
	private int gap() {
		for (int i = 0; i < friends.adapter.getCount(); i++) {
			if (friends.adapter.getItem(i).getStatusId() == -1) {
				return i;
			}
		}
		return -1;
	}

	/** M13: more new tweets than one refresh fetches leave a gap row; tapping it fetches the tweets between. */
	@Test
	public void aGapRowFetchesTheTweetsBetween() throws Exception {
		friends();
		List<Long> posted = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			posted.add(Device.postAs(i % 2 == 0 ? "bob" : "carol", "Tweet number " + i).getId());
		}
		main.findViewById(R.id.imageButton_update).performClick();
		TestApp.waitFor(() -> gap() >= 0, Duration.ofMillis(50));
		Device.tap(friends.listView, gap() + friends.listView.getHeaderViewsCount(), Device.CENTRE);
		TestApp.waitFor(() -> gap() < 0 && Device.tweets(friends).contains("Tweet number 0"), Duration.ofMillis(50));
		List<Long> shown = new ArrayList<>();
		for (int i = 0; i < friends.adapter.getCount(); i++) {
			shown.add(friends.adapter.getItem(i).getStatusId());
			assertTrue(shown.toString(), i == 0 || shown.get(i - 1) > shown.get(i));
		}
		assertTrue(shown.containsAll(posted));
	}

	/** M13 with the setting for further pages: a refresh of more new tweets than a page brings every one, and no gap row. */
	@Test
	public void aRefreshOverSeveralPagesBringsEveryNewTweet() throws Exception {
		friends();
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean("checkbox_ExgetTimeline", true).putString("tweetSize_list_preference", "20").commit();
		List<String> posted = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			posted.add("Paged number " + i);
			Device.postAs("bob", "Paged number " + i);
		}
		main.findViewById(R.id.imageButton_update).performClick();
		TestApp.waitFor(() -> Device.tweets(friends).contains("Paged number 24"), Duration.ofMillis(50));
		assertTrue(Device.tweets(friends).toString(), Device.tweets(friends).containsAll(posted));
		assertEquals(-1, gap());
	}

	/** M9 for MultiUser: a search column of several accounts is the default account's. */
	@Test
	public void aMultiUserSearchColumnIsTheDefaultAccounts() throws Exception {
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		Activity editor = DragnDropTest.openFromMenu("menu_column");
		editor.findViewById(R.id.drugn_menu1).performClick();
		TestApp.clickDialogRow("MultiUser");
		TestApp.clickDialogRow("Search");
		editor.finish();
		List<ListStatus> columns = new com.ObleVel.biyontterpro.Util.FileReadWrite(editor).userListRead();
		ListStatus added = columns.get(columns.size() - 1);
		assertEquals("MU(SA):alice", added.name);
		assertEquals(Long.valueOf(11), added.userId);
	}

	/** M8: the favourites column shows the account's favourites. */
	@Test
	public void aFavouritesColumnShowsTheFavourites() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> favourites = add("FV:alice", "Favorite");
		assertEquals(60, favourites.getMode());
		TestApp.waitFor(() -> favourites.adapter.getCount() > 0, Duration.ofMillis(50));
		assertEquals(List.of("Good morning everyone #biyon"), Device.tweets(favourites));
	}

	/** M9: the search column searches from its drawer, and again from its history. */
	@Test
	public void aSearchColumnSearchesFromItsDrawerAndHistory() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> search = add("SA:alice", "Search");
		android.view.View page = (android.view.View) search.listView.getParent();
		while (page.findViewById(R.id.Button_sliding) == null) {
			page = (android.view.View) page.getParent();
		}
		((android.widget.EditText) page.findViewById(R.id.editText_sliding)).setText("sunset");
		page.findViewById(R.id.Button_sliding).performClick();
		TestApp.waitFor(() -> Device.tweets(search).equals(List.of("Look at this view #sunset pic/1001")), Duration.ofMillis(50));
		((android.widget.EditText) page.findViewById(R.id.editText_sliding)).setText("Nobody");
		page.findViewById(R.id.Button_sliding).performClick();
		TestApp.waitFor(() -> Device.tweets(search).equals(List.of("Nobody follows me")), Duration.ofMillis(50));
		page.findViewById(R.id.Button_sliding_log).performClick();
		TestApp.clickDialogRow("sunset");
		TestApp.waitFor(() -> Device.tweets(search).equals(List.of("Look at this view #sunset pic/1001")), Duration.ofMillis(50));
	}

	/** M12: older tweets, loaded by scrolling to the end and by a tap on the footer. */
	@Test
	public void olderTweetsLoadAtTheEndAndFromTheFooter() throws Exception {
		for (int i = 0; i < 120; i++) {
			Device.postAs("bob", "Older number " + i);
		}
		main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		TestApp.waitFor(() -> home.adapter.getCount() == 50, Duration.ofMillis(50));
		home.listView.setSelection(49);
		TestApp.waitFor(() -> home.adapter.getCount() > 50, Duration.ofMillis(50));
		Device.tap(home.listView, home.adapter.getCount() + home.listView.getHeaderViewsCount(), Device.CENTRE);
		TestApp.waitFor(() -> Device.tweets(home).contains("Good morning everyone #biyon"), Duration.ofMillis(50));
		List<String> tweets = Device.tweets(home);
		assertEquals(tweets.size(), new java.util.HashSet<>(tweets).size());
	}
}
