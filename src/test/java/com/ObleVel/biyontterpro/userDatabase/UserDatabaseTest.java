package com.ObleVel.biyontterpro.userDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ObleVel.biyontterpro.Device;
import com.ObleVel.biyontterpro.TestApp;
import com.ObleVel.biyontterpro.TwitterProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UD1: the userDatabase package, which nothing in the program calls, driven by its public calls as
 * a caller would after a sign-in: the account file imported into user_data.db, a row refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
	@Test
	public void theAccountFileIsImportedAndARowRefreshed() throws Exception {
		TwitterProjectActivity main = Device.signedIn("alice");
		UserDatabaseAdapter database = UserDatabaseAdapter.getSingleton(main);
		TestApp.waitFor(() -> database.getAllData() != null);
		assertTrue(TwitterUtils.ReadTwitter(main));
		assertEquals(11, TwitterUtils.getDefaultPosition_user_id(main));
		DatabaseUserData[] rows = database.getAllData();
		assertEquals(1, rows.length);
		assertEquals("alice", rows[0].getScreenName());
		assertEquals(null, rows[0].getUserName());
		new GetUserDataTask(main, rows).execute();
		TestApp.waitFor(() -> "Alice Liddell".equals(database.getAllData()[0].getUserName()));
	}
}
