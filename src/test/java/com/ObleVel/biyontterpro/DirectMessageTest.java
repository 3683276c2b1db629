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

import twitter4j.DirectMessage;
import twitter4j.Twitter;

/** D1-D4 and P17: direct messages from the options menu, and one sent to a tweet's author. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {
	private TwitterProjectActivity main;

	@Before
	public void setUp() throws Exception {
		main = Device.signedIn("alice");
	}

	/** The direct message screen of the options menu, once it shows the seed's messages. */
	private Activity openMessages() throws Exception {
		shadowOf(main).clickMenuItem(3);
		Activity messages = Device.next(main).get();
		assertTrue(messages instanceof MyDirectMessageActivity);
		TestApp.waitFor(() -> listed(messages).contains("Hi Alice, are you coming tonight?"));
		return messages;
	}

	/** The texts of the messages the screen lists, top first. */
	private static java.util.List<String> listed(Activity messages) {
		android.widget.ListView list = TestApp.findList(messages.getWindow().getDecorView());
		DirectMessageAdapter adapter = (DirectMessageAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(adapter.getItem(i).getText());
		}
		return texts;
	}

	/** Taps the message with the given text and picks a menu entry. */
	private static void act(Activity messages, String text, String entry) throws Exception {
		android.widget.ListView list = TestApp.findList(messages.getWindow().getDecorView());
		DirectMessageAdapter adapter = (DirectMessageAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getText().equals(text)) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
			}
		}
		TestApp.clickDialogRow(entry);
	}

	/** D1, also for a message in and one out in the same second. */
	@Test
	public void messagesInAndOutAreListed() throws Exception {
		while (System.currentTimeMillis() % 1000 > 500) {
			Thread.sleep(10);
		}
		message("bob", "alice", "Are you there?");
		message("alice", "bob", "Yes, right here");
		Activity messages = openMessages();
		java.util.List<String> texts = listed(messages);
		assertTrue(texts.toString(), texts.contains("Sure, I will bring snacks") && texts.contains("Are you there?")
				&& texts.contains("Yes, right here"));
	}

	/** Sends a message from another client of the sender, as that user would. */
	private static void message(String from, String to, String text) throws Exception {
		Device.as(from).sendDirectMessage(to, text);
	}

	/** D2: a reply to a received message opens the message composer for its sender. */
	@Test
	public void aReplyToAMessage() throws Exception {
		Activity messages = openMessages();
		act(messages, "Hi Alice, are you coming tonight?", messages.getString(R.string.reply));
		Intent intent = shadowOf(messages).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals(TwitterPost.ALL, intent.getIntExtra("TWEETMODE", -1));
		org.junit.Assert.assertEquals("bob", intent.getStringExtra("SCREENNAME"));
	}

	/** D3 */
	@Test
	public void theSendersProfileIsOpened() throws Exception {
		Activity messages = openMessages();
		act(messages, "Hi Alice, are you coming tonight?", "@bob");
		Intent intent = shadowOf(messages).getNextStartedActivity();
		org.junit.Assert.assertEquals(UserTabActivity.class.getName(), intent.getComponent().getClassName());
		org.junit.Assert.assertEquals("bob", intent.getStringExtra("STATUSNAME"));
	}

	/** D4 */
	@Test
	public void mySentMessageIsDeleted() throws Exception {
		Activity messages = openMessages();
		act(messages, "Sure, I will bring snacks", messages.getString(R.string.delete));
		Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> {
			for (DirectMessage m : alice.getSentDirectMessages()) {
				if (m.getText().equals("Sure, I will bring snacks")) {
					return false;
				}
			}
			return true;
		});
	}

	/** T11 and P17: a message to a tweet's author; an empty one is refused by the service, and the composer says so. */
	@Test
	public void aMessageToTheAuthorOfATweetIsSent() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", "10").commit();
		Device.tap(home, "Good morning everyone #biyon", Device.CENTRE);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, intent).setup().get();
		((EditText) post.findViewById(R.id.editText_tweet)).setText("");
		post.findViewById(R.id.button_tweet).performClick();
		TestApp.waitFor(() -> post.getString(R.string.DM_Failure).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		org.junit.Assert.assertFalse(post.isFinishing());
		((EditText) post.findViewById(R.id.editText_tweet)).setText("See you at eight");
		post.findViewById(R.id.button_tweet).performClick();
		Twitter bob = Device.as("bob");
		TestApp.waitFor(() -> {
			for (DirectMessage m : bob.getDirectMessages()) {
				if (m.getText().equals("See you at eight") && m.getSenderScreenName().equals("alice")) {
					return true;
				}
			}
			return false;
		});
	}

	/** D5: the links of a message open from its menu, a tweet's in the app's dialog, another in the browser. */
	@Test
	public void theLinksOfAMessageOpen() throws Exception {
		String text = "Look: https://twitter.com/carol/status/102 and http://example.com/menu";
		message("bob", "alice", text);
		Activity messages = openMessages();
		act(messages, text, "https://twitter.com/carol/status/102");
		TestApp.waitFor(() -> {
			android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return shown.isShowing() && Device.texts(shown.getWindow().getDecorView()).contains("Lunch with @alice today #biyon");
		});
		act(messages, text, "http://example.com/menu");
		Intent browser = shadowOf(messages).getNextStartedActivity();
		assertTrue(Intent.ACTION_VIEW.equals(browser.getAction()) && "http://example.com/menu".equals(browser.getDataString()));
	}
}
