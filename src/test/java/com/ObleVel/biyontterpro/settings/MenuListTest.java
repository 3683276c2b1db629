/*
 * Checks two paths through MenuList. A general checkbox changed there is read by MySettings, and
 * finishing the screen returns ISRESTART as true. The column entry starts DragnDropActivity for a
 * result, and adding alice's timeline there appends one saved column. The editor is built from the
 * very intent MenuList started, so it gets whatever extras MenuList passes.
 */
package com.ObleVel.biyontterpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.ObleVel.biyontterpro.DragnDropActivity;
import com.ObleVel.biyontterpro.ListStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Device;
import com.ObleVel.biyontterpro.TestApp;
import com.ObleVel.biyontterpro.Util.FileReadWrite;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {
	@Before
	public void setUp() throws Exception {
		Device.withAccounts("alice");
	}

	/** ST13: a general preference changed in MenuList is what MySettings reads, and asks for a restart. */
	@Test
	public void aGeneralPreferenceIsReadAndAsksForARestart() {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		((CheckBoxPreference) menu.findPreference("checkbox_theme_value")).setChecked(true);
		assertTrue(MySettings.isTheme_white(menu));
		menu.finish();
		// The restart flag travels in the result intent, so it is checked only after finish.
		assertTrue(shadowOf(menu).getResultIntent().getBooleanExtra("ISRESTART", false));
	}

	/** ST6: MenuList opens the column editor, where a column added is saved. */
	@Test
	public void aColumnAddedInTheEditorIsSaved() throws Exception {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		SettingsScreensTest.tap(menu, "menu_column");
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(DragnDropActivity.class.getName(), intent.getComponent().getClassName());
		Activity editor = Robolectric.buildActivity(DragnDropActivity.class, intent).setup().get();
		// The starting count comes from the same file the editor saves to, so the test holds
		// whatever columns already exist.
		int before = new FileReadWrite(editor).userListRead().size();
		editor.findViewById(R.id.drugn_menu1).performClick();
		// The two dialog rows choose the account first and then the column type.
		TestApp.clickDialogRow("alice");
		TestApp.clickDialogRow("Timeline");
		ArrayList<ListStatus> saved = new FileReadWrite(editor).userListRead();
		assertEquals(before + 1, saved.size());
		// The new column is appended at the end, named TL: followed by the screen name.
		assertEquals("TL:alice", saved.get(before).name);
		assertEquals(30, saved.get(before).getMode());
	}
}
