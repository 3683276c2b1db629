/*
 * Checks from one main screen, signed in as alice, that paid entries are left out while getPro()
 * reports false. It looks in three places: the tool dialog behind options menu item 1, the options
 * menu of the list screen opened from the profile's Friends list, and the composer's voice-button
 * picker. The steps share the one main activity and run in order within the single test.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The PRO gate: getPro() is false, so the paid entries are not offered (M20g, M20h, L7, P7's "giza"). */
@RunWith(RobolectricTestRunner.class)
public class ProGateTest {
	@Test
	public void thePaidEntriesAreNotOffered() throws Exception {
		TwitterProjectActivity main = Device.mainWith("alice");
		assertFalse(TwitterHolder.getInstance(main).getPro());
		com.ObleVel.biyontterpro.Util.MenuText menu = Device.menuText(main);

		shadowOf(main).clickMenuItem(1);
		java.util.List<String> tools = Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertFalse(tools.toString(), tools.contains(menu.RegularExpression) || tools.contains(menu.Toast));
		// Besides the two named entries being absent, the tool list must hold exactly six rows, so
		// adding or gating another entry changes this count.
		assertEquals(6, TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		Activity profile = Device.profileTab(main, "Testing the app", "alice");
		profile.findViewById(R.id.imageButton_lists).performClick();
		TestApp.clickDialogRow("Friends");
		Activity list = Device.next(profile).get();
		org.robolectric.fakes.RoboMenu options = new org.robolectric.fakes.RoboMenu(list);
		list.onCreateOptionsMenu(options);
		// The paid entry is looked up by its item id; null means onCreateOptionsMenu did not add
		// it.
		assertNull(options.findItem(3));

		main.findViewById(R.id.imageButton_post).performClick();
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		post.findViewById(R.id.button_voice).performClick();
		ListView fingers = TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Every row of the picker is compared by its text with the finger_32 string, which must
		// not be among them.
		for (int i = 0; i < fingers.getAdapter().getCount(); i++) {
			assertFalse(String.valueOf(((DialogStatus) fingers.getAdapter().getItem(i)).getText()),
					((DialogStatus) fingers.getAdapter().getItem(i)).getText().toString().equals(post.getString(R.string.finger_32)));
		}
	}
}
