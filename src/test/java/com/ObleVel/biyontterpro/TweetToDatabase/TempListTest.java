/*
 * Checks that statuses added to the temp list held by TwitterHolder are written to the database
 * and read back, newest first, by a fresh list after TestApp.reset. The test waits for the
 * database adapter before writing and adds one status twice to show that only one copy is kept. It
 * then closes the list, reopens it empty, starts the asynchronous load and waits on that load's
 * callback.
 */
package com.ObleVel.biyontterpro.TweetToDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ObleVel.biyontterpro.TestApp;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M10/T18: statuses kept in MyTwitterData's temp list are read back from SQLite after a restart. */
@RunWith(RobolectricTestRunner.class)
public class TempListTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	private static TwitterStatus status(long id, String text) {
		TwitterStatus ts = new TwitterStatus();
		ts.setStatusId(id);
		ts.setText(text);
		ts.setScreenName("alice");
		ts.setDate(new Date());
		return ts;
	}

	@Test
	public void tempStatusesComeBackNewestFirstAfterReopening() throws Exception {
		final DatabaseWithTwitterArrayList temp = TwitterHolder.getInstance(context).getTempList();
		// Waits until the adapter reports it is enabled, so the adds below reach SQLite and not
		// only the in-memory list.
		TestApp.waitFor(() -> ArrayDatabaseAdapter.getSingleton(context).isEnabledDB());
		temp.addWithDatabase(status(1, "first @bob"));
		// rows are read back in the order of their wall-clock stamps, so the two get different ones
		Thread.sleep(2);
		temp.addWithDatabase(status(2, "second"));
		// The same id is added a second time, and the size of 2 below shows the list keeps one
		// copy.
		temp.addWithDatabase(status(2, "second"));
		assertEquals(2, temp.size());
		TwitterHolder.getInstance(context).getTempList().close();

		TestApp.reset();
		final DatabaseWithTwitterArrayList reopened = TwitterHolder.getInstance(context).getTempList();
		// Right after reopening nothing is loaded yet; the rows only come back through
		// asyncInitData.
		assertTrue(reopened.isEmpty());
		// A one-element array lets the lambda set the flag, since a lambda can only capture
		// effectively final locals.
		final boolean[] done = { false };
		reopened.asyncInitData(200, () -> done[0] = true);
		TestApp.waitFor(() -> done[0]);
		assertTrue(reopened.isLoaded());
		assertEquals(2, reopened.size());
		// Index 0 holds id 2, the status with the later stamp, which shows the newest-first order.
		assertEquals(2, reopened.get(0).getStatusId());
		assertEquals("first @bob", reopened.get(1).getText().toString());
	}
}
