package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** M20: the Tools list of the main screen's options menu; M23: the Exp dialog; M24: the daily bonus. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private TwitterProjectActivity main;

	@Before
	public void setUp() throws Exception {
		main = Device.mainWith("alice");
	}

	/** Opens Tools and picks the entry at the position. */
	private void tool(int position) {
		org.robolectric.Shadows.shadowOf(main).clickMenuItem(1);
		ListView tools = TestApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		tools.performItemClick(null, position, position);
	}

	/** M20a */
	@Test
	public void biyonFillsThePostBox() {
		tool(0);
		String text = ((EditText) main.findViewById(R.id.Maina_editText_ex)).getText().toString();
		// the pattern repeated at random places, now and then with a face among them (cut at 140 too)
		assertTrue(text, text.replace("(っ'ヮ'c)", "").contains("≡(　ε:)") && text.replaceAll("[≡(　ε:)っ'ヮc]", "").isEmpty());
		assertTrue(text.length() <= 140);
	}

	/** M20c: the selected-accounts action mode is shown and kept. */
	@Test
	public void theActionModeIsChosen() throws Exception {
		tool(2);
		TestApp.clickDialogRow(main.getString(R.string.account_select));
		assertEquals("Select", ((TextView) main.findViewById(R.id.Main_textView_mode)).getText().toString());
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt(TwitterButtonActions.LINEMODE, -1));
	}

	/** M20e: landscape, kept for the next start of the app. */
	@Test
	public void theScreenTurnsToLandscapeAndStaysSo() throws Exception {
		tool(4);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		TestApp.reset();
		TwitterProjectActivity again = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
	}

	/** M23: the Exp dialog of the post button's long press, and its tweet of the level. */
	@Test
	public void theLevelIsShownAndPutInThePostBox() {
		main.findViewById(R.id.imageButton_post).performLongClick();
		android.app.AlertDialog exp = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		String message = org.robolectric.Shadows.shadowOf(exp).getMessage().toString();
		assertTrue(message, message.matches("Exp：\\d+P,Lv\\.\\d+,Next\\.-?\\d+"));
		exp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		String text = ((EditText) main.findViewById(R.id.Maina_editText_ex)).getText().toString();
		assertTrue(text, text.matches("≡\\(　ε:\\)<Lv\\.\\d+,\\d+Ptなう #びよーん"));
	}

	/** M24: the first start of a day gives the daily bonus once; a second start that day gives none. */
	@Test
	public void theDailyBonusComesOnceADay() throws Exception {
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		TestApp.waitFor(() -> bonuses() == 1);
		android.text.format.Time today = new android.text.format.Time("Asia/Tokyo");
		today.setToNow();
		assertEquals(today.monthDay, sp.getInt("DAYLY_BONUS", -1));
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		TestApp.waitFor(() -> true);
		assertEquals(1, bonuses());
	}

	private static int bonuses() throws Exception {
		java.lang.reflect.Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		int count = 0;
		for (android.widget.Toast toast : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (String.valueOf(text.get(org.robolectric.Shadows.shadowOf(toast))).startsWith("Daily Bonus!")) {
				count++;
			}
		}
		return count;
	}

	/** M20b: Tools' UP takes a column scrolled down back to its top. */
	@Test
	public void upScrollsTheColumnToTheTop() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		for (int i = 0; i < 20; i++) {
			Device.postAs("bob", "Filler " + i);
		}
		TestApp.waitFor(() -> home.adapter.getCount() > 20);
		home.listView.setSelection(15);
		TestApp.waitFor(() -> home.listView.getFirstVisiblePosition() > 2, java.time.Duration.ofMillis(50));
		tool(1);
		TestApp.waitFor(() -> home.listView.getFirstVisiblePosition() == 0, java.time.Duration.ofMillis(50));
	}

	/** M20d: Tools' GetTimeline loads the column anew: a tweet deleted elsewhere is gone. */
	@Test
	public void getTimelineReloadsTheColumn() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		Device.as("alice").destroyStatus(107);
		assertTrue(Device.tweets(home).contains("Testing the app #biyon"));
		tool(3);
		TestApp.waitFor(() -> !Device.tweets(home).contains("Testing the app #biyon") && home.adapter.getCount() > 0);
	}

	/** M20f: Tools' Menu opens the options menu. */
	@Test
	public void menuOpensTheOptionsMenu() throws Exception {
		tool(5);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(org.robolectric.Shadows.shadowOf(main).getOptionsMenu() != null
				&& org.robolectric.Shadows.shadowOf(main).getOptionsMenu().findItem(12) != null);
	}

	/** Presses and lets go of a key on the main screen, with the meta state given. */
	private void key(int code, int meta) {
		long now = android.os.SystemClock.uptimeMillis();
		main.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, code, 0, meta));
		main.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, code, 0, meta));
	}

	/** M26: the right drawer's shortcuts: the filler text, and the recorded tweets and messages screens. */
	@Test
	public void theRightDrawersShortcutsWork() throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.drawer_ListView_setting);
		drawer.performItemClick(null, 0, 0);
		assertTrue(((EditText) main.findViewById(R.id.Maina_editText_ex)).getText().toString().contains("≡(　ε:)"));
		drawer.performItemClick(null, 3, 3);
		assertEquals(ReadAfterActivity.class.getName(), Device.next(main).get().getClass().getName());
		drawer.performItemClick(null, 5, 5);
		assertEquals(MyDirectMessageActivity.class.getName(), Device.next(main).get().getClass().getName());
	}

	/** M29: the volume key hides the post box, Ctrl+F favourites the selected tweet, the second Back ends the app. */
	@Test
	public void theKeysAct() throws Exception {
		PageView<TwitterStatus, TwitterAdapter> home = Device.home(main);
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertTrue(main.findViewById(R.id.Maina_editText_ex) == null);
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertTrue(main.findViewById(R.id.Maina_editText_ex) != null);

		home.listView.requestFocus();
		home.listView.setSelection(Device.tweets(home).indexOf("Lunch with @alice today #biyon") + home.listView.getHeaderViewsCount());
		int ctrl = android.view.KeyEvent.META_CTRL_ON | android.view.KeyEvent.META_CTRL_LEFT_ON;
		key(android.view.KeyEvent.KEYCODE_CTRL_LEFT, ctrl);
		key(android.view.KeyEvent.KEYCODE_F, ctrl);
		twitter4j.Twitter alice = TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter();
		TestApp.waitFor(() -> alice.showStatus(102).isFavorited());

		key(android.view.KeyEvent.KEYCODE_BACK, 0);
		org.junit.Assert.assertFalse(main.isFinishing());
		key(android.view.KeyEvent.KEYCODE_BACK, 0);
		assertTrue(main.isFinishing());
	}
}
