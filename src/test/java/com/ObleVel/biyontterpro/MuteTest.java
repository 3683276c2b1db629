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

/** F2-F7: the mute settings of the tweet menu, and the global hiding of retweets and others' mentions. */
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

	/** Says yes to the mute's question. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts from the main screen's post box, through the app's own client, and waits for it in home. */
	private void postFromTheApp(String text) throws Exception {
		((android.widget.EditText) main.findViewById(R.id.Maina_editText_ex)).setText(text);
		main.findViewById(R.id.Maina_button_ex).performClick();
		TestApp.waitFor(() -> Device.tweets(home).contains(text));
	}

	/** F2: bob's retweets muted, his own tweets not. */
	@Test
	public void aUsersRetweetsAreMuted() throws Exception {
		mute("User:RTMute");
		yes();
		Device.as("bob").retweetStatus(102);
		long own = Device.postAs("bob", "Bob's own words").getId();
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == own);
		for (int i = 0; i < home.adapter.getCount(); i++) {
			assertTrue(!home.adapter.getItem(i).getRetweet());
		}
	}

	/** F3: the tweets of a client muted; another client's still come. */
	@Test
	public void aClientIsMuted() throws Exception {
		mute("Client:Mute");
		yes();
		Device.postAs("carol", "From the muted client");
		postFromTheApp("From the app itself");
		for (int i = 0; i < home.adapter.getCount(); i++) {
			assertTrue(home.adapter.getItem(i).getText().toString(), !home.adapter.getItem(i).getVia().contains("web"));
		}
	}

	/** F4: mutes the tweets that match a word's pattern. */
	private void muteWord(String pattern) throws Exception {
		mute("Word:Mute");
		AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
		TestApp.find(words.getWindow().getDecorView(), android.widget.EditText.class).setText(pattern);
		words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		yes();
	}

	/** F4: a word muted by its pattern. */
	@Test
	public void aWordPatternIsMuted() throws Exception {
		muteWord("rain(y|ing)");
		Device.postAs("bob", "It is raining again");
		long dry = Device.postAs("carol", "Sunny here").getId();
		TestApp.waitFor(() -> home.adapter.getItem(0).getStatusId() == dry);
		assertTrue(!Device.tweets(home).contains("It is raining again"));
	}

	/** F6 for words: of two muted words, one inside the other, the tapped one alone is unmuted. */
	@Test
	public void onlyTheTappedWordIsUnmuted() throws Exception {
		muteWord("rain");
		muteWord("raining");
		mute("Settings");
		int before = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		TestApp.clickDialogRow("raining:Word:Mute");
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (android.app.Dialog asked : new ArrayList<>(shown.subList(before, shown.size()))) {
			((AlertDialog) asked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> left = new ArrayList<>();
		for (MuteWordID word : TwitterHolder.getInstance(main).getTwitterOption().getMuteWord()) {
			left.add(word.regex.pattern());
		}
		assertEquals(List.of("rain"), left);
	}

	/** F7: retweets and mentions of others hidden, set in the settings, for the next start. */
	@Test
	public void retweetsAndOthersMentionsAreHidden() throws Exception {
		android.preference.PreferenceActivity settings = com.ObleVel.biyontterpro.settings.SettingsScreensTest.open("menu_timeline_show",
				com.ObleVel.biyontterpro.settings.TimelineShowSettings.class);
		com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(settings, "checkbox_retweethide_value");
		com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(settings, "checkbox_ismuteothermention_value");
		Device.as("bob").retweetStatus(102);
		Device.postAs("bob", "@carol are you in?");
		TestApp.reset();
		PageView<TwitterStatus, TwitterAdapter> shown = Device.home(Robolectric.buildActivity(TwitterProjectActivity.class).setup().get());
		List<String> tweets = Device.tweets(shown);
		assertTrue(tweets.toString(), tweets.contains(BOB) && tweets.contains("@alice great, the usual place then"));
		assertTrue(tweets.toString(), !tweets.contains("@carol are you in?"));
		for (int i = 0; i < shown.adapter.getCount(); i++) {
			assertTrue(!shown.adapter.getItem(i).getRetweet());
		}
	}
}
