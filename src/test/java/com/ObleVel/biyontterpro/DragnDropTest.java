/*
 * Drives the drag-and-drop sort screens of the settings menu with real touch events under
 * Robolectric, then reads back what each screen stored. Each test opens a screen from the settings
 * menu, turns sort mode on, drags one row onto another and checks the stored order: the account
 * array for accounts, and a serialized list of integers for tweet menu items. The list must be
 * laid out and the main looper idled before any touch, so the rows have positions to aim at.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MenuList;
import com.ObleVel.biyontterpro.widget.DragnDropListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AC2 and ST7: rows reordered by dragging in sort mode are saved. */
@RunWith(RobolectricTestRunner.class)
public class DragnDropTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/**
	 * Taps a settings entry, then builds the activity named by the started intent's component from
	 * that same intent, so the screen gets its extras. A class that cannot be loaded fails the
	 * test with an AssertionError.
	 */
	static Activity openFromMenu(String entry) {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(menu, entry);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Aims at the centre of row in the list's own coordinates: the row's window top minus the
	 * list's window top, plus half the row's height. For a row at window y 300 and 100 high, in a
	 * list at y 200, y is 300 - 200 + 50 = 150.
	 */
	private static void touch(View view, int action, View row) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		int[] list = new int[2];
		view.getLocationInWindow(list);
		float x = row.getWidth() / 2f;
		float y = at[1] - list[1] + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Turns sort mode on with the Sort tile, drags row from onto row to, and drops it. */
	static void drag(Activity activity, int from, int to) {
		activity.findViewById(R.id.drugn_menu2).performClick();
		DragnDropListView list = (DragnDropListView) activity.findViewById(R.id.drugn_list);
		// A fixed 480 by 2000 layout gives the rows real heights and positions for getChildAt and
		// touch to use.
		list.layout(0, 0, 480, 2000);
		shadowOf(Looper.getMainLooper()).idle();
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(from));
		touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(to));
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(to));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountsReorderedByDragAreSavedWithTheDefaultKept() throws Exception {
		Device.withAccounts("alice", "bob", "carol");
		Activity accounts = openFromMenu("menu_account");
		// The assertions below expect bob, alice, carol after this drag, with alice still the
		// default account.
		drag(accounts, 0, 2);
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(accounts);
		assertEquals("bob", saved.get(0).screenName);
		assertEquals("alice", saved.get(1).screenName);
		assertEquals("carol", saved.get(2).screenName);
		assertEquals("alice", saved.getDefaultScreenName());
	}

	@Test
	public void tweetMenuItemsReorderedByDragAreSaved() throws Exception {
		Device.withAccounts("alice");
		Activity items = openFromMenu("menu_tweetitem");
		drag(items, 2, 0);
		items.findViewById(R.id.drugn_menu3).performClick();
		ArrayList<Integer> saved = new FileReadWrite(items).readAllSerializeData(DragnDropItemActivity.fileName);
		// After row 2 is dragged to the top, the stored list reads 3, 1, 2.
		assertEquals(Integer.valueOf(3), saved.get(0));
		assertEquals(Integer.valueOf(1), saved.get(1));
		assertEquals(Integer.valueOf(2), saved.get(2));
	}
}
