package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import com.ObleVel.biyontterpro.Util.NumberOfCharacterData;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** F5 and F6: the mute settings of the tweet menu. */
@RunWith(RobolectricTestRunner.class)
public class MuteTest {
	private static final String BOB = "Good morning everyone #biyon";
	private TwitterProjectActivity main;
	private PageView<TwitterStatus, TwitterAdapter> home;

	@Before
	public void setUp() throws Exception {
		main = Device.signedIn("alice");
		home = Device.home(main);
	}

	/** Opens the Mute entry of a tweet's menu and picks a row of it. */
	private void mute(String row) throws Exception {
		Device.tap(home, BOB, Device.CENTRE);
		Device.pickFromMenu(Device.menuText(main).Mute);
		TestApp.clickDialogRow(row);
	}

	/** F5: adds a filter that hides tweets of at most (or at least) the given number of characters. */
	private void filter(int characters, boolean more) throws Exception {
		mute(main.getString(R.string.number_of_characters));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<Spinner> spinners = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			spinners.add((Spinner) ((android.view.ViewGroup) TestApp.find(dialog.getWindow().getDecorView(), Spinner.class)
					.getParent()).getChildAt(2 * i));
		}
		int[] picks = { characters - 1, more ? 1 : 0, 0 };
		for (int i = 0; i < 3; i++) {
			spinners.get(i).setSelection(picks[i]);
			spinners.get(i).getOnItemSelectedListener().onItemSelected(spinners.get(i), null, picks[i], picks[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** F5: a filter on others' short tweets, kept when the app starts again. */
	@Test
	public void aCharacterCountFilterHidesShortTweetsAfterARestart() throws Exception {
		filter(30, false);
		TestApp.reset();
		TwitterProjectActivity again = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		PageView<TwitterStatus, TwitterAdapter> shown = Device.home(again);
		assertTrue(Device.tweets(shown).contains("@carol sounds great, see you at noon"));
		for (int i = 0; i < shown.adapter.getCount(); i++) {
			TwitterStatus tweet = shown.adapter.getItem(i);
			assertTrue(tweet.getText().toString(), tweet.getText().length() > 30 || tweet.getScreenName().equals("alice"));
		}
		assertTrue(Device.tweets(shown).contains("Look at this view #sunset pic/1001"));
	}

	/** F6: of three filters, the one tapped in the review list is the one removed. */
	@Test
	public void theFilterTappedInTheReviewIsRemoved() throws Exception {
		filter(10, false);
		filter(20, false);
		filter(30, false);
		mute("Settings");
		TestApp.clickDialogRow("Filter:NumberOfCharacter : less 20");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> left = new ArrayList<>();
		for (NumberOfCharacterData data : Number_of_charactersDialog.readNumFilter(main)) {
			left.add(data.getNumber_of_characters());
		}
		assertEquals(List.of(10, 30), left);
	}
}
