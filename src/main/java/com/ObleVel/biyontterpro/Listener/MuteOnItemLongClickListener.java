/*
 * Handles taps in the mute-list dialog. Its rows are laid out as muted users, then clients, then
 * words, then character-count filters, with a clear-all row last. onItemClick maps the position to
 * one of these ranges using the TwitterOption collection sizes, finds the matching entry and asks
 * for confirmation with MySetDialog. The confirm callback removes the entry from both the options
 * and the adapter, so the list stays in step with what is stored. Any exception along the way is
 * printed and swallowed.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.MuteClientID;
import com.ObleVel.biyontterpro.MuteNameID;
import com.ObleVel.biyontterpro.MuteWordID;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOption;
import com.ObleVel.biyontterpro.Util.NumberOfCharacterData;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

public class MuteOnItemLongClickListener implements
		AdapterView.OnItemClickListener {


	private final Activity	activity;
	private final DialogAdapter							adapter;
	/**
	 * The list dialog itself, which is closed after a clear-all or once two or fewer rows remain.
	 */
	private final MyAlertDialog								dialog;

	private final TwitterOption			option;
	private final MyTwitterData			mdata;


	public MuteOnItemLongClickListener(
			final Activity activity, final DialogAdapter adapter,
			final MyAlertDialog dialog) {
		super();
		this.activity = activity;
		this.adapter = adapter;
		this.dialog = dialog;
		this.mdata = TwitterHolder.getInstance(activity);

		// The option object is read once at construction and used for every tap.
		option = mdata.getTwitterOption();
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		try {
			// Filters are read on each tap; they are needed only to turn a position into a filter
			// index in the last branch.
			NumberOfCharacterData[] data = Number_of_charactersDialog.readNumFilter(activity);

			// The last row clears users, clients, words and character-count filters, whatever
			// entries exist.
			if(position == adapter.getCount()-1) {
				new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity.getString(R.string.Mute_Settings_Message)+"\nClear Settings", R.drawable.comv, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						option.clearMuteClient();
						option.clearMuteUser();
						option.clearMuteWord();
						Number_of_charactersDialog.clearNumFilter(activity, mdata.getTwitterOption());
						MuteOnItemLongClickListener.this.dialog.dismiss();
						Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
					}
				}, null);
			} else if (position < option.getMuteUser().size()) {
				// The row text starts with the entry's name and its kind, so only the tapped
				// entry is asked about.
				for (final MuteNameID mui : option.getMuteUser().values()) {
					if (adapter.getItem(position).getText().toString().startsWith(mui.screenName + ":User")) {
						new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity.getString(R.string.Mute_Settings_Message)+"\nUser:"+mui.screenName, R.drawable.comv, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// User entries are removed by object, while client entries below
								// are removed by name.
								option.removeMuteUser(mui);
								adapter.remove(adapter.getItem(position));
								adapter.notifyDataSetChanged();
								// The list dialog field is closed here, not the confirmation's
								// DialogInterface parameter.
								if(adapter.getCount() <= 2) {
									MuteOnItemLongClickListener.this.dialog.dismiss();
								}
								Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
							}
						}, null);
					}
				}
			} else if (position - option.getMuteUser().size() < option.getMuteClient().size()) {
				for (final MuteClientID mui : option.getMuteClient().values()) {
					if (adapter.getItem(position).getText().toString().startsWith(mui.clientName + ":Client")) {
						new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity.getString(R.string.Mute_Settings_Message)+"\nClient:"+mui.clientName, R.drawable.comv, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								option.removeMuteClient(mui.clientName);
								adapter.remove(adapter.getItem(position));
								adapter.notifyDataSetChanged();
								if(adapter.getCount() <= 2) {
									MuteOnItemLongClickListener.this.dialog.dismiss();
								}
								Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
							}
						}, null);
					}
				}
			} else if (position - option.getMuteUser().size() - option.getMuteClient().size() < option.getMuteWord().size()){
				for (final MuteWordID mui : option.getMuteWord()) {
					if (adapter.getItem(position).getText().toString().startsWith(mui.regex.pattern() + ":Word")) {
						new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity.getString(R.string.Mute_Settings_Message)+"\nWord:"+mui.regex.pattern(), R.drawable.comv, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								option.removeMuteWord(mui);
								adapter.remove(adapter.getItem(position));
								adapter.notifyDataSetChanged();
								if(adapter.getCount() <= 2) {
									MuteOnItemLongClickListener.this.dialog.dismiss();
								}
								Toast.makeText(activity, "Success≡(　ε:)", Toast.LENGTH_SHORT).show();
							}
						}, null);
					}
				}

			} else if (data != null){
				// Filter rows sit just before the clear-all row, so their index counts back from
				// it. With 10 rows and 3 filters, rows 6 to 8 are filters, and position 7 becomes
				// index 1.
				final int newPosition = position - (adapter.getCount()-1 - data.length);
				new MySetDialog(activity).ShowMyDialog(R.string.Mute_Settings_Title, activity.getString(R.string.Mute_Settings_Message)+"\nNumberOfCharactersFilter:"+adapter.getItem(position).getScreenName(), R.drawable.inreply, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The adapter row is removed only when removing the stored filter
							// reports success; on failure the list is left as it was.
							if(Number_of_charactersDialog.removeNumFilter(activity, mdata.getTwitterOption(), newPosition)) {
								Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
								adapter.remove(adapter.getItem(position));
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
							}
						}
					}, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
