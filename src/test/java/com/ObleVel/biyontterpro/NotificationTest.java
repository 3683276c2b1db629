/*
 * Drives the settings screen's two notification checkboxes in Robolectric and reads what the
 * shadow NotificationManager then holds, keyed by the string resource ids the notifications are
 * posted under. Each test starts from a settings activity built after the alice account is set up.
 * One test turns both shortcuts on and off and checks which activity each content intent opens.
 * The other clears the manager and replays a boot broadcast to see which shortcut comes back.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;

import com.ObleVel.biyontterpro.settings.MenuList;
import com.ObleVel.biyontterpro.settings.SettingsScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ST11, P19 and N3: the shortcut notifications, set in the settings, opened, and restored at boot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private PreferenceActivity settings;

	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
		settings = Robolectric.buildActivity(MenuList.class).setup().get();
	}

	/**
	 * Looks the notification up by id in the shadow manager; null means nothing is posted under
	 * that id, which the off and boot checks rely on.
	 */
	private static Notification shown(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	/** ST11 and P19: both turned on and off; the post notification opens the composer. */
	@Test
	public void theShortcutsAreTurnedOnAndOff() {
		SettingsScreensTest.tap(settings, "checkbox_Notification_value");
		SettingsScreensTest.tap(settings, "checkbox_NotificationTL_value");
		Notification post = shown(R.string.app_name_tweet);
		assertNotNull(post);
		// The saved intent behind the pending intent names the activity a tap would open.
		assertEquals(TwitterPost.class.getName(), shadowOf(post.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(TwitterProjectActivity.class.getName(),
				shadowOf(shown(R.string.app_name).contentIntent).getSavedIntent().getComponent().getClassName());
		// A second tap on each checkbox unchecks it, so both notifications must then be gone.
		SettingsScreensTest.tap(settings, "checkbox_Notification_value");
		SettingsScreensTest.tap(settings, "checkbox_NotificationTL_value");
		assertNull(shown(R.string.app_name_tweet));
		assertNull(shown(R.string.app_name));
	}

	/** N3: the shortcuts turned on come back when the device starts again. */
	@Test
	public void theShortcutsComeBackAtBoot() {
		SettingsScreensTest.tap(settings, "checkbox_Notification_value");
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shown(R.string.app_name_tweet));
		// Only the post shortcut was turned on, so the timeline one must stay absent after boot.
		assertNull(shown(R.string.app_name));
	}
}
