/*
 * Opens bob's screen from a main screen signed in as alice and checks what each of three tabs
 * lists. The timeline tab shows bob's tweet and not another, the follow tab shows Alice Liddell
 * and Carol Singer but not Dave Quiet, and the favourites tab shows the favourited tweet only.
 * Each test builds its tab through Device.tab from the intent made in setUp. It polls the window's
 * texts with TestApp.waitFor until the expected text appears, then checks what must be absent.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U18-U20: the timeline, follow/follower and favourite tabs of bob's screen, opened from the main screen (Device.tab). */
@RunWith(RobolectricTestRunner.class)
public class UserTabsTest {
	private Intent bob;

	@Before
	public void setUp() throws Exception {
		bob = Device.userScreen(Device.mainWith("alice"), "Good morning everyone", "bob");
	}

	private Activity tab(Class<? extends Activity> c) {
		return Device.tab(bob, c);
	}

	private static List<String> texts(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	@Test
	public void timelineTabShowsTheUsersTweets() throws Exception {
		Activity timeline = tab(MyUserProfileTimelineActivity.class);
		TestApp.waitFor(() -> texts(timeline).contains("Good morning everyone #biyon"));
		// The absence is checked only after the wait, so it is judged on a filled list and not on
		// an empty one.
		assertFalse(texts(timeline).contains("Testing the app #biyon"));
	}

	@Test
	public void followTabShowsWhoTheUserFollowsAndWhoFollows() throws Exception {
		Activity follows = tab(UserListActivity.class);
		// The texts are joined into one string so that a name can match inside a longer row text,
		// whereas contains on the list would need an exact element.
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
