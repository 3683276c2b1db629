/*
 * Checks the main screen's options menu entries for settings and About, what the main screen does
 * with the results they hand back, and its timed start and end. Tests build the main activity with
 * Robolectric for one account, click menu items by id, and pass the child screen's result code and
 * intent back to the main activity with receiveResult. The last test turns three settings on,
 * builds the main screen, then advances the main looper's clock to time the shutdown after the
 * screen goes off.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ObleVel.biyontterpro.licence.AboutActivity;
import com.ObleVel.biyontterpro.settings.MenuList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** M27, M28, M30, ST12 and AB1: the options menu's settings and About, what they hand back, and the app's start and end. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	@Test
	public void optionsMenuOpensSettingsAndAbout() {
		ActivityController<TwitterProjectActivity> c = Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TwitterProjectActivity main = c.get();
		// Item 12 starts the settings list for a result; item 13 starts About.
		shadowOf(main).clickMenuItem(12);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MenuList.class.getName(), settings.getComponent().getClassName());
		shadowOf(main).clickMenuItem(13);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
	}

	/** ST12 and M28: a background picture chosen in the settings is the main screen's background on return. */
	@Test
	public void aBackgroundPictureIsApplied() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		shadowOf(main).clickMenuItem(12);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		MenuList menu = Robolectric.buildActivity(MenuList.class, settings).setup().get();
		com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(menu, "menu_background");
		Intent gallery = shadowOf(menu).getNextStartedActivityForResult().intent;
		// Writes a 120 by 90 picture into a new MediaStore row; its uri goes back to the menu as
		// the gallery's result.
		android.net.Uri picture = TestApp.Pictures.write(menu.getContentResolver()
				.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues()), 120, 90);
		shadowOf(menu).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(picture));
		// The menu is finished first, then its result code and intent are read and delivered to
		// the main screen.
		menu.finish();
		shadowOf(main).receiveResult(settings, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		// Polls for up to 100 ms until the window background is a bitmap; a width of 120 shows it
		// is the chosen picture.
		TestApp.waitFor(() -> main.getWindow().getDecorView().getBackground() instanceof android.graphics.drawable.BitmapDrawable,
				java.time.Duration.ofMillis(100));
		assertEquals(120, ((android.graphics.drawable.BitmapDrawable) main.getWindow().getDecorView().getBackground()).getBitmap().getWidth());
	}

	/** AB1: About's Restart ends the main screen. */
	@Test
	public void aboutRestartsTheApp() throws Exception {
		TwitterProjectActivity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		shadowOf(main).clickMenuItem(13);
		Intent about = shadowOf(main).getNextStartedActivityForResult().intent;
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		android.widget.Button restart = null;
		// Searches the touchable views for a button labelled Restart; if there is none, restart
		// stays null.
		for (android.view.View v : screen.getWindow().getDecorView().getTouchables()) {
			if (v instanceof android.widget.Button && "Restart".contentEquals(((android.widget.Button) v).getText())) {
				restart = (android.widget.Button) v;
			}
		}
		restart.performClick();
		org.junit.Assert.assertTrue(screen.isFinishing());
		// Handing About's result back to the main screen must finish it too.
		shadowOf(main).receiveResult(about, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		org.junit.Assert.assertTrue(main.isFinishing());
	}

	/** The newest tweet of alice's, as the service has it. */
	private static String newest() throws Exception {
		return Device.as("alice").getUserTimeline().get(0).getText();
	}

	/** M30: with the settings on, a wake-up tweet at the start, an end a minute after the screen goes off, and a shutdown tweet. */
	@Test
	public void theAppTweetsAtItsStartAndEndAndEndsWhenTheScreenIsOff() throws Exception {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		// Taps each of the three checkbox preferences, which the test expects to turn them on.
		for (String key : new String[] { "checkbox_timeShutDown_value", "checkbox_WakeUpTweet_value", "checkbox_ShutDownTweet_value" }) {
			com.ObleVel.biyontterpro.settings.SettingsScreensTest.tap(menu, key);
		}
		String wakeUp = menu.getString(R.string.WakeUp);
		String shutDown = menu.getString(R.string.ShutDown);
		TestApp.reset();
		ActivityController<TwitterProjectActivity> main = Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		// The wake-up tweet must reach the service within 500 ms of the main screen's setup.
		TestApp.waitFor(() -> newest().startsWith(wakeUp), java.time.Duration.ofMillis(500));

		// The power manager reports the screen as off before the broadcast, matching the state a
		// real screen-off would leave.
		shadowOf((android.os.PowerManager) main.get().getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
		main.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// idleFor moves the looper clock: still running at 59 s, finishing by 64 s, so the
		// shutdown falls between.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
		org.junit.Assert.assertFalse(main.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		org.junit.Assert.assertTrue(main.get().isFinishing());
		// Running the lifecycle down to destroy is what the final poll expects to produce the
		// shutdown tweet.
		main.pause().stop().destroy();
		TestApp.waitFor(() -> newest().startsWith(shutDown));
	}
}
