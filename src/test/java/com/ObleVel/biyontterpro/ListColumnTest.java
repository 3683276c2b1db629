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

/** M6 and M13: a list column added in the column editor, and a gap in it filled. */
@RunWith(RobolectricTestRunner.class)
public class ListColumnTest {
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> friends;

	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		Activity editor = DragnDropTest.openFromMenu("menu_column");
		editor.findViewById(R.id.drugn_menu1).performClick();
		TestApp.clickDialogRow("alice");
		TestApp.clickDialogRow("List");
		TestApp.clickDialogRow("Friends");
		editor.finish();

		main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		friends = Device.column(main, "Friends");
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		TestApp.waitFor(() -> friends.adapter.getCount() > 0, Duration.ofMillis(50));
	}

	@Test
	public void aListColumnShowsItsMembersTweets() throws Exception {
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
}
