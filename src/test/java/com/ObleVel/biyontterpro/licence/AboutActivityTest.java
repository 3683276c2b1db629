/*
 * Checks that a consumer key pair typed into the About screen is counted. It also checks that the
 * pair is then offered when adding an account: picking the first row of the add dialog on the
 * account screen starts TwitterOauth with that key and secret as extras. saveViaKey fills the
 * About screen by walking its whole view tree, and it is public and static so other tests can save
 * a pair the way a user would.
 */
package com.ObleVel.biyontterpro.licence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ObleVel.biyontterpro.DragnDropAccountActivity;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Device;
import com.ObleVel.biyontterpro.TestApp;
import com.ObleVel.biyontterpro.TwitterOauth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** AB2/A3: a consumer key pair saved in About is what a new account signs in with. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	/** Saves a consumer key pair in the About screen, as the user types it there. */
	public static void saveViaKey(String name, String key, String secret) {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		java.util.List<View> views = new java.util.ArrayList<>();
		// No view ids are used here, so the tree is walked and the EditTexts are taken in the
		// order they occur.
		collect(about.getWindow().getDecorView(), views);
		java.util.List<EditText> fields = new java.util.ArrayList<>();
		for (View v : views) {
			if (v instanceof EditText) {
				fields.add((EditText) v);
			}
		}
		// This assumes the first three EditTexts in tree order are name, key and secret; a layout
		// that adds or reorders fields ahead of them breaks this.
		fields.get(0).setText(name);
		fields.get(1).setText(key);
		fields.get(2).setText(secret);
		for (View v : views) {
			// The button is matched by its label; if no button reads Add, nothing is saved and no
			// error is raised here.
			if (v instanceof Button && "Add".contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
	}

	/**
	 * The walk is depth-first with each parent before its children, so the list order follows the
	 * layout order.
	 */
	private static void collect(View view, java.util.List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void aSavedKeyPairStartsTheSignIn() {
		saveViaKey("MyClient", "ck123", "cs456");
		assertEquals(1, AboutActivity.getViaCount(RuntimeEnvironment.getApplication()));

		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class).setup().get();
		accounts.findViewById(R.id.drugn_menu1).performClick();
		// Row 0 of the latest dialog is the one that leads to the saved pair, as the extras
		// checked below show.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent oauth = shadowOf(accounts).getNextStartedActivity();
		assertEquals(TwitterOauth.class.getName(), oauth.getComponent().getClassName());
		// The extra names are matched exactly as written, so renaming either key in the app breaks
		// these checks.
		assertEquals("ck123", oauth.getStringExtra("TwitterBiyonCustomKey"));
		assertEquals("cs456", oauth.getStringExtra("TwitterBiyonCustomSeaclet"));
	}
}
