package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * U18-U20: the timeline, follow/follower and favourite tabs of bob's screen, opened after the main
 * screen with the extras UserTabActivity gives its tabs (Robolectric's TabHost does not start them).
 */
@RunWith(RobolectricTestRunner.class)
public class UserTabsTest {
	@Before
	public void setUp() throws Exception {
		Device.mainWith("alice");
	}

	private static Activity tab(Class<? extends Activity> c) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("SCREENNAME", "bob")
				.putExtra("TARGETNAME", "bob").putExtra("USERID", 12L).putExtra("ColumnUserId", -1L);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static List<String> texts(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	@Test
	public void timelineTabShowsTheUsersTweets() throws Exception {
		Activity timeline = tab(MyUserProfileTimelineActivity.class);
		TestApp.waitFor(() -> texts(timeline).contains("Good morning everyone #biyon"));
		assertFalse(texts(timeline).contains("Testing the app #biyon"));
	}

	@Test
	public void followTabShowsWhoTheUserFollowsAndWhoFollows() throws Exception {
		Activity follows = tab(UserListActivity.class);
		TestApp.waitFor(() -> texts(follows).toString().contains("Alice Liddell") && texts(follows).toString().contains("Carol Singer"));
		String all = texts(follows).toString();
		assertTrue(all, all.contains("Carol Singer"));
		assertFalse(all, all.contains("Dave Quiet"));
	}

	@Test
	public void favouriteTabShowsTheUsersFavourites() throws Exception {
		Activity favourites = tab(MyUserProfileRetweetActivity.class);
		TestApp.waitFor(() -> texts(favourites).contains("Testing the app #biyon"));
		assertFalse(texts(favourites).contains("Good morning everyone #biyon"));
	}
}
