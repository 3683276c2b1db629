package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void aFreshInstallOpensTheAccountScreen() {
		ActivityController<TwitterProjectActivity> c = Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(DragnDropAccountActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(DragnDropAccountActivity.ISNEW, false));
		assertTrue(c.get().isFinishing());
	}
}
