/*
 * Signs in as alice, taps her reply on the home column, and picks Conversation from the tweet
 * menu. It then starts ShowConversation with the intent the main screen sent, and checks that the
 * reply chain shows three tweets, newest first.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** T7: the conversation screen opened from a timeline row's menu shows the reply chain. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	@Test
	public void theConversationShowsTheReplyChain() throws Exception {
		TwitterProjectActivity main = Device.signedIn("alice");
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		Device.tap(home, "@alice great, the usual place then", Device.CENTRE);
		Device.pickFromMenu(Device.menuText(main).Conversation);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ShowConversation conversation = Robolectric.buildActivity(ShowConversation.class, intent).setup().get();
		// The list's adapter is wrapped for its header and footer, so the TwitterAdapter is
		// unwrapped to count only the tweets.
		TwitterAdapter adapter = (TwitterAdapter) ((android.widget.HeaderViewListAdapter) TestApp
				.findList(conversation.getWindow().getDecorView()).getAdapter()).getWrappedAdapter();
		TestApp.waitFor(() -> adapter.getCount() == 3);
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getItem(i).getStatusId());
		}
		// The ids come in descending order, so the tapped reply, 104, is on top.
		assertEquals(List.of(104L, 103L, 102L), ids);
	}
}
