/*
 * Runs the settings hub: a preference screen whose items open the other settings activities, the
 * column and account editors, presets, backup, restore and the background picture, while general
 * preferences are watched as they change. One result Intent is built up through setFlag, each call
 * re-sending it with setResult, so flags set false in onCreate are only raised later by clicks,
 * preference changes and returned activities. Watching preferences starts in onCreate and ends in
 * onDestroy.
 */
package com.ObleVel.biyontterpro.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.DragnDropAccountActivity;
import com.ObleVel.biyontterpro.DragnDropActivity;
import com.ObleVel.biyontterpro.DragnDropItemActivity;
import com.ObleVel.biyontterpro.MyNotifition;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.Util.SelectAccountPresetUtil;
import com.ObleVel.biyontterpro.Util.SettingBackUpUtil;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.Preset;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings hub: every settings screen and tool, and the general preferences. The result always
 * carries ISRESTART (a change that takes a restart), BACKGROUND (the background picture changed)
 * and ACCOUNT (the accounts or their selection changed).
 */
public class MenuList extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Request codes matched in onActivityResult; the column and account editors raise a flag
	 * whatever result they return, the picker only on success.
	 */
	private static final int REQUEST_COLUMN = 1;
	private static final int REQUEST_ACCOUNT = 3;
	private static final int REQUEST_BACKGROUND = 4;
	/** Preferences that the main screen reads only when it starts. */
	private static final List<String> RESTART_KEYS = Arrays.asList("checkbox_theme_value", "mainLine_list_preference",
			"checkbox_main2_value", "checkbox_titlebar_value", "checkbox_fullScreen_value", "checkbox_Orientation_value",
			"checkbox_japanese_value", "checkbox_backend_value");

	private final Intent result = new Intent();
	private MyTwitterData mdata;

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// No fragment name is accepted, so no preference fragment can be loaded into this
		// activity.
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		mdata = TwitterHolder.getInstance(this);
		mdata.setTheme(this, MySettings.isTheme_white(this));
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_menu);
		for (String key : new String[] { "menu_tweet", "menu_timeline_show", "menu_timeline_actions", "menu_tweetmenu",
				"menu_stream", "menu_column", "menu_tweetitem", "menu_account", "menu_preset", "menu_backup",
				"menu_restore", "menu_background", "menu_background_clear" }) {
			findPreference(key).setOnPreferenceClickListener(this);
		}
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// All three flags start false so the result carries each of them even if nothing changes.
		setFlag("ISRESTART", false);
		setFlag("BACKGROUND", false);
		setFlag("ACCOUNT", false);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so a destroyed activity is no longer told of
		// changes.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private void setFlag(String name, boolean value) {
		result.putExtra(name, value);
		setResult(RESULT_OK, result);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Keys in RESTART_KEYS only mark the result; the two notification keys take effect at
		// once, reading the new value back through MySettings.
		if (RESTART_KEYS.contains(key)) {
			setFlag("ISRESTART", true);
		} else if ("checkbox_Notification_value".equals(key)) {
			new MyNotifition().setNotifitionPost(this, MySettings.isNotifitionPost(this));
		} else if ("checkbox_NotificationTL_value".equals(key)) {
			new MyNotifition().setNotifitionTimeline(this, MySettings.isNotifitionTimeline(this));
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		switch (preference.getKey()) {
		case "menu_tweet":
			startActivity(new Intent(this, TweetSettings.class));
			break;
		case "menu_timeline_show":
			startActivity(new Intent(this, TimelineShowSettings.class));
			break;
		case "menu_timeline_actions":
			startActivity(new Intent(this, TimelineActionsSettings.class));
			break;
		case "menu_tweetmenu":
			startActivity(new Intent(this, TweetMenuSettings.class));
			break;
		case "menu_stream":
			startActivity(new Intent(this, StreamSettings.class));
			break;
		case "menu_column":
			startActivityForResult(new Intent(this, DragnDropActivity.class), REQUEST_COLUMN);
			break;
		case "menu_tweetitem":
			startActivity(new Intent(this, DragnDropItemActivity.class));
			break;
		case "menu_account":
			startActivityForResult(new Intent(this, DragnDropAccountActivity.class), REQUEST_ACCOUNT);
			break;
		case "menu_preset":
			showPresets();
			break;
		case "menu_backup":
			new SettingBackUpUtil().showBackupDialog(this);
			break;
		case "menu_restore":
			// Both flags are set before the restore dialog opens, so the result asks for a restart
			// and an account reload whatever happens in that dialog.
			setFlag("ISRESTART", true);
			setFlag("ACCOUNT", true);
			new SettingBackUpUtil().showRestoreDialog(this);
			break;
		case "menu_background":
			// Any app that returns an image may answer; the picked content is copied in
			// onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_BACKGROUND);
			break;
		case "menu_background_clear":
			deleteFile(ImageUtils.BACKGROUND_FILE);
			setFlag("BACKGROUND", true);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Saved account selections: a tap applies one, a long tap deletes it, the last row saves the
	 * present selection as a new one.
	 */
	private void showPresets() {
		final SelectAccountPresetUtil util = new SelectAccountPresetUtil(this);
		ArrayList<DialogStatus> rows = new ArrayList<DialogStatus>();
		// Preset rows come first in readData order and the New preset row is always last, so a
		// position below getCount() - 1 is also an index into readData().
		if (util.readData() != null) {
			for (Preset preset : util.readData()) {
				rows.add(new DialogStatus(R.drawable.copy, preset.name, DialogStatus.MYTWEET));
			}
		}
		rows.add(new DialogStatus(R.drawable.saves, "New preset", DialogStatus.DEFAULT));
		final AlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitle("Presets");
		final ListView lv = new ListView(this);
		final DialogAdapter adapter = new DialogAdapter(this, R.layout.dialog_row, rows);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row saves a preset instead of applying one, and the dialog stays open.
				if (position == adapter.getCount() - 1) {
					util.createPreset(mdata.twitterArray, adapter);
					return;
				}
				util.applyPreset(util.readData().get(position), mdata.twitterArray);
				mdata.twitterArray.writeTwitterArray(MenuList.this);
				setFlag("ACCOUNT", true);
				dialog.dismiss();
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Preset> stored = util.readData();
				// The New preset row can't be deleted, and a preset row leaves the list only when
				// deletePreset reports success.
				if (position < adapter.getCount() - 1 && stored != null && util.deletePreset(stored, stored.get(position))) {
					adapter.remove(adapter.getItem(position));
				}
				return true;
			}
		});
		dialog.setView(lv);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COLUMN) {
			setFlag("ISRESTART", true);
		} else if (requestCode == REQUEST_ACCOUNT) {
			setFlag("ACCOUNT", true);
		} else if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
			InputStream in = null;
			OutputStream out = null;
			// Copies the picked image into the private BACKGROUND_FILE in 8 KB chunks; read
			// returns -1 at the end of the stream, which stops the loop.
			try {
				in = getContentResolver().openInputStream(data.getData());
				// MODE_PRIVATE replaces any old file, so once this opens the previous background
				// is gone.
				out = openFileOutput(ImageUtils.BACKGROUND_FILE, MODE_PRIVATE);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				setFlag("BACKGROUND", true);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure after the output was opened leaves a partial or empty file, so it is
				// deleted and BACKGROUND is still raised, since the old picture no longer exists;
				// a failure before that leaves the old file as it was.
				if (out != null) {
					deleteFile(ImageUtils.BACKGROUND_FILE);
					setFlag("BACKGROUND", true);
				}
				Toast.makeText(this, "Could not set the background", Toast.LENGTH_SHORT).show();
			} finally {
				// Each stream is closed in its own try, so a failure closing the input still lets
				// the output close.
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception ignored) {
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception ignored) {
				}
			}
		}
	}
}
