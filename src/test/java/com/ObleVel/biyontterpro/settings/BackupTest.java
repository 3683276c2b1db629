/*
 * Checks MenuList's backup and restore. A backup must leave three files in the external storage
 * root, and a restore must bring back both a setting changed afterwards and the deleted account
 * file. The storage permissions are granted in setUp, and all() drives the folder dialogs the same
 * way in both directions.
 */
package com.ObleVel.biyontterpro.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.Button;

import com.ObleVel.biyontterpro.Device;
import com.ObleVel.biyontterpro.TestApp;
import com.ObleVel.biyontterpro.TwitterArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** ST8 and ST9: settings and accounts backed up to a folder of the storage, changed, and restored. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private PreferenceActivity menu;

	@Before
	public void setUp() throws Exception {
		Device.mainWith("alice");
		// The backup writes and the restore reads external storage, so both permissions are
		// granted before any dialog opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		menu = Robolectric.buildActivity(MenuList.class).setup().get();
	}

	/** Taps the MenuList entry, goes up from the offered folder to the storage's own, and takes everything there. */
	private void all(String entry) {
		SettingsScreensTest.tap(menu, entry);
		// Row 0 is the row that goes up one folder, as the method's doc says; the positive button
		// then accepts that folder.
		TestApp.findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending main-thread work so the next dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog what = ShadowAlertDialog.getLatestAlertDialog();
		// The first Button found in that dialog is the one that takes everything.
		TestApp.find(what.getWindow().getDecorView(), Button.class).performClick();
	}

	@Test
	public void settingsAndAccountsComeBack() throws Exception {
		PreferenceActivity show = SettingsScreensTest.open("menu_timeline_show", TimelineShowSettings.class);
		// The first tap turns showname off, and this off value is what the backup saves and the
		// restore must bring back.
		SettingsScreensTest.tap(show, "checkbox_showname_value");
		all("menu_backup");
		TestApp.waitFor(() -> java.util.Arrays.asList(android.os.Environment.getExternalStorageDirectory().list())
				.containsAll(java.util.Arrays.asList("SettingBackup.dat", "OauthBackup.dat", "BiyooooonExpData.dat")));
		// Turned back on so the restore has a change to undo.
		SettingsScreensTest.tap(show, "checkbox_showname_value");
		assertTrue(MySettings.isShowName(show));
		// With the account file deleted, the account read below can only succeed through the
		// restore.
		RuntimeEnvironment.getApplication().deleteFile("BiyontterSaveTwitterData.dat");
		all("menu_restore");
		TestApp.waitFor(() -> !MySettings.isShowName(menu));
		TwitterArray accounts = new TwitterArray();
		// readTwitterArray is retried until it reads the file and alice is the first account.
		TestApp.waitFor(() -> accounts.readTwitterArray(menu) && "alice".equals(accounts.get(0).screenName));
	}
}
