package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** M6: a list column added in the column editor shows the tweets of the list's members. */
@RunWith(RobolectricTestRunner.class)
public class ListColumnTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	@Test
	public void aListColumnShowsItsMembersTweets() throws Exception {
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		Activity editor = DragnDropTest.openFromMenu("menu_column");
		editor.findViewById(R.id.drugn_menu1).performClick();
		TestApp.clickDialogRow("alice");
		TestApp.clickDialogRow("List");
		TestApp.clickDialogRow("Friends");
		editor.finish();

		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> friends = Device.column(main, "Friends");
		assertEquals(10, friends.getMode());
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		TestApp.waitFor(() -> friends.adapter.getCount() > 0, java.time.Duration.ofMillis(50));
		for (int i = 0; i < friends.adapter.getCount(); i++) {
			String who = friends.adapter.getItem(i).getScreenName();
			assertTrue(who, who.equals("bob") || who.equals("carol"));
		}
	}
}
