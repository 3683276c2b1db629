package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import twitter4j.Status;
import twitter4j.Twitter;

/** Tweet actions from a home-column row, each set as the row's tap action (ST3). */
@RunWith(RobolectricTestRunner.class)
public class TweetActionsTest {
	private static final String BOB = "Good morning everyone #biyon";
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> home;
	private Twitter alice;

	@Before
	public void setUp() throws Exception {
		main = Device.signedIn("alice");
		home = Device.home(main);
		alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
	}

	/** Taps bob's seeded tweet with the given action (TwitterButtonActions' codes). */
	private void tap(String action) {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", action).commit();
		int row = Device.tweets(home).indexOf(BOB);
		home.listView.performItemClick(null, row + home.listView.getHeaderViewsCount(), 0);
	}

	private Intent composer() {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TwitterPost.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** T1: the seed has alice's favourite on bob's tweet, so a tap takes it back and the next gives it again. */
	@Test
	public void favouriteAndUnfavourite() throws Exception {
		tap("1");
		TestApp.waitFor(() -> !alice.showStatus(101).isFavorited());
		TestApp.waitFor(() -> !home.adapter.getItem(Device.tweets(home).indexOf(BOB)).getFavorite());
		tap("1");
		TestApp.waitFor(() -> alice.showStatus(101).isFavorited());
	}

	/** T2 */
	@Test
	public void retweet() throws Exception {
		tap("2");
		TestApp.waitFor(() -> {
			for (Status s : alice.getUserTimeline()) {
				if (s.isRetweet() && s.getRetweetedStatus().getId() == 101) {
					return true;
				}
			}
			return false;
		});
	}

	/** M10: what the account did to a tweet is kept in the History column. */
	@Test
	public void aRetweetIsKeptInTheHistoryColumn() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> history = Device.column(main, "History");
		tap("2");
		TestApp.waitFor(() -> Device.tweets(history).contains(BOB));
	}

	/** T16 and F1: the tweet menu opened with a tap, and its Mute entry muting the author. */
	@Test
	public void theTweetMenuMutesTheAuthor() throws Exception {
		fromMenu(BOB, menuText().Mute);
		TestApp.clickDialogRow("User:Mute");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> {
			for (int i = 0; i < home.adapter.getCount(); i++) {
				if (home.adapter.getItem(i).getScreenName().equals("bob")) {
					return false;
				}
			}
			return true;
		});
		Device.postAs("bob", "Can anyone hear me?");
		long carol = Device.postAs("carol", "Bob is quiet today").getId();
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == carol);
		org.junit.Assert.assertFalse(Device.tweets(home).contains("Can anyone hear me?"));
	}

	/** T16c: my own tweet deleted from its menu leaves the service and the column. */
	@Test
	public void myTweetIsDeletedFromItsMenu() throws Exception {
		fromMenu("Testing the app #biyon", menuText().Delete);
		TestApp.waitFor(() -> !Device.tweets(home).contains("Testing the app #biyon"));
		for (Status s : alice.getUserTimeline()) {
			org.junit.Assert.assertNotEquals(107, s.getId());
		}
	}

	/** The tweet menu's labels in the language the app shows. */
	private com.ObleVel.biyontterpro.Util.MenuText menuText() {
		return com.ObleVel.biyontterpro.settings.MySettings.isJapanese(main) ? new com.ObleVel.biyontterpro.Util.MenuText_ja()
				: new com.ObleVel.biyontterpro.Util.MenuText();
	}

	/** Opens the tweet menu with a tap on the tweet and picks the entry. */
	private void fromMenu(String tweet, String entry) {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", "0").commit();
		int row = Device.tweets(home).indexOf(tweet);
		home.listView.performItemClick(null, row + home.listView.getHeaderViewsCount(), 0);
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.view.View) findText(menu.getWindow().getDecorView(), entry).getParent()).performClick();
	}

	private static android.view.View findText(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** T4 */
	@Test
	public void quoteOpensTheComposerWithTheQuote() {
		tap("4");
		Intent intent = composer();
		assertEquals(" RT @bob: " + BOB, intent.getStringExtra("TWEET"));
		assertEquals(0, intent.getIntExtra("START", -1));
		assertEquals(101, intent.getLongExtra("STATUSID", -1));
	}

	/** T5 */
	@Test
	public void quoteByUrlPutsTheCursorBeforeTheLink() {
		tap("11");
		Intent intent = composer();
		assertEquals(" https://twitter.com/bob/status/101", intent.getStringExtra("TWEET"));
		assertEquals(0, intent.getIntExtra("START", -1));
	}

	/** T8 and T9: the tweet's text handed to another app, and to TofuBuster. */
	@Test
	public void shareAndPlugIn() {
		tap("7");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(BOB, share.getStringExtra(Intent.EXTRA_TEXT));
		tap("8");
		Intent tofu = shadowOf(main).getNextStartedActivity();
		assertEquals("com.product.kanzmrsw.tofubuster.ACTION_SHOW_TEXT", tofu.getAction());
		assertEquals(BOB, tofu.getStringExtra("text"));
	}

	/** T13: two tweets checked with a tap, then replied to together with the post button. */
	@Test
	public void checkedTweetsAreRepliedToTogether() {
		tap("17");
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", "17").commit();
		int row = Device.tweets(home).indexOf("Lunch with @alice today #biyon");
		home.listView.performItemClick(null, row + home.listView.getHeaderViewsCount(), 0);
		main.findViewById(R.id.imageButton_post).performClick();
		Intent intent = composer();
		String text = intent.getStringExtra("TWEET");
		assertTrue(text, text.contains("@bob ") && text.contains("@carol "));
	}

	/** T6 */
	@Test
	public void copyOpensTheComposerWithTheText() {
		tap("5");
		assertEquals(BOB, composer().getStringExtra("TWEET"));
	}

	/** T11 */
	@Test
	public void directMessageToTheAuthor() {
		tap("10");
		Intent intent = composer();
		assertEquals(TwitterPost.ALL, intent.getIntExtra("TWEETMODE", -1));
		assertEquals("bob", intent.getStringExtra("SCREENNAME"));
	}

	/** T12 */
	@Test
	public void openTheAuthorsProfile() {
		tap("16");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("bob", intent.getStringExtra("STATUSNAME"));
	}

	/** T10: saved for later, then shown by the recorded-tweets screen of the options menu. */
	@Test
	public void saveForLaterAndReadIt() throws Exception {
		tap("9");
		main.onOptionsItemSelected(new RoboMenuItem(8));
		ReadAfterActivity later = (ReadAfterActivity) Device.next(main).get();
		assertTrue(Device.texts(later.getWindow().getDecorView()).contains(BOB));
	}
}
