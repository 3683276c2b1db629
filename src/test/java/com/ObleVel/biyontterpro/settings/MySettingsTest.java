/*
 * Checks that the defaults in the preference XML screens agree with the values MySettings and
 * StreamSettings return when a key is unset. It also checks that an unknown media provider falls
 * back to Twitter and that this build is not the charge version. readAll gathers every static
 * one-argument Context getter by reflection, so a new getter joins the comparison without any edit
 * to this test.
 */
package com.ObleVel.biyontterpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Util.PackageUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitter4j.media.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Every getter of MySettings and StreamSettings, read with an empty preference file. */
	private Map<String, Object> readAll() throws Exception {
		// Sorted keys of class and method name keep a failing comparison readable, whatever order
		// reflection lists the methods in.
		Map<String, Object> values = new TreeMap<>();
		for (Class<?> c : new Class<?>[] { MySettings.class, StreamSettings.class }) {
			for (Method m : c.getDeclaredMethods()) {
				// Only static, non-void methods taking exactly one Context are treated as getters,
				// and all other methods are skipped.
				if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
						&& m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Context.class) {
					values.put(c.getSimpleName() + "." + m.getName(), m.invoke(null, context));
				}
			}
		}
		return values;
	}

	@Test
	public void preferenceScreensKeepTheDefaultsTheCodeReads() throws Exception {
		Map<String, Object> before = readAll();
		for (int xml : new int[] { R.xml.pref_stream, R.xml.pref_timeline_actions, R.xml.pref_timeline_show,
				R.xml.pref_tweet, R.xml.pref_tweetmenu, R.xml.pref_menu }) {
			// With readAgain true, each XML's defaults are applied again, and only keys not yet
			// set are written, so an empty file takes every XML default.
			PreferenceManager.setDefaultValues(context, xml, true);
		}
		// Equal maps mean each XML default matches what the code returns for a missing key.
		assertEquals(before, readAll());
	}

	/** A provider the app doesn't offer falls back to Twitter's own upload. */
	@Test
	public void anUnknownMediaProviderFallsBackToTwitter() {
		// commit writes at once, so the read on the next line sees FLICKR.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("media_list_preference", "FLICKR").commit();
		assertEquals(MediaProvider.TWITTER, MySettings.isMediaUpload(context));
	}

	@Test
	public void theFreeBuildIsNotTheChargeVersion() {
		assertFalse(PackageUtil.isChargeVersion(context));
	}
}
