package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import twitter4j.DirectMessage;
import twitter4j.Twitter;

/** D1 and P17: reading direct messages from the options menu, and sending one to a tweet's author. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {
	private TwitterProjectActivity main;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		Device.startStandIn();
		main = Device.signInFresh("alice").get();
	}

	@Test
	public void receivedMessagesAreListed() throws Exception {
		main.onOptionsItemSelected(new RoboMenuItem(3));
		Activity messages = Device.next(main).get();
		assertTrue(messages instanceof MyDirectMessageActivity);
		TestApp.waitFor(() -> Device.texts(messages.getWindow().getDecorView()).contains("Hi Alice, are you coming tonight?"));
	}

	@Test
	public void aMessageToTheAuthorOfATweetIsSent() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> home = Device.column(main, "MU(TL):alice");
		TestApp.waitFor(() -> home.adapter.getCount() > 0);
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", "10").commit();
		int row = Device.tweets(home).indexOf("Good morning everyone #biyon");
		home.listView.performItemClick(null, row + home.listView.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, intent).setup().get();
		((EditText) post.findViewById(R.id.editText_tweet)).setText("See you at eight");
		post.findViewById(R.id.button_tweet).performClick();
		Twitter bob = new twitter4j.TwitterFactory(new twitter4j.conf.ConfigurationBuilder().setOAuthConsumerKey("other")
				.setOAuthConsumerSecret("other").build()).getInstance();
		bob.setOAuthAccessToken(new twitter4j.auth.AccessToken(standin.TwitterStandIn.tokenFor("bob"), "secret"));
		TestApp.waitFor(() -> {
			for (DirectMessage m : bob.getDirectMessages()) {
				if (m.getText().equals("See you at eight") && m.getSenderScreenName().equals("alice")) {
					return true;
				}
			}
			return false;
		});
	}
}
