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

/** AC6: the API limits of an account, with the calls the app has made counted. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		Device.startStandIn();
		Device.addSeededAccounts(RuntimeEnvironment.getApplication(), "carol");
	}

	@Test
	public void aLongPressOnAnAccountShowsItsRateLimits() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> home = Device.column(main, "MU(TL):carol");
		TestApp.waitFor(() -> home.adapter.getCount() > 0);
		Activity accounts = DragnDropTest.openFromMenu("menu_account");
		ListView list = (ListView) accounts.findViewById(R.id.drugn_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		ListView rows = TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			all.append(((DialogStatus) rows.getAdapter().getItem(i)).getText()).append('\n');
		}
		assertTrue(all.toString(), all.toString().matches("(?s).*HomeTL:残数→1[0-7]\\d/180.*"));
		assertTrue(all.toString(), all.toString().contains("DirectMessages:残数→180/180"));
	}
}
