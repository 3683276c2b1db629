/*
 * Opens a user's screen through Device.profileTab from a main screen signed in as alice, either
 * dave's screen or the account's own, and drives its buttons, menu items and dialogs. It then
 * checks the outcome either on the service through a twitter4j client or in the intent the profile
 * started. The profile field is set by dave() and mine(), so every helper and test that reads it
 * must call one of them first. Effects on the service are polled with TestApp.waitFor until they
 * hold.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.Twitter;

/** The profile tab of a user's screen, opened from the main screen (Device.profileTab). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private TwitterProjectActivity main;
	/**
	 * Set by dave() or mine(); it holds whichever profile was opened last.
	 */
	private Activity profile;

	@Before
	public void setUp() throws Exception {
		main = Device.mainWith("alice");
	}

	/** dave's profile, a user alice doesn't follow. */
	private Activity dave() throws Exception {
		// The assignment both stores the screen in profile and returns it.
		return profile = Device.profileTab(main, "Nobody follows me", "dave");
	}

	/** The account's own profile. */
	private Activity mine() throws Exception {
		return profile = Device.profileTab(main, "Testing the app", "alice");
	}

	/** U1: the user, the counts and the relationship (neither follows the other). */
	@Test
	public void theProfileShowsTheUserAndTheRelationship() throws Exception {
		String texts = Device.texts(dave().getWindow().getDecorView()).toString();
		assertTrue(texts.contains("Dave Quiet"));
		assertTrue(texts.contains("無関心"));
	}

	/** Clicks a profile button and says yes to its question. */
	private Twitter confirm(int button) throws Exception {
		// Opens dave's profile itself, so callers need no earlier dave() call; the positive button
		// answers the confirmation question.
		dave().findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The accounts are read anew through the profile's context to get the default account's
		// client for the checks.
		TwitterArray accounts = new TwitterArray();
		accounts.readTwitterArray(profile);
		return accounts.getDefaultTwitter();
	}

	/** U2: following from the profile. */
	@Test
	public void followFromTheProfile() throws Exception {
		Twitter alice = confirm(R.id.user_profile_button_follow);
		// Polls until the service reports id 11 as the source following id 14.
		TestApp.waitFor(() -> alice.showFriendship(11, 14).isSourceFollowingTarget());
	}

	/** U4: blocking from the profile. */
	@Test
	public void blockFromTheProfile() throws Exception {
		Twitter alice = confirm(R.id.user_profile_button_block);
		TestApp.waitFor(() -> alice.showFriendship(11, 14).isSourceBlockingTarget());
	}

	/** U5: reporting spam from the profile blocks the user too. */
	@Test
	public void reportSpamFromTheProfile() throws Exception {
		Twitter alice = confirm(R.id.user_profile_button_spam);
		// Spam reporting is checked with the same blocking flag as U4, so the test passes only if
		// the report also blocks.
		TestApp.waitFor(() -> alice.showFriendship(11, 14).isSourceBlockingTarget());
	}

	/** U13: a list made from the menu of the account's own profile is its new list. */
	@Test
	public void createAListFromTheMenu() throws Exception {
		mine();
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> true);
		// Drains every started intent, and none may open the list screen. After the first dialog
		// is accepted with its fields left empty, exactly one list must exist for id 11.
		for (Intent started; (started = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity()) != null;) {
			org.junit.Assert.assertNotEquals(ShowUserListActivity.class.getName(), started.getComponent().getClassName());
		}
		org.junit.Assert.assertEquals(1, Device.as("alice").getUserLists(11).size());
		// The second pass fills in the title and description, and the poll below looks for a list
		// with both.
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(2);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) dialog.findViewById(R.id.createlist_editText_title)).setText("Quiet people");
		((android.widget.EditText) dialog.findViewById(R.id.createlist_editText_description)).setText("who say little");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TwitterArray accounts = new TwitterArray();
		accounts.readTwitterArray(profile);
		Twitter alice = accounts.getDefaultTwitter();
		TestApp.waitFor(() -> {
			for (twitter4j.UserList list : alice.getUserLists(11)) {
				// isPublic is required and the test sets no privacy, so the dialog's default must
				// give a public list.
				if (list.getName().equals("Quiet people") && list.getDescription().equals("who say little") && list.isPublic()) {
					return true;
				}
			}
			return false;
		});
	}

	/** U11: the description of the account's own profile, edited there. */
	@Test
	public void editMyDescription() throws Exception {
		mine();
		profile.findViewById(R.id.user_profile_Button_description).performClick();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) TestApp.find(dialog.getWindow().getDecorView(), android.widget.EditText.class)).setText("Down the rabbit hole");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Twitter alice = TwitterHolder.getInstance(profile).twitterArray.getDefaultTwitter();
		// Polls the description of user id 11 until it matches the typed text.
		TestApp.waitFor(() -> alice.showUser(11).getDescription().equals("Down the rabbit hole"));
	}

	/** U14: the suggested users of the account's own profile lead to a user it does not follow. */
	@Test
	public void aSuggestedUserOpensTheirScreen() throws Exception {
		mine();
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(3);
		TestApp.clickDialogRow("Everyone");
		android.widget.ListView[] users = new android.widget.ListView[1];
		// Scans all shown dialogs rather than only the latest, taking the first showing one whose
		// list has a non-empty UserAdapter.
		TestApp.waitFor(() -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
				android.widget.ListView l = d.isShowing() ? TestApp.findList(d.getWindow().getDecorView()) : null;
				if (l != null && l.getAdapter() instanceof UserAdapter && l.getAdapter().getCount() > 0) {
					users[0] = l;
					return true;
				}
			}
			return false;
		});
		UserAdapter adapter = (UserAdapter) users[0].getAdapter();
		// The first suggestion must be dave, and tapping it starts the user screen with his name
		// in the STATUSNAME extra.
		org.junit.Assert.assertEquals("dave", adapter.getItem(0).getUser().getScreenName());
		users[0].performItemClick(null, 0, 0);
		Intent intent = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals("dave", intent.getStringExtra("STATUSNAME"));
	}

	/** U17: a column of the user's tweets added from the profile's menu. */
	@Test
	public void aUserColumnIsAdded() throws Exception {
		dave();
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(6);
		// A fresh main activity is built so that it loads the column list after the menu item has
		// changed it.
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> dave = Device.column(main, "User:dave");
		org.junit.Assert.assertEquals(40, dave.getMode());
		((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		main.findViewById(R.id.imageButton_update).performClick();
		TestApp.waitFor(() -> Device.tweets(dave).contains("Nobody follows me"), java.time.Duration.ofMillis(50));
		// Every row of the column must carry dave's one tweet text, so no other user's tweets
		// appear in it.
		for (String text : Device.tweets(dave)) {
			org.junit.Assert.assertEquals("Nobody follows me", text);
		}
	}

	/** U8 and U9: the profile's reply and message buttons open the composer for the user. */
	@Test
	public void mentionAndMessageTheUser() throws Exception {
		dave();
		profile.findViewById(R.id.Button_reply).performClick();
		Intent mention = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
		// The reply draft is "@dave " with a trailing space. For the message, -1 is only the
		// fallback if TWEETMODE is missing, so the extra must equal TwitterPost.ALL.
		org.junit.Assert.assertEquals("@dave ", mention.getStringExtra("TWEET"));
		profile.findViewById(R.id.Button_directmessage).performClick();
		Intent message = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals("dave", message.getStringExtra("SCREENNAME"));
		org.junit.Assert.assertEquals(TwitterPost.ALL, message.getIntExtra("TWEETMODE", -1));
	}

	/** U10: the user's page on the web opens in the browser. */
	@Test
	public void theUsersWebPageIsOpened() throws Exception {
		dave();
		profile.findViewById(R.id.imageButton_userhomepage).performClick();
		Intent intent = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
		org.junit.Assert.assertEquals(Intent.ACTION_VIEW, intent.getAction());
		org.junit.Assert.assertEquals("https://twitter.com/dave", intent.getDataString());
	}

	/** U15: the account's Favstar page. */
	@Test
	public void myFavstarPageIsOpened() throws Exception {
		mine();
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(4);
		Intent intent = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
		// The account's screen name is placed in the stats page's address.
		org.junit.Assert.assertEquals("http://favstar.fm/users/alice/recent", intent.getDataString());
	}

	/** U16: a user seen before is in the history of viewed users and opens from there. */
	@Test
	public void aViewedUserIsInTheHistory() throws Exception {
		// Opening dave's profile first, then the account's own, puts dave into the viewed-users
		// history that menu item 5 lists.
		dave();
		mine();
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(5);
		android.widget.ListView users = TestApp.findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		UserAdapter adapter = (UserAdapter) users.getAdapter();
		// Stays -1 if dave is not listed; if he appears more than once, the last match is the one
		// clicked.
		int dave = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getUser().getScreenName().equals("dave")) {
				dave = i;
			}
		}
		users.performItemClick(null, dave, dave);
		Intent intent = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals("dave", intent.getStringExtra("STATUSNAME"));
	}

	/** U6: the user added to one of the account's lists from the profile. */
	@Test
	public void theUserIsAddedToMyList() throws Exception {
		dave();
		profile.findViewById(R.id.user_profile_button_userlist).performClick();
		TestApp.clickDialogRow("Friends");
		// The positive button confirms adding dave to Friends, and the poll then looks for him
		// among the members of list 201 from cursor -1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Twitter alice = TwitterHolder.getInstance(profile).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> {
			for (twitter4j.User member : alice.getUserListMembers(201, -1)) {
				if (member.getScreenName().equals("dave")) {
					return true;
				}
			}
			return false;
		});
	}

	/** U12: a new profile picture from the gallery, which the service then shows. */
	@Test
	public void myProfilePictureIsChanged() throws Exception {
		mine();
		org.robolectric.Shadows.shadowOf(profile).clickMenuItem(1);
		Intent gallery = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A new MediaStore entry gets a picture through TestApp.Pictures.write with 96 and 96; the
		// width is asserted at the end. It is handed back as the gallery's result.
		android.net.Uri picture = TestApp.Pictures.write(profile.getContentResolver()
				.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues()), 96, 96);
		org.robolectric.Shadows.shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		String[] icon = new String[1];
		// Polls bob's view of alice until her original image URL no longer ends in /alice.png,
		// then loads the picture from that address.
		TestApp.waitFor(() -> !(icon[0] = Device.as("bob").showUser("alice").getOriginalProfileImageURL()).endsWith("/alice.png"));
		java.awt.image.BufferedImage shown = javax.imageio.ImageIO.read(new java.net.URL(icon[0]));
		org.junit.Assert.assertEquals(96, shown.getWidth());
	}
}
