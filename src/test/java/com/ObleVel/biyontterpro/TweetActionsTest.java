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

	/** Taps bob's seeded tweet at its centre, set to the given action (TwitterButtonActions' codes). */
	private void tap(String action) {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", action).commit();
		Device.tap(home, BOB, Device.CENTRE);
	}

	private Intent composer() {
		return Device.started(main, TwitterPost.class);
	}

	/**
	 * T1: the seed has alice's favourite on bob's tweet, so a tap at the row's left (favourite, by
	 * default) takes it back and the next gives it again; the row's count comes back to where it was.
	 */
	@Test
	public void favouriteAndUnfavourite() throws Exception {
		TwitterStatus row = home.adapter.getItem(Device.tweets(home).indexOf(BOB));
		long count = row.getFavoriteCount();
		Device.tap(home, BOB, Device.LEFT);
		TestApp.waitFor(() -> !alice.showStatus(101).isFavorited());
		TestApp.waitFor(() -> !row.getFavorite());
		Device.tap(home, BOB, Device.LEFT);
		TestApp.waitFor(() -> alice.showStatus(101).isFavorited());
		TestApp.waitFor(() -> row.getFavorite());
		assertEquals(count, row.getFavoriteCount());
	}

	/** T2 and M10: a retweet, which the History column keeps. */
	@Test
	public void aRetweetIsKeptInTheHistoryColumn() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> history = Device.column(main, "History");
		tap("2");
		TestApp.waitFor(() -> {
			for (Status s : alice.getUserTimeline()) {
				if (s.isRetweet() && s.getRetweetedStatus().getId() == 101) {
					return true;
				}
			}
			return false;
		});
		TestApp.waitFor(() -> Device.tweets(history).contains(BOB));
	}

	/** T16 and F1: the tweet menu opened with a tap, and its Mute entry muting the author. */
	@Test
	public void theTweetMenuMutesTheAuthor() throws Exception {
		fromMenu(BOB, Device.menuText(main).Mute);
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
		fromMenu("Testing the app #biyon", Device.menuText(main).Delete);
		TestApp.waitFor(() -> !Device.tweets(home).contains("Testing the app #biyon"));
		for (Status s : alice.getUserTimeline()) {
			org.junit.Assert.assertNotEquals(107, s.getId());
		}
	}

	/** Opens the tweet menu with a tap at the tweet's centre (the menu, by default) and picks the entry. */
	private void fromMenu(String tweet, String entry) {
		Device.tap(home, tweet, Device.CENTRE);
		Device.pickFromMenu(entry);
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
		Device.tap(home, "Lunch with @alice today #biyon", Device.CENTRE);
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

	/** T12 */
	@Test
	public void openTheAuthorsProfile() {
		tap("16");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("bob", intent.getStringExtra("STATUSNAME"));
	}

	/** T10, R1 and R2: saved for later, shown by the recorded-tweets screen of the options menu, and deleted there. */
	@Test
	public void saveForLaterReadAndDelete() throws Exception {
		tap("9");
		shadowOf(main).clickMenuItem(8);
		ReadAfterActivity later = (ReadAfterActivity) Device.next(main).get();
		assertTrue(Device.texts(later.getWindow().getDecorView()).contains(BOB));
		android.widget.ListView saved = TestApp.findList(later.getWindow().getDecorView());
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 0, 0);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(8);
		org.junit.Assert.assertFalse(Device.texts(Device.next(main).get().getWindow().getDecorView()).contains(BOB));
	}

	/** T16a: who retweeted a retweet's tweet, from its menu. */
	@Test
	public void whoRetweetedIsListed() throws Exception {
		Device.as("bob").retweetStatus(102);
		TestApp.waitFor(() -> home.adapter.getItem(0).getRetweet());
		Device.tap(home.listView, home.listView.getHeaderViewsCount(), Device.CENTRE);
		Device.pickFromMenu(Device.menuText(main).RetweetedByUser);
		android.widget.ListView users = TestApp.findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		TestApp.waitFor(() -> users.getAdapter().getCount() > 0
				&& ((UserStatus) users.getAdapter().getItem(0)).getUser().getScreenName().equals("bob"));
	}

	/** T16b: a hashtag of the menu searched, tweeted with (long press, yes) and muted (long press, no). */
	@Test
	public void aHashtagIsSearchedTweetedAndMuted() throws Exception {
		fromMenu(BOB, "#biyon");
		Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TwitterSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("#biyon", search.getStringExtra("STRING"));
		Device.tap(home, BOB, Device.CENTRE);
		Device.holdInMenu("#biyon");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(composer().getStringExtra("TWEET").contains("#biyon"));
		Device.tap(home, BOB, Device.CENTRE);
		Device.holdInMenu("#biyon");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Device.postAs("bob", "Muted now #biyon");
		long carol = Device.postAs("carol", "Not muted").getId();
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == carol);
		org.junit.Assert.assertFalse(Device.tweets(home).contains("Muted now #biyon"));
	}

	/** T16d: a tweet's links from its menu: another tweet in the app's dialog, a page in the browser. */
	@Test
	public void theLinksOfATweetOpen() throws Exception {
		String text = "Read https://twitter.com/carol/status/102 and http://example.com/news";
		long id = Device.postAs("bob", text).getId();
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == id);
		fromMenu(text, "https://twitter.com/carol/status/102");
		TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && Device.texts(
				org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Lunch with @alice today #biyon"));
		fromMenu(text, "http://example.com/news");
		assertEquals("http://example.com/news", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** T16e: a tweet's attached picture opens from its menu. */
	@Test
	public void theAttachedPictureOpens() throws Exception {
		fromMenu("Look at this view #sunset pic/1001", "pic/1001");
		android.app.Dialog pictures = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		TestApp.waitFor(() -> {
			com.ObleVel.biyontterpro.widget.MatrixImageView shown = TestApp.find(pictures.getWindow().getDecorView(),
					com.ObleVel.biyontterpro.widget.MatrixImageView.class);
			return shown != null && shown.getDrawable() != null;
		});
	}

	/** T16f: a colour label given to the author from the menu, kept for the next start. */
	@Test
	public void aColourLabelIsKept() throws Exception {
		fromMenu(BOB, Device.menuText(main).color);
		TestApp.findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		TestApp.reset();
		Device.home(org.robolectric.Robolectric.buildActivity(TwitterProjectActivity.class).setup().get());
		assertEquals(android.graphics.Color.parseColor("#FF0000"), com.ObleVel.biyontterpro.Util.UserColorCache.getColor(12));
	}

	/** T16h: the tweet's Favstar page. */
	@Test
	public void theFavstarPageOpens() {
		fromMenu(BOB, Device.menuText(main).favstar);
		assertEquals("http://favstar.fm/t/101", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** T14: a long press on the menu's Retweet favourites the tweet as well. */
	@Test
	public void aLongPressedRetweetAlsoFavourites() throws Exception {
		Device.tap(home, "Lunch with @alice today #biyon", Device.CENTRE);
		Device.holdInMenu(Device.menuText(main).Retweet);
		TestApp.waitFor(() -> alice.showStatus(102).isFavorited() && alice.showStatus(102).isRetweeted());
	}
}
