package com.ObleVel.biyontterpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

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

	/** Clicks the entry in MenuList and opens the screen it starts. */
	static PreferenceActivity open(String entry, Class<? extends Activity> expected) {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		Preference item = menu.findPreference(entry);
		item.getOnPreferenceClickListener().onPreferenceClick(item);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return (PreferenceActivity) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Chooses a value as the list dialog does: the listener first, then the store. */
	static void choose(PreferenceActivity screen, String key, String value) {
		ListPreference pref = (ListPreference) screen.findPreference(key);
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		if (listener == null || listener.onPreferenceChange(pref, value)) {
			pref.setValue(value);
		}
	}

	@Test
	public void tweetSettingsChooseTheMediaProviderAndShowIt() {
		PreferenceActivity screen = open("menu_tweet", TweetSettings.class);
		choose(screen, "media_list_preference", "IMG_LY");
		assertEquals("現在の選択：IMG_LY", screen.findPreference("media_list_preference").getSummary().toString());
		assertEquals(MediaProvider.IMG_LY, MySettings.isMediaUpload(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void timelineShowSettingsHideNames() {
		PreferenceActivity screen = open("menu_timeline_show", TimelineShowSettings.class);
		((CheckBoxPreference) screen.findPreference("checkbox_showname_value")).setChecked(false);
		assertFalse(MySettings.isShowName(screen));
	}

	@Test
	public void timelineActionsSettingsMapATapToAnAction() {
		PreferenceActivity screen = open("menu_timeline_actions", TimelineActionsSettings.class);
		choose(screen, "list_onefav_value", "5");
		assertEquals(5, MySettings.isOneLeft(screen));
	}

	@Test
	public void tweetMenuSettingsSetTheRowHeight() {
		PreferenceActivity screen = open("menu_tweetmenu", TweetMenuSettings.class);
		choose(screen, "tweetmenu_allrowheight_preference", "60");
		assertEquals(60, MySettings.isAllDialogRowHeight(screen));
	}

	@Test
	public void streamSettingsSetTheRetryCount() {
		PreferenceActivity screen = open("menu_stream", StreamSettings.class);
		choose(screen, "RETRY_list_num", "40");
		assertEquals(40, StreamSettings.getRetryNum(screen));
	}
}
