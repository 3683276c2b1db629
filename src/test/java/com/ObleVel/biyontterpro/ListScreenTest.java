/*
 * Exercises the screen of a user list, reached from a profile's lists button, against the test
 * service's accounts. setUp signs alice in, opens her profile from one of her tweets, picks
 * Friends and keeps the screen that starts in list; one test opens bob's Builders list instead.
 * Each test acts through the screen's menu, buttons, dialogs or a long press, then polls the
 * service through alice's default client until the change shows, rather than checking once.
 * Members are read from the UserAdapter wrapped inside the list view's header adapter.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.Twitter;
import twitter4j.UserList;

/** L1-L5: lists opened from the lists of a profile. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	private TwitterProjectActivity main;
	private Activity list;

	@Before
	public void setUp() throws Exception {
		main = Device.mainWith("alice");
		Activity profile = Device.profileTab(main, "Testing the app", "alice");
		profile.findViewById(R.id.imageButton_lists).performClick();
		TestApp.clickDialogRow("Friends");
		list = Device.next(profile).get();
	}

	@Test
	public void theListShowsItsMembers() throws Exception {
		// A member's name must render first, so the header and adapter are read once the members
		// have loaded, not from an empty list.
		TestApp.waitFor(() -> Device.texts(list.getWindow().getDecorView()).toString().contains("Carol Singer"));
		String all = Device.texts(list.getWindow().getDecorView()).toString();
		assertTrue(all, all.contains("Friends") && all.contains("Member：2人"));
		java.util.Set<String> members = new java.util.HashSet<>();
		for (int i = 0; i < members().getCount(); i++) {
			members.add(members().getItem(i).getUser().getScreenName());
		}
		org.junit.Assert.assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("bob", "carol")), members);
	}

	/**
	 * Looked up again on each call, so the polling lambdas always see the list view's current
	 * adapter; the list has header rows, which is why its adapter is a HeaderViewListAdapter.
	 */
	private UserAdapter members() {
		android.widget.ListView members = TestApp.findList(list.getWindow().getDecorView());
		return (UserAdapter) ((android.widget.HeaderViewListAdapter) members.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void myListIsDeleted() throws Exception {
		// Menu item 1, with its confirmation accepted, deletes the list; the poll waits until
		// Friends is gone from alice's lists.
		org.robolectric.Shadows.shadowOf(list).clickMenuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Twitter alice = TwitterHolder.getInstance(list).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> {
			for (UserList l : alice.getUserLists(11)) {
				if (l.getName().equals("Friends")) {
					return false;
				}
			}
			return true;
		});
	}

	/** L4: following another user's list from its screen. */
	@Test
	public void anotherUsersListIsFollowed() throws Exception {
		Activity bob = Device.profileTab(main, "Good morning everyone", "bob");
		bob.findViewById(R.id.imageButton_lists).performClick();
		TestApp.clickDialogRow("Builders");
		Activity builders = Device.next(bob).get();
		// On another user's list the edit button asks for confirmation; accepting it and idling
		// the looper lets the follow go through.
		builders.findViewById(R.id.lists_edit_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Twitter alice = TwitterHolder.getInstance(builders).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> {
			for (UserList l : alice.getUserLists(11)) {
				if (l.getName().equals("Builders")) {
					return true;
				}
			}
			return false;
		});
	}

	/** L3: the title of my list edited on its screen. */
	@Test
	public void myListIsRenamed() throws Exception {
		list.findViewById(R.id.lists_edit_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so the edit dialog is showing before getLatestAlertDialog fetches
		// it.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		TestApp.find(edit.getWindow().getDecorView(), android.widget.EditText.class).setText("Best friends");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Twitter alice = TwitterHolder.getInstance(list).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> {
			for (UserList l : alice.getUserLists(11)) {
				// Matching id 201 as well as the name shows the same list was renamed, not a new
				// one made.
				if (l.getId() == 201 && l.getName().equals("Best friends")) {
					return true;
				}
			}
			return false;
		});
	}

	/** L2: a member removed from my list with a long press. */
	@Test
	public void aMemberIsRemovedFromMyList() throws Exception {
		TestApp.waitFor(() -> Device.texts(list.getWindow().getDecorView()).toString().contains("Carol Singer"));
		android.widget.ListView members = TestApp.findList(list.getWindow().getDecorView());
		UserAdapter adapter = (UserAdapter) ((android.widget.HeaderViewListAdapter) members.getAdapter()).getWrappedAdapter();
		// If carol is not among the members, carol stays -1 and that position is passed on.
		int carol = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getUser().getScreenName().equals("carol")) {
				carol = i;
			}
		}
		// The long-press listener is called directly with carol's adapter index as both position
		// and id.
		members.getOnItemLongClickListener().onItemLongClick(members, null, carol, carol);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Twitter alice = TwitterHolder.getInstance(list).twitterArray.getDefaultTwitter();
		// Only bob should be left on list 201 once carol is removed.
		TestApp.waitFor(() -> alice.getUserListMembers(201, -1).size() == 1);
	}

	/** L6: the relationship marks of the members, fetched from the list's menu. */
	@Test
	public void theMembersRelationshipsAreMarked() throws Exception {
		TestApp.waitFor(() -> members().getCount() == 2);
		// The first member's follow mark is null before the menu action.
		org.junit.Assert.assertNull(members().getItem(0).getMyfollow());
		org.robolectric.Shadows.shadowOf(list).clickMenuItem(2);
		// Every member must end up with both marks TRUE; a null or false mark keeps the poll
		// waiting.
		TestApp.waitFor(() -> {
			for (int i = 0; i < members().getCount(); i++) {
				if (!Boolean.TRUE.equals(members().getItem(i).getMyfollow()) || !Boolean.TRUE.equals(members().getItem(i).getIsfollow())) {
					return false;
				}
			}
			return true;
		});
	}
}
