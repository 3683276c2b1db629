/*
 * Drives follow and unfollow confirmations for one target user across the accounts held in
 * twitterArray. A click shows the default account's relationship and toggles it through
 * MakeFriendship, and its Relationship button fetches every account's relationship, which
 * MyAllAcountsCallBack lists with a per-row follow toggle. A long click offers follow or unfollow
 * for all accounts or only the selected ones. Throughout, a mode of true means unfollow and false
 * means follow, and the int passed to addFriendshipTask is an account index in twitterArray.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserStatus;
import com.ObleVel.biyontterpro.Util.MakeFriendship;
import com.ObleVel.biyontterpro.Util.ShowAllAccountsRelationship;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;

import twitter4j.Relationship;

public final class followMakeOnClickListener implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Suffixes appended to account names in the relationship list; the click handlers swap one for
	 * another with String.replace, so each must stay distinct.
	 */
	private static final String RYO = "(両思い)";
	private static final String KOMOI = "(片思い)";
	private static final String KOMOWARE = "(片思われ)";
	private static final String MU = "(無関心)";

	private Activity activity;

	private final UserStatus target;
	private final MakeFriendship mfriend;
	private TwitterArray twitterArray;
	/**
	 * Account index used by the single-click dialog.
	 */
	private final int defaultPosition;

	public followMakeOnClickListener(Activity activity, TwitterArray array,
			UserStatus target, int defaultPosition) {
		this.activity = activity;
		this.target = target;
		this.twitterArray = array;
		this.defaultPosition = defaultPosition;
		this.mfriend = new MakeFriendship(this.activity);
	}

	@Override
	public void onClick(View v) {
		setDialog(target);
	}

	/**
	 * The label combines getMyfollow() and getIsfollow(); a NullPointerException while reading
	 * them leaves it empty.
	 */
	private void setDialog(final UserStatus target) {
		MyAlertDialog dialog = new MyAlertDialog(this.activity);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle("follow≡(　ε:)");

		String str = new String();
		try {
			if (target.getMyfollow() && target.getIsfollow()) {
				str = new String("相互");
			} else if (target.getMyfollow() && !target.getIsfollow()) {
				str = new String("片思い");
			} else if (!target.getMyfollow() && target.getIsfollow()) {
				str = new String("片思われ");
			} else {
				str = new String("無関心");
			}
		} catch (NullPointerException e) {
		}

		// getMyfollow() picks the prompt and, passed as mode on Yes, makes the same button
		// unfollow when already following and follow otherwise.
		if (target.getMyfollow()) {
			dialog.setMessage("関係 ： " + str + "\n"
					+ twitterArray.getDefaultScreenName() + " → "
					+ target.getUser().getScreenName() + "\nfollow解除しますか？");
		} else {
			dialog.setMessage("関係 ： " + str + "\n"
					+ twitterArray.getDefaultScreenName() + " → "
					+ target.getUser().getScreenName() + "\nfollowしますか？");
		}

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mfriend.addFriendshipTask(defaultPosition, target,
								target.getMyfollow(), null);
					}
				});
		// No only dismisses.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Relationship",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Fetches relationships for every account with the target's id and reports
						// them to MyAllAcountsCallBack.
						new ShowAllAccountsRelationship(activity, twitterArray, target.getUser().getId(), new MyAllAcountsCallBack()).execute();
					}
				});
		dialog.show();
	}
	
	/**
	 * Confirms a follow (mode false) or unfollow (mode true) for the account at index; cb is
	 * passed to addFriendshipTask, and the relationship list uses it to update its row.
	 */
	public void setFollowDialog(final boolean mode,final int index, final TwitterCallBack cb) {
		MyAlertDialog dialog = new MyAlertDialog(this.activity);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle("follow≡(　ε:)");

		if (mode) {
			dialog.setMessage("follow解除しますか？");
		} else {
			dialog.setMessage("followしますか？");
		}

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mfriend.addFriendshipTask(index, target,
								mode, cb);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/**
	 * Returning true consumes the long click, so onClick does not also open its dialog.
	 */
	@Override
	public boolean onLongClick(View v) {
		MyAlertDialog dialog = new MyAlertDialog(this.activity);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle("Follow≡(　ε:)");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Follow",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setfollow(false);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "UnFollow",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setfollow(true);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				(DialogInterface.OnClickListener) null);
		dialog.show();
		return true;
	}

	/**
	 * AllAccounts passes isselect false so every account is used; SelectAccounts passes true so
	 * only accounts flagged isSelect are.
	 */
	private void setfollow(final boolean mode) {
		DialogInterface.OnClickListener allaccount = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				follow(false, mode);
			}
		};
		DialogInterface.OnClickListener select = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				follow(true, mode);
			}
		};
		new MySetDialog(this.activity).ShowMyDialog("Confirmation", null,
				"AllAccounts", "SelectAccounts", R.drawable.twitter_birds,
				allaccount, select);
	}

	/**
	 * One friendship task starts per matching account, each with its own index i.
	 */
	private void follow(boolean isselect, boolean mode) {
		for (int i = 0; i < twitterArray.getArraySize(); i++) {
			if (!isselect || twitterArray.get(i).isSelect == true) {
				mfriend.addFriendshipTask(i, target, mode, null);
			}
		}
	}
	
	/**
	 * Builds one list row per Relationship whose source is one of the accounts; the row text is
	 * that account's name plus a suffix, and the color field doubles as a state code from 1 to 4
	 * that the click handler switches on.
	 */
	public class MyAllAcountsCallBack implements ShowAllAccountsRelationship.CallBack {
		
		@Override
		public void OnGetRelationship(ArrayList<Relationship> rList) {
			final ArrayList<DialogStatus> dlist = new ArrayList<DialogStatus>();
			TwitterUser tu = null;
			for(Relationship r : rList) {
				tu = null;
				// The account index defaults to 0, and tu stays null when no account's id matches
				// the source id.
				int index = 0;
				try {
					for (int i = 0; i < twitterArray.size(); i++) {
						TwitterUser t = twitterArray.get(i);
						if (t.userId.equals(r.getSourceUserId())) {
							index = i;
							tu = t;
							break;
						}
					}
					// Codes: 1 when only the source follows (KOMOI), 2 when only the target
					// follows (KOMOWARE), 3 for both (RYO), 4 for neither (MU).
					int color = 0;
					String relationship = new String();
					if (r.isSourceFollowingTarget() == true
							&& r.isTargetFollowingSource() == true) {
						relationship = RYO;
						color = 3;
					} else if (r.isSourceFollowingTarget() == false
							&& r.isTargetFollowingSource() == true) {
						relationship = KOMOWARE;
						color = 2;
					} else if (r.isSourceFollowingTarget() == true
							&& r.isTargetFollowingSource() == false) {
						relationship = KOMOI;
						color = 1;
					} else {
						relationship = MU;
						color = 4;
					}
					// The third argument carries the account index as text; the click handler
					// reads it back through getScreenName() and parses it.
					dlist.add(new DialogStatus(R.drawable.user, tu.screenName
								+ relationship,
									Integer.toString(index), color));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			AlertDialog mdialog = new MySetDialog(activity).getDialog();
			ListView listView = new ListView(activity);
			listView.setScrollingCacheEnabled(false);
			final DialogAdapter adapter = new DialogAdapter(activity,
					R.layout.dialog_row, dlist);
			listView.setAdapter(adapter);
			listView.setBackgroundResource(TwitterHolder.getInstance(activity)
					.getThemeColor());

			mdialog.setView(listView);
			mdialog.setTitle("All Relationship≡(　ε:)");
			mdialog.show();
			// Each tap flips the source account's follow of the target: codes 1 and 3 ask to
			// unfollow, codes 2 and 4 ask to follow. The callback then swaps in the suffix and
			// code of the new state and refreshes the adapter; for example, code 2 becomes RYO
			// with code 3 after a follow.
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (dlist.get(position).getColor()) {
						case 1:
							setFollowDialog(true,Integer.parseInt(dlist.get(position).getScreenName()),new TwitterCallBack() {
								public void run() {
									dlist.get(position).setText(dlist.get(position).getText().toString().replace(KOMOI,MU));
									dlist.get(position).setColor(4);
									adapter.notifyDataSetChanged();
								}
							});
							break;
						case 2:
							setFollowDialog(false,Integer.parseInt(dlist.get(position).getScreenName()),new TwitterCallBack() {
								public void run() {
									dlist.get(position).setText(
											dlist.get(position)
													.getText()
													.toString()
													.replace(
															KOMOWARE,
															RYO));
									dlist.get(
											position).setColor(3);
									adapter.notifyDataSetChanged();
								}
							});
							break;
						case 3:
							setFollowDialog(true,Integer.parseInt(dlist.get(position).getScreenName()),new TwitterCallBack() {
								public void run() {
									dlist.get(position).setText(
											dlist.get(position)
													.getText()
													.toString()
													.replace(
															RYO,
															KOMOWARE));
									dlist.get(
											position).setColor(2);
									adapter.notifyDataSetChanged();
								}
							});
							break;
						// Covers code 4, where neither account follows the other.
						default:
							setFollowDialog(false,Integer.parseInt(dlist.get(position).getScreenName()),new TwitterCallBack() {
								public void run() {
									dlist.get(position).setText(
											dlist.get(position)
													.getText()
													.toString()
													.replace(
															MU,
															KOMOI));
									dlist.get(
											position).setColor(1);
									adapter.notifyDataSetChanged();
								}
							});
							break;
					}
				}
			});
		}
	}
}
