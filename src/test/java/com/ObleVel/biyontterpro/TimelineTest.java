package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M3, M4, M5 and M14: the home column of a new account, the live stream into it, the mention column, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> home;

	@Before
	public void setUp() throws Exception {
		main = Device.signedIn("alice");
		home = Device.home(main);
	}

	@Test
	public void homeShowsTheFollowedUsersTweetsNewestFirst() {
		List<String> texts = Device.tweets(home);
		assertTrue(texts.contains("Good morning everyone #biyon"));
		assertTrue(texts.contains("Lunch with @alice today #biyon"));
		assertTrue(texts.contains("Testing the app #biyon"));
		assertFalse(texts.contains("Nobody follows me"));
		for (int i = 1; i < home.adapter.getCount(); i++) {
			assertTrue(home.adapter.getItem(i - 1).getStatusId() > home.adapter.getItem(i).getStatusId());
		}
	}

	@Test
	public void aTweetOfAFollowedUserArrivesThroughTheStream() throws Exception {
		TestApp.waitFor(() -> home.stream != null && home.stream.isConnectFlag());
		long id = Device.postAs("bob", "Streamed hello from bob").getId();
		TestApp.waitFor(() -> home.adapter.getCount() > 0 && home.adapter.getItem(0).getStatusId() == id);
		assertEquals("Streamed hello from bob", home.adapter.getItem(0).getText().toString());
	}

	/** M4 and M11: a tweet that arrives while a row is touched is held, and shows once the finger lifts. */
	@Test
	public void aTweetHeldDuringATouchShowsWhenTheFingerLifts() throws Exception {
		TestApp.waitFor(() -> home.stream != null && home.stream.isConnectFlag());
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 1, 0);
		home.listView.dispatchTouchEvent(down);
		java.lang.reflect.Field held = Stream.class.getDeclaredField("tmpList");
		held.setAccessible(true);
		long id = Device.postAs("bob", "Sent while alice touched the list").getId();
		TestApp.waitFor(() -> ((List<?>) held.get(home.stream)).size() == 1);
		assertTrue(home.adapter.getItem(0).getStatusId() != id);
		down.setAction(android.view.MotionEvent.ACTION_UP);
		home.listView.dispatchTouchEvent(down);
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == id, java.time.Duration.ofMillis(200));
	}

	/** The delete buttons of the tweet pop-ups shown over other apps. */
	private List<android.view.View> popUps() {
		List<android.view.View> shown = new java.util.ArrayList<>();
		org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow
				.extract(main.getSystemService(android.content.Context.WINDOW_SERVICE));
		for (android.view.View window : windows.getViews()) {
			if (window.findViewById(R.id.deletebutton) != null) {
				shown.add(window.findViewById(R.id.deletebutton));
			}
		}
		return shown;
	}

	/** N2: the tweet pop-up of an app in the background, turned off with a long press on its delete button. */
	@Test
	public void aPopUpTurnedOffShowsNoLaterTweet() throws Exception {
		TestApp.waitFor(() -> home.stream != null && home.stream.isConnectFlag());
		android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnStop(main);
		Device.postAs("bob", "The first pop-up");
		TestApp.waitFor(() -> !popUps().isEmpty());
		android.view.View delete = popUps().get(0);
		delete.performLongClick();
		delete.performClick();
		TestApp.waitFor(() -> popUps().isEmpty(), java.time.Duration.ofMillis(200));
		java.lang.reflect.Field held = Stream.class.getDeclaredField("tmpList");
		held.setAccessible(true);
		Device.postAs("bob", "No pop-up for this one");
		TestApp.waitFor(() -> ((List<?>) held.get(home.stream)).size() == 2);
		assertTrue(popUps().isEmpty());
	}

	/** N1: another user's favourite arrives on the stream: a pop-up says so, and the History column keeps it. */
	@Test
	public void aFavouriteShowsAPopUpAndGoesToTheHistory() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> history = Device.column(main, "History");
		TestApp.waitFor(() -> home.stream != null && home.stream.isConnectFlag());
		Device.as("carol").createFavorite(107);
		TestApp.waitFor(() -> {
			for (int i = 0; i < history.adapter.getCount(); i++) {
				if (history.adapter.getItem(i).getIsFavStatus() && history.adapter.getItem(i).getStatusId() == 107) {
					return true;
				}
			}
			return false;
		});
		org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow
				.extract(main.getSystemService(android.content.Context.WINDOW_SERVICE));
		TestApp.waitFor(() -> {
			for (android.view.View window : windows.getViews()) {
				if (Device.texts(window).toString().contains("Testing the app #biyon")) {
					return true;
				}
			}
			return false;
		}, java.time.Duration.ofMillis(100));
	}

	/** T18: a tweet that links another tweet shows that one inline in its row. */
	@Test
	public void aLinkedTweetShowsInline() throws Exception {
		long id = Device.postAs("bob", "Look https://twitter.com/carol/status/102").getId();
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == id);
		TestApp.waitFor(() -> {
			android.view.View row = home.listView.getChildAt(home.listView.getHeaderViewsCount() - home.listView.getFirstVisiblePosition());
			android.view.View inline = row == null ? null : row.findViewById(R.id.inline_row);
			return inline != null && Device.texts(inline).contains("Lunch with @alice today #biyon");
		}, java.time.Duration.ofMillis(100));
	}

	/** T19: a finger held on the list and moved up scrolls it on by itself. */
	@Test
	public void aLongTouchScrollsTheList() throws Exception {
		for (int i = 0; i < 20; i++) {
			Device.postAs("bob", "Scroll filler " + i);
		}
		TestApp.waitFor(() -> home.adapter.getCount() > 20);
		int top = home.listView.getChildAt(0).getTop();
		int first = home.listView.getFirstVisiblePosition();
		long now = android.os.SystemClock.uptimeMillis();
		home.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
		home.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, 100, 190, 0));
		home.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_MOVE, 100, 150, 0));
		Thread.sleep(1300); // the app times the hold by the wall clock

		TestApp.waitFor(() -> home.listView.getFirstVisiblePosition() > first || home.listView.getChildAt(0).getTop() < top,
				java.time.Duration.ofMillis(100));
	}

	/** M5: the mention column, once selected, shows the tweets that mention the account. */
	@Test
	public void theMentionColumnShowsMentions() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> mentions = Device.column(main, "MU(MT):alice");
		((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		TestApp.waitFor(() -> mentions.adapter.getCount() >= 2);
		for (String text : Device.tweets(mentions)) {
			assertTrue(text, text.contains("@alice"));
		}
		assertTrue(Device.tweets(mentions).contains("@alice great, the usual place then"));
	}

	/** M14: a column picked in the left drawer becomes the shown one. */
	@Test
	public void theDrawerSwitchesColumns() {
		android.widget.ListView drawer = (android.widget.ListView) main.findViewById(R.id.drawer_ListView);
		drawer.performItemClick(null, 2, 2);
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
	}
}
