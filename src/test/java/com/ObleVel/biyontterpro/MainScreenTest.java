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

/** M27: the options menu of the main screen opens the settings hub and the About screen. */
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
		shadowOf(main).clickMenuItem(12);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MenuList.class.getName(), settings.getComponent().getClassName());
		shadowOf(main).clickMenuItem(13);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
	}
}
