package com.ObleVel.biyontterpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.ObleVel.biyontterpro.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.media.MediaProvider;

/** ST1-ST5: each settings screen opens from MenuList, and what is changed there is what MySettings reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/** Taps a row of a preference screen, as a finger would. */
	public static void tap(PreferenceActivity screen, String key) {
		ListView rows = screen.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
				rows.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Taps the entry's row in MenuList and opens the screen it starts. */
	public static PreferenceActivity open(String entry, Class<? extends Activity> expected) {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		tap(menu, entry);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return (PreferenceActivity) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Taps a list preference's row and picks the value in its dialog. */
	static void choose(PreferenceActivity screen, String key, String value) {
		tap(screen, key);
		ListPreference pref = (ListPreference) screen.findPreference(key);
		int index = pref.findIndexOfValue(value);
		((AlertDialog) pref.getDialog()).getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ST1: the media provider chosen, and shown as the row's summary. */
	@Test
	public void tweetSettingsChooseTheMediaProviderAndShowIt() {
		PreferenceActivity screen = open("menu_tweet", TweetSettings.class);
		choose(screen, "media_list_preference", "IMG_LY");
		assertEquals("現在の選択：IMG_LY", screen.findPreference("media_list_preference").getSummary().toString());
		assertEquals(MediaProvider.IMG_LY, MySettings.isMediaUpload(RuntimeEnvironment.getApplication()));
	}

	/** ST2-ST5: each other screen opens from MenuList, and a row changed there is what the app reads. */
	@Test
	public void eachScreenChangesWhatTheAppReads() {
		PreferenceActivity show = open("menu_timeline_show", TimelineShowSettings.class);
		tap(show, "checkbox_showname_value");
		assertFalse(MySettings.isShowName(show));
		PreferenceActivity actions = open("menu_timeline_actions", TimelineActionsSettings.class);
		choose(actions, "list_onefav_value", "5");
		assertEquals(5, MySettings.isOneLeft(actions));
		PreferenceActivity menu = open("menu_tweetmenu", TweetMenuSettings.class);
		choose(menu, "tweetmenu_allrowheight_preference", "60");
		assertEquals(60, MySettings.isAllDialogRowHeight(menu));
		PreferenceActivity stream = open("menu_stream", StreamSettings.class);
		choose(stream, "RETRY_list_num", "40");
		assertEquals(40, StreamSettings.getRetryNum(stream));
	}
}
