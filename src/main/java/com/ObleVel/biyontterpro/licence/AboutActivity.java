/*
 * Builds the About screen in code: the app name and version, a fixed licence list, and a list of
 * saved "via" entries, each a client name with a consumer key and secret, kept together as one
 * ArrayList of String arrays stored under VIA_FILE. Rows are added from three fields and deleted
 * by a long press, each change rewriting the whole list and then redrawing it. setIntent reads the
 * same list to let the user choose which pair, if any, goes to TwitterOauth. The activity's result
 * always holds ISRESTART, false unless Restart was pressed.
 */
package com.ObleVel.biyontterpro.licence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOauth;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

/**
 * The About screen: the version, the licences of the libraries the app uses, and the "via" keys,
 * consumer key pairs of the user's own that name the client shown under each tweet. A new account
 * can be signed in with one of them (setIntent). The result carries ISRESTART.
 */
public class AboutActivity extends Activity {
	public static final String ISRESTART = "ISRESTART";
	/**
	 * Name passed to FileReadWrite; readVia, the Add button and the delete dialog all share this
	 * one stored object.
	 */
	private static final String VIA_FILE = "BIYONVIAKEYS";
	private static final String LICENCES = "twitter4j: Apache License 2.0\n"
			+ "Android Support Library: Apache License 2.0\n"
			+ "Apache HttpComponents: Apache License 2.0";

	private final Intent result = new Intent();
	private LinearLayout viaList;

	/**
	 * The saved pairs, each {name, consumer key, consumer secret}.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<String[]> readVia(Context context) {
		Object data = new FileReadWrite(context).readDataObject(VIA_FILE);
		// Anything but an ArrayList, null included, reads as an empty list, so callers never get
		// null; the unchecked cast takes the elements to be String arrays.
		return data instanceof ArrayList ? (ArrayList<String[]>) data : new ArrayList<String[]>();
	}

	public static int getViaCount(Context context) {
		return readVia(context).size();
	}

	/**
	 * Lets the user pick a saved pair, or the app's own key, and starts the sign-in with it.
	 */
	public static void setIntent(final Activity activity) {
		final ArrayList<String[]> via = readVia(activity);
		// One extra slot at the end holds the app name; e.g. two saved pairs give a names array of
		// length 3, with the app at index 2.
		String[] names = new String[via.size() + 1];
		for (int i = 0; i < via.size(); i++) {
			names[i] = via.get(i)[0];
		}
		names[via.size()] = activity.getString(R.string.app_name);
		new AlertDialog.Builder(activity, R.style.MyDialog).setTitle("via")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, TwitterOauth.class);
						// Only a saved pair adds the key and secret extras; the last row, the app
						// itself, starts TwitterOauth with neither.
						if (which < via.size()) {
							intent.putExtra("TwitterBiyonCustomKey", via.get(which)[1]);
							intent.putExtra("TwitterBiyonCustomSeaclet", via.get(which)[2]);
						}
						activity.startActivity(intent);
					}
				}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyTwitterData mdata = TwitterHolder.getInstance(this);
		mdata.setTheme(this, MySettings.isTheme_white(this));
		super.onCreate(savedInstanceState);
		setTitle("About");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 8 dp in pixels; at density 2.0 this is 16 px on every side.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		String version = "";
		// If the package info can't be read, the line shows "Ver:" with an empty version.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		addText(layout, getString(R.string.app_name) + " Ver:" + version);
		addText(layout, LICENCES);

		addText(layout, "via");
		viaList = new LinearLayout(this);
		viaList.setOrientation(LinearLayout.VERTICAL);
		layout.addView(viaList);
		showVia();
		final EditText name = addEdit(layout, "Client name");
		final EditText key = addEdit(layout, "Consumer key");
		final EditText secret = addEdit(layout, "Consumer secret");
		Button add = new Button(this);
		add.setText("Add");
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] pair = { name.getText().toString().trim(), key.getText().toString().trim(),
						secret.getText().toString().trim() };
				// All three fields must be non-empty after trimming; otherwise a toast shows and
				// nothing is saved or cleared.
				if (pair[0].length() == 0 || pair[1].length() == 0 || pair[2].length() == 0) {
					Toast.makeText(AboutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
					return;
				}
				// The file is read afresh rather than a list being kept, so the new pair is
				// appended to what is stored now.
				ArrayList<String[]> via = readVia(AboutActivity.this);
				via.add(pair);
				new FileReadWrite(AboutActivity.this).writeDataObject(VIA_FILE, via);
				name.setText("");
				key.setText("");
				secret.setText("");
				showVia();
			}
		});
		layout.addView(add);

		Button restart = new Button(this);
		restart.setText("Restart");
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overwrites the false put in onCreate on the same Intent before finishing.
				result.putExtra(ISRESTART, true);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(restart);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
		// Set here so that leaving by Back still returns RESULT_OK with ISRESTART false.
		result.putExtra(ISRESTART, false);
		setResult(RESULT_OK, result);
	}

	private void addText(LinearLayout layout, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		layout.addView(tv);
	}

	private EditText addEdit(LinearLayout layout, String hint) {
		EditText et = new EditText(this);
		et.setHint(hint);
		et.setSingleLine(true);
		layout.addView(et);
		return et;
	}

	/**
	 * One row a saved pair; a long press deletes it.
	 */
	private void showVia() {
		viaList.removeAllViews();
		// Each redraw reads its own list; the row listeners below hold this list and their row
		// index into it.
		final ArrayList<String[]> via = readVia(this);
		for (int i = 0; i < via.size(); i++) {
			final int index = i;
			TextView row = new TextView(this);
			row.setText(via.get(i)[0]);
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final MyAlertDialog dialog = new MyAlertDialog(AboutActivity.this);
					dialog.setMessage("Delete " + via.get(index)[0] + "?");
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// Removes by the index fixed when the rows were drawn; showVia then
							// rebuilds every row, so later indices shift to match the shortened
							// list.
							via.remove(index);
							new FileReadWrite(AboutActivity.this).writeDataObject(VIA_FILE, via);
							showVia();
						}
					});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
					dialog.show();
					return true;
				}
			});
			viaList.addView(row);
		}
	}
}
