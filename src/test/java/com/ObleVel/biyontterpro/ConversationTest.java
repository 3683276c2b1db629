package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** T7: the conversation screen opened from a timeline row shows the reply chain. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	@Test
	public void theConversationShowsTheReplyChain() throws Exception {
		TwitterProjectActivity main = Device.signedIn("alice");
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("list_onecenter_value", "6").commit();
		int row = Device.tweets(home).indexOf("@alice great, the usual place then");
		home.listView.performItemClick(null, row + home.listView.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ShowConversation conversation = Robolectric.buildActivity(ShowConversation.class, intent).setup().get();
		TwitterAdapter adapter = (TwitterAdapter) ((android.widget.HeaderViewListAdapter) TestApp
				.findList(conversation.getWindow().getDecorView()).getAdapter()).getWrappedAdapter();
		TestApp.waitFor(() -> adapter.getCount() == 3);
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getItem(i).getStatusId());
		}
		assertEquals(List.of(104L, 103L, 102L), ids);
	}
}
