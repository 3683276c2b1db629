/*
 * Handles taps in the account list dialog and the menus it opens. A tap on an account row uses the
 * one-shot isLeft/isRight flags, which callers set through setLeft/setRight before the tap. With
 * isLeft set it toggles the account's selection. With isRight set it opens the account's profile.
 * With neither set it shows an action menu. The row just past the last account starts adding an
 * account. Menu choices go to the inner thisOnClickListener, which shares twitterArray, pageList,
 * adapter and mdialog with the outer class and calls chageDefaultNum to move every multi page and
 * every mode-80 page onto the new default account.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.AccountDialogAdapter;
import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.GetLateLimits;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Stream;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterOauth;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;

import twitter4j.User;

public class AccountDialogOnClickListener implements AdapterView.OnItemClickListener {

	private final TwitterArray twitterArray;
	private final Activity activity;
	private final ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList;
	private final AccountDialogAdapter adapter;

	public AccountDialogOnClickListener(TwitterArray twitterArray,
			Activity activity,
			ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList,
			AccountDialogAdapter adapter) {
		this.twitterArray = twitterArray;
		this.activity = activity;
		this.pageList = pageList;
		this.adapter = adapter;
	}

	/**
	 * One-shot flags. isLeft is checked first, and whichever flag is used is cleared, so a later
	 * tap with no new setLeft/setRight call falls through to the action menu.
	 */
	private boolean isLeft = false;
	private boolean isRight = false;
	/**
	 * Holds the latest action menu so that thisOnClickListener and the delete confirmation can
	 * dismiss it after a choice.
	 */
	private AlertDialog mdialog;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int which,
			long id) {
		// Rows 0 to size-1 are accounts. Row `size` is the add-account entry shown after them.
		if (which < twitterArray.getArraySize()) {

			if (isLeft) {
				isLeft = false;
				TwitterUser tu = twitterArray.getIndexTwitterUser(which);
				try{
					// Selecting is refused once two accounts are already selected, while
					// deselecting is always allowed. Example: with two selected, tapping an
					// unselected third shows the toast and leaves the state unchanged.
					if(!tu.isSelect &&twitterArray.countSelect()>1){
						Toast.makeText(activity, "これ以上選択できません",
								Toast.LENGTH_SHORT).show();
					}else{
						tu.isSelect = !tu.isSelect;
					}
				}catch(NullPointerException e){tu.isSelect = false;}
			adapter.notifyDataSetChanged();
			// Writes the toggled selection to storage straight away, so it persists without any
			// further save step.
			twitterArray.writeTwitterArray(activity);
			} else if (isRight) {
				isRight = false;
				Intent intent = new Intent(activity, UserTabActivity.class);
				intent.putExtra("STATUSNAME",
						twitterArray.getIndexScreenName(which));
				intent.putExtra("USERID",
						twitterArray.getIndexUserId(which));
				// The cached user is passed when there is one. Otherwise an explicit null is
				// stored under the same key, and the (User) cast picks which putExtra overload
				// receives it.
				if (UserCache.isUser(twitterArray.getIndexUserId(which))) {
					intent.putExtra("TWITTERUSER",
							UserCache.getUser(twitterArray
									.getIndexUserId(which)));
				} else {
				intent.putExtra("TWITTERUSER", (User) null);
				}
				activity.startActivityForResult(intent,
						7);
			} else {

				// Menu rows 0 to 4 are fixed, and their order must match the switch in
				// thisOnClickListener. The sub-account row is added only for non-default accounts
				// and then sits at index 5.
				ArrayList<DialogStatus> alist = new ArrayList<DialogStatus>();
				alist.add(new DialogStatus(R.drawable.bomb, activity
						.getString(R.string.account_change), 0));
				alist.add(new DialogStatus(R.drawable.delete,
						activity.getString(R.string.account_delete), 0));
				alist.add(new DialogStatus(R.drawable.user, activity
						.getString(R.string.account_profile), 0));
				alist.add(new DialogStatus(R.drawable.url2, activity
						.getString(R.string.account_api), 0));
				alist.add(new DialogStatus(R.drawable.url, activity
						.getString(R.string.account_data), 0));

				if (which != twitterArray.getArrayDefaultPosition()) {
					alist.add(new DialogStatus(R.drawable.comv, activity
							.getString(R.string.account_subaccount), 0));
				}
				DialogAdapter aa = new DialogAdapter(activity,
						R.layout.dialog_row, alist);
				mdialog = new MyAlertDialog(activity);
				mdialog.setIcon(R.drawable.twitter_birds);
				mdialog.setTitle(twitterArray.getIndexScreenName(which));
				ListView listView = new ListView(activity);
				listView.setAdapter(aa);
				listView.setScrollingCacheEnabled(false);

				// The listener keeps the tapped account index, because the menu's own click index
				// refers to menu rows instead.
				listView.setOnItemClickListener(new thisOnClickListener(which));
				mdialog.setView(listView);
				mdialog.show();
			}
		} else if (which == twitterArray.getArraySize()) {
			Toast.makeText(activity, "AddAcount!≡(　ε:)", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(activity, TwitterOauth.class);
			{
				// Stops the stream of the first streaming page that has one, then stops looking.
				// Example: if pages 1 and 2 both stream with live streams, only page 1 is stopped.
				// If page 1's stream is null, the search goes on to page 2.
				for(int i=0;i<pageList.size();i++){
			if(	pageList.get(i).listStatus.getIsStream()){
				if(pageList.get(i).stream!=null){
					pageList.get(i).stream.StopStream();
				
				break;
				}
			}


				}

			}

			activity.startActivityForResult(intent,
					1);

		} else if (which + 1 == twitterArray.getArraySize()) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Runs only when the user confirms in the dialog shown below, and the list is
					// refreshed after the wipe.
					twitterArray.clearAll(activity);
					adapter.notifyDataSetChanged();
				}
			};
			new MySetDialog(activity).ShowMyDialog("全消去", "アカウント全消去します",
					R.drawable.delete, listener, null);

		}

	}

	public void setLeft(boolean b) {
		isLeft = b;
	}

	public void setRight(boolean b) {
		isRight = b;
	}

	// デフォルトの番号を変える
	private void chageDefaultNum(int position) {

		// Saves the new default first, because the getDefault* calls below read the account set
		// here.
		twitterArray.setDefaultNum(activity, position);
		Toast.makeText(activity, "Changed≡(　ε:)", Toast.LENGTH_SHORT).show();
		if (pageList != null) {

			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				String mode = "TL";

				// The saved-data file is deleted under the page's current name before that name is
				// rebuilt further down, since the old name is what locates the file.
				if (page.listStatus.getIsMulti()) {
					activity.deleteFile(page.listStatus.name + "SaveData.dat");

					// Mode 30 gives "TL", 80 "HT", 70 "SA" and 20 "MT". Any other mode is reset to
					// 30 and keeps the "TL" label. Example: mode 70 with default screen name bob
					// becomes "MU(SA):bob".
					switch (page.listStatus.getMode()) {
					case 30:
						mode = "TL";
						;
						break;
					case 80:
						mode = "HT";
						;
						break;
					case 70:
						mode = "SA";
						;
						break;
					case 20:
						mode = "MT";
						;
						break;
					default:
						page.setMode(30);

					}

					page.pageData.listTwitter = twitterArray
							.getDefaultTwitterUser();

					page.listStatus.userId = twitterArray.getDefaultUserId();
					page.listStatus.userScreenName = twitterArray
							.getDefaultScreenName();

					page.listStatus.name = String.format("MU(%s):%s", mode,
							page.listStatus.userScreenName);
					page.pageData.getList().clear();
					try {
						page.adapter.clear();
						page.adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Marks the page's timeline as not loaded, since its list was just emptied for
					// the new account.
					page.setTimelineLoadFinished(false);
					// Only a running stream is swapped to the new account, and a page without one
					// stays without one.
					if (page.stream != null) {
						page.stream = Stream.changeStream(page.stream,
								activity, twitterArray, page);
					}
				}
				// HTページも既定アカウントに切り替える
				if (page.getMode() == 80) {

					// Runs for every page reporting mode 80, multi or not. A multi page in that
					// mode was already renamed above, so here the file is deleted under its new
					// name.
					activity.deleteFile(page.listStatus.name + "SaveData.dat");
					page.pageData.listTwitter = twitterArray
							.getDefaultTwitterUser();
					page.listStatus.userId = twitterArray.getDefaultUserId();
					page.listStatus.userScreenName = twitterArray
							.getDefaultScreenName();
					page.pageData.getList().clear();
					try {
						page.adapter.clear();
						page.adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (page.stream != null) {
						page.stream = Stream.changeStream(page.stream,
								activity, twitterArray, page);
					}

				}

			}
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			// Writes the whole rewired page list to storage.
			new FileReadWrite(activity).userListWrite(pageList);

		}
	}

	/**
	 * Handles a choice in one account's action menu. The click index is the menu row, and position
	 * is the account.
	 */
	class thisOnClickListener implements AdapterView.OnItemClickListener {
		private int position;

		public thisOnClickListener(int which) {
			position = which;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which,
				long id) {
			switch (which) {
			case 0:
				chageDefaultNum(position);
				break;
			case 1:

				// Deleting first removes every page bound to the account, then the account itself,
				// then fixes the default index if it now points past the end.
				MyAlertDialog dialog = new MyAlertDialog(activity);
				dialog.setTitle("Confirmation");
				dialog.setMessage("本当に消去しますか？");
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								try {
									Long userId = twitterArray
											.getIndexUserId(position);
									// Walks backwards so that removing index i does not shift
									// pages still to be visited. Example: if pages 1 and 2 match,
									// page 2 is removed first and page 1 is still at index 1.
									for (int i = pageList
											.size() - 1; i >= 0; i--) {
										if (pageList.get(i).listStatus.userId
												.equals(userId)) {
											pageList.remove(i);
										}

									}
									new FileReadWrite(activity)
											.userListWrite(pageList);
								} catch (Exception e) {
								}
								twitterArray.removeTwitter(activity,
										position);
								// Finishes the activity once no accounts are left.
								if (twitterArray.getArraySize() == 0) {
									Toast.makeText(
											activity,
											"アカがなーい≡(　ε:)",
											Toast.LENGTH_SHORT)
											.show();
									activity.finish();
								}
								// もしもデフォルト番号の位置を越えていたら、デフォルト番号を変更する。
								if (twitterArray
										.getArrayDefaultPosition() >= twitterArray
										.getArraySize()) {
									// Example: with three accounts and default 2, deleting index 2
									// leaves size 2, so 2 >= 2 and the default moves to 1.
									// chageDefaultNum also rebinds pages and saves the list.
									chageDefaultNum(twitterArray
											.getArraySize() - 1);
									twitterArray.setDefaultNum(
											activity,
											twitterArray.getArraySize() - 1);
									// The title is rebuilt because it shows the default screen
									// name.
									activity.setTitle(String
											.format("By %s:%s",
													twitterArray
															.getDefaultScreenName(),
													activity.getResources()
															.getString(
																	R.string.hello)));
								}
								Toast.makeText(
										activity,
										"Deleted≡(　ε:)",
										Toast.LENGTH_SHORT)
										.show();
								adapter.notifyDataSetChanged();
								if (mdialog != null) {
									mdialog.dismiss();
								}
							}
						});

				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
						(AlertDialog.OnClickListener) null);
				dialog.show();

				// Returning skips the mdialog.dismiss at the end, so the menu stays open behind
				// the confirmation. The Yes handler dismisses it after deleting.
				return;

			case 2:
				Intent intent = new Intent(activity, UserTabActivity.class);
				intent.putExtra("STATUSNAME",
						twitterArray.getIndexScreenName(position));
				intent.putExtra("USERID",
						twitterArray.getIndexUserId(position));
				if (UserCache.isUser(twitterArray.getIndexUserId(position))) {
					intent.putExtra("TWITTERUSER", UserCache
							.getUser(twitterArray.getIndexUserId(position)));
				} else {

					intent.putExtra("TWITTERUSER", (User) null);

				}

				activity.startActivityForResult(intent,
						7);

				break;
			case 3:
				GetLateLimits lates=new GetLateLimits(activity,position);
				lates.execute();

				break;
			case 4:
				// Refreshes the account list only once the reset reports back through the
				// callback.
				twitterArray.resetUserData(activity,position, new TwitterArray.AccountAddCallBack() {

					@Override
					public void callback() {
						
							adapter.notifyDataSetChanged();
						
					}
				});

				break;
			default:
				// サブアカウント設定は6番目の項目
				if (5 == which) {
					// Only a non-default account can become the sub-account, which matches the
					// rule that adds this row only for non-default accounts.
					if (position != twitterArray.getArrayDefaultPosition()) {
						twitterArray.setSubAccountPosition(position);
						Toast.makeText(activity, "Selected!≡(　ε:)",
								Toast.LENGTH_SHORT).show();

					}
				}

				break;

			}
			// Closes the menu after every choice except delete, which returned earlier.
			mdialog.dismiss();

		}

	}

}
