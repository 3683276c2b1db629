package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.Status;
import twitter4j.Twitter;

/** AC9, P2 and M19: accounts selected and switched, and a tweet posted from the selected accounts. */
@RunWith(RobolectricTestRunner.class)
public class SelectedAccountsTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice", "bob");
	}

	@Test
	public void aTweetGoesOutFromTheSelectedAccount() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		Activity accounts = DragnDropTest.openFromMenu("menu_account");
		ListView list = (ListView) accounts.findViewById(R.id.drugn_list);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		list.dispatchTouchEvent(down);
		list.performItemClick(list.getChildAt(1), 1, 1);
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(accounts);
		assertTrue(saved.get(1).isSelect);
		accounts.finish();

		main.findViewById(R.id.imageButton_post).performClick();
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.setup().get();
		((EditText) post.findViewById(R.id.editText_tweet)).setText("From the selected accounts");
		post.findViewById(R.id.button_tweet).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Twitter bob = saved.get(1).twitter;
		TestApp.waitFor(() -> {
			for (Status s : bob.getUserTimeline()) {
				if (s.getText().equals("From the selected accounts")) {
					return true;
				}
			}
			return false;
		});
	}

	/** M19: an account picked in the main screen's account switcher becomes the default and titles the screen. */
	@Test
	public void theSwitcherMakesAnotherAccountTheDefault() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		main.findViewById(R.id.imageButton_myspace).performClick();
		TestApp.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)
				.performItemClick(null, 1, 1);
		TestApp.waitFor(() -> main.getTitle().toString().startsWith("By bob"));
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		org.junit.Assert.assertEquals("bob", saved.getDefaultScreenName());
	}
}
