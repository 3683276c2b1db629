package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.Status;
import twitter4j.Twitter;

/** AC9, P2 and M19: accounts selected and switched, and a tweet posted from the selected accounts. */
@RunWith(RobolectricTestRunner.class)
public class SelectedAccountsTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice", "bob");
	}

	/** Toggles the selection of bob's account on the account screen, with a tap at its row's left; the saved accounts. */
	private static TwitterArray selectBob() {
		Activity accounts = DragnDropTest.openFromMenu("menu_account");
		ListView list = (ListView) accounts.findViewById(R.id.drugn_list);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		list.dispatchTouchEvent(down);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(accounts);
		accounts.finish();
		return saved;
	}

	/** Writes the text in a composer opened from the main screen, long-presses its post button and answers with the button. */
	private static void longPressPost(TwitterProjectActivity main, String text, int button) {
		main.findViewById(R.id.imageButton_post).performClick();
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.setup().get();
		((EditText) post.findViewById(R.id.editText_tweet)).setText(text);
		post.findViewById(R.id.button_tweet).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void aTweetGoesOutFromTheSelectedAccount() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		TwitterArray saved = selectBob();
		assertTrue(saved.get(0).isSelect);

		longPressPost(main, "From the selected accounts", DialogInterface.BUTTON_NEGATIVE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TestApp.waitFor(() -> posted(saved.get(0).twitter, "From the selected accounts"));
		org.junit.Assert.assertFalse(posted(saved.get(1).twitter, "From the selected accounts"));
	}

	/** P2: OK on the composer's long press posts from every account, and no "Updating..." is left open. */
	@Test
	public void okPostsFromEveryAccount() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		longPressPost(main, "From every account", DialogInterface.BUTTON_POSITIVE);
		TwitterArray accounts = TwitterHolder.getInstance(main).twitterArray;
		TestApp.waitFor(() -> posted(accounts.get(0).twitter, "From every account") && posted(accounts.get(1).twitter, "From every account"));
		TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}

	/** T1 in the selected-accounts action mode (Tools): a left tap favourites as bob, not as alice. */
	@Test
	public void theSelectedAccountsFavourite() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		TwitterArray saved = selectBob();
		assertTrue(saved.get(0).isSelect);
		shadowOf(main).clickMenuItem(1);
		TestApp.findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
		TestApp.clickDialogRow(main.getString(R.string.account_select));
		Device.tap(home, "Lunch with @alice today #biyon", Device.LEFT);
		TestApp.waitFor(() -> saved.get(0).twitter.showStatus(102).isFavorited());
		org.junit.Assert.assertFalse(saved.get(1).twitter.showStatus(102).isFavorited());
	}

	/** M19: an account picked in the main screen's account switcher becomes the default and titles the screen. */
	@Test
	public void theSwitcherMakesAnotherAccountTheDefault() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		main.findViewById(R.id.imageButton_myspace).performClick();
		TestApp.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)
				.performItemClick(null, 0, 0);
		TestApp.waitFor(() -> main.getTitle().toString().startsWith("By bob"));
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		org.junit.Assert.assertEquals("bob", saved.getDefaultScreenName());
	}

	/** Whether the tweet is on the account's timeline, as the service has it. */
	private static boolean posted(Twitter account, String text) throws Exception {
		for (Status s : account.getUserTimeline()) {
			if (s.getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** M16: the main screen's post box, long-pressed, posts from the selected accounts only. */
	@Test
	public void thePostBoxPostsFromTheSelectedAccounts() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		TwitterArray saved = selectBob();
		assertTrue(saved.get(0).isSelect);
		((EditText) main.findViewById(R.id.Maina_editText_ex)).setText("Only from the selected");
		main.findViewById(R.id.Maina_button_ex).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TestApp.waitFor(() -> posted(saved.get(0).twitter, "Only from the selected"));
		org.junit.Assert.assertFalse(posted(saved.get(1).twitter, "Only from the selected"));
	}

	/** M16 with OK: the long-pressed post box posts from every account. */
	@Test
	public void thePostBoxPostsFromEveryAccountOnOk() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		((EditText) main.findViewById(R.id.Maina_editText_ex)).setText("From every account at once");
		main.findViewById(R.id.Maina_button_ex).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TwitterArray accounts = TwitterHolder.getInstance(main).twitterArray;
		TestApp.waitFor(() -> posted(accounts.get(0).twitter, "From every account at once")
				&& posted(accounts.get(1).twitter, "From every account at once"));
	}

	/** M17: the post box's account, picked with a long press on its icon, is the one that posts. */
	@Test
	public void thePostBoxPostsFromThePickedAccount() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		main.findViewById(R.id.Mania_imageButton_user).performLongClick();
		TestApp.findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		((EditText) main.findViewById(R.id.Maina_editText_ex)).setText("From the picked account");
		main.findViewById(R.id.Maina_button_ex).performClick();
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		TestApp.waitFor(() -> posted(saved.get(0).twitter, "From the picked account"));
		org.junit.Assert.assertFalse(posted(saved.get(1).twitter, "From the picked account"));
	}

	/** P11: the composer's account, picked from its account button, is the one that posts. */
	@Test
	public void theComposerPostsFromThePickedAccount() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		main.findViewById(R.id.imageButton_post).performClick();
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		post.findViewById(R.id.imageButton_postmyid).performClick();
		TestApp.findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		((EditText) post.findViewById(R.id.editText_tweet)).setText("From the composer's pick");
		post.findViewById(R.id.button_tweet).performClick();
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		TestApp.waitFor(() -> posted(saved.get(0).twitter, "From the composer's pick"));
		org.junit.Assert.assertFalse(posted(saved.get(1).twitter, "From the composer's pick"));
	}

	/** U3: opens dave's relationship with every account, and taps bob's row. */
	private static TwitterProjectActivity tapBobsRelationship() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		Activity dave = Device.profileTab(main, "Nobody follows me", "dave");
		dave.findViewById(R.id.user_profile_button_follow).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TestApp.clickDialogRow("bob(無関心)");
		return main;
	}

	/** U3: a user's relationship with every account, and a follow from the one tapped. */
	@Test
	public void aUserIsFollowedFromAnotherAccount() throws Exception {
		TwitterProjectActivity main = tapBobsRelationship();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		TestApp.waitFor(() -> saved.get(0).twitter.showFriendship(12, 14).isSourceFollowingTarget());
		org.junit.Assert.assertFalse(saved.get(1).twitter.showFriendship(11, 14).isSourceFollowingTarget());
	}

	/** U3 twice at once: follows from both accounts in the relationship list are counted together. */
	@Test
	public void twoFollowsAtOnceAreCountedTogether() throws Exception {
		tapBobsRelationship();
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		ListView relationships = TestApp.findList(shown.get(shown.size() - 2).getWindow().getDecorView());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < relationships.getCount(); i++) {
			if (((DialogStatus) relationships.getItemAtPosition(i)).getText().toString().equals("alice(無関心)")) {
				relationships.performItemClick(null, i, i);
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("2件のFollowしたよ！≡(　ε:)"));
	}

	/** ST10: the accounts' selection saved as a preset in the settings, and put back from it. */
	@Test
	public void aSelectionPresetIsSavedAndApplied() throws Exception {
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		selectBob();
		android.preference.PreferenceActivity settings = Robolectric.buildActivity(com.ObleVel.biyontterpro.settings.MenuList.class).setup().get();
		com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(settings, "menu_preset");
		TestApp.clickDialogRow("New preset");
		android.app.AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		TestApp.find(name.getWindow().getDecorView(), EditText.class).setText("Bob only");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.junit.Assert.assertFalse(selectBob().get(0).isSelect);
		com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(settings, "menu_preset");
		TestApp.clickDialogRow("Bob only");
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(settings);
		assertTrue(saved.get(0).isSelect && !saved.get(1).isSelect);
	}
}
