/*
 * Acts on the choice made in a per-tweet mute menu, keyed by row position. Rows 0 to 3 mute the
 * tweet's user, retweeted user or client through TwitterOption right away. Rows 4 and 5 first ask
 * for a word in a text dialog, and rows 6 and 7 open the character-count filter and mute settings
 * dialogs. Each failure is shown as a toast and printed.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOption;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.MuteSettingsDialog;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

public final class MuteSettingOnClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;

	/**
	 * The tweet the menu was opened for; its user id, screen names and client supply the values to
	 * mute.
	 */
	private final TwitterStatus item;

	/**
	 * Its adapter is passed to the user and client mute calls.
	 */
	private final PageView<TwitterStatus, TwitterAdapter> userPage;

	public MuteSettingOnClickListener(final Activity activity, final TwitterStatus item, final PageView<TwitterStatus, TwitterAdapter> userPage, final MyAlertDialog dialog) {

		super();
		this.activity = activity;
		this.item = item;
		this.userPage = userPage;

	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		final TwitterOption op = TwitterHolder.getInstance(activity).getTwitterOption();
		switch (position) {
			case 0:
				//UserMute
				try {
					// The last argument differs between paired rows: 1 for rows 0, 2 and 4, and 5
					// for rows 1, 3 and 5.
					op.setMuteUser(activity, item.getUserId(), item.getScreenName(), userPage.adapter, 1);
				} catch (final Exception e) {
					Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 1:
				//RTMute
				try {
					// For a retweet the retweeted user's screen name is passed, while the id still
					// comes from item.getUserId(); for other tweets the author's name is used.
					op.setMuteUser(activity, item.getUserId(), item.getRetweetToScreenName() != null ? item.getRetweetToScreenName() : item.getScreenName(), userPage.adapter, 5);
				} catch (final Exception e) {
					Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 2:
				//ClientMute
				try {
					op.setMuteClient(activity, item.getVia(), userPage.adapter, 1);
				} catch (final Exception e) {
					Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 3:
				//ClientMute
				try {
					op.setMuteClient(activity, item.getVia(), userPage.adapter, 5);
				} catch (final Exception e) {
					Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 4:
			case 5:
				//WordMute
				final MyAlertDialog dialog = new MyAlertDialog(activity);
				final EditText et = new EditText(activity);
				dialog.setView(et);
				dialog.setTitle(activity.getString(R.string.Dialog_muteword));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						try {
							final String str = et.getText().toString();
							// Empty input returns without saving anything.
							if (str == null || str.length() <= 0) {
								return;
							}
							// The outer position is final and captured, so one listener serves
							// both word rows.
							switch (position) {
								case 4:
									op.setMuteWord(activity, str, 1);
									break;
								case 5:
									op.setMuteWord(activity, str, 5);
									break;
							}
						} catch (final Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Cancel has no listener, so it saves nothing.
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
				dialog.show();
				break;
			case 6:
				try {
					new Number_of_charactersDialog(activity).showDialog();
				} catch (final Exception e) {
					Toast
							.makeText(activity, "Error≡(　ε:)",
									Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					new MuteSettingsDialog(activity).showDialog();
				} catch (final Exception e) {
					Toast
							.makeText(activity, "Error≡(　ε:)",
									Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
}
