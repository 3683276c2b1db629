/*
 * Manages the stored Twitter accounts in a drag-and-drop list. Rows can be reordered, deleted
 * after a confirmation, or long-pressed to run GetLateLimits, and new accounts are added by
 * launching TwitterOauth and taking the returned tokens in getToken. Account data lives in the
 * shared TwitterArray from TwitterHolder, and column definitions live in pageList, which is loaded
 * and written through FileReadWrite. The default account is tracked by screen name in defaultName
 * so it can be found again after a drag or a delete. finish writes the account array back and, in
 * the new-account flow, opens TwitterProjectActivity.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.AccountDialogOnClickListener;
import com.ObleVel.biyontterpro.Listener.MyOnTouchListener;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.ToastUtil;
import com.ObleVel.biyontterpro.licence.AboutActivity;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.DragnDropListView;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

import twitter4j.auth.AccessToken;

public class DragnDropAccountActivity extends Activity {
	public final static int ItemNum = 22;
	public static final String fileName = "TwitterBiyonMenuItemNum";
	public static final String BIYONKEY = "TwitterBiyonCustomKey";
	public static final String BIYONSEC = "TwitterBiyonCustomSeaclet";
	/**
	 * Intent extra that marks the new-account flow: saved accounts are not reloaded, adding starts
	 * at once, and finish opens TwitterProjectActivity.
	 */
	public static final String ISNEW = "ISNEWACCOUNT";
	private AccountDialogAdapter adapter = null;
	private DragnDropListView list;
	private boolean sortable = false;
	private Activity activity = this;
	/**
	 * Column definitions loaded in onCreate; the delete handler and getToken edit them and write
	 * them back.
	 */
	private ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
	private TwitterArray twitterArray = null;
	private MyTwitterData mdata = null;
	private ImageView imgRemoveTile;
	private String defaultName = null;
	public boolean isNewAccount = false;
	/**
	 * Set once a token intent has been applied so that a repeated intent does not add it again;
	 * ColumnAdd clears it before each new OAuth launch.
	 */
	public boolean isGetToken = false;

	/**
	 * A token can arrive here while the activity is already running; setIntent is not called, so
	 * getIntent still returns the first intent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (!isGetToken) {
			getToken(intent);
		}
	}

	/**
	 * Creates three starting columns: a saved History column, a multi-account streaming timeline
	 * that auto-loads, and a multi-account mention column. It sets their modes to 80, 30 and 20
	 * and writes them out. getToken calls it only on an empty list, so indices 0 to 2 are the new
	 * columns.
	 */
	public static void makeNewTwitterLists(Activity activity,
			ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList) {
		pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
		pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
		pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
		pageList.get(0).listStatus.name = "History";
		pageList.get(0).listStatus.setIsSave(true);
		pageList.get(1).listStatus.name = String.format("MU(%s):%s",
				"TL", "newName");
		pageList.get(2).listStatus.name = String.format("MU(%s):%s",
				"MT", "newName");
		pageList.get(1).listStatus.setIsMulti(true);
		pageList.get(2).listStatus.setIsMulti(true);
		pageList.get(1).listStatus.setIsStream(true);
		pageList.get(1).listStatus.setAutoLoading(true);
		pageList.get(2).listStatus.setIsMention(true);
		pageList.get(0).setMode(80);
		pageList.get(1).setMode(30);
		pageList.get(2).setMode(20);
		new FileReadWrite(activity).userListWrite(pageList);
	}

	@Override
	public void finish() {
		// Persists the shared account array before leaving; in the new-account flow, the next
		// activity is started before this one closes.
		if (mdata != null)
			mdata.twitterArray.writeTwitterArray(activity);
		if (isNewAccount) {
			Intent intent = new Intent(DragnDropAccountActivity.this,
					TwitterProjectActivity.class);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView for it to apply to the
		// inflated views.
		setTheme(R.style.MyTheme);
		super.onCreate(savedInstanceState);
		mdata = TwitterHolder.getInstance(activity);
		setContentView(R.layout.dragndrop);

		Intent intent = getIntent();
		isNewAccount = intent.getBooleanExtra(ISNEW, false);

		twitterArray = mdata.twitterArray;
		// In the new-account flow, the in-memory array is kept as is instead of being reloaded
		// from storage.
		if (!isNewAccount) {
			twitterArray.readTwitterArray(activity);
		}
		// With no saved columns, pageList stays empty, which getToken checks to decide whether to
		// create the default columns.
		ArrayList<ListStatus> mlist = new FileReadWrite(activity).userListRead();
		if (mlist != null) {
			for (int i = 0; i < mlist.size(); i++) {
				PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();
				page.listStatus = mlist.get(i);
				pageList.add(page);
			}
		}
		defaultName = twitterArray.getDefaultScreenName();
		adapter = new AccountDialogAdapter(activity, R.layout.dialog_row,
				mdata.twitterArray, false);

		list = (DragnDropListView) findViewById(R.id.drugn_list);
		list.setAdapter(adapter);
		final AccountDialogOnClickListener listener = new AccountDialogOnClickListener(
				mdata.twitterArray, this, pageList, adapter);
		list.setOnItemClickListener(listener);
		list.setOnTouchListener(new MyOnTouchListener(listener));
		list.setChangeListener(new DragnDropListView.ChangeListener() {
			// A drag changes indices, so the default is found again by its last known screen name
			// and set to its new position.
			public void onChanged(int from, int to) {
				try {
					for (TwitterUser tu : twitterArray) {
						if (tu.screenName.equals(defaultName)) {
							twitterArray.setDefaultNum(activity,
									twitterArray.indexOf(tu));
							break;
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					ToastUtil.showToast_long(activity, "AccountChangeError\n"
							+ e.getMessage());
				}
			}
		});
		list.setDeleteListener(new DragnDropListView.DeleteListener() {
			public void onDelete(final int index) {
				MyAlertDialog dialog = new MyAlertDialog(activity);
				dialog.setTitle(R.string.Confirmation);
				dialog.setMessage(getString(R.string.Confirmation_delete));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// Columns that belong to the deleted account are dropped and the
								// rest are saved. The loop runs backwards so that a removal does
								// not shift indices still to be checked. Any failure here is
								// swallowed, and the account is still removed below.
								try {
									long userId = twitterArray
											.getIndexUserId(index);
									for (int i = pageList.size() - 1; i >= 0; i--) {
										if (pageList.get(i).listStatus.userId
												.equals(userId)) {
											pageList.remove(i);
										}
									}
									new FileReadWrite(activity)
											.userListWrite(pageList);
								} catch (Exception e) {
								}
								twitterArray.removeTwitter(activity, index);
								// If the stored default position now points past the end, it moves
								// to the last account and the title is refreshed; for example,
								// with two accounts left, a position of 2 becomes 1.
								if (twitterArray.getArrayDefaultPosition() >= twitterArray
										.getArraySize()) {
									twitterArray
											.setDefaultNum(
													activity,
													twitterArray.getArraySize() - 1);
									activity.setTitle(String
											.format("By %s:%s",
													twitterArray
															.getDefaultScreenName(),
													activity.getResources()
															.getString(
																	R.string.hello)));
								}
								// Re-read after the delete so that later drags relocate the
								// current default.
								defaultName = twitterArray.getDefaultScreenName();
								Toast.makeText(activity, "Deleted≡(　ε:)", Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
							}
						});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
				dialog.show();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no item click follows.
				new GetLateLimits(activity, position).execute();
				return true;
			}
		});
		list.setDivider(activity.getResources()
				.getDrawable(R.color.text_color));
		list.setDividerHeight(2);
		imgRemoveTile = (ImageView) findViewById(R.id.imgRemoveTile);
		list.setRemoveTile(imgRemoveTile);

		LinearLayout menu1 = (LinearLayout) findViewById(R.id.drugn_menu1);
		LinearLayout menu2 = (LinearLayout) findViewById(R.id.drugn_menu2);
		LinearLayout menu3 = (LinearLayout) findViewById(R.id.drugn_menu3);
		// A layout without one of these views makes findViewById return null; the catch then
		// leaves only that button unbound.
		try {
			menu1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ColumnAdd();
				}
			});
		} catch (Exception e) {
		}
		try {
			menu2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ColumnSwap();
				}
			});
		} catch (Exception e) {
		}
		try {
			menu3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Acts as back: it leaves sort mode if that is on and otherwise closes the
					// screen.
					if (sortable) {
						ColumnSwap();
					} else {
						DragnDropAccountActivity.this.finish();
					}
				}
			});
		} catch (Exception e) {
		}

		// The OAuth flow can also deliver the token in the launching intent.
		final boolean isTwitterOauth = intent.getBooleanExtra(
				"TWITTEROAUTH", false);
		if (isTwitterOauth && !isGetToken) {
			getToken(intent);
		}
		// A new-account launch goes straight to adding an account.
		if (isNewAccount) {
			ColumnAdd();
		}
	}

	/**
	 * Builds an AccessToken from the ACCESS and ACCESSSECRET extras and hands it, with the
	 * consumer pair, to addAccessToken; nothing happens unless both token parts are present. flag
	 * records whether the array was empty. In that case, the last entry becomes the default, and
	 * stream or mention columns still holding user id -1 are bound to it.
	 */
	private void getToken(Intent intent) {
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			final String access = extras.getString("ACCESS");
			final String accessSecret = extras.getString("ACCESSSECRET");
			final String consumer = extras.getString("CONSUMER");
			final String consumerSecret = extras.getString("CONSUMERSECRET");
			if ((access != null) && (accessSecret != null)) {
				AccessToken accessToken = new AccessToken(access, accessSecret);
				boolean flag = false;
				if (mdata.twitterArray.getArraySize() == 0) {
					flag = true;
				}
				TwitterArray.AccountAddCallBack callBack = new TwitterArray.AccountAddCallBack() {
					// Refreshes defaultName and the list. In the new-account flow, it also turns
					// on the old auto-loading setting for SDK 10 and below, then finishes.
					public void callback() {
						defaultName = mdata.twitterArray.getDefaultScreenName();
						adapter.notifyDataSetChanged();
						if (isNewAccount) {
							try {
								if (Build.VERSION.SDK_INT <= 10) {
									MySettings.setOldAutoLoading(activity,
											true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							finish();
						}
					}
				};
				if (mdata.twitterArray.addAccessToken(accessToken, activity,
						callBack, consumer, consumerSecret)) {
					// The first account added to an empty column set gets the three default
					// columns.
					if (pageList.size() == 0) {
						makeNewTwitterLists(activity, pageList);
					}
					Toast.makeText(this, "Success!≡(　ε:)", Toast.LENGTH_SHORT)
							.show();
					Log.v("OAuth", "Success!");
					if (flag) {
						mdata.twitterArray.setDefaultNum(activity,
								mdata.twitterArray.getArraySize() - 1);
						try {
							for (PageView<TwitterStatus, TwitterAdapter> pv : pageList) {
								if (pv.listStatus.getIsStream()
										|| pv.listStatus.getIsMention()) {
									if (pv.listStatus.userId.equals(-1l)) {
										pv.listStatus.userId = mdata.twitterArray
												.getDefaultUserId();
										pv.pageData.listTwitter = mdata.twitterArray
												.getDefaultTwitterUser();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
					// Set only on success, so a failed add lets a later intent try again.
					isGetToken = true;
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// In sort mode, the back key only leaves sort mode. Other events go to the superclass, and
		// an exception thrown there makes this return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && sortable) {
			ColumnSwap();
			ret = true;
		} else {
			try {
				ret = super.dispatchKeyEvent(event);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 3 are matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "Add").setIcon(R.drawable.copy);
		menu.add(0, 1, 0, "Edit").setIcon(R.drawable.list);
		menu.add(0, 3, 0, R.string.Back).setIcon(R.drawable.reply);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case 0:
			// twitterArray is set only in onCreate; until then, Add reports the item as unhandled.
			if (twitterArray == null) {
				ret = false;
			} else {
				ColumnAdd();
				ret = true;
			}
			break;
		case 1:
			ColumnSwap();
			ret = true;
			break;
		case 3:
			if (sortable) {
				ColumnSwap();
			} else {
				finish();
			}
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Adds an account, not a column. When AboutActivity.getViaCount is positive, it hands off to
	 * AboutActivity.setIntent; otherwise it opens TwitterOauth unless 100 accounts are already
	 * stored. isGetToken is cleared on either launch so that the next token intent is accepted.
	 */
	private void ColumnAdd() {
		if (AboutActivity.getViaCount(activity) > 0) {
			AboutActivity.setIntent(activity);
			isGetToken = false;
		} else {
			if (twitterArray.size() < 100) {
				final Intent intent = new Intent(activity, TwitterOauth.class);
				activity.startActivity(intent);
				isGetToken = false;
			} else {
				Toast.makeText(activity, R.string.account_up_to,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Toggles the list's sort mode and shows the remove tile only while sorting; the back key, the
	 * Back and Edit menu items and menu3 all go through here.
	 */
	private void ColumnSwap() {
		sortable = !sortable;
		list.setSortMode(sortable);
		if (sortable) {
			imgRemoveTile.setVisibility(View.VISIBLE);
		} else {
			imgRemoveTile.setVisibility(View.GONE);
		}
	}
}
