package com.ObleVel.biyontterpro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Runs the app as Android would on a new install, under
 * Robolectric, against the Twitter stand-in: the launcher opens the account screen, the user signs
 * in as alice, and the main screen's title and visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity main = Device.signedIn("alice");
		TestApp.waitFor(() -> Device.texts(main.getWindow().getDecorView()).toString().contains("@"));
		System.out.println("== " + main.getTitle());
		for (String text : Device.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
