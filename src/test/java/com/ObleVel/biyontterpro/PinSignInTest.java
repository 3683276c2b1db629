/*
 * Walks the account screen's add-account flow for a client saved under its own key, then reads the
 * PIN from the sign-in page the browser intent points at, and types it into the OAuth activity.
 * setUp leaves the activity controller and the scraped PIN in fields. Both tests feed a code back
 * through the same edit box and button.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ObleVel.biyontterpro.licence.AboutActivityTest;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A2: a client that takes no callback signs in with the PIN the sign-in page shows; a wrong PIN is refused. */
@RunWith(RobolectricTestRunner.class)
public class PinSignInTest {
	private ActivityController<TwitterOauth> oauth;
	private String pin;

	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
		AboutActivityTest.saveViaKey("PinClient", "PIN_ONLY_KEY", "pin-secret");
		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class).setup().get();
		accounts.findViewById(R.id.drugn_menu1).performClick();
		// Picks the first row of the add-account dialog, which leads on to the OAuth activity that
		// Device.next returns.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		oauth = Device.next(accounts);
		Intent browser = Device.awaitStart(oauth.get());
		// The page is fetched from the browser intent's address with a screen_name appended. Using
		// the start-of-input delimiter reads the whole body as one string, and the first run of
		// digits in the oauth_pin element is taken as the PIN.
		try (InputStream page = new URL(browser.getData() + "&screen_name=bob").openStream()) {
			Matcher m = Pattern.compile("oauth_pin\">(\\d+)<").matcher(new Scanner(page, "UTF-8").useDelimiter("\\A").next());
			assertTrue(m.find());
			pin = m.group(1);
		}
	}

	private void enter(String code) {
		((EditText) oauth.get().findViewById(R.id.Maina_editText_ex)).setText(code);
		oauth.get().findViewById(R.id.Maina_button_ex).performClick();
	}

	@Test
	public void theShownPinSignsIn() throws Exception {
		enter(pin);
		Intent token = Device.awaitStart(oauth.get());
		assertEquals(DragnDropAccountActivity.class.getName(), token.getComponent().getClassName());
		// The result goes back to the account screen with an access token and the consumer key of
		// the client saved in setUp.
		assertTrue(token.getStringExtra("ACCESS").startsWith("12-"));
		assertEquals("PIN_ONLY_KEY", token.getStringExtra("CONSUMER"));
	}

	@Test
	public void aWrongPinIsRefused() throws Exception {
		// Picks a seven-digit code that surely differs from the real PIN, so the refusal is never
		// a chance match.
		enter("0000000".equals(pin) ? "1111111" : "0000000");
		TestApp.waitFor(() -> oauth.get().isFinishing());
		// The activity finishes without starting anything, so no token reaches the account screen.
		assertNull(shadowOf(oauth.get()).getNextStartedActivity());
	}
}
