package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account screen opened from MenuList: AC1, AC3-AC8. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		// Adding the accounts in this order puts bob first and keeps carol as the default, which
		// every row index below relies on.
		Device.withAccounts("carol", "bob");
	}

	@Test
	public void aLongPressOnAnAccountShowsItsRateLimits() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		// Row 1 of the account list is carol, so this test waits for her home column to show
		// tweets before opening the account screen.
		PageView<TwitterStatus, TwitterAdapter> home = Device.column(main, "MU(TL):carol");
		TestApp.waitFor(() -> home.adapter.getCount() > 0);
		Activity accounts = DragnDropTest.openFromMenu("menu_account");
		ListView list = (ListView) accounts.findViewById(R.id.drugn_list);
		// Calls the long-press listener directly for position 1, which is carol's row. The view
		// argument is null.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// The dialog may not hold its list yet, so the test waits for both the dialog and a
		// ListView inside its window.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		ListView rows = TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Joins every row's text with newlines so a failed assertion prints the whole dialog.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			all.append(((DialogStatus) rows.getAdapter().getItem(i)).getText()).append('\n');
		}
		assertTrue(all.toString(), all.toString().contains("HomeTL:残数→179/180"));
	}

	/** Taps an account's row and picks a menu entry. */
	private static Activity menu(int account, String entry) throws Exception {
		// The main screen is only built so the account screen can be opened from its menu. Its
		// controller is not kept.
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		Activity accounts = DragnDropTest.openFromMenu("menu_account");
		ListView list = (ListView) accounts.findViewById(R.id.drugn_list);
		// The row's child view, position and id are all the same index, with rows counted from the
		// top of the list.
		list.performItemClick(list.getChildAt(account), account, account);
		// The entry is matched by its shown text, so callers pass the localised string.
		TestApp.clickDialogRow(entry);
		return accounts;
	}

	/** AC4 */
	@Test
	public void anotherAccountIsMadeTheDefault() throws Exception {
		// Row 0 is bob, so making it the default moves the default away from carol.
		Activity accounts = menu(0, accounts().getString(R.string.account_change));
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(accounts);
		org.junit.Assert.assertEquals("bob", saved.getDefaultScreenName());
	}

	/** AC3: deleting an account, after the confirmation, with its columns. */
	@Test
	public void anAccountIsDeleted() throws Exception {
		Activity accounts = menu(0, accounts().getString(R.string.account_delete));
		// The delete entry only asks for confirmation. The positive button carries out the delete.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper so the delete is saved before the list is read
		// back.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(accounts);
		org.junit.Assert.assertEquals(1, saved.size());
		org.junit.Assert.assertEquals("carol", saved.get(0).screenName);
	}

	/**
	 * Gives the application context, which the tests use only to look up the menu entries' labels.
	 */
	private static android.content.Context accounts() {
		return RuntimeEnvironment.getApplication();
	}

	/** AC5 */
	@Test
	public void anAccountsProfileIsOpened() throws Exception {
		Activity accounts = menu(0, accounts().getString(R.string.account_profile));
		// The profile is started for a result, so it is taken from the for-result queue rather
		// than the plain one.
		android.content.Intent intent = org.robolectric.Shadows.shadowOf(accounts).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals(UserTabActivity.class.getName(), intent.getComponent().getClassName());
		org.junit.Assert.assertEquals("bob", intent.getStringExtra("STATUSNAME"));
	}

	/** AC1: an account added from the account screen's add tile, through the sign-in pages. */
	@Test
	public void anAccountIsAdded() throws Exception {
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		DragnDropAccountActivity accounts = (DragnDropAccountActivity) DragnDropTest.openFromMenu("menu_account");
		// The add tile starts TwitterOauth, which in turn opens the browser intent that is awaited
		// next.
		accounts.findViewById(R.id.drugn_menu1).performClick();
		org.robolectric.android.controller.ActivityController<TwitterOauth> oauth = Device.next(accounts);
		android.content.Intent browser = Device.awaitStart(oauth.get());
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(browser.getData() + "&screen_name=dave").openConnection();
		// Redirects are not followed, so the Location header keeps the callback URI for the app.
		page.setInstanceFollowRedirects(false);
		oauth.newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(page.getHeaderField("Location"))));
		// The token intent that TwitterOauth starts goes straight to the already open account
		// screen.
		accounts.onNewIntent(Device.awaitStart(oauth.get()));
		TestApp.waitFor(() -> {
			TwitterArray saved = new TwitterArray();
			saved.readTwitterArray(accounts);
			// A new account is put first, so dave must be at index 0 beside the two seeded
			// accounts.
			return saved.size() == 3 && "dave".equals(saved.get(0).screenName);
		});
	}

	/** AC7: the account's data read again after its name changed on the service. */
	@Test
	public void anAccountsDataIsRefreshed() throws Exception {
		Device.rename("bob", "bobby");
		Activity accounts = menu(0, accounts().getString(R.string.account_data));
		TestApp.waitFor(() -> {
			TwitterArray saved = new TwitterArray();
			saved.readTwitterArray(accounts);
			return "bobby".equals(saved.get(0).screenName);
		});
	}

	/** AC8: another account made the sub-account, kept when the screen is left; the default is not offered for it. */
	@Test
	public void aSubAccountIsSet() throws Exception {
		Activity accounts = menu(0, accounts().getString(R.string.account_subaccount));
		ListView list = (ListView) accounts.findViewById(R.id.drugn_list);
		// Once the sub-account entry is picked, a tap on row 1 opens a dialog whose list this test
		// expects to have five rows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		org.junit.Assert.assertEquals(5, TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());
		// Finishing the screen comes before the read, since the choice is expected to be saved
		// when the screen is left.
		accounts.finish();
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(accounts);
		org.junit.Assert.assertEquals(0, saved.getSubAccountPosition());
	}
}
