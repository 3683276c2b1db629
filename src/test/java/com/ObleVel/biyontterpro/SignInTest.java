package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A1: a new user adds an account through the sign-in callback and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void setUp() throws Exception {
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
		assertTrue(saved.get(0).twitter.getOAuthAccessToken().getToken().startsWith("11-"));
		assertTrue(!main.get().isFinishing());
	}
}
