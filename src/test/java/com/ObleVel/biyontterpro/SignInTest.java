/*
 * Tests adding an account through the OAuth sign-in callback. Every test starts from reset app
 * state with no accounts. One test signs in fresh, then reads the saved account list back and
 * checks its screen name, user id and token. The other walks from the main screen to the account
 * screen to the sign-in screen. It fetches the authorize page without following its redirect and
 * destroys the sign-in screen, then replays the redirect target as a VIEW intent on a new sign-in
 * screen.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A1: a new user adds an account through the sign-in callback and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void setUp() throws Exception {
		// Unlike the other tests, no accounts are added here, so each sign-in starts from an empty
		// account list.
		TestApp.reset();
		Device.startStandIn();
	}

	@Test
	public void anAccountAddedThroughTheCallbackIsSavedWithItsToken() throws Exception {
		ActivityController<TwitterProjectActivity> main = Device.signInFresh("alice");
		TwitterArray saved = new TwitterArray();
		assertTrue(saved.readTwitterArray(main.get()));
		assertEquals(1, saved.size());
		assertEquals("alice", saved.get(0).screenName);
		assertEquals(Long.valueOf(11), saved.get(0).userId);
		// The token's prefix matches user id 11, which ties the saved token to the account that
		// signed in.
		assertTrue(saved.get(0).twitter.getOAuthAccessToken().getToken().startsWith("11-"));
		assertTrue(!main.get().isFinishing());
	}

	/** A1 when the app was ended while the browser was open: the callback starts a new sign-in screen, which takes the token. */
	@Test
	public void theCallbackReachesANewSignInScreen() throws Exception {
		ActivityController<TwitterProjectActivity> first = Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		ActivityController<DragnDropAccountActivity> accounts = Device.next(first.get());
		ActivityController<TwitterOauth> oauth = Device.next(accounts.get());
		// screen_name tells the authorize page who signs in. Redirects are turned off so the
		// callback address can be read from the Location header instead of being followed.
		HttpURLConnection page = (HttpURLConnection) new URL(Device.awaitStart(oauth.get()).getData() + "&screen_name=alice").openConnection();
		page.setInstanceFollowRedirects(false);
		// The first sign-in screen is torn down before the callback arrives. So the token must be
		// taken up by a fresh screen built from the callback intent alone.
		oauth.pause().stop().destroy();

		TwitterOauth again = Robolectric.buildActivity(TwitterOauth.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))).setup().get();
		Intent token = Device.awaitStart(again);
		// The new screen hands the token on to the account screen in its ACCESS extra.
		assertEquals(DragnDropAccountActivity.class.getName(), token.getComponent().getClassName());
		assertTrue(token.getStringExtra("ACCESS").startsWith("11-"));
	}
}
