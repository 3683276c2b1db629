/*
 * Drives the main screen: a ViewPager of timeline pages, each held in pageList as a PageView that
 * bundles its saved ListStatus settings, its PageData items, and a lazily created list view,
 * footer, adapter and optional Stream. onCreate loads the accounts into the shared MyTwitterData
 * holder. When any exist, loadAfter rebuilds pageList from saved state, from the saved user list,
 * or as three default pages, and setMyPager installs MyPagerAdapter, whose timelineStart starts
 * streams or loads tweets as pages are built. Lifecycle callbacks pause, resume and tear down
 * streams, save mention and history lists, and remember the open page. An optional extended post
 * area feeds PostTask, which limits concurrent posts through a shared ActionQueue and adds
 * experience points when the last running post finishes.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyHashButtonOnClickListener;
import com.ObleVel.biyontterpro.Listener.MySaveUserOnLongClickListener;
import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.Listener.PostSaveOnClickListener;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.Listener.mySpaceButtonOnClickListener;
import com.ObleVel.biyontterpro.TweetToDatabase.DatabaseWithTwitterArrayList;
import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.AdWrapper;
import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.ImageTask;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.Util.MenuText;
import com.ObleVel.biyontterpro.Util.MenuText_ja;
import com.ObleVel.biyontterpro.Util.MyHandler;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.TestTask;
import com.ObleVel.biyontterpro.Util.Tweet;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.licence.AboutActivity;
import com.ObleVel.biyontterpro.settings.MenuList;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public final class TwitterProjectActivity extends Activity {
	/**
	 * Preference key set to true once the first-run image dialog in isFirstDialog has been shown.
	 */
	private static final String BIYONSTART = "BiyonsDialog";
	/**
	 * Preference key holding the day of month of the last daily bonus, compared in loadAfter.
	 */
	private static final String BONUS = "DAYLY_BONUS";
	/**
	 * Preference key for the pager index that onPause saves and setMyPager reopens.
	 */
	private static final String DEFAULTROW = "TwitterDefaultRow";
	/**
	 * Id and screen name passed to AnalyticsUtils.sendLog at the end of onCreate.
	 */
	private static final String ID = "10";
	private static final String NAME = "Main";

	/**
	 * Reference to this activity, so anonymous and inner classes can pass it without writing
	 * TwitterProjectActivity.this.
	 */
	private final Activity activity = this;
	/**
	 * Shared holder from TwitterHolder.getInstance, fetched first in onCreate. It carries the
	 * account array, the screen-name list for @ completion, the temp list, the history adapter and
	 * the reply list (arraylist) that several methods reset.
	 */
	private MyTwitterData mdata;
	/**
	 * Receives the scroll-to-top message that the Tools list-up action sends after setData names
	 * the page.
	 */
	private final MyHandler mHandler = new MyHandler();
	private AdWrapper adWrapper = null;
	private ViewPager mViewPager = null;
	/**
	 * Screen backlight control: switched on in onResume, off in onPause, and toggled by the
	 * volume-up key.
	 */
	private final MyBackLight light = new MyBackLight(activity);
	/**
	 * Tracks whether the tweet popup was switched on from Tools; finish also sets it. While it is
	 * true, onStop does not start the popup and onStart does not stop it.
	 */
	private boolean isTweetPopupFlag = false;
	/**
	 * Drawer page-list adapter, replaced on every setNavigationDrawer call; onPageSelected
	 * recolors its rows, so it must exist before the first page change.
	 */
	private DialogAdapter drawerAdapter;


	/**
	 * Experience points gathered from PostTask results since the last success toast, guarded by
	 * the synchronized addExpNum and getExpNum.
	 */
	private int expNum = 0;

	private LinearLayout exPostLayout = null;//拡張投稿エリアのlayout

	/**
	 * True for 200 ms after a left Ctrl key press; dispatchKeyEvent handles the next key pressed
	 * in that window as a shortcut.
	 */
	private boolean isActionCtrl = false;
	/**
	 * Main-thread handler for all delayed work in this class. It also carries mRunnable, so
	 * onResume can cancel a pending screen-off shutdown.
	 */
	private final Handler handler = new Handler();

	/**
	 * Set by setMyPager to the index of the first stream page in landscape. instantiateItem binds
	 * that page to the layout's own list view instead of a new one.
	 */
	private int landMain = 0;//横持の時のメインの番号
	private boolean isOpenOptionMenu = false;//OptionMenuのフラグ
	/**
	 * May be null when the chosen layout has no drawer, so each use checks it.
	 */
	private DrawerLayout mDrawer;

	// ページのリスト
	private ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList = null;

	//フラグ関連
	private static boolean isUse = false;
	/**
	 * Static so it outlives this instance: when no account is stored, onCreate opens the account
	 * screen only on the first such creation in the process. isUse, declared above, is static for
	 * the same reason; it becomes true once accounts load, gates most user actions, and is cleared
	 * in onDestroy.
	 */
	private static boolean isOAuth = false;
	/**
	 * True while the back key's three-second exit window is open; a second back press during that
	 * time finishes the activity.
	 */
	private boolean flag;

	private TwitterUser exTweetUser = null;//拡張ツイートエリアで呼び出されたときにここへユーザー情報が格納される

	/**
	 * Delay in milliseconds, 60 seconds, between a screen-off broadcast and the check in
	 * mRunnable.
	 */
	protected static final long SHUTTIME = 60000L;

	/**
	 * Kept so the "press again" toast can be canceled when the second back press finishes the
	 * activity.
	 */
	private Toast finishToast = null;
	/**
	 * Shared by every PostTask. It counts running posts through addTaskNum and minusTaskNum, and
	 * holds posts waiting because getMaxTask was reached; each finishing task starts the next
	 * waiting one.
	 */
	private ActionQueue<ActionTweetItem> queue = new ActionQueue<ActionTweetItem>(5);
	/**
	 * In-reply-to status id for the next extended-area post; -1 means a plain tweet.
	 * setExtremeReply sets it, and it is reset after each postClick, on back press, and when the
	 * text counter returns to 140.
	 */
	private long reply_id = -1L;

	//画面オフのままなら再起動して終了させる
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs SHUTTIME after the screen turned off. If the screen is still off, it relaunches
			// this activity with FLAG_ACTIVITY_CLEAR_TOP and calls finish 3 seconds later, which
			// leads to onDestroy and its stream shutdown.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn()) {
				Intent intent = new Intent(activity, TwitterProjectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				}, 3000);
			}
		}
	};

	//画面オフを受け取ったら一定時間後に終了処理を予約
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each screen-off broadcast schedules another check. onResume removes every pending
			// copy with removeCallbacks, so coming back to the screen cancels them.
			handler.postDelayed(mRunnable, SHUTTIME);
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Views, adapters and streams are not saved. Only the parallel lists of page data and page
		// settings are kept, and onCreate pairs them back by index.
		if (pageList != null) {
			//PageDataとListStatusに分けて保存する
			ArrayList<PageData<TwitterStatus>> alist = new ArrayList<PageData<TwitterStatus>>();
			ArrayList<ListStatus> llist = new ArrayList<ListStatus>();
			try {
				for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
					alist.add(page.pageData);
					llist.add(page.listStatus);
				}
				outState.putParcelableArrayList("ListDataKey", alist);
				// The settings are stored as a Serializable array, which onCreate casts back to
				// ListStatus[].
				outState.putSerializable("ListDataStatus", llist.toArray(new ListStatus[llist.size()]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The holder is needed before super.onCreate because the orientation and theme are set
		// from it first.
		mdata = TwitterHolder.getInstance(activity);//インスタンス

		// A stored landscape flag locks the screen to landscape; the sensor setting below can
		// override it.
		if (mdata.getIsLandscape()) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// setTheme runs before super.onCreate and setContentView so the theme applies to this
		// window.
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);

		//progressbar
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		//ステータスバー（タイトル）表示設定
		if (!MySettings.isTitleBar(activity)) requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトル非表示

		//autorotate
		if (MySettings.isOrientationSensor(activity)) {
			// With sensor rotation on, the holder's landscape flag follows the current
			// configuration, and onConfigurationChanged keeps it updated afterwards.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mdata.setIsLandscape(true);
			}
			else {
				mdata.setIsLandscape(false);
			}
		}

		// ソフトキーボードを隠す
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Read once here for the saved action mode.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

		//背景画像設定
		ImageUtils.setMainActivity_backGround(activity);

		//画面オフで自動終了
		if (MySettings.isAutoShutDown(activity)) {
			// Registered only when auto shutdown is enabled; onDestroy unregisters under the same
			// setting. A RuntimeException from registration is ignored.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			try {
				registerReceiver(mReceiver, filter);
			} catch (RuntimeException e) {
			}
		}

		//タイムライン保存データ読み出し
		pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
		// Pages come back only when both saved lists exist and have the same length. Otherwise
		// pageList stays empty and loadAfter reads the user list file instead.
		if (savedInstanceState != null) {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<PageData<TwitterStatus>> alist = savedInstanceState.getParcelableArrayList("ListDataKey");
				ListStatus[] llist = (ListStatus[]) savedInstanceState.getSerializable("ListDataStatus");
				if (alist.size() == llist.length) {
					for (int i = 0; i < alist.size(); i++) {
						pageList.add(new PageView<TwitterStatus, TwitterAdapter>(alist.get(i), llist[i]));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//レイアウト
		if (MySettings.isMain2(activity)) setContentView(R.layout.main);
		else setContentView(R.layout.main2);

		// Created after setContentView. startActivity, onResume, onPause and onDestroy forward to
		// it when it is not null.
		adWrapper = new AdWrapper(activity);
		//ナビゲーションドロワーレイアウト設定
		mDrawer = (DrawerLayout) findViewById(R.id.Main_DrawerLayout_main);
		if (mDrawer != null) {
			// The drawer's page list is rebuilt each time it opens, so page names and the
			// highlighted current page reflect any changes since setMyPager.
			mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerStateChanged(int newState) {
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					setNavigationDrawer();
				}

				@Override
				public void onDrawerClosed(View drawerView) {
				}
			});
		}

		FileReadWrite fr = new FileReadWrite(activity);//ファイルリードライト

		// 検索ボタン定義
		final ImageButton searchButton = (ImageButton) findViewById(R.id.Main_imageButton_Search);
		// Search and its long press act only after the accounts have loaded (isUse).
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUse) {
					Intent hintent = new Intent(activity, TwitterSearchActivity.class);
					hintent.putExtra("STRING", (String) null);
					// Request code 9 matches none of the codes onActivityResult checks, so
					// returning from search takes the general path that restarts stopped streams
					// and prepends new tweets.
					TwitterProjectActivity.this.startActivityForResult(hintent, 9);
				}
			}
		});
		searchButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isUse) {
					// A long press opens MatchPlayerDialog; finalTask calls its stopTimer during
					// teardown.
					MatchPlayerDialog mpd = new MatchPlayerDialog(activity);
					mpd.showDialog();
				}
				return true;
			}
		});

		// 更新ボタン定義
		ImageButton update = (ImageButton) findViewById(R.id.imageButton_update);
		// Refreshes the visible page: it prepends newer tweets when the page has rows, and does a
		// full fetch otherwise.
		update.setOnClickListener(new UpdateButtonOnClickListener());

		// ツイートボタンのリスナー定義
		ImageButton imgbt = (ImageButton) findViewById(R.id.imageButton_post);//投稿ボタン定義
		imgbt.setOnClickListener(new ButtonOnClickListener());//クリック
		imgbt.setOnLongClickListener(new View.OnLongClickListener() {//長押し

			@Override
			public boolean onLongClick(View v) {
				if (isUse) {
					// A long press writes the current experience with writeExp before reading it
					// back with readExp for the dialog.
					Biyooooon.writeExp(activity);
					//Exp表示ダイアログ
					final AlertDialog mdialog = new MyAlertDialog(activity);
					final int myexp = Biyooooon.readExp(activity);

					mdialog.setTitle(R.string.main_now_ex);//title
					mdialog.setIcon(R.drawable.list);//icon
					// Next is getNextExp minus the current points; with 420 points and a next
					// threshold of 500 it shows Next.80.
					mdialog.setMessage(String.format("Exp：%dP,Lv.%d,Next.%d",
							myexp, Biyooooon.getLevel(), Biyooooon.getNextExp() - myexp));
					// The positive button drafts a level tweet. It goes into the extended edit
					// text when that area exists, otherwise to SetPost with the default account; a
					// lookup failure inside the area also falls back to SetPost.
					mdialog.setButton(AlertDialog.BUTTON_POSITIVE, "≡(　ε:)", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String str = String.format("≡(　ε:)<Lv.%d,%dPtなう #びよーん", Biyooooon.getLevel(), myexp);
							if (exPostLayout != null) {
								try {
									EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
									et.setText(str);
									et.setSelection(0);
								} catch (Exception e) {
									SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
								}
							}
							else {
								SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
							}
						}
					});
					mdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", (DialogInterface.OnClickListener) null);
					mdialog.show();
				}
				return true;
			}
		});


		//オプションメニューボタンを設定、設定によってオプションボタンを表示・非表示にする
		final ImageButton menuButton = (ImageButton) findViewById(R.id.button_menu);
		// The menu button gets a handler only when the option-button setting is on. It toggles the
		// options menu using isOpenOptionMenu, which onPrepareOptionsMenu sets and
		// onOptionsMenuClosed clears.
		if (menuButton != null && MySettings.isShowOptionButton(activity)) {
			menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOpenOptionMenu) activity.closeOptionsMenu();
					else activity.openOptionsMenu();
				}
			});
		}

		//アクションモード設定
		setActionMode(sp.getInt(TwitterButtonActions.LINEMODE, 1), false);

		// スペースボタン定義
		final ImageButton imgbt_account = (ImageButton) findViewById(R.id.imageButton_myspace);
		// A long press opens the Tools dialog. The short click is set in loadAfter, because its
		// listener needs pageList.
		imgbt_account.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				setTools();
				return true;
			}
		});

		// Exp表示設定
		if (!MySettings.isActionIconsShow(activity)) {
			((ProgressBar) findViewById(R.id.Main_progressBar_exp)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.Main_textView_level)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.Main_textView_mode)).setVisibility(View.GONE);
		}

		// アカウントデータ読み込み
		try {
			// loadAfter runs only when the stored accounts are read back and at least one exists.
			// If readTwitterArray returns false or the array is empty, the account screen branch
			// below runs instead.
			if (mdata.twitterArray.readTwitterArray(activity) && mdata.twitterArray.size() != 0) {//アカウントデータGET!

				loadAfter();//Expを読み込んでデータダイアログやLv表示を決定

				//ウェイクアップツイート
				if (MySettings.isWakeUpTweet(activity) && !isUse) {
					// The wake-up tweet is posted 2 seconds later through PostTask with isEditText
					// false, so it does not touch the extended post area. Because isUse is static
					// and still false here, this happens only on the first creation in the
					// process.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new PostTask(mdata.twitterArray.getDefaultTwitter(), false).execute(new StatusUpdate(activity.getString(R.string.WakeUp) + Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 100) + " " + activity.getString(R.string.myTag)));
						}
					}, 2000);
				}

				// Set only after loadAfter has run; from here on the guarded handlers act.
				isUse = true;
			}

			else if (isOAuth == false) {
				// With no account, this branch opens the account screen as a new-account flow once
				// per process, primes the experience views and file, then closes this activity.
				Intent intent = new Intent(this, DragnDropAccountActivity.class);//OAuth用意
				intent.putExtra("ISNEWACCOUNT", true);
				startActivity(intent);
				isOAuth = true;

				//Expの読み込みとフラッシュ化、リソース露出のため一度読み込んでおく
				try {
					// Biyooooon gets the context and the experience views before readExp, setValue
					// and writeFileExp run; any failure is only logged.
					Biyooooon.setContext(getApplicationContext());
					Biyooooon.setExpProgress((ProgressBar) findViewById(R.id.Main_progressBar_exp));
					Biyooooon.setLevelLabel((TextView) findViewById(R.id.Main_textView_level));
					Biyooooon.readExp(activity);
					Biyooooon.setValue();
					Biyooooon.writeFileExp(activity);//念のためフラッシュ
				} catch (Exception e) {
					e.printStackTrace();
				}

				// finish does not return early, so the rest of onCreate still runs before the
				// activity closes.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Saved screen names for @ completion. A failed read leaves an empty list, which
			// onPause writes back.
			mdata.screenList = fr.loadText("TwitterProject");
		} catch (Exception e) {
			mdata.screenList = new ArrayList<String>();
		}
		//一時リストをちょっと待ってから読み込む
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after 1 second. The temp list is initialised asynchronously only when it is
				// empty and not yet loaded; when that finishes, every page that has an adapter is
				// told to redraw.
				DatabaseWithTwitterArrayList tempList = mdata.getTempList();
				if (tempList.size() == 0 && !tempList.isLoaded()) {
					mdata.getTempList().asyncInitData(200, new DatabaseWithTwitterArrayList.OnInitData() {
						@Override
						public void onInitData() {
							try {
								for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
									if (page.adapter != null) page.adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}, 1000);


		//AnalyticsTracker
		AnalyticsUtils.sendLog(activity, ID, NAME, "MainPV");
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Clears the flag that onPrepareOptionsMenu set, so the menu button opens the menu on its
		// next press.
		isOpenOptionMenu = false;
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Positions in this list are the indexes OtherOnItemClickListener switches on: 0 Biyon, 1
	 * UPLIST, 2 ACTIONMODE, 3 TIMELINE, 4 SCREENORIENTATION, 5 Menu, and for pro users 6 EXP and 7
	 * TOAST. Adding or reordering rows here must stay in step with those constants.
	 */
	private void setTools() {
		if (isUse) {
			AlertDialog dialog = new MyAlertDialog(activity);
			dialog.setTitle("Tools≡(　ε:)");
			MenuText menu;
			if (MySettings.isJapanese(activity)) menu = new MenuText_ja();
			else menu = new MenuText();
			boolean master = mdata.getPro();

			final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();//リスト
			list.add(new DialogStatus(R.drawable.bomb, "≡(　ε:)≡(　ε:)", 3));//ばくだん
			list.add(new DialogStatus(R.drawable.list, menu.UP, 3));//list
			list.add(new DialogStatus(R.drawable.media, menu.ActionMode, 3));//アクションモード
			list.add(new DialogStatus(R.drawable.url, menu.GetTimeline, 3));//Get Timeline
			list.add(new DialogStatus(R.drawable.media, menu.ChangeScreenOrientation, 3));//ScreenOrientation
			list.add(new DialogStatus(R.drawable.url2, "Menu", 0));    //Menu

			//Pro
			if (master) {
				// Pro rows are appended last, so positions 0 to 5 are the same with or without
				// them.
				list.add(new DialogStatus(R.drawable.retweet, menu.RegularExpression, 3));//正規表現
				list.add(new DialogStatus(R.drawable.kai, menu.Toast, 3));//toast
			}

			// OtherOnItemClickListener receives the dialog so it can dismiss it after any row is
			// handled.
			new MySetDialog(activity).ShowMyDialog(activity, dialog, list, new OtherOnItemClickListener(activity, dialog));//ダイアログ
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//回転したときの処理
		super.onConfigurationChanged(newConfig);
		// Keeps the holder's landscape flag in step with the new configuration; setMyPager and
		// instantiateItem read it to choose the landscape stream layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mdata.setIsLandscape(true);
		}
		else {
			mdata.setIsLandscape(false);
		}

	}

	//アクションモードを選択するダイアログ
	private void selectActionMode() {
		// The two rows are mapped to modes by the click handler below; setActionMode accepts only
		// 1 and 3.
		final AlertDialog dialog = new MyAlertDialog(activity);
		dialog.setTitle("SetMode≡(　ε:)");
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		list.add(new DialogStatus(R.drawable.comv, activity.getString(R.string.account_main), 3));
		list.add(new DialogStatus(R.drawable.media, activity.getString(R.string.account_select), 3));
		final ListView listView = new ListView(activity);
		listView.setScrollingCacheEnabled(false);
		final DialogAdapter adapter = new DialogAdapter(activity, R.layout.dialog_row, list);
		listView.setAdapter(adapter);
		listView.setBackgroundResource(TwitterHolder.getInstance(activity).getThemeColor());
		dialog.setView(listView);
		dialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				int i = list.size() - 1;
				final DialogAdapter adapter = (DialogAdapter) listView.getAdapter();
				switch (position) {
					case 0:
					case 1:
						// Position 0 becomes mode 1 (main account). Position 1 is bumped to 2 and
						// becomes mode 3 (selected accounts).
						if (position == 1) position++;
						//アクションモード設定
						setActionMode(position + 1, true);
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}

	//MainActivityのアクションモードを設定
	private void setActionMode(int mode, boolean show) {
		String text;
		// Unknown modes return before saving, so the stored mode and its label stay as they were.
		// onCreate calls this with show false to restore the mode without a toast.
		switch (mode) {
			//1がメインアカウント、3が選択アカウント
			case 1:
				if (show) Toast.makeText(activity, "MainAccount≡(　ε:)", Toast.LENGTH_SHORT).show();
				text = "Main";
				break;
			case 3:
				if (show) Toast.makeText(activity, "SelectAccounts≡(　ε:)", Toast.LENGTH_SHORT).show();
				text = "Select";
				break;
			default:
				return;
		}
		//セーブ
		try {
			// Saved under TwitterButtonActions.LINEMODE, the same key onCreate reads back with a
			// default of 1.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(TwitterButtonActions.LINEMODE, mode).apply();
			//文字表示
			TextView modeText = (TextView) findViewById(R.id.Main_textView_mode);
			modeText.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//データのロード後に行う処理
	private void loadAfter() {
		//自分のステータス表示
		try {
			// Biyooooon gets the context, the experience bar and the level label, then readExp and
			// setValue run in that order. Any failure here, including starting the bonus task, is
			// logged and page setup continues.
			Biyooooon.setContext(getApplicationContext());
			Biyooooon.setExpProgress((ProgressBar) findViewById(R.id.Main_progressBar_exp));
			Biyooooon.setLevelLabel((TextView) findViewById(R.id.Main_textView_level));
			Biyooooon.readExp(activity);
			Biyooooon.setValue();
			//デイリーボーナス
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs off the UI thread. It compares today's day of month in the Asia/Tokyo
					// zone with the stored one and stores today when they differ; the first run
					// finds -1 and so grants. For example, stored 14 and today 15 stores 15 and
					// returns true.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					Boolean b;
					Time time = new Time("Asia/Tokyo");
					time.setToNow();
					int day = time.monthDay;//今日の日付
					int oldDay = sp.getInt(BONUS, -1);//過去の日付
					if (oldDay != day) {
						sp.edit().putInt(BONUS, day).apply();
						b = true;
					}
					else {
						b = false;
					}
					return b;
				}

				@Override
				protected void onPostExecute(Boolean aBoolean) {
					super.onPostExecute(aBoolean);
					if (aBoolean != null && aBoolean) {
						// The grant and its toast happen on the UI thread in onPostExecute, using
						// returnExp(8) for the amount shown.
						int bonus = Biyooooon.returnExp(8);
						Toast.makeText(activity, String.format("Daily Bonus! %d pt!", bonus), Toast.LENGTH_LONG).show();
					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pageList == null) {
			new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
		}
		//保存ユーザーリスト
		if (pageList.size() == 0) {//pageListが空の時、ListStatusを読み出しにかかる
			// Reached only when pageList was not restored from saved state; a null result means
			// there is no saved user list.
			ArrayList<ListStatus> list = new FileReadWrite(activity).userListRead();
			// Default layout of three pages: History (mode 80, saved and database-backed), a
			// streaming multi-user timeline (mode 30) with auto loading, and a multi-user mention
			// page (mode 20). They are written to the user list file at once, and the extended
			// post area is switched on.
			if (list == null) {
				pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
				pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
				pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
				pageList.get(0).listStatus.name = "History";
				pageList.get(0).listStatus.setIsSave(true);
				pageList.get(0).pageData.setArrayList(new DatabaseWithTwitterArrayList(activity, "history"));
				// The "newName" part is replaced in onResume, which renames every multi-user page
				// after the default account's screen name.
				pageList.get(1).listStatus.name = String.format("MU(%s):%s", "TL", "newName");
				pageList.get(2).listStatus.name = String.format("MU(%s):%s", "MT", "newName");
				pageList.get(1).listStatus.setIsMulti(true);
				pageList.get(2).listStatus.setIsMulti(true);
				pageList.get(1).listStatus.setIsStream(true);
				pageList.get(1).listStatus.setAutoLoading(true);
				pageList.get(2).listStatus.setIsMention(true);
				pageList.get(0).setMode(80);//履歴
				pageList.get(1).setMode(30);//タイムライン
				pageList.get(2).setMode(20);//メンション
				new FileReadWrite(activity).userListWrite(pageList);
				MySettings.setExtremePost(activity, true);
				setExTweetShow(true);
			} else {
				// Pages are rebuilt from the saved settings. A history page whose list is not yet
				// database-backed gets one, and each page is bound to the account with the same
				// userId. A page with no match keeps a null account, which instantiateItem tries
				// to fill again.
				pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
				for (int i = 0; i < list.size(); i++) {
					PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();
					page.listStatus = list.get(i);
					if (page.listStatus.getMode() == 80 && !(page.pageData.getList() instanceof DatabaseWithTwitterArrayList)) {
						page.pageData.setArrayList(new DatabaseWithTwitterArrayList(activity, "history"));
					}
					for (TwitterUser tu : mdata.twitterArray) {
						if (page.listStatus.userId.equals(tu.userId)) {
							page.pageData.listTwitter = tu;
							break;
						}
					}
					pageList.add(page);
				}
			}
		}

		//UserColor読み込み
		UserColorCache.loadUserColors(activity);

		//ページャー
		setMyPager();

		//アカウント
		final ImageButton imgbt_account = (ImageButton) findViewById(R.id.imageButton_myspace);
		// The callback refreshes the current page after the account button switches accounts.
		final TwitterCallBack callBack = new MySpaceOnClickCallBack();
		imgbt_account.setOnClickListener(new mySpaceButtonOnClickListener(activity, mdata.twitterArray, pageList, callBack));

		//最初の起動時のみ表示するダイアログ
		isFirstDialog();

		//タイトル設定
		activity.setTitle(String.format("By %s:%s", mdata.twitterArray.getDefaultScreenName(), activity.getResources().getString(R.string.hello)));
	}

	//初めの起動時に表示されるダイアログ
	private void isFirstDialog() {
		//最初の起動時かのチェック
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// The flag is written inside the delayed runnable, only after the dialog has been shown.
		boolean isfirst = sp.getBoolean(BIYONSTART, false);
		if (!isfirst) {
			//ちょっと遅延をかけて起動
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = new MySetDialog(activity).getDialog();
					//image用意
					ImageView imageView = new ImageView(activity);
					imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.biyonstart));
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					//表示
					dialog.setTitle(R.string.Newly_nabi);
					dialog.setView(imageView);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
					dialog.show();
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(BIYONSTART, true).apply();
				}
			}, 2000);
		}
	}

	//PagerAdapter
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * One refresh listener is created on first use and shared by every page's list view.
		 */
		private RefreshableListView.OnRefreshListener listener = null;
		/**
		 * Decides when pages load. When true, pages load in timelineStart as each one is built;
		 * when false, loading waits for onPageSelected in setMyPager.
		 */
		private final boolean isOldLoad = MySettings.isOldAutoLoading(activity);
		private final boolean isDisableDrawingCache = MySettings.isDisableListViewDrawingCache(activity);

		/**
		 * setMyPager assigns mViewPager before it builds this adapter, so the drawing-cache switch
		 * reaches the pager.
		 */
		public MyPagerAdapter() {
			if (isDisableDrawingCache && mViewPager != null) {
				mViewPager.setDrawingCacheEnabled(false);
			}
		}

		//タイトル表示
		@Override
		public CharSequence getPageTitle(int position) {
			// Falls back to the base class title when the index is out of range or the page has no
			// settings.
			CharSequence name;
			try {
				name = pageList.get(position).listStatus.name;

			} catch (IndexOutOfBoundsException | NullPointerException e) {
				name = super.getPageTitle(position);
			}
			return name;
		}

		/**
		 * Builds or reuses the view for one page. A stream or mention page that already has a list
		 * view is returned as it is. Every other page gets a fresh list view, footer and listeners
		 * each time, keeping its adapter only if one still exists.
		 */
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			View view;
			if (pageList == null) {
				view = null;
			} else {
				// The condition below reads as (not stream and not mention) or no list view yet,
				// because && binds tighter than ||.
				PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);
				//既存のアダプター、リストビューがないなら作成
				if (!page.listStatus.getIsStream() && !page.listStatus.getIsMention() || page.listView == null) {
					//既存ユーザーリストの場合ここでユーザーを復元する
					if (page.pageData.listTwitter == null) {
						// A page saved without a matching account gets one here by userId; if none
						// matches, listTwitter stays null.
						for (int i = 0; i < mdata.twitterArray.getArraySize(); i++) {
							if (page.listStatus.userId.equals(mdata.twitterArray.getIndexUserId(i))) {
								page.pageData.listTwitter = mdata.twitterArray.getIndexTwitterUser(i);
								break;
							}
						}
					}

					LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					// Mode 40 copies its target user and then falls through into default. Mode 70
					// builds the search page, mode 60 targets the page's own name and userId, and
					// every other mode uses default.
					switch (page.getMode()) {
						case 40:
							page.pageData.targetId = page.listStatus.getTargetUserId();
							page.pageData.targetName = page.listStatus.getTargetScreenName();
						default:
							//リストビュー
							if (page.listStatus.getIsStream()) {//ストリームは初期ロードをさせないようにする
								// In landscape, the stream page numbered landMain takes the list
								// view already in the main layout and gives the pager an empty
								// placeholder; other stream pages get a new list view.
								// Pull-to-refresh loading is off for streams, which receive tweets
								// from their Stream.
								if (mdata.getIsLandscape() && position == landMain) {
									page.listView = (RefreshableListView) findViewById(R.id.Main_pull_refresh_list);
									view = mInflater.inflate(R.layout.empty, null);
								} else {
									page.listView = new RefreshableListView(activity);
									view = null;
								}
								((RefreshableListView) page.listView).setIsEnabled(false);//自動読み込みしないようにする
							} else {
								page.listView = new RefreshableListView(activity);
								// History pages also have pull-to-refresh loading turned off.
								if (page.getMode() == 80) {
									((RefreshableListView) page.listView).setIsEnabled(false);
								}
								view = null;
							}
							break;
						case 70://検索
							// The search page inflates its own layout, takes its list view from
							// inside it, and binds the sliding drawer's hashtag, search-history
							// and search buttons to this page.
							view = mInflater.inflate(R.layout.search, null);
							page.listView = (RefreshableListView) view.findViewById(R.id.Search_pull_refresh_list);
							//ドロワー内イベント作成
							final WrappingSlidingDrawer mDrawer = (WrappingSlidingDrawer) view.findViewById(R.id.slidingDrawer_search);
							final Button slide_hash = (Button) view.findViewById(R.id.Button_sliding_hash);
							final Button slide_log = (Button) view.findViewById(R.id.Button_sliding_log);
							slide_hash.setOnClickListener(new MyHashButtonOnClickListener(activity, page, MyHashButtonOnClickListener.SEARCH, mDrawer));
							slide_log.setOnClickListener(new MySearchHistoryOnClickListener(activity, page, MyHashButtonOnClickListener.SEARCH, mDrawer));
							EditText et = (EditText) view.findViewById(R.id.editText_sliding);
							Button slide = (Button) view.findViewById(R.id.Button_sliding);
							slide.setOnClickListener(new SetSearch(activity, page, mDrawer, et));
							break;
						case 60:
							// Mode 60 pages use their own name and userId as the target.
							page.pageData.targetName = page.listStatus.name;
							page.pageData.targetId = page.listStatus.userId;
							page.listView = new RefreshableListView(activity);
							view = null;
							break;
					}


					if (listener == null) {
						listener = new MyOnRefreshListener();
					}//リスナー作成
					// Turns off the list view's scrolling and drawing caches when the setting asks
					// for it, matching what the constructor did for the pager.
					if (isDisableDrawingCache) {
						page.listView.setScrollingCacheEnabled(false);
						page.listView.setDrawingCacheEnabled(false);
					}
					((RefreshableListView) page.listView).setOnRefreshListener(listener);//リスナー設定
					page.listView.setFastScrollEnabled(MySettings.isFastScroll(activity));//FastScroolを設定
					//footer作成
					page.footer = mInflater.inflate(R.layout.footer_row, null);
					// The footer holds the loading spinner and a text line; history pages hide the
					// text.
					if (page.getMode() == 80)
						page.footer.findViewById(R.id.fut_bottomtext).setVisibility(View.GONE);
					page.listView.addFooterView(page.footer);
					page.listView.setFooterDividersEnabled(false);

					// timelineStart, called next, reads both the footer and the adapter, so both
					// must be set first.
					if (page.adapter == null)
						page.adapter = new TwitterAdapter(activity, R.layout.twitter_row, page.pageData.getList(), mdata.twitterArray, page);//リストTweet用Adapter

					//ここでアダプター類のセット他、ストリーム展開を発射する
					timelineStart(page, position);

					// In the landscape placeholder case, the placeholder is the view added and
					// returned; otherwise the list view itself is. isViewFromObject compares the
					// returned object with the pager's child views.
					if (view != null) {
						container.addView(view);
					} else {
						container.addView(page.listView);
						view = page.listView;
					}
				} else {
					// A reused stream or mention list view was never removed by destroyItem, so it
					// is returned without being added again.
					view = page.listView;
				}
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key object, so comparing the two
			// decides which view belongs to a page.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only pages that are neither stream nor mention are detached and dropped. Stream and
			// mention pages keep their view, adapter and footer, which their Stream wiring refers
			// to.
			if (!pageList.get(position).listStatus.getIsStream() && !pageList.get(position).listStatus.getIsMention()) {
				((ViewPager) container).removeView((View) object);
				pageList.get(position).listView = null;
				pageList.get(position).adapter = null;
				pageList.get(position).footer = null;
				// Asks for a garbage collection right after dropping the page's references.
				System.gc();
			}
		}


		@Override
		public int getCount() {
			// Reports zero pages while pageList is null.
			int i = 0;
			try {
				i = pageList.size();
			} catch (NullPointerException e) {
			}
			return i;
		}

		/**
		 * Starts the data for a freshly built page, then attaches the adapter, the footer state
		 * and the listeners.
		 */
		private void timelineStart(PageView<TwitterStatus, TwitterAdapter> page, int position) {
			// A streaming timeline page (mode 30) starts a new Stream when it has none or its
			// Stream is not running (getflag false). It then registers the adapters of mention
			// pages for the same user as sub adapters, so the stream feeds them too.
			if (page.listStatus.getMode() == 30 && page.listStatus.getIsStream()) {
				// 　ストリーム展開
				if (page.stream == null || !page.stream.getflag()) {
					try {
						page.stream = new Stream(activity, mdata.twitterArray, page);
						page.stream.StreamStatus();//ストリーム展開を行う
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//サブアダプター設定
				if (page.stream != null) {
					if (page.adapter != null) {
						for (PageView<TwitterStatus, TwitterAdapter> pg : pageList) {
							if (pg.listStatus.getIsMention() && pg.adapter != null && pg.listStatus.userId.equals(page.listStatus.userId)) {
								page.stream.setSubAdapter(pg.adapter);//アダプターをサブアダプターとして登録する
							}
						}
					}
				}
				//タイムライン読み込み
				if (page.listStatus.getIsSave()) {
					// When the page has saved data, newer tweets are prepended right away.
					frontOfAddTimeline(position);//保存がある時のみ読み込む
				}
			} else if (page.listStatus.getMode() == 20 && page.listStatus.getIsMention()) {
				// ストリームの方にくっつけるだけ
				for (PageView<TwitterStatus, TwitterAdapter> pg : pageList) {
					// A mention page (mode 20) adds its adapter to any running stream page of the
					// same user. This covers a mention page built after its stream; the branch
					// above covers the reverse order.
					if (pg.stream != null && pg.listStatus.getIsStream() && pg.listStatus.userId.equals(page.listStatus.userId)) {
						pg.stream.setSubAdapter(page.adapter);
					}
				}
			} else if (page.listStatus.getMode() == 80 && !page.getIsLoadTimeline()) {
				// A history page that is not yet loaded registers its adapter with the holder and
				// reads its saved file only when its list is not database-backed. It is then
				// marked loaded, so this runs once.
				mdata.setHistoryAdapter(pageList, page.adapter, page.pageData.getList());
				if (!(page.pageData.getList() instanceof DatabaseWithTwitterArrayList)) {
					new GetData(page).execute();
				}
				page.setTimelineLoadFinished(true);
			}
			//adapter設置
			((ProgressBar) page.footer.findViewById(R.id.progressBar_footer)).setVisibility(View.INVISIBLE);
			page.listView.setAdapter(page.adapter);//adapterをセット
			page.adapter.notifyDataSetChanged();
			// History pages get no scroll listener.
			if (page.getMode() != 80)
				page.listView.setOnScrollListener(new MyScrollListener2(activity, page));//スクロールイベント作成
			// One listener object serves both click and long click.
			mOnItemClickListener2 mOnItemClickListener = new mOnItemClickListener2(activity, mdata.twitterArray, page, false);//クリックリスナー作成
			page.listView.setOnItemClickListener(mOnItemClickListener);//クリックセット
			page.listView.setOnItemLongClickListener(mOnItemClickListener);//長押しセット
			page.listView.setOnTouchListener(new mOntouchListener2(activity, page, page.stream));//タッチリスナー
			try {
				// In the older loading mode, plain pages without save or mention load through
				// getTL when auto loading is on, and are otherwise just marked loaded. Saved or
				// mention pages with 20 or more rows get newer tweets prepended.
				if (isOldLoad) {
					//ロードイベントスクロール
					if (!page.listStatus.getIsMention() && !page.listStatus.getIsSave()) {
						if (page.listStatus.getAutoLoading())
							getTL(page, 0);
						else
							page.setTimelineLoadFinished(true);
					} else if (page.getItemSize() >= 20) {
						frontOfAddTimeline(position);
					}
				}
			} catch (Exception e) { //例外処理
				e.printStackTrace();
			}
		}
	}

	private void setMyPager() {
		// Must run after pageList is complete; the adapter, the page listener and the landscape
		// setup below all index into it.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		final PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip_main);
		pagerTabStrip.setDrawFullUnderline(true);

		// tab隠す場合
		if (!MySettings.isShowTabStrip(activity)) {
			// A hidden tab strip is also shrunk to height 0 so it takes no space.
			pagerTabStrip.setVisibility(View.INVISIBLE);
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.height = 0;
			params.width = ViewPager.LayoutParams.MATCH_PARENT;
			pagerTabStrip.setLayoutParams(params);
			pagerTabStrip.setDrawFullUnderline(false);
		}

		// A color name containing "Red" or "Green" picks those resources, any other non-null name
		// picks blue, and null leaves the layout's defaults. The blue branch does not change the
		// experience bar's drawable.
		final String color = MySettings.isMainLineColor(activity);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.Main_progressBar_exp);

		if (color != null) {
			if (color.contains("Red")) {
				pagerTabStrip.setBackgroundResource(R.color.row_red);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.row_red));
				if (bar != null)
					bar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_exp_red));
				// On Lollipop and later, the status bar color is applied after clearing
				// FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = activity.getWindow();
					// ステータスバーの色を設定
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(activity.getResources().getColor(R.color.rowdr_red));
				}
			} else if (color.contains("Green")) {
				pagerTabStrip.setBackgroundResource(R.color.row_green);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.row_green));
				if (bar != null)
					bar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_exp_green));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = activity.getWindow();
					// ステータスバーの色を設定
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(activity.getResources().getColor(R.color.rowdr_green));
				}
			} else {
				pagerTabStrip.setBackgroundResource(R.color.row_blue);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.row_blue));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = activity.getWindow();
					// ステータスバーの色を設定
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(activity.getResources().getColor(R.color.rowdr_blue));
				}
			}
		}
		pagerTabStrip.setTextColor(Color.WHITE);

		//ナビゲーションドロワー
		setNavigationDrawer();
		// Both drawers are built before the adapter is set. setNavigationDrawer reads mViewPager's
		// current item, so mViewPager must already be assigned above.
		setNavigationDrawer_setting();

		//ページャーアダプター設定
		final PagerAdapter mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);

		//とりあえず履歴をロード
		for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
			// History pages are built now, whatever page is shown, so their adapters reach the
			// holder through timelineStart early.
			if (page.getMode() == 80)
				mPagerAdapter.instantiateItem(mViewPager, pageList.indexOf(page));
		}

		//ページリスナー設置
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Read once when the listener is created; a changed setting takes effect only after
			// setMyPager runs again.
			private boolean isOldLoad = MySettings.isOldAutoLoading(activity);

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Runs for each page that becomes current, including pages chosen from the drawer
				// and by setCurrentItem calls.
				final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);

				// For a selected stream page that has a Stream, writeTemp is called first.
				try {
					//ストリーム一時停止
					if (page.listStatus.getIsStream() && page.stream != null)
						page.stream.writeTemp();

					//ドロワーの色修正
					for (int i = 0; i < drawerAdapter.getCount(); i++) {
						// Rows are recolored by index, so drawer rows must stay in pageList order.
						// The current page gets 65535, the value setNavigationDrawer also uses,
						// and the others turn transparent.
						DialogStatus item = drawerAdapter.getItem(i);
						if (i == mViewPager.getCurrentItem()) {
							item.setColor(65535);
						} else {
							item.setColor(Color.TRANSPARENT);
						}
					}
					drawerAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}


				//アカウント変化を見ながら画像反映を行う
				if (page.pageData.listTwitter != null) {
					try {
						// When auto account switching is on and the page's account differs from
						// exTweetUser, the post area's account image and exTweetUser switch to
						// that account.
						if (exTweetUser == null || !page.pageData.listTwitter.equals(exTweetUser)) {
							if (MySettings.isAccountTweetAutoChange(activity)) {
								new ImageTask(activity).LoadMyUserImage(page.pageData.listTwitter, false);
								exTweetUser = page.pageData.listTwitter;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//自動読み込み連続タイムライン
				try {
					// Lazy loading, once per page, when the older mode is off. Mention or saved
					// pages read their file through GetData, auto-loading pages wait 200 ms and
					// then load, and the rest are only marked loaded.
					if (!isOldLoad && !page.getIsLoadTimeline()) {
						if (page.listStatus.getIsMention() || page.listStatus.getIsSave()) {
							new GetData(page).execute();
							page.setTimelineLoadFinished(true);
						} else if (page.listStatus.getAutoLoading()) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// After the delay, an empty non-stream page fetches its whole
									// timeline with the default account. Otherwise, if no Stream
									// is running, newer tweets are prepended.
									if (page.getItemSize() == 0 && !page.listStatus.getIsStream()) {
										try {
											new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), page, false, false).execute();
											page.setTimelineLoadFinished(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (page.stream == null || !page.stream.getflag()) {
										//対象ユーザーが未設定のユーザータイムラインは読み込まない
										boolean isTimeline = false;
										// A user timeline page (mode 40) whose target id is still
										// -1 is skipped and stays unloaded, so the next selection
										// tries again.
										if (page.getMode() == 40 && page.pageData.targetId == -1l) {
											isTimeline = true;
										}
										if (!isTimeline) {
											frontOfAddTimeline(position);
											page.setTimelineLoadFinished(true);
										}
									}
								}
							}, 200);
						} else {
							page.setTimelineLoadFinished(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//選択時に共通設定
				try {
					ImageButton imageButton = (ImageButton) activity.findViewById(R.id.button_menu);
					if (MySettings.isShowOptionButton(activity)) {
						// Search pages (mode 70) hide the floating menu button, and other pages
						// show it again; this only applies when the option button is enabled.
						if (page.getMode() == 70 && imageButton.getVisibility() == View.VISIBLE) {
							imageButton.setVisibility(View.INVISIBLE);
						} else if (imageButton.getVisibility() == View.INVISIBLE) {
							imageButton.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				//更新
				if (page.adapter != null) page.adapter.notifyDataSetChanged();
			}
		});

		//ランドスケープ時に特定のストリームをViewPagerに設定する
		if (mdata.getIsLandscape()) {
			// In landscape, the first stream page becomes landMain and is built now, so it takes
			// over the main layout's list view.
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				if (page.listStatus.getIsStream()) {
					landMain = pageList.indexOf(page);
					mPagerAdapter.instantiateItem(mViewPager, landMain);
					break;
				}
			}
		}

		// Starts on the page saved by onPause, defaulting to index 1. The pager keeps the index
		// within its pages, so the page is read back from it below.
		int defaultRow = PreferenceManager.getDefaultSharedPreferences(activity).getInt(DEFAULTROW, 1);
		//保存されたページから開始
		mPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(defaultRow, true);

		// The post area's account starts as the current page's account when auto switching is on,
		// and falls back to the default account when the page has none.
		if (MySettings.isAccountTweetAutoChange(activity)) {
			exTweetUser = pageList.get(mViewPager.getCurrentItem()).pageData.listTwitter != null ?
					pageList.get(mViewPager.getCurrentItem()).pageData.listTwitter : mdata.twitterArray.getDefaultTwitterUser();
		} else {
			exTweetUser = mdata.twitterArray.getDefaultTwitterUser();
		}
	}


	/**
	 * Waits for a target user id by checking every 300 ms. Checks run at about 300, 600 and 900 ms
	 * (count 0, 1, 2), and the fourth run, with count 3, gives up without loading. Once a target
	 * id appears, GetData loads and the page is marked loaded.
	 */
	private void getTL(final PageView<TwitterStatus, TwitterAdapter> page, final int count) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (count < 3) {
					if (page.pageData.targetId == -1l) {
						getTL(page, count + 1);
					} else {
						new GetData(page).execute();
						page.setTimelineLoadFinished(true);
					}
				}
			}
		}, 300);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every activity launched from here, including launches from inner classes, passes through
		// adWrapper first.
		if (adWrapper != null) adWrapper.startActivity(intent);
		super.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//バックライト
		if (light.getLightFlag()) {
			// A backlight that is already on gets lightOn(false) before the setting decides
			// whether to call lightOn(true).
			light.lightOn(false);
		}

		if (MySettings.isBackLight(activity)) {
			light.lightOn(true);
		}

		//ストリームユーザーの情報変化を読み込んで変更
		if (pageList != null) {
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {

				// Multi-user pages follow the current default account. They are renamed
				// "MU(mode):screenName", any mode other than 30, 20, 80 or 70 is reset to 30, and
				// a Stream bound to a different account is replaced through Stream.changeStream.
				if (page.listStatus.getIsMulti()) {
					String mode;
					boolean isStreamChageFlag = false;//MUのストリームが変化したかのフラグ
					// Compared before userId is overwritten below. For example, page user 111 and
					// default 222 give false, so the stream is switched.
					isStreamChageFlag = page.listStatus.userId.equals(mdata.twitterArray.getDefaultUserId());
					switch (page.listStatus.getMode()) {
						case 30:
							mode = "TL";
							break;
						case 20:
							mode = "MT";
							break;
						case 80:
							mode = "HT";
							break;
						case 70:
							mode = "SA";
							break;
						//それ以外の場合、TLに変更
						default:
							mode = "TL";
							page.setMode(30);
							break;
					}
					page.pageData.listTwitter = mdata.twitterArray.getDefaultTwitterUser();
					page.listStatus.userId = mdata.twitterArray.getDefaultUserId();
					page.listStatus.userScreenName = mdata.twitterArray.getDefaultScreenName();
					page.listStatus.name = String.format("MU(%s):%s", mode, page.listStatus.userScreenName);
					if (!isStreamChageFlag && page.stream != null) {
						page.stream = Stream.changeStream(page.stream, activity, mdata.twitterArray, page);
					}

				}
				//Adapter更新
				activity.runOnUiThread(new Runnable() {
					// Already on the UI thread here, so runOnUiThread runs this at once. It clears
					// the busy flag that onPause and onStop set, calls writeTemp, and redraws the
					// list.
					@Override
					public void run() {
						if (page.adapter != null) {
							page.adapter.notifyDataSetChanged();
						}

						if (page.stream != null) {
							page.stream.setBusyFlag(false);
							page.stream.writeTemp();
							if (page.listView != null)
								page.listView.invalidateViews();
						}
					}
				});

			}
		}

		// The pager re-reads its page count and titles, which the renames above may have changed.
		if (mViewPager != null && mViewPager.getAdapter() != null) mViewPager.getAdapter().notifyDataSetChanged();

		// The extended post area follows the setting each time the screen comes back.
		setExTweetShow(MySettings.isExtremePost(activity));

		// Adds either the full-screen flag or the forced non-full-screen flag, depending on the
		// setting.
		if (MySettings.isFullScreen(activity)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Cancels any shutdown check queued by screen-off broadcasts.
		handler.removeCallbacks(mRunnable);//スリープ関数削除

		try {
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				if (page != null && page.adapter != null) {
					page.adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adWrapper != null) adWrapper.onResumeAd();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On the first start after accounts load with no pages yet, the pages are built now.
		// Otherwise a missing pager is rebuilt, or the tweet popup started in onStop is stopped
		// unless the user switched it on from Tools.
		if (isUse) {
			if (pageList == null || pageList.size() == 0) {
				if (pageList == null)
					pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
				loadAfter();
				setMyPager();
			} else {
				//移動してきた時の処理
				if (mViewPager == null) {
					setMyPager();
				} else if (pageList != null) {
					if (MySettings.isShowPopupTimeline(activity))
						for (final PageView<TwitterStatus, TwitterAdapter> page : pageList) {
							//TweetPopUpを非表示
							if (page.stream != null && !isTweetPopupFlag) {
								try {
									page.stream.stopStreamTweetToast();
								} catch (Exception e) {
								}

							}
						}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		//pageListの中でmentionとhistoryを保存する
		new AsyncTask<Void, Void, Void>() {
			// Runs off the UI thread so the file writes do not hold up pausing.
			@Override
			protected Void doInBackground(Void... params) {
				if (pageList != null) {
					try {
						FileReadWrite fr = new FileReadWrite(activity);
						for (int i = 0; i < pageList.size(); i++) {
							final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(i);
							// Only mention or saved pages are written, and only when they hold
							// more than 20 rows or are history. The file name is the page name
							// plus "SaveData.dat", the same name GetData reads. The size passed is
							// max(setting, 20), so a setting of 10 gives 20.
							if (page != null && (page.listStatus.getIsMention() || page.listStatus.getIsSave())) {
								int size = Math.max(MySettings.isTweetSize(activity), 20);
								if (page.pageData.getList() != null && (page.getItemSize() > 20 || page.getMode() == 80)) {
									fr.writeSerializeData(page.listStatus.name + "SaveData.dat", page.pageData.getList(), size);
								}
							}
						}
						// The screen-name list is saved along with them.
						fr.saveText("TwitterProject", mdata.screenList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();

		//バックライト
		if (light.getLightFlag()) {
			light.lightOff(false);
		}

		//動作中のストリームすべて停止
		if (pageList != null) {
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				// Marks every stream busy; onResume clears the flag again.
				if (page.stream != null) page.stream.setBusyFlag(true);
			}
		}

		Biyooooon.writeExp(activity);//経験値フラッシュ

		//次回のページを保存
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// The current page index is stored for setMyPager; a null pager throws and is only
			// logged.
			sp.edit().putInt(DEFAULTROW, mViewPager.getCurrentItem()).apply();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (adWrapper != null) adWrapper.onPauseAd();
	}

	@Override
	protected void onStop() {
		//編集テキストを保存
		try {
			// The draft in the extended post area is stored through
			// PostSaveOnClickListener.saveList.
			if (exPostLayout != null) {
				EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
				PostSaveOnClickListener.saveList(activity, et.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//画面外に行ったのでストリーム塞ぐ
		try {
			// Every stream is marked busy. The tweet popup is started only on the first stream
			// found, and only when the popup setting is on and isTweetPopupFlag is false.
			boolean streamflag = false;
			for (int i = 0; i < pageList.size(); i++) {
				final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(i);
				if (page != null && page.stream != null) {
					page.stream.setBusyFlag(true);
					if (!streamflag && MySettings.isShowPopupTimeline(activity) && !isTweetPopupFlag) {
						streamflag = true;
						page.stream.startStreamTweetToast();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		//シャットダウンツイート
		try {
			// Posts the shutdown tweet only when the setting is on and the accounts had loaded.
			if (MySettings.isShutDownTweet(activity) && isUse) {
				new Tweet(activity, mdata.twitterArray.getDefaultTwitter()).execute(getString(R.string.ShutDown) + Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 100) + " " + getString(R.string.myTag));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//ImageDB
		try {
			ImageDatabaseAdapter adapter = ImageDatabaseAdapter.getSingleton(activity);
			adapter.Close();
			// Unregisters under the same setting that controlled registration in onCreate; an
			// error is logged.
			if (MySettings.isAutoShutDown(activity)) unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mdata.closeHistoryAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Destroys every Stream and detaches the pager adapter before isUse is cleared.
		finalTask();//全ストリームを終了させる

		// Cleared so the next creation in the process treats itself as a fresh start, which also
		// allows the wake-up tweet again.
		isUse = false;

		if (adWrapper != null) adWrapper.onDestroyAd();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Set before finishing so onStop, which runs later, does not start the tweet popup.
		isTweetPopupFlag = true;
		super.finish();
	}

	//ストリームの終了などの終了処理
	private final void finalTask() {
		try {
			//Stream終了
			MatchPlayerDialog.stopTimer(activity);
			if (pageList != null) {
				for (final PageView<TwitterStatus, TwitterAdapter> page : pageList) {
					if (page.stream != null) {
						try {
							page.stream.destoryStream();
							page.stream = null;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
			//PagerAdapter
			if (mViewPager != null) {
				PagerAdapter adapter = mViewPager.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				// With the adapter detached, the pager no longer asks for pages after teardown.
				mViewPager.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Experience is written out last.
		Biyooooon.writeFileExp(activity);//フラッシュ
	}

	//他の画面から戻った時の処理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {

			// The title is refreshed on every return, because the default account may have
			// changed.
			activity.setTitle(String.format("By %s:%s", mdata.twitterArray.getDefaultScreenName(), activity.getResources().getString(R.string.hello)));

			// Request code 12 is the About screen; its restart extra closes this activity.
			if (requestCode == 12 && intent.getBooleanExtra(AboutActivity.ISRESTART, false)) {//about画面からのリスタート
				finish();
			} else if (requestCode == 2) {//exTweet正規表現
				// ツイート部の正規表現読み込み
				if (exPostLayout != null) {
					// Request code 2 reloads the regex tag and appends it to the draft, with a
					// space, when the text does not already contain it.
					TwitterPost.setRtag(RegexUtil.readRtag(activity));
					EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
					try {
						if (TwitterPost.getRtag() != null) {
							if (et.getText().toString().indexOf(TwitterPost.getRtag()) == -1) {
								et.setText(et.getText() + " " + TwitterPost.getRtag());
							}
						}
					} catch (Exception e) {
					}
				}
				for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
					if (page.adapter != null) {//Adapterを更新
						page.adapter.notifyDataSetChanged();
					}
				}
			} else if (requestCode == 11) {//設定画面から戻った後の処理
				// Request code 11 is the settings screen opened by menu item 12. Its extras decide
				// whether to show a restart message, reload the background and reload the
				// accounts; the drawer and the item-click actions are refreshed every time.
				Bundle extras = intent.getExtras();

				//DrawerLayout
				setNavigationDrawer();

				//再起動メッセージを表示
				if (extras != null && extras.getBoolean("ISRESTART")) {

					AlertDialog dialog = new MyAlertDialog(activity);
					dialog.setTitle("Message");
					dialog.setMessage(getString(R.string.restartMessage));//message
					dialog.show();
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
					dialog.show();
				}

				//背景設定
				if (extras != null && extras.getBoolean("BACKGROUND")) {

					// After 200 ms the background image is applied again, falling back to the
					// theme's light or dark screen background when no image is set.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//背景画像がなければテーマの背景を使う
							if (!ImageUtils.setMainActivity_backGround(activity)) {
								if (MySettings.isTheme_white(activity)) {
									activity.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
								} else {
									activity.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark);
								}
							}
						}
					}, 200);
				}


				//色変更・アイコン変更等を行う
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							// After 300 ms, each page's click listener resets its tweet actions;
							// the cast relies on timelineStart having set an
							// mOnItemClickListener2.
							for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
								try {
									if (page.listView != null) {
										((mOnItemClickListener2) page.listView.getOnItemClickListener()).resetTweetItem(); //アクションをリセットする
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(activity, "Error!(1572)", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 300);

				//アカウントの追加、削除・更新等を行う場合ユーザーリストを再取得しアダプターを再取得する
				if (extras != null && extras.getBoolean("ACCOUNT")) {
					//再読込
					if (mdata.twitterArray.readTwitterArray(activity) == false || mdata.twitterArray.size() == 0) {
						//Close
						Toast.makeText(activity, "Error!(1745)NotAccount!", Toast.LENGTH_SHORT).show();
						// With no accounts left after reloading, the activity closes; the callback
						// below still runs in this same call.
						finish();
					}
					// Runs the same refresh as the account button: it resets exTweetUser, reloads
					// a multi-user page and moves the pager away and back.
					new MySpaceOnClickCallBack().run();

					// The post area's account becomes the current page's account, or the default
					// account if that lookup throws.
					if (MySettings.isAccountTweetAutoChange(activity)) {
						try {
							exTweetUser = pageList.get(mViewPager.getCurrentItem()).pageData.listTwitter;
							new ImageTask(activity).LoadMyUserImage(exTweetUser, false);
						} catch (Exception e) {
							exTweetUser = null;
							new ImageTask(activity).LoadMyUserImage(mdata.twitterArray.getDefaultTwitterUser(), false);
						}
					} else {
						exTweetUser = null;
						new ImageTask(activity).LoadMyUserImage(mdata.twitterArray.getDefaultTwitterUser(), false);
					}
				}
			}

			else if (pageList != null) {//その他の処理（ストリームの再始動とタイムラインの更新）
				// Any other request code, including 9 from search: each Stream that is not running
				// is stopped and restarted, and its page gets newer tweets prepended. The post
				// area's account image is then reloaded.
				for (int i = 0; i < pageList.size(); i++) {
					try {
						final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(i);
						if (page.stream != null && !page.stream.getflag()) {
							page.stream.StopStream();
							page.stream.ReStartStream();
							try {
								frontOfAddTimeline(i);
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
						Toast.makeText(activity, "Error!(TPA:1432)≡(　ε:)", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				//ユーザーイメージをセット
				try {
					if (MySettings.isAccountTweetAutoChange(activity)) {
						try {
							exTweetUser = pageList.get(mViewPager.getCurrentItem()).pageData.listTwitter;
							new ImageTask(activity).LoadMyUserImage(exTweetUser, false);
						} catch (Exception e) {
							exTweetUser = null;
							new ImageTask(activity).LoadMyUserImage(mdata.twitterArray.getDefaultTwitterUser(), false);
						}
					} else {
						exTweetUser = null;
						new ImageTask(activity).LoadMyUserImage(mdata.twitterArray.getDefaultTwitterUser(), false);
					}
				} catch (Exception e) {
				}
				try {
					mViewPager.invalidate();
				} catch (Exception e) {
				}

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	//現在表示されているタイムラインの先頭にタイムラインを追加
	private void frontOfAddTimeline() {
		// Acts on the current page. FrontOfAddTimeline2 prepends newer tweets when the page has
		// rows; an empty page fetches its whole timeline with its own account, and a null account
		// throws and shows the error toast.
		if (isUse) {
			try {
				PageView<TwitterStatus, TwitterAdapter> page = pageList.get(mViewPager.getCurrentItem());
				if (page.getItemSize() > 0) {
					new FrontOfAddTimeline2(activity, pageList.get(mViewPager.getCurrentItem())).execute();
				} else {
					new GetTimeline2(activity, page.pageData.listTwitter.twitter, page, false, false).execute();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "Error!(1455)\n" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Same as the overload above, for a page chosen by index; timelineStart and the lazy loaders
	 * use it.
	 */
	private void frontOfAddTimeline(int position) {
		if (isUse) {
			try {
				PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);
				if (page.getItemSize() > 0) {
					new FrontOfAddTimeline2(activity, pageList.get(position)).execute();
				} else {
					new GetTimeline2(activity, page.pageData.listTwitter.twitter, page, false, false).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "Error!(1455)\n" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	//ActionBindMethod
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean z = true;

		// Back press runs these steps in order and stops at the first that applies: close the
		// drawer, clear the multi-selection, clear the draft, send the app to the background in
		// back-end mode, then the exit sequence. For example, with tweets selected and text typed,
		// the first press deselects, the second clears the text, and the third starts exiting.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {//バックキー
			if (mDrawer != null && mDrawer.isDrawerVisible(Gravity.LEFT)) {
				//左ドロワーを閉じる
				mDrawer.closeDrawers();
				return true;
			}

			//Viewを初期化いろいろ
			EditText et = null;
			String text = null;
			boolean checkflag = false;
			// Every back press that gets past the drawer check also drops any pending reply.
			reply_id = -1;
			mdata.arraylist = null;    //データをクリアする
			//拡張ツイートエリアが必要な場合に行う
			if (MySettings.isExtremePost(activity) && exPostLayout != null) {
				try {
					et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
					text = et.getText().toString();
				} catch (Exception ex) {
				}

			}

			//pageListがない場合、終了
			if (pageList == null) {
				return true;
			}
			//マルチチェックモード
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				//リストが選択されている場合初期化
				if (page.checkedmap != null && page.checkedmap.size() > 0) {

					// Each checked tweet is unmarked and the page redrawn; the map is cleared even
					// if that fails.
					try {
						Collection<TwitterStatus> tslist = page.checkedmap.values();
						if (tslist != null) {
							for (TwitterStatus ts : tslist) {//isChecked初期化
								ts.setIsChecked(false);
							}
							//listviewをリフレッシュ
							page.adapter.notifyDataSetChanged();
						}
					} catch (Exception ex) {
					}
					page.checkedmap.clear();
					checkflag = true;
				}
			}
			//選択ツイートを戻す
			if (checkflag) {
				Toast.makeText(activity, "Deselected≡(　ε:)", Toast.LENGTH_SHORT).show();
				return true;
			}
			//拡張ツイートエリアを空にする
			if (text != null && text.length() > 0) {
				// Empties the draft and consumes the press.
				try {
					et.setText(new String());
					Toast.makeText(activity, "ExPostClear≡(　ε:)", Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
				}
				return true;
			}
			//Backendモードの場合、アプリを終了せず待機
			if (MySettings.isBackEnd(activity)) {
				// Back-end mode does not finish here; it calls dispatchKeyEvent again with a
				// synthetic HOME key press instead.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
				return true;
			}
			//二回押し終了でない場合はすぐ終了
			if (!MySettings.isTwiceClickShutDown(activity))
				flag = true;

			//バックキー二回で終了
			if (!flag) {
				// In two-press mode, the first press shows a toast and opens a 3-second window
				// that CountDownTimer(3000, 3000) closes in onFinish. A second press inside the
				// window cancels the toast and finishes. With the two-press setting off, flag was
				// set to true above, so the first press finishes at once.
				finishToast = Toast.makeText(activity, R.string.Finsh_message, Toast.LENGTH_SHORT);
				finishToast.show();
				flag = true;
				CountDownTimer timer = new CountDownTimer(3000, 3000) {
					@Override
					public void onFinish() {
						flag = false;
						finishToast = null;
					}

					@Override
					public void onTick(long millisUntilFinished) {
					}
				};
				timer.start();
				return true;
			}
			if (finishToast != null) {
				finishToast.cancel();
				finishToast = null;

			}
			finish();
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_CAMERA && e.getAction() == KeyEvent.ACTION_DOWN) {
			// The camera key opens SetPost's camera flow for the default account.
			SetPost.setCamera(activity, mdata.twitterArray.getDefaultUserId());
			return true;
		}
		//サイドボタンの使用
		else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && e.getAction() == KeyEvent.ACTION_DOWN) {
			if (MySettings.isSideButtonActions(activity)) {
				// Volume down toggles the extended post area and stores the choice; with
				// side-button actions off, the key goes to the system.
				final boolean flag = MySettings.isExtremePost(activity);
				MySettings.setExtremePost(activity, !flag);
				setExTweetShow(!flag);
				return true;
			}
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && e.getAction() == KeyEvent.ACTION_DOWN) {
			if (MySettings.isSideButtonActions(activity)) {
				// Volume up toggles the backlight and stores the choice.
				if (light.getLightFlag()) {
					light.lightOff(true);
					MySettings.setBackLight(activity, false);
				} else {
					light.lightOn(true);
					MySettings.setBackLight(activity, true);
				}
				return true;
			}
		} else if (e.getAction() == KeyEvent.ACTION_DOWN
				&& (e.getMetaState() == (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON) || isActionCtrl)) {
			//キーボードショートカットが有効かチェック
			if (!MySettings.isKeyboardShortcut(activity)) return super.dispatchKeyEvent(e);

			// Second key of a shortcut. A left Ctrl press (meta state exactly CTRL_ON with
			// CTRL_LEFT_ON) opened a 200 ms window below, and the key pressed within it acts on
			// the list's selected row together with the page's other checked tweets.
			if (isActionCtrl) {
				//実際の処理
				ArrayList<TwitterStatus> arrayList;
				final TwitterStatus twitterstatus;
				PageView<TwitterStatus, TwitterAdapter> userPage;
				try {
					// The row selected by keyboard on the current page; it is added to checkedmap
					// under its status id if it is not already there.
					twitterstatus = (TwitterStatus) pageList.get(mViewPager.getCurrentItem()).listView.getSelectedItem();
					userPage = pageList.get(mViewPager.getCurrentItem());
					if (userPage.checkedmap.size() > 0) {
						//選択中のツイートがMapに含まれていなければ追加
						if (!userPage.checkedmap.containsValue(twitterstatus)) {
							userPage.checkedmap.put(twitterstatus.getStatusId(), twitterstatus);
						}
					} else if (userPage.checkedmap.size() == 0) {
						//Mapに追加
						userPage.checkedmap.put(twitterstatus.getStatusId(), twitterstatus);
					}

					Collection<TwitterStatus> tslist = userPage.checkedmap.values();
					//replyで使うのに一応用意
					arrayList = new ArrayList<TwitterStatus>();
					if (tslist != null) {
						for (TwitterStatus ts : tslist) {
							arrayList.add(ts);
						}
					}
				} catch (NullPointerException ex) {
					// A null anywhere along the way ends the shortcut and returns true without
					// passing the key on.
					return z;
				}


				switch (e.getKeyCode()) {
					case KeyEvent.KEYCODE_C://コピー
						try {
							new TwitterButtonActions(activity).Copy(userPage, twitterstatus, mdata.twitterArray, arrayList);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_E://投稿
						try {
							if (exPostLayout != null) {
								EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
								et.setFocusableInTouchMode(true);
								if (!et.requestFocus())
									et.requestFocusFromTouch();
							} else {
								SetPost.setTweet(activity, mdata.twitterArray.getDefaultUserId());
							}
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_M://新規ツイート
						SetPost.setTweet(activity, mdata.twitterArray.getDefaultUserId());
						break;
					case KeyEvent.KEYCODE_I://返信
						try {
							new TwitterButtonActions(activity).reply(twitterstatus, arrayList, userPage);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_U://URL返信
						try {
							new TwitterButtonActions(activity).URLReply(arrayList, twitterstatus, userPage);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_P://会話
						try {
							new TwitterButtonActions(activity).Conversation(twitterstatus, userPage);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_Q://inReply
						try {
							new TwitterButtonActions(activity).inReply(twitterstatus, userPage, arrayList);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_F://fav
						try {
							new TwitterButtonActions(activity).favorite(pageList.get(mViewPager.getCurrentItem()).pageData.listTwitter.twitter, mdata.twitterArray, userPage, twitterstatus);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_R://RT
						try {
							new TwitterButtonActions(activity).retweet(pageList.get(mViewPager.getCurrentItem()).pageData.listTwitter.twitter, mdata.twitterArray, userPage, twitterstatus);
						} catch (Exception ex) {
						}
						break;
					case KeyEvent.KEYCODE_ENTER://ExPost
						try {
							// Enter posts the draft through Post when the extended area exists,
							// and otherwise runs the post button's handler; both ignore the null
							// view.
							if (exPostLayout != null) {
								Post p = new Post();
								p.onClick(null);
								p = null;
							} else {
								ButtonOnClickListener p = new ButtonOnClickListener();
								p.onClick(null);
								p = null;
							}
						} catch (Exception ex) {
						}
						break;

					case KeyEvent.KEYCODE_T://ToFu Buster
						try {
							new TwitterButtonActions(activity).TofuBuster(twitterstatus);
						} catch (Exception ex) {
						}
						break;
				}

				//ListChecked初期化
				if (arrayList != null) {
					// After any shortcut, all checked tweets are unmarked and the page's selection
					// is cleared.
					for (TwitterStatus ts : arrayList) {//isChecked初期化
						ts.setIsChecked(false);
					}
				}
				userPage.adapter.notifyDataSetChanged();
				userPage.checkedmap.clear();

			} else {
				//一定時間内に次のキーが押されたらショートカットとして処理
				isActionCtrl = true;
				// The first Ctrl press only opens the 200 ms window and consumes the event.
				CountDownTimer timer = new CountDownTimer(200, 200) {
					@Override
					public void onFinish() {
						isActionCtrl = false;
					}

					@Override
					public void onTick(long millisUntilFinished) {
					}
				};
				timer.start();
				return true;
			}
		}
		// Keys not consumed above go to the default handling.
		z = super.dispatchKeyEvent(e);
		return z;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuText menuText;
		if (MySettings.isJapanese(activity)) menuText = new MenuText_ja();
		else menuText = new MenuText();

		// Item ids here are the cases in onClickOptionMenu, and the drawer's settings list uses
		// the same ids. The Pro item, id 2, is added only for non-pro users whose default locale
		// equals Locale.JAPAN.
		menu.add(0, 1, 0, menuText.Tools).setIcon(R.drawable.media);
		menu.add(0, 3, 0, menuText.DirectMessage).setIcon(R.drawable.copy);
		menu.add(0, 5, 0, menuText.user).setIcon(R.drawable.user);
		menu.add(0, 8, 0, menuText.RecordedTweets).setIcon(R.drawable.saves);
		menu.add(0, 12, 0, menuText.Settings).setIcon(R.drawable.inreply);
		menu.add(0, 13, 0, menuText.About).setIcon(R.drawable.icon);

		//PRO版でなく日本語ロケールの場合
		if (!mdata.getPro() && Locale.JAPAN.equals(Locale.getDefault()))
			menu.add(0, 2, 0, menuText.Pro).setIcon(R.drawable.icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//いったん削除
		try {
			// The Exit item, id 4, is removed and added again each time the menu opens, so it
			// follows the current back-end setting.
			menu.removeItem(4);
		} catch (Exception e) {
		}

		//バックエンドの処理終了ボタン生成
		if (MySettings.isBackEnd(activity)) {
			menu.add(0, 4, 0, "Exit≡(　ε:)").setIcon(R.drawable.bomb);
		}

		// The menu button reads this flag to close the menu instead of opening it.
		isOpenOptionMenu = true;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);
		// Returns true when onClickOptionMenu's result equals the base class's result.
		return (onClickOptionMenu(item.getItemId()) == ret);
	}

	//オプションメニューの処理
	private boolean onClickOptionMenu(int num) {
		// Handles ids from the options menu and from the drawer's settings list; id 14 appears
		// only in the drawer. Most entries act only after the accounts have loaded (isUse).
		boolean ret = true;
		final Activity activity = this;
		Intent intent = null;
		switch (num) {
			case 1:
				ret = true;
				setTools();
				break;
			case 2:
			{
				// OK in the Pro dialog opens the app's store page.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=com.ObleVel.biyontterpro");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				};
				new MySetDialog(activity).ShowMyDialog(
						R.string.Dialog_title1,
						getString(R.string.Dialog_message2),
						android.R.drawable.ic_dialog_info,
						listener, null);
			}
			ret = true;
			break;
			case 3:
				ret = true;
				if (isUse) {
					intent = new Intent(activity, MyDirectMessageActivity.class);
					startActivity(intent);
				}
				break;
			// Id 4, the back-end Exit item, finishes the activity.
			case 4:
				finish();
				break;
			case 5:
				ret = true;
				if (isUse) {
					TwitterCallBack callBack = new MySpaceOnClickCallBack();
					new mySpaceButtonOnClickListener(activity, mdata.twitterArray, pageList, callBack).onClick(null);
				}
				break;
			case 8:
				if (isUse) {
					intent = new Intent(activity, ReadAfterActivity.class);
					startActivity(intent);
				}
				break;

			case 12:
				intent = new Intent(activity, MenuList.class);
				// Settings return through onActivityResult with request code 11.
				startActivityForResult(intent, 11);
				break;
			case 13:
				intent = new Intent(activity, AboutActivity.class);
				// About returns through onActivityResult with request code 12.
				startActivityForResult(intent, 12);
				break;
			case 14:
				intent = new Intent(activity, ReadAfterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		return ret;
	}

	//140文字計算メソッド
	private int textCount(String str) {
		// Counts in half units: characters up to 0x7E, plus '¥' and '‾', count 0.5 each,
		// everything else counts 1, and the total is rounded up. For example, "ab" plus one kana
		// is 0.5+0.5+1 = 2, and "abc" is 1.5, rounded to 2.
		char[] chars = str.toCharArray();
		double length = 0;
		for (char c : chars) {
			//ASCIIコードの文字と¥、‾を0.5換算
			if (c > 0x7E && c != '¥' && c != '‾')
				length++;
			else
				length += 0.5;
		}
		return (int) Math.ceil(length);
	}

	//exp足し引き
	private synchronized void addExpNum(int exp) {
		// Called from each PostTask's onPostExecute; synchronized together with getExpNum.
		expNum += exp;
	}

	//exp返却
	private synchronized int getExpNum() {
		// Returns the sum and resets it to zero, so each success toast shows the points from all
		// posts finished since the previous toast.
		int exp = expNum;
		expNum = 0;
		return exp;
	}

	/**
	 * Posts one StatusUpdate with one account. Posts from the extended area (isEditText true) hide
	 * the keyboard, show the area's spinner and reset the draft once the last running post ends,
	 * so exPostLayout must exist for them.
	 */
	private class PostTask extends AsyncTask<StatusUpdate, Void, Boolean> {
		private final Twitter twitter;
		private ProgressBar pb;
		private final boolean isEditText;
		/**
		 * True when the text contains the "#びよーん" tag, which earns returnExp(8) instead of
		 * returnExp(1).
		 */
		private boolean isSenden = false;

		public PostTask(Twitter twitter, boolean isEditText) {
			this.twitter = twitter;
			this.isEditText = isEditText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isEditText) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
				inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
				pb = (ProgressBar) exPostLayout.findViewById(R.id.Maina_progressBar_ex);
				pb.setVisibility(View.VISIBLE);
			}
			// Counted on the UI thread before the background work and released in onPostExecute,
			// so the count includes posts still sending.
			queue.addTaskNum();
		}

		@Override
		protected Boolean doInBackground(StatusUpdate... params) {
			try {
				isSenden = (params[0].getStatus().indexOf("#びよーん") != -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				twitter.updateStatus(params[0]);
			} catch (TwitterException e) {
				//Rate limitで、サブアカウントがある場合
				if (e.exceededRateLimitation()) {
					// On a rate-limit error, the same update is retried once with the sub-account
					// when its position is within the account array; a success there counts as a
					// successful post.
					int point = mdata.twitterArray.getSubAccountPosition();
					if (point < mdata.twitterArray.getArraySize() && point >= 0) {
						try {
							mdata.twitterArray.getIndexTwitter(point).updateStatus(params[0]);
							showToast("Rate limit≡(　εX)", Toast.LENGTH_SHORT);
							return true;
						} catch (TwitterException e1) {
							e1.printStackTrace();
							showToast("Error≡(　εX)", Toast.LENGTH_LONG);
						}
					}
				}
				//NGな時はError
				e.printStackTrace();
				// Other Twitter errors return false without a toast here; onPostExecute shows the
				// failure toast.
				return false;
			} catch (Exception e) {
				//NGな時はError
				e.printStackTrace();
				showToast("Error≡(　εX)", Toast.LENGTH_LONG);
				return false;
			}
			return true;
		}

		/** doInBackground runs off the UI thread, so its toasts are posted to it. */
		private void showToast(final String text, final int duration) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, duration).show();
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// task is the number of posts still running after this one. For example, with three
			// posts sent together, the first two only add experience, and the third hides the
			// spinner, shows one toast with the total and resets the draft.
			int task = queue.minusTaskNum();
			if (task <= 0 && isEditText) {
				pb.setVisibility(View.INVISIBLE);
			}

			if (result) {
				//exp
				if (isSenden) addExpNum(Biyooooon.returnExp(8));
				else addExpNum(Biyooooon.returnExp(1));
				if (task <= 0) {
					Toast.makeText(activity, String.format(getString(R.string.tweet_success), getExpNum()), Toast.LENGTH_SHORT).show();//success
					Biyooooon.writeExp(activity);//一度フラッシュしておく
					if (isEditText) {
						try {
							EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
							et.setText(new String());
							// The draft is reset to the regex tag, with a leading space, when one
							// is stored.
							TwitterPost.setRtag(RegexUtil.readRtag(activity));
							if (TwitterPost.getRtag() != null) {
								et.setText(" " + TwitterPost.getRtag());
							}
						} catch (NullPointerException e) {

						}
					}
				}
			} else {
				Toast.makeText(activity, R.string.tweet_Failure, Toast.LENGTH_SHORT).show();//NG

			}

			//queueの消化
			synchronized (queue) {
				// Each finished post starts at most one waiting post, which takes this task's
				// isEditText. If the limit is still reached, the item is put back.
				if (queue.size() > 0) {
					ActionTweetItem item = queue.poll();
					if (queue.getTaskNum() < queue.getMaxTask()) {
						new PostTask(item.twitter, isEditText).execute(item.tweet);
					} else {
						queue.offer(item);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	//拡張Tweetエリアの制御用TextWatcher
	private class ExAddTextChangedListener implements TextWatcher {
		/**
		 * URLs are counted as this many characters, and anything longer is credited back; for
		 * example, a 35-character URL adds 15 to the count left.
		 */
		private final static int PICSTRLENGTH = 20;//URLの換算文字数
		private final Button bt;
		/**
		 * URL credit from the last afterTextChanged. onTextChanged runs before it and reuses this
		 * value.
		 */
		private int urlSupport = 0;

		/**
		 * When true, ending the text with two newlines posts it.
		 */
		private boolean enTweet;

		/**
		 * Requires exPostLayout to exist; setExTweetShow attaches this watcher right after
		 * inflating it.
		 */
		public ExAddTextChangedListener() {
			this.bt = (Button) exPostLayout.findViewById(R.id.Maina_button_ex);
			this.enTweet = MySettings.isEnTweet(activity);
		}

		@Override
		public void afterTextChanged(Editable s) {
			//URL検知 20文字以降のURLで計算
			String[] list = RegexUtil.extract(RegexUtil.STANDARD_URL_MATCH_PATTERN, s.toString());
			// Adds up the credit for every URL longer than PICSTRLENGTH. The button text is
			// updated only when the credit changes, correcting the figure onTextChanged has just
			// shown.
			int support = 0;
			for (String str2 : list) {
				if (str2.length() > PICSTRLENGTH)
					support += str2.length() - PICSTRLENGTH;
				else
					support += 0;
			}
			//URL換算が変化した時に残り文字数を更新
			if (support != urlSupport) {
				// The count left is credit plus 140 minus textCount. For example, a lone
				// 30-character URL gives textCount 15 and credit 10, so 135.
				int length = support + 140 - textCount(s.toString());
				// 140 left means the field counts as empty, so any pending reply is dropped.
				if (length == 140) {
					mdata.arraylist = null;
					reply_id = -1;
				}
				bt.setText(String.format("Tweet\n(%d)", length));
				urlSupport = support;
			}

			//Enterで投稿モード
			if (enTweet) {
				// With Enter posting on, a blank line at the end sends the text through Post.
				if (s.toString().endsWith("\n\n")) {
					//post
					new Post().onClick(null);
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//残り
			int length = urlSupport + 140 - textCount(s.toString());
			// Runs on every edit, before afterTextChanged: it updates the count and disables the
			// button once the count drops below zero.
			if (length == 140) {
				mdata.arraylist = null;
				reply_id = -1;
			}
			bt.setText(String.format("Tweet\n(%d)", length));
			if (length < 0) bt.setEnabled(false);
			else bt.setEnabled(true);

			//@テキストの時
			char c;
			try {
				// For a single inserted character (before 0) this is the character just typed; an
				// index outside the text ends the method.
				c = s.charAt(start + before);
			} catch (Exception e) {
				return;
			}
			// Typing "@" or the full-width "＠" opens the saved screen-name dialog just after it,
			// when that support is enabled.
			if (count == 1 && (c == '@' || c == '＠')) {
				if (MySettings.isSupportScreenName(activity)) {
					EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
					OnLongClickListener listener = new MySaveUserOnLongClickListener(activity, et, mdata.screenList);
					((MySaveUserOnLongClickListener) listener).setDialog(start + before + 1);
					Log.v("textChage", "ShowDialog!!");
				}
			}
		}
	}

	//拡張ツイートエリアの投稿ボタンのリスナー
	private final class Post implements OnClickListener, OnLongClickListener {
		/**
		 * Click handler of the extended area's post button; the Enter shortcut and Enter posting
		 * also call it with a null view.
		 */
		@Override
		public void onClick(View v) {

			// Accepts a post while the running count is at most getMaxTask; empty text only shows
			// a toast asking for input.
			if (isUse && queue.getTaskNum() <= queue.getMaxTask()) {
				//postボタンをクリック
				EditText et = (EditText) activity.findViewById(R.id.Maina_editText_ex);
				final String text = et.getText().toString();
				if (text.length() == 0) {
					Toast.makeText(activity, "文字を入力してください", Toast.LENGTH_LONG).show();
				}

				// ツイート確認ダイアログ
				else if (MySettings.isTweetDialog(activity) && exTweetUser != null) {
					//Dialog
					MySetDialog mDialog = new MySetDialog(activity);
					// With the confirm setting on and an account chosen, a dialog shows the
					// account and the text before posting; otherwise the text is posted at once.
					mDialog.ShowMyDialog(
							R.string.Mute_Tweet_Dialog_Title,
							activity.getString(R.string.Mute_Tweet_Dialog_Message) + "\nUser : " + exTweetUser.screenName + "\n" + text,
							R.drawable.comv,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									postClick(text);
								}
							},
							(DialogInterface.OnClickListener) null
					);
				} else {
					postClick(text);
				}
			}

		}

		private void postClick(String text) {
			// reply_id is -1 unless setExtremeReply set it. It is cleared after every attempt, so
			// a reply id is used only once.
			final StatusUpdate opt = new StatusUpdate(text);
			opt.setInReplyToStatusId(reply_id);
			//リプライになりうる要素の処理、もしくは通常ツイート
			if (text != null && text.length() > 0) {
				// Sends with exTweetUser's account, or with the default account when none is
				// chosen.
				new PostTask(exTweetUser != null ? exTweetUser.twitter : mdata.twitterArray.getDefaultTwitter(), true).execute(opt);
			} else {
				Toast.makeText(activity, "ツイート文字が取得できませんでした", Toast.LENGTH_LONG).show();
			}
			reply_id = -1;

		}

		@Override
		public boolean onLongClick(View v) {
			// On a long press, an empty draft is filled with makeBiyoooon(..., 140). Otherwise a
			// dialog offers OK to post with every account, or SelectAccounts to post with the
			// selected ones only.
			if (isUse && exPostLayout != null) {
				if (queue.getTaskNum() != queue.getMaxTask()) {
					// Tweetの長押し
					EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
					String text = et.getText().toString();
					if (text.length() == 0) {    //空白の時にbiyontを吐く
						String str = Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 140);
						et.setText(str);
					} else {
						DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setPost(0);
							}
						};
						DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setPost(1);
							}
						};
						new MySetDialog(activity).ShowMyDialog(
								"Confirmation",
								null,
								"OK",
								"SelectAccounts",
								R.drawable.twitter_birds,
								okListener,
								noListener);
					}
				}
			}
			return true;
		}

		private void setPost(int mode) {
			// Selected-accounts mode refuses more than five selected accounts; mode 0 posts with
			// every account.
			if (mode == 1 && mdata.twitterArray.countSelect() > 5) {
				Toast.makeText(activity, "選択アカウント数が多すぎます", Toast.LENGTH_SHORT).show();
			} else {
				EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
				String text = et.getText().toString();
				if (text != null && text.length() > 0) {
					for (int i = 0; i < mdata.twitterArray.getArraySize(); i++) {
						if (mode != 1 || mdata.twitterArray.get(i).isSelect) {
							// Each post starts at once while below getMaxTask and is queued
							// otherwise; queued posts start one at a time as running PostTasks
							// finish.
							if (queue.getTaskNum() < queue.getMaxTask()) {
								new PostTask(mdata.twitterArray.getIndexTwitter(i), true).execute(new StatusUpdate(text));
							} else {
								ActionTweetItem item = new ActionTweetItem();
								item.tweet = new StatusUpdate(text);
								item.twitter = mdata.twitterArray.getIndexTwitter(i);
								queue.offerItem(item);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Refresh run after the account button changes accounts. It clears exTweetUser, refetches a
	 * multi-user page with the default account, moves the pager one page away and back 100 ms
	 * later so onPageSelected runs again for that page, then reloads the post area's account
	 * image.
	 */
	private class MySpaceOnClickCallBack implements TwitterCallBack {
		@Override
		public void run() {
			//現在の表示を勝手に更新する
			try {
				exTweetUser = null;
				if (pageList.get(mViewPager.getCurrentItem()).listStatus.getIsMulti())
					new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), pageList.get(mViewPager.getCurrentItem()), false, false).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				//特殊なポジションチェンジを行いデータの再取得を行う
				boolean allowFlag = mViewPager.getCurrentItem() > 0;
				// Moves left unless on the first page. For example, from page 3 it goes to 2 and
				// returns to 3; from page 0 it goes to 1 and back to 0.
				if (allowFlag)//ポジションの選択、端っこ以外の時はマイナス側のページに移動
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				else
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				final boolean z = allowFlag;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (z) mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
							else mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//アカウントに変更があるなら
			try {
				PageView<TwitterStatus, TwitterAdapter> page = pageList.get(mViewPager.getCurrentItem());

				// Runs right after the first move, so it reads the neighbouring page; the image
				// switches only when auto switching is on.
				if (page.pageData.listTwitter != null && (exTweetUser == null || !page.pageData.listTwitter.equals(exTweetUser))) {
					if (MySettings.isAccountTweetAutoChange(activity)) {
						new ImageTask(activity).LoadMyUserImage(page.pageData.listTwitter, false);
						exTweetUser = page.pageData.listTwitter;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 拡張Tweet表示、非表示
	public void setExTweetShow(boolean isShow) {
		try {
			// Showing does nothing when the area already exists. Hiding removes and drops it, so
			// the next show inflates a fresh one.
			if (isShow) {
				//既に投稿場所が生成されていた場合何もさせない
				if (exPostLayout == null) {
					exPostLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ex_tweetbox, null);
					//拡張ツイートエリア設定
					/*ButtonEvent*/
					Button bt = (Button) exPostLayout.findViewById(R.id.Maina_button_ex);
					// The button starts at the full count of 140, matching an empty draft.
					bt.setText("Tweet\n(140)");
					bt.setTextColor(Color.WHITE);
					bt.setOnClickListener(new Post());
					bt.setOnLongClickListener(new Post());
					//次のフォーカスはtab
					bt.setNextFocusRightId(R.id.viewpager);
					// Focus order runs from the user image to the edit text, then the post button,
					// then the pager.
					bt.requestFocusFromTouch();
					//LineColor
					String color = MySettings.isMainLineColor(activity);
					// Red or Green line colors restyle the button; other values keep the layout's
					// background.
					if (color != null) {
						if (color.contains("Red")) {
							bt.setBackgroundResource(R.drawable.my_button_red);
						} else if (color.contains("Green")) {
							bt.setBackgroundResource(R.drawable.my_button_dm);
						}
					}

					/*et*/
					final EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
					//フォーカス設定
					et.setNextFocusRightId(R.id.Maina_button_ex);
					et.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
								Log.v("focus", "focusOn");
							}
						}
					});
					// A stored regex tag fills the draft in advance, with a leading space.
					TwitterPost.setRtag(RegexUtil.readRtag(activity));
					if (TwitterPost.getRtag() != null) {
						et.setText(" " + TwitterPost.getRtag());
					}
					/*image*/
					ImageView imageButton = (ImageView) exPostLayout.findViewById(R.id.Mania_imageButton_user);
					imageButton.setNextFocusRightId(R.id.Maina_editText_ex);
				/* Event */

					imageButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {    //アカウントを順に切り替える
							// A click cycles the posting account: the one after exTweetUser,
							// wrapping to 0 at the end, or the one after the default when none is
							// chosen. For example, with 3 accounts and exTweetUser at index 2,
							// position becomes 3, which equals the size, so it wraps to 0. With a
							// single account nothing changes.
							if (mdata.twitterArray.size() > 1) {
								if (exTweetUser != null) {
									// If exTweetUser is not found in the array, position stays at
									// the default account.
									int position = mdata.twitterArray.getArrayDefaultPosition();
									for (TwitterUser tu : mdata.twitterArray) {
										if (tu.equals(exTweetUser)) {
											position = mdata.twitterArray.indexOf(tu) + 1;
											break;
										}
									}
									if (position == mdata.twitterArray.size()) {
										position = 0;
									}
									exTweetUser = mdata.twitterArray.get(position);
								} else if (mdata.twitterArray.getArrayDefaultPosition() == mdata.twitterArray.size() - 1)
									exTweetUser = mdata.twitterArray.get(0);
								else
									exTweetUser = mdata.twitterArray.get(mdata.twitterArray.getArrayDefaultPosition() + 1);
								//イメージタスクでアカウント画像取得
								try {
									new ImageTask(activity).LoadMyUserImage(exTweetUser != null ? exTweetUser : mdata.twitterArray.getDefaultTwitterUser(), true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

					imageButton.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// ダイアログ生成
							if (mdata.twitterArray.getArraySize() > 1) {
								// A long press lists the accounts and makes the chosen one
								// exTweetUser, loading its image.
								AccountDialogAdapter aa = new AccountDialogAdapter(activity, R.layout.dialog_row, mdata.twitterArray, false);
								final MyAlertDialog dialog = new MyAlertDialog(activity);
								dialog.setIcon(R.drawable.twitter_birds);
								dialog.setTitle("SelectAccount!≡(　ε:)");//message
								ListView listView = new ListView(activity);
								listView.setAdapter(aa);
								listView.setScrollingCacheEnabled(false);
								listView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
										exTweetUser = mdata.twitterArray.get(position);
										//Imageを自動で張る
										try {
											new ImageTask(activity).LoadMyUserImage(exTweetUser != null ? exTweetUser : mdata.twitterArray.getDefaultTwitterUser(), false);
										} catch (Exception ex) {
										}
										dialog.dismiss();
									}
								});
								dialog.setView(listView);
								dialog.show();
							}
							return false;
						}
					});


					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Keeps the keyboard hidden while the area is first added.
					inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);

					// The watcher keeps the count and the button state in step with the text.
					et.addTextChangedListener(new ExAddTextChangedListener());

					//追加
					ViewGroup mainLinearLayout = (ViewGroup) findViewById(R.id.Main_LinearLayout_main);
					// With the setting on, the area is inserted as the first child of the main
					// layout; otherwise it is appended last.
					if (MySettings.isExtremePostDown(activity))
						mainLinearLayout.addView(exPostLayout, 0);
					else
						mainLinearLayout.addView(exPostLayout);

					//ImageLoad
					handler.postDelayed(new Runnable() {
						// The account image loads 200 ms later, for exTweetUser or the default
						// account.
						@Override
						public void run() {
							try {
								new ImageTask(activity).LoadMyUserImage(exTweetUser != null ? exTweetUser : mdata.twitterArray.getDefaultTwitterUser(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);

				}
			} else {
				//exPostLayoutが存在すれば削除
				if (exPostLayout != null) {
					LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.Main_LinearLayout_main);
					mainLinearLayout.removeView(exPostLayout);
					exPostLayout.removeAllViews();
					// Dropping the reference is what lets a later show build the area again.
					exPostLayout = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Handler of the main post button, also run with a null view by the Enter shortcut. Checked
	 * tweets start a reply; otherwise the draft or an empty post screen opens.
	 */
	public class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			//ここでの分岐
			if (isUse && pageList != null) {
				//選択されたツイートがある時
				if (pageList.get(mViewPager.getCurrentItem()).checkedmap.size() != 0) {

					// The reply goes to the first checked tweet, with every checked tweet kept in
					// mdata.arraylist and passed along; the checks are removed afterwards.
					Collection<TwitterStatus> tslist = pageList.get(mViewPager.getCurrentItem()).checkedmap.values();
					//replyで使うのに一応用意
					ArrayList<TwitterStatus> arrayList = new ArrayList<TwitterStatus>();
					if (tslist != null) {
						for (TwitterStatus ts : tslist) {
							arrayList.add(ts);
						}
					}
					//リプライテーブル更新
					mdata.arraylist = arrayList;

					// リプライサービス
					SetPost.setReply(activity, arrayList.get(0), exTweetUser != null ? exTweetUser.userId : mdata.twitterArray.getDefaultUserId(), arrayList);

					//チェックを外し、選択フラッグを回収
					for (TwitterStatus ts : tslist) {//isChecked初期化
						ts.setIsChecked(false);
					}
					try {
						pageList.get(mViewPager.getCurrentItem()).adapter.notifyDataSetChanged();
						pageList.get(mViewPager.getCurrentItem()).checkedmap.clear();
					} catch (final NullPointerException e) {
						e.printStackTrace();
						Toast.makeText(activity, "何かがおかしいよ．", Toast.LENGTH_LONG).show();
					}


				}     //拡張ツイートエリアからのツイート送信
				else if (exPostLayout != null) {
					EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
					String text = et.getText().toString();
					if (text != null && text.length() > 0) {
						// The draft moves to the post screen and the field is emptied.
						SetPost.setTweet(activity, text, exTweetUser != null ? exTweetUser.userId : mdata.twitterArray.getDefaultUserId());
						et.setText(new String());
					} else {
						SetPost.setTweet(activity, exTweetUser != null ? exTweetUser.userId : mdata.twitterArray.getDefaultUserId());
					}
				}

				else {
					SetPost.setTweet(activity, exTweetUser != null ? exTweetUser.userId : mdata.twitterArray.getDefaultUserId());    //通常ツイートを投稿

				}
			}
		}
	}

	public class UpdateButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Prepends when the current page has rows, and otherwise fetches with the default
				// account; any error is ignored.
				if (pageList.get(mViewPager.getCurrentItem()).adapter.getCount() > 0) {
					frontOfAddTimeline();
				} else {
					new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), pageList.get(mViewPager.getCurrentItem()), false, false).execute();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Fills the extended area with reply text, places the cursor at the end, and stores reply_id
	 * for the next post. Returns false and changes nothing when the area is hidden.
	 */
	public boolean setExtremeReply(final String text, final long reply_id, long userId) {
		boolean z = true;
		if (exPostLayout != null) {
			EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
			this.reply_id = reply_id;
			final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
			et.setFocusable(true);
			et.setText(text);
			et.setSelection(text.length());
		} else {
			z = false;
		}
		return z;
	}

	/**
	 * Loads a page's saved tweets from "<page name>SaveData.dat" in the background, then brings
	 * them up to date.
	 */
	class GetData extends AsyncTask<String, Void, ArrayList<TwitterStatus>> {
		private final ProgressBar mode;
		private final TextView textView;
		private final PageView<TwitterStatus, TwitterAdapter> page;

		public GetData(PageView<TwitterStatus, TwitterAdapter> page) {
			this.page = page;
			// Pages built without a footer run with no spinner updates.
			if (page.footer != null) {
				mode = (ProgressBar) page.footer.findViewById(R.id.progressBar_footer);
				textView = (TextView) page.footer.findViewById(R.id.fut_bottomtext);
			} else {
				mode = null;
				textView = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mode != null) {
				mode.setVisibility(View.VISIBLE);
				textView.setText(R.string.footer_busy);
			}
		}

		@Override
		protected ArrayList<TwitterStatus> doInBackground(String... params) {
			ArrayList<TwitterStatus> list = null;
			try {
				// The file is read only while the page is empty; otherwise null is returned, which
				// onPostExecute treats as no data.
				if (page.getItemSize() == 0) list = new FileReadWrite(activity).readSerializeData(page.listStatus.name + "SaveData.dat");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<TwitterStatus> result) {
			super.onPostExecute(result);
			// Only more than one saved tweet counts as data; for example, a file with a single
			// tweet falls to the else branch and a fresh fetch.
			if (result != null && result.size() > 1) {//データが揃っていた場合
				try {
					// The position is the size before appending, where FrontOfAddTimeline2 starts
					// for non-history pages; history pages only reset the footer.
					int position = Math.max(page.getItemSize(), 0);//最後の位置を指定
					page.pageData.getList().addAll(result);
					if (page.getMode() != 80) {
						new FrontOfAddTimeline2(activity, page, position).execute();
					} else {
						mode.setVisibility(View.INVISIBLE);
						textView.setText(R.string.footer);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					page.adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mode != null) {
					mode.setVisibility(View.INVISIBLE);
					textView.setText(R.string.footer);
				}
			} else {
				if (page.getMode() != 80) {//データが揃っていなかった場合
					// Without saved data, non-history pages fetch their whole timeline with the
					// default account; history pages just reset the footer.
					new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), page, false, false).execute();
				} else {
					mode.setVisibility(View.INVISIBLE);
					textView.setText(R.string.footer);
				}
			}
		}
	}

	//引っ張って更新のリスナー
	private class MyOnRefreshListener implements RefreshableListView.OnRefreshListener {
		@Override
		public void onRefresh(RefreshableListView listView) {
			// Pull-to-refresh on the current page. It prepends when the page has rows; an empty
			// search page only shows a toast and ends the refresh animation after 500 ms; other
			// empty pages fetch with GetTimeline2's last argument set to true.
			if (pageList.get(mViewPager.getCurrentItem()).adapter.getCount() > 0) {
				frontOfAddTimeline();
			} else {
				if (pageList.get(mViewPager.getCurrentItem()).getMode() == 70) {
					Toast.makeText(activity, R.string.search_error, Toast.LENGTH_SHORT).show();
					new CountDownTimer(500, 500) {
						@Override
						public void onFinish() {
							((RefreshableListView) pageList.get(mViewPager.getCurrentItem()).listView).completeRefreshing();
						}

						@Override
						public void onTick(long millisUntilFinished) {
						}
					}.start();
				} else {
					new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), pageList.get(mViewPager.getCurrentItem()), false, true).execute();
				}
			}

		}
	}

	//ナビゲーションドロワーのページ一覧を設定
	private void setNavigationDrawer() {
		//Listを作る
		ListView mDrawerList = (ListView) findViewById(R.id.drawer_ListView);
		// One row per page in pageList order, so a row's position is its page index; the current
		// page gets the 65535 color that onPageSelected also uses.
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		if (pageList != null) {
			for (int i = 0; i < pageList.size(); i++) {
				final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(i);
				//色変え
				if (i == mViewPager.getCurrentItem()) {
					list.add(new DialogStatus(R.drawable.copy, page.listStatus.name, 65535));
				} else {
					list.add(new DialogStatus(R.drawable.copy, page.listStatus.name, Color.TRANSPARENT));
				}
			}
		}

		drawerAdapter = new DialogAdapter(activity, R.layout.dialog_row, list);
		mDrawerList.setAdapter(drawerAdapter); //レイアウトをセット
		drawerAdapter.notifyDataSetChanged();
		mDrawerList.setSelection(mViewPager.getCurrentItem());
		// Tapping a row jumps to that page and closes the drawer.
		mDrawerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mViewPager.setCurrentItem(position);
				mDrawer.closeDrawers();
			}
		});

		TextView drawerHint1 = (TextView) findViewById(R.id.drawer_texthint);
		TextView drawerHint2 = (TextView) findViewById(R.id.drawer_texthint2);
		drawerHint1.setHapticFeedbackEnabled(true);
		drawerHint2.setHapticFeedbackEnabled(true);
		drawerHint1.setBackgroundResource(R.drawable.my_button_post);
		drawerHint2.setBackgroundResource(R.drawable.my_button_post);

		// The two hint texts post test tweets through TestTask with the default account, on click
		// and on long click.
		drawerHint1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final TestTask test = new TestTask(activity, mdata.twitterArray.getDefaultTwitter());
				test.execute(Biyooooon.makeBiyoooon("✌('ω')✌", 134));
				return true;
			}
		});
		drawerHint1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TestTask test = new TestTask(activity, mdata.twitterArray.getDefaultTwitter());
				test.execute(Biyooooon.makeBiyoooon(activity.getString(R.string.finger_tanosii), 132));
			}
		});
		drawerHint2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				// The second hint numbers its tweets with a counter kept in preferences, starting
				// at 1; for example, the first click posts "(1回目)" and stores 2.
				long biyonnum = sp.getLong("TwitternumBiyon", 1l);
				final TestTask test = new TestTask(activity, mdata.twitterArray.getDefaultTwitter());
				test.execute("びよーんびよーーん≡(　ε:)≡(　ε:) (" + biyonnum + "回目)");
				biyonnum++;
				sp.edit().putLong("TwitternumBiyon", biyonnum).commit();
			}
		});

		drawerHint2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final TestTask test = new TestTask(activity, mdata.twitterArray.getDefaultTwitter());
				test.execute(Biyooooon.makeBiyoooon("(\u261d \u055e\u0a0a \u055e)\u261d\uff73\uff6a\uff70\uff72", 134));
				return true;
			}
		});
	}

	private void setNavigationDrawer_setting() {
		ListView mDrawerList = (ListView) findViewById(R.id.drawer_ListView_setting);
		// The third DialogStatus argument here is a route, not a color. A value of 0 sends the row
		// to OtherOnItemClickListener by position, and any other value is an options menu id.
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		MenuText menuText;
		if (MySettings.isJapanese(activity)) menuText = new MenuText_ja();
		else menuText = new MenuText();

		// The first three rows must stay at positions 0 to 2, so they reach Biyon, UPLIST and
		// ACTIONMODE in OtherOnItemClickListener.
		list.add(new DialogStatus(R.drawable.bomb, "≡(　ε:)≡(　ε:)", 0));//ばくだん
		list.add(new DialogStatus(R.drawable.list, menuText.UP, 0));//list
		list.add(new DialogStatus(R.drawable.media, menuText.ActionMode, 0));//アクションモード
		list.add(new DialogStatus(R.drawable.media, menuText.RecordedTweets, 14));///記録ツイート
		list.add(new DialogStatus(R.drawable.list, menuText.Tools, 1));//Tool
		list.add(new DialogStatus(R.drawable.email, menuText.DirectMessage, 3));//DM
		list.add(new DialogStatus(R.drawable.delete, menuText.Settings, 12));//設定
		DialogAdapter adapter = new DialogAdapter(activity, R.layout.dialog_row, list);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Routes by the value stored in the row; for example, the DM row holds 3, so
				// onClickOptionMenu(3) opens direct messages.
				int color = list.get(position).getColor();
				//メニュー番号がなければツールの処理、あればオプションメニューの処理
				if (color == 0 || color == 10) {
					// No dialog is passed, so nothing is dismissed.
					new OtherOnItemClickListener(activity, null).onItemClick(arg0, arg1, position, arg3);
				} else {
					onClickOptionMenu(color);
				}
				if (mDrawer != null) mDrawer.closeDrawers();
			}
		});
		PackageInfo packageInfo = null;
		try {
			// Shows the app's versionName in the drawer when the package lookup succeeds.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			TextView vertionText = (TextView) activity.findViewById(R.id.Main_textView_vertion);
			vertionText.setText(String.format("Ver:%s", packageInfo.versionName));
		}
	}

	//その他各種オプションのディレクティブ
	public class OtherOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Position constants match the row order in setTools; the drawer's settings list reuses
		 * positions 0 to 2.
		 */
		private static final int Biyon = 0;
		private static final int UPLIST = 1;
		private static final int TIMELINE = 3;
		private static final int SCREENORIENTATION = 4;
		private static final int Menu = 5;
		private static final int EXP = 6;
		private static final int TOAST = 7;
		private static final int EFB = 8;
		private static final int ACTIONMODE = 2;
		private final Activity activity;
		/**
		 * Null when the listener is called from the drawer; otherwise the dialog is dismissed
		 * after every item.
		 */
		private final AlertDialog dialog;

		public OtherOnItemClickListener(Activity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			switch (position) {
				case Biyon://びよーんを入力
					if (isUse) {
						// Fills the draft with a generated string, or opens the post screen with
						// it when there is no extended area.
						String str = Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 140);
						if (exPostLayout != null) {
							try {
								EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
								et.setText(str);
							} catch (Exception e) {
								SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
							}
						} else {
							SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
						}
					}
					break;
				case UPLIST://リストアップ
					// Scrolls to the top only when the first visible position is above 2, using
					// MyHandler message 0 with arg1 100.
					if (pageList.get(mViewPager.getCurrentItem()).listView.getFirstVisiblePosition() > 2) {
						mHandler.setData(pageList.get(mViewPager.getCurrentItem()));
						mHandler.sendMessage(mHandler.obtainMessage(0, 100, 0));    //listの先頭までスクロール
					}
					break;
				case TIMELINE://タイムライン取得
					if (isUse) {
						GetTimeline2 gut;
						try {
							// Fetches the current page's timeline with the default account and
							// GetTimeline2's fourth argument set to true; a null page is ignored.
							gut = new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), pageList.get(mViewPager.getCurrentItem()), true, false);
							gut.execute();
						} catch (NullPointerException e) {
						}
					}
					break;
				case SCREENORIENTATION://scOrientation
					if (isUse) {
						// Flips between portrait and landscape, updates the holder's flag, and
						// stops and drops every Stream; timelineStart creates a new Stream when it
						// builds a page that has none.
						Configuration config = getResources().getConfiguration();

						//画面の向きを変更
						if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							mdata.setIsLandscape(false);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							mdata.setIsLandscape(true);
						}

						//ストリームをすべて塞ぐ
						try {
							for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
								if (page.stream != null) {
									page.stream.StopStream();
									page.stream = null;
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					break;
				case Menu://MenuList
					activity.openOptionsMenu();//直接オプションメニュー表示
					break;
				case EXP://正規表現でフィルターをかける
					if (isUse) {
						// Edits the filter pattern shared through Stream. OK with text stores it
						// in Stream and under "TwitterBiyonRegularExpression"; OK with empty text
						// and the Clear button both remove it.
						final AlertDialog dialog = new MyAlertDialog(activity);
						final EditText et = new EditText(activity);
						if (Stream.getRegularExpression() != null) et.setText(Stream.getRegularExpression());
						dialog.setView(et);
						dialog.setTitle("SetRegularExpression");//title
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									String re = et.getText().toString();
									if (re.length() == 0) {
										Stream.setRegularExpression(null);
										final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
										sp.edit().remove("TwitterBiyonRegularExpression").apply();
										Toast.makeText(activity, "ClearRegularExpression!", Toast.LENGTH_SHORT).show();
									} else {
										Stream.setRegularExpression(re);
										final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
										sp.edit().putString("TwitterBiyonRegularExpression", re).apply();
										Toast.makeText(activity, "SetRegularExpression!", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
								}
							}
						});
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Stream.setRegularExpression(null);
									final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
									sp.edit().remove("TwitterBiyonRegularExpression").apply();
									Toast.makeText(activity, "ClearRegularExpression!", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
								}
							}
						});
						dialog.show();
					}
					break;
				case TOAST:
					// Toggles the tweet popup of the current page's running Stream;
					// isTweetPopupFlag records the choice for onStop and onStart.
					PageView<TwitterStatus, TwitterAdapter> page = pageList.get(mViewPager.getCurrentItem());
					if (page.stream != null && page.stream.getflag()) {
						if (!page.stream.isShowStreamTweetToast()) {
							page.stream.startStreamTweetToast();
							isTweetPopupFlag = true;
						}    //TweetPopUpの表示を停止させる
						else {
							page.stream.stopStreamTweetToast();
							isTweetPopupFlag = false;
						}
					}
					break;
				case ACTIONMODE:
					selectActionMode();
					break;
				// Has no action.
				case EFB:
					break;
			}
			try {
				if (dialog != null) dialog.dismiss();//ダイアログ終了
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
