/*
 * Checks under Robolectric, with one account set up, that a pull on a mentions column's list
 * brings in a mention posted after the column's first load. The test also checks that the new
 * mention goes ahead of what was already shown.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.woozzu.android.widget.RefreshableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** M11: pulling a column's list down at its top refreshes the column. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	@Test
	public void aPullAtTheTopRefreshesTheMentionColumn() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> mentions = Device.column(main, "MU(MT):alice");
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		TestApp.waitFor(() -> mentions.adapter.getCount() > 0);
		// The head id is noted before the pull. Once the new mention is first, the row after it
		// must be that head or something older, so its id must not be larger.
		long newest = mentions.adapter.getItem(0).getStatusId();
		long id = Device.postAs("dave", "@alice are you there?").getId();

		Device.pull((RefreshableListView) mentions.listView);
		TestApp.waitFor(() -> mentions.adapter.getItem(0).getStatusId() == id);
		assertTrue(mentions.adapter.getItem(1).getStatusId() <= newest);
	}
}
