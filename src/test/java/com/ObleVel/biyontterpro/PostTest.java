package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import twitter4j.Status;
import twitter4j.Twitter;

/** P1, M18/T3, M15 and M25: tweets and replies from the composer and the main screen's post box, and the drawer's canned tweet. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> home;

	@Before
	public void setUp() throws Exception {
		main = Device.signedIn("alice");
		home = Device.home(main);
	}

	/** Types into the composer the main screen started, sends it, and gives the tweet as stored. */
	private Status send(String more) throws Exception {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TwitterPost.class.getName(), intent.getComponent().getClassName());
		ActivityController<TwitterPost> post = Robolectric.buildActivity(TwitterPost.class, intent).setup();
		EditText text = (EditText) post.get().findViewById(R.id.editText_tweet);
		text.append(more);
		String sent = text.getText().toString().trim();
		post.get().findViewById(R.id.button_tweet).performClick();
		Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		Status[] found = new Status[1];
		TestApp.waitFor(() -> {
			for (Status s : alice.getUserTimeline()) {
				if (s.getText().trim().equals(sent)) {
					found[0] = s;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void aTweetFromTheComposerReachesTheServiceAndTheHomeColumn() throws Exception {
		main.findViewById(R.id.imageButton_post).performClick();
		Status status = send("Hello from the composer");
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == status.getId());
		assertEquals(-1, status.getInReplyToStatusId());
	}

	/** T3 and P3: a reply (a tap at the row's right, by default) and a quote drafted from rows, posted linked. */
	@Test
	public void aReplyFromATimelineRowIsAddressedAndLinked() throws Exception {
		Device.tap(home, "Lunch with @alice today #biyon", Device.RIGHT);
		Status reply = send("count me in");
		assertTrue(reply.getText().startsWith("@carol "));
		assertEquals(102, reply.getInReplyToStatusId());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", "4").commit();
		Device.tap(home, "Good morning everyone #biyon", Device.CENTRE);
		Status quote = send("Morning!");
		assertTrue(quote.getText(), quote.getText().contains(" RT @bob: Good morning everyone #biyon"));
		assertEquals(101, quote.getInReplyToStatusId());
	}

	/** M25: the drawer's canned tweet, numbered by how often it was sent. */
	@Test
	public void theDrawersCannedTweetIsCounted() throws Exception {
		main.findViewById(R.id.drawer_texthint2).performClick();
		main.findViewById(R.id.drawer_texthint2).performClick();
		Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> {
			String all = "";
			for (Status s : alice.getUserTimeline()) {
				all += s.getText() + "\n";
			}
			return all.contains("(1回目)") && all.contains("(2回目)");
		});
	}

	/** M15: a tweet typed in the main screen's own post box. */
	@Test
	public void aTweetFromTheMainScreensPostBox() throws Exception {
		((EditText) main.findViewById(R.id.Maina_editText_ex)).setText("Straight from the main screen");
		main.findViewById(R.id.Maina_button_ex).performClick();
		TestApp.waitFor(() -> home.adapter.getCount() > 0
				&& home.adapter.getItem(0).getText().toString().startsWith("Straight from the main screen"));
	}

	/** P18: a web-intent link the browser hands on opens the composer with its text, which is then posted. */
	@Test
	public void aWebIntentLinkIsPosted() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
				"https://twitter.com/intent/tweet?text=Read%20this&url=http%3A%2F%2Fexample.com%2Fa&hashtags=news"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		android.content.pm.ResolveInfo handler = main.getPackageManager().resolveActivity(link, 0);
		assertEquals(TwitterPost.class.getName(), handler.activityInfo.name);
		link.setClassName(main, handler.activityInfo.name);
		ActivityController<TwitterPost> post = Robolectric.buildActivity(TwitterPost.class, link).setup();
		String text = ((EditText) post.get().findViewById(R.id.editText_tweet)).getText().toString();
		assertEquals("Read this http://example.com/a #news", text.trim());
		post.get().findViewById(R.id.button_tweet).performClick();
		Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> alice.getUserTimeline().get(0).getText().trim().equals(text.trim()));
	}
}
