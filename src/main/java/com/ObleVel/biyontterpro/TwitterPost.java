/*
 * Runs the compose screen that posts a status from one or more stored accounts or, when launched
 * in ALL mode, sends a direct message. onCreate loads the accounts, fills the editor from the
 * launch intent or from shared or viewed content, collects attached image sources in img, and
 * wires the buttons. post() checks the weighted length and then either starts a PostTask per
 * account or first runs UPImageTask, which uploads the images and calls post() again. PostTask
 * instances share the opt update built by postTweet and the reply id in StatusId, and count
 * themselves in an ActionQueue that holds the posts waiting for a free slot. isPause suppresses
 * the draft save and progress dialogs while another screen is in front.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyHashButtonOnClickListener;
import com.ObleVel.biyontterpro.Listener.MySaveUserOnLongClickListener;
import com.ObleVel.biyontterpro.Listener.PostSaveOnClickListener;
import com.ObleVel.biyontterpro.Listener.mySpaceButtonOnClickListener;
import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.ImageTask;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.ReverseGeocode;
import com.ObleVel.biyontterpro.Util.SetFingerAction;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.UploadedMedia;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public final class TwitterPost extends Activity {

	/**
	 * Posting modes, read from the TWEETMODE extra and passed to post(). As a launch mode, ONE
	 * opens the camera at start and ALL turns the screen into a direct-message sender. As a post()
	 * argument, ONE posts from the given account, ALL from every account, and SELECT from the
	 * accounts whose isSelect flag is set.
	 */
	public static final int SELECT = 3;
	public static final int ALL = 2;
	public static final int ONE = 1;

	/**
	 * Id and name passed with the page-view event to AnalyticsUtils.sendLog at the end of
	 * onCreate.
	 */
	private static final String ANALYTICS_ID = "20"; //解析用ID
	private static final String ANALYTICS_NAME = "Tweet"; //解析用名前
	/**
	 * Prefixes that mark shared or viewed text as a link, which is then converted instead of used
	 * as it stands.
	 */
	private static final String HTTPS_PREFIX = "https://";
	private static final String HTTP_PREFIX = "http://";

	/**
	 * Mutable holder for the id of the status being replied to, where -1 means no reply target.
	 * One instance is handed to SetFingerAction, so any change it makes is seen by postTweet
	 * without a return value.
	 */
	public class StatusID {
		public Long statusId = (long) -1;
	}

	private TwitterArray twitterArray;
	private ArrayList<DialogStatus> arrayList;
	/**
	 * Update built by postTweet and read later by PostTask.doInBackground, which may add media ids
	 * before sending it; each postTweet call replaces it.
	 */
	private StatusUpdate opt = null;
	private String ScreenName = null;
	private final StatusID StatusId = new StatusID();

	/**
	 * Tag text appended after the editor text and persisted through RegexUtil; null or a single
	 * character means no tag. Being static, it is shared by every instance of this screen.
	 */
	private static String Rtag = null;
	private EditText edtInput;
	private MyAlertDialog dialog;
	private String tweet = new String();
	private final Activity activity = this;
	/**
	 * Attached image sources, as file paths or content Uri strings, kept in the same order as the
	 * thumbnail views inside PostlinearLayout_picInside; deletion removes the same index from
	 * both.
	 */
	private ArrayList<String> img = new ArrayList<String>();
	/**
	 * When set, an edit that leaves the text ending in a newline, repeated within three seconds,
	 * posts from the default account.
	 */
	private boolean enTweet = false;
	/**
	 * Progress dialog shared by PostTask and DMPostTask. Being static, one dialog covers several
	 * concurrent tasks and is dismissed only when the last one ends.
	 */
	private static ProgressDialog waitDialog = null;
	public ArrayList<TwitterStatus> arraylist;
	/**
	 * Points gathered from successful posts in this session, shown in the success toast; it is
	 * touched only through the two synchronized accessors below.
	 */
	private int sumExp = 0;
	/**
	 * True for a short window after the camera key or a Ctrl shortcut. While it is set, the camera
	 * key is ignored and other key presses are handled as shortcuts.
	 */
	private boolean isActionCtrl = false;
	/**
	 * Credit added back to the 140 limit for URLs in the text, recomputed by afterTextChanged in
	 * MyTextChangedListener.
	 */
	private int urlSupport = 0;
	/**
	 * Location attached to every update by postTweet; set by GPSOnClickListener and cleared by the
	 * Clear menu item.
	 */
	private GeoLocation geoLocation = null;
	/**
	 * MediaStore row created before the camera opens; onActivityResult reads it for request code
	 * 4.
	 */
	private Uri mImageUri;
	private int mode = SELECT;
	/**
	 * Counts running PostTask and DMPostTask instances and holds posts waiting for a slot; it is
	 * built with 5.
	 */
	private ActionQueue<ActionTweetItem> queue = new ActionQueue<>(5);
	/**
	 * Set while a picker, crop screen or the main screen is deliberately put in front. onPause
	 * then skips the draft save, and the upload tasks skip their progress dialogs.
	 */
	private boolean isPause = false;
	private boolean backGroundPost = false;
	/**
	 * Set when the user chooses the trim option, so that the next picker result is sent to the
	 * crop screen instead of being attached.
	 */
	private boolean isTrim = false;
	/**
	 * Location listener still registered with the system; onDestroy unregisters it.
	 */
	private LocationListener pendingLocationListener = null;
	/**
	 * Width and height limits handed to ImageUtils when the auto-resize setting is on.
	 */
	private static int MAX_IMAGE_SIZE = 800;

	public static String getRtag() {
		return Rtag;
	}

	public static void setRtag(String rTag) {
		Rtag = rTag;
	}

	/**
	 * Both accessors lock this activity, so the counter stays consistent even though results from
	 * several tasks are added to it.
	 */
	private synchronized void addSumExp(int num) {
		sumExp += num;
	}

	private synchronized int returnSumExp() {
		return sumExp;
	}

	//起動
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//メモリ保適している値
		mdata = TwitterHolder.getInstance(activity);
				// onCreate sets the theme and orientation before super.onCreate and
				// setContentView, so the inflated layout picks them up. It then loads the
				// accounts, fills the editor from the launch intent and wires the views.
				mdata.setTheme(activity, MySettings.isTheme_white(activity));

		if (MySettings.isOrientationSensor(activity)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				mdata.setIsLandscape(true);
			} else {
				mdata.setIsLandscape(false);
			}

		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.post);
		setTitle(R.string.app_name_tweet);

		if (MySettings.isEnabledTweetScreenBackground(activity)) {
			ImageUtils.setMainActivity_backGround(activity);
		}
		backGroundPost = MySettings.isUseBackgroundPost(activity);//投稿時にメイン画面を閉じるかどうかの設定

		// If the stored accounts cannot be read, the screen finishes at once and none of the setup
		// below runs.
		twitterArray = new TwitterArray(false);
		if (!twitterArray.readTwitterArray(activity)) {
			finish();
		} else {
			// Reuses the list held in mdata when there is one, so any statuses already placed
			// there appear under the editor.
			arraylist = mdata.arraylist == null ? new ArrayList
					<TwitterStatus>
					() : mdata.arraylist;
			enTweet = MySettings.isEnTweet(activity);
			final Intent intent = getIntent();
			mode = intent.getIntExtra("TWEETMODE", SELECT);
			if (mode == ALL) {
				ScreenName = intent.getStringExtra("SCREENNAME");
			}

			// With automatic switching on, the account whose user id equals MYUSERID becomes the
			// default. A value of -1 or no matching account leaves the default unchanged, and any
			// error is ignored.
			long myUserId = intent.getLongExtra("MYUSERID", -1);
			int start = 0;
			int end = 0;
			try {
				final boolean autoAccount = MySettings.isAccountTweetAutoChange(activity);
				if (myUserId != -1 && autoAccount) {
					for (int i = 0; i < twitterArray.getArraySize(); i++) {
						if (twitterArray.getIndexUserId(i) == myUserId) { //自動アカウント切り替え
							twitterArray.setDefaultNum(activity, i);
							break;
						}
					}
				}
			} catch (Exception e) {/*ignore*/}


			// リプライ用ステータスID
			StatusId.statusId = intent.getLongExtra("STATUSID", -1);

			tweet = intent.getStringExtra("TWEET");
			final String imageUri = intent.getStringExtra("IMAGE_URI");//受け取り画像urlがある場合
			if (imageUri != null) {
				imgAdd(Uri.parse(imageUri));
			}

			// START and END default to the TWEET length, which puts the caret at the end, or to 0
			// when there is no TWEET extra.
			start = intent.getIntExtra("START", tweet == null ? 0 : tweet.length());
			end = intent.getIntExtra("END", tweet == null ? 0 : tweet.length());

			// setInitButton finds the editor and attaches the counting watcher, so the setText
			// calls further down already update the character counter.
			final EditText et = setInitButton();
			// Launching in ONE mode opens the camera straight away; the photo comes back through
			// request code 4.
			if (mode == ONE) {
				setCameraIntent();
			}

			try {
				Biyooooon.readExp(activity);
			} catch (Exception e) {/*ignore*/}
			try { //受け取った情報の場合
				// A shared-content launch drops the TWEET extra and any status list. It builds the
				// text from the subject plus a space, then the shared text, and moves the caret to
				// the end.
				if (Intent.ACTION_SEND.equals(getIntent().getAction())) {

					tweet = new String(); // 引数用文字列の初期化
					arraylist = new ArrayList<>();

					try {
						String mtweet = intent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();// tweet文取得

						try {
							final String titleString = intent.getExtras().getCharSequence(
									Intent.EXTRA_SUBJECT).toString();
							tweet = tweet + titleString + " ";
						} catch (Exception e) {/*ignore*/}

						if (mtweet != null && mtweet.length() > 0) {
							try {
								mtweet = mtweet.trim();
								// URLで渡された場合はクエリ部分を本文として扱う
								if (mtweet.startsWith(HTTPS_PREFIX) || mtweet.startsWith(HTTP_PREFIX)) {
									// Example: a shared string that begins with http and whose
									// first '=' is followed by Hello%20World&hashtags=tag keeps
									// only that tail, decodes it to "Hello World&hashtags=tag",
									// and the replacements below turn it into "Hello World#tag".
									mtweet = URLDecoder.decode(mtweet.substring(mtweet.indexOf("=") + 1), "utf-8");
									mtweet = mtweet.replaceAll("&hashtags=", "#");
									mtweet = mtweet.replaceAll("&url=", " ");
								}
							} catch (Exception e) {/*ignore*/}
							tweet = tweet + mtweet;
							start = tweet.length();
							end = tweet.length();
						}
					} catch (Exception e) {/*ignore*/}
					try {
						// An attached stream is added as an image, which is subject to the same
						// limit and fallbacks as other attachments in imgAdd.
						if ((Uri) intent.getExtras().get(Intent.EXTRA_STREAM) != null) {
							imgAdd((Uri) intent.getExtras().get(Intent.EXTRA_STREAM));
						}
					} catch (Exception e) {/*ignore*/}
				} else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
					// Opening a link clears the reply target and converts the link into text with
					// RegexUtil.TwitterURL2String, using the raw query string if that fails. Data
					// that does not start with http leaves the text empty.
					arraylist = new ArrayList<TwitterStatus>();
					StatusId.statusId = (long) -1;
					tweet = "";
					String url = getIntent().getData().toString();

					if (url != null && url.length() > 0) {
						url = url.trim();
						if (url.startsWith(HTTPS_PREFIX) || url.startsWith(HTTP_PREFIX)) {
							final URI uri = new URI(url);
							try {
								tweet = RegexUtil.TwitterURL2String(uri);
							} catch (Exception e) {
								tweet = uri.getQuery();
								e.printStackTrace();
							}
						}
					}
					start = tweet.length();
					end = tweet.length();
				}
			} catch (Exception e) {
				// Any failure while reading the intent drops both the reply target and the text,
				// so the screen opens as a fresh post.
				StatusId.statusId = (long) -1;
				tweet = new String();
			}
			if (tweet == null) {
				tweet = new String();
			}
			et.setText(tweet);
			// The stored tag is appended after a space only when it is longer than one character.
			Rtag = RegexUtil.readRtag(activity);
			if (Rtag != null && Rtag.length() > 1) {
				et.setText(et.getText() + " " + Rtag);
			}

			// START and END can point past the final text, for example after the shared-content
			// branch rebuilds it; setSelection then throws and the cursor is left where it was.
			try {
				et.setSelection(start, end);
			} catch (Exception e) {/*ignore*/}

			try {
				// Loads the default account's avatar into the header.
				ImageTask itask = new ImageTask(activity);
				itask.LoadMyUserImage(twitterArray.getDefaultTwitterUser(), true);
			} catch (Exception e) {/*ignore*/}

			AnalyticsUtils.sendLog(
					activity, ANALYTICS_ID, ANALYTICS_NAME, "TweetPV");
		}
	}

	private MyTwitterData mdata;

	/**
	 * Inserts an empty MediaStore image row titled with a yyyyMMdd_HHmmss timestamp and asks a
	 * camera app to write into it. The row's Uri is kept in mImageUri so that request code 4 can
	 * attach it. Any failure, including a missing camera app, is ignored.
	 */
	private void setCameraIntent() {
		try {
			final long CurrentTime = System.currentTimeMillis();
			final Date mDate = new Date(CurrentTime);
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			final String fileName = simpleDateFormat.format(mDate) + ".jpg";
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			final Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, 4);
		} catch (Exception e) {/*ignore*/}
	}


	/**
	 * Wires the compose views and returns the editor. Each button has two actions. Picture opens
	 * the picker or the camera. Voice opens SetFingerAction or speech input. Hash opens tags or
	 * replaces the text. Geo attaches a location or appends text. The avatar cycles the default
	 * account or runs the account listener. Save stores a draft or copies the text. The counter
	 * calls setTofu. In ALL launch mode the post button sends a direct message instead.
	 */
	private EditText setInitButton() {
		final EditText et = (EditText) findViewById(R.id.editText_tweet);
		et.setHint(String.format("@%s %s", twitterArray.getDefaultScreenName(), activity.getString(R.string.hint)));
		et.requestFocus();
		et.setFocusable(true);
		// Forces the soft keyboard to stay visible, so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(
							et, InputMethodManager.SHOW_IMPLICIT);
					Log.v("focus", "focusOn");
				}
			}
		});

		final TextView userScreenName = (TextView) findViewById(R.id.Post_textView_userScreenName);
		try {
			userScreenName.setText(String.format("Tweet By %s", twitterArray.getDefaultScreenName()));
		} catch (Exception ignore) {}

		final LinearLayout bt = (LinearLayout) findViewById(R.id.button_tweet);
		final LinearLayout bt_pic = (LinearLayout) findViewById(R.id.button_postPicture);
		bt_pic.setOnClickListener(new MyPicButtonOnClickListener());
		bt_pic.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setCameraIntent();
				return true;
			}
		});

		final LinearLayout bt_vic = (LinearLayout) findViewById(R.id.button_voice);
		bt_vic.setOnLongClickListener(new MyVoiceButtonOnClickListener());
		bt_vic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SetFingerAction(activity, StatusId, (EditText) findViewById(R.id.editText_tweet)).showSelectDialog();
			}
		});

		final LinearLayout bt_hash = (LinearLayout) findViewById(R.id.button_hash);
		bt_hash.setOnClickListener(new MyHashButtonOnClickListener(activity, MyHashButtonOnClickListener.POST, null));
		bt_hash.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Replaces the whole editor text, not just the selection, with the generated
				// string.
				et.setText(Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 140));
				return true;
			}
		});

		final LinearLayout bt_geo = (LinearLayout) findViewById(R.id.button_geo); //位置情報ボタン
		bt_geo.setOnClickListener(new GPSOnClickListener(MySettings.isUseGPS(activity)));

		bt_geo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String str = Biyooooon.makeBiyoooon("((", 10) + "((っ･ω･)っ ﾌﾞｰﾝ";
				try {
					et.setText(et.getText() + str);
				} catch (Exception e) {
					et.setText(str);
				}
				return true;
			}
		});

		final ImageView imageView = (ImageView) activity.findViewById(R.id.Post_imageView_user);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the default account. With 3 accounts and default position 2, position
				// becomes 3, which is at least the size, so it wraps to 0. The header name, avatar
				// and hint then follow the new default.
				int position = twitterArray.getArrayDefaultPosition() + 1;
				if (position >= twitterArray.size()) {
					position = 0;
				}
				twitterArray.setDefaultNum(activity, position);
				try {
					userScreenName.setText(String.format("Tweet By %s", twitterArray.getDefaultScreenName()));
				} catch (Exception ignore) {/*ignore*/}
				try {
					final ImageTask itask = new ImageTask(activity);
					itask.LoadMyUserImage(twitterArray.getDefaultTwitterUser(), false);
				} catch (Exception ignore) {/*ignore*/}
				et.setHint(String.format("@%s %s", twitterArray.getDefaultScreenName(), activity.getString(R.string.hint)));
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new mySpaceButtonOnClickListener(activity, twitterArray, userScreenName, null).onClick(
						null);
				return true;
			}
		});

		// In ALL launch mode the post button sends a direct message to the SCREENNAME extra, and
		// every button gets the DM background.
		if (mode == ALL) {
			final TextView tv = (TextView) findViewById(R.id.text_tweet);
			tv.setText("Send!");
			bt.setOnClickListener(new DirectMailPost(ScreenName));
			bt.setBackgroundResource(R.drawable.my_button_dm);
			bt_pic.setBackgroundResource(R.drawable.my_button_dm);
			bt_vic.setBackgroundResource(R.drawable.my_button_dm);
			bt_hash.setBackgroundResource(R.drawable.my_button_dm);
			bt_geo.setBackgroundResource(R.drawable.my_button_dm);
			et.setHint(String.format("To:%s DirectMessage！", ScreenName));
			activity.setTitle(R.string.app_name_DM);
		} else {
			// The same listener class handles both gestures: a click posts from the default
			// account, and a long click offers all accounts or the selected ones.
			bt.setOnClickListener(new MyButtonOnClickListener());
			bt.setOnLongClickListener(new MyButtonOnClickListener());
		}
		final ImageButton saveImage = (ImageButton) findViewById(R.id.Post_imageView_save);//一時保存ボタン
		saveImage.setOnClickListener(new PostSaveOnClickListener(activity, et));

		saveImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String str = et.getText().toString();
				// Copies to the clipboard only when there is text; an empty editor produces no
				// toast.
				if (str != null && str.length() > 0) {
					ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cb.setText(str);
					Toast.makeText(activity, R.string.copy_this_tweet, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		final TextView textView = (TextView) findViewById(R.id.textView_textCount);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTofu();
			}
		});
		final ImageButton imBt = (ImageButton) findViewById(R.id.imageButton_postmyid);

		imBt.setOnClickListener(new mySpaceButtonOnClickListener(activity, twitterArray, userScreenName, null));

		imBt.setOnLongClickListener(new MySaveUserOnLongClickListener(activity, (EditText) findViewById(R.id.editText_tweet), mdata.screenList));

		final ListView listView = (ListView) findViewById(R.id.listView_post);

		// Shows arraylist under the editor; clearText later empties this adapter together with the
		// list.
		final TwitterAdapter adapter = new TwitterAdapter(activity, R.layout.twitter_row, arraylist, twitterArray, null);
		listView.setAdapter(adapter);

		// The watcher is attached last, after every view it reads has been looked up.
		et.addTextChangedListener(new MyTextChangedListener());
		return et;
	}

	/**
	 * Empties the status and image lists before finishing. arraylist can be the same object as
	 * mdata.arraylist, so clearing it also empties the list held there.
	 */
	public void finish() {
		try {
			if (arraylist.size() != 0) {
				arraylist.clear();
			}
			img.clear();
		} catch (Exception e) {/*ignore*/}
		super.finish();
	}

	/**
	 * Saves the editor text as a draft whenever the screen leaves the foreground, unless isPause
	 * was already set by code that opened another screen on purpose. Setting isPause afterwards
	 * stops a second pause from saving again.
	 */
	@Override
	protected void onPause() {
		if (!isPause) {
			try {
				final EditText et = (EditText) findViewById(R.id.editText_tweet);
				PostSaveOnClickListener.saveList(activity, et.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters a location listener that is still waiting, so that it stops receiving fixes
		// after the screen is gone.
		if (pendingLocationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(pendingLocationListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		isPause = false;
		super.onResume();
	}


	// Exif画像からStringに値を取得する
	private String getExifString(ExifInterface ei, String keyString) {
		// Produces "key: value". A missing attribute gives "key: null", which matches none of the
		// orientation strings in imgAdd and so leaves the rotation at 0.
		final String gString = keyString + ": " + ei.getAttribute(keyString);
		return gString;
	}

	/**
	 * Attaches one image: it stores its source in img and adds a rounded, EXIF-rotated micro
	 * thumbnail with tap-to-view and delete actions to the picture strip. If the MediaStore route
	 * fails, it stores the Uri string instead and shows the full bitmap scaled by ImageUtils. Any
	 * outer failure shows a toast and adds nothing.
	 */
	private void imgAdd(final Uri uri) {
		try {
			// Direct upload allows at most four images per status, so a fifth attachment is
			// refused here and in onClickPicButton.
			if (MySettings.isMediaUpload(activity).equals(MediaProvider.TWITTER) && img.size() >= 4) {
				Toast.makeText(activity, activity.getString(R.string.twitter_up_to), Toast.LENGTH_SHORT).show();
				return;
			}
			final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View picItem = mInflater.inflate(R.layout.post_pic_item, null);
			final ImageView image = (ImageView) picItem.findViewById(R.id.Post_pic_item_imageView);
			Bitmap mbitmap;
			try {
				Log.v("imgAdd", "img is " + uri.toString());
				final Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
				c.moveToFirst();
				int id;
				try {
					// Providers without an _ID column fall back to the number after ':' in the
					// last path segment; a segment such as image:42 yields 42.
					id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				} catch (Exception e) {
					id = Integer.parseInt(uri.getLastPathSegment().split(":")[1]);
				}

				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);

				bitmap = ImageUtils.RadiusImage(bitmap);

				//上下方向
				ExifInterface exifInterface;
				int rotation = 0;
				// The file path in the DATA column is what gets stored in img, so the upload tasks
				// can decode from a file.
				final String pass = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
				c.close();

				// If the EXIF reader cannot open that path, the method returns without adding the
				// image or its view.
				try {
					exifInterface = new ExifInterface(pass);
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
				// Maps EXIF orientation 6 to 90 degrees, 8 to 270 and 3 to 180; 1 and any other
				// value leave the thumbnail unrotated.
				final String getExif = getExifString(exifInterface, "Orientation");
				if (getExif.equalsIgnoreCase("Orientation: 6")) {
					rotation = 90;
				} else if (getExif.equalsIgnoreCase("Orientation: 1")) {
					rotation = 0;
				} else if (getExif.equalsIgnoreCase("Orientation: 8")) {
					rotation = 270;
				} else if (getExif.equalsIgnoreCase("Orientation: 3")) {
					rotation = 180;
				}
				final Matrix mat = new Matrix();
				mat.postRotate(rotation);
				mbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
				// createBitmap can return the source bitmap itself, so the source is recycled only
				// when a different bitmap came back.
				if (!mbitmap.equals(bitmap)) {
					bitmap.recycle();
					bitmap = null;
				}
				img.add(pass);
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback path: the cursor is queried and closed before the Uri string is stored,
				// so a Uri the resolver cannot query fails here and goes to the outer catch.
				final Cursor c = activity.getContentResolver().query(uri, null, null, null, null);

				c.moveToFirst();
				c.close();
				final String pass = uri.toString();
				img.add(pass);
				mbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				mbitmap = ImageUtils.resizeBitmapToDisplaySize(mbitmap, 150.0F);
			}
			image.setImageBitmap(mbitmap);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.v("TwitterPost", uri.toString());
						String orig_path = uri.toString();
						// On KitKat and later a content Uri is turned into a file path before
						// being passed to DialogOfDownloadTask.
						if (orig_path.startsWith("content") && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
							orig_path = ImageUtils.getPathFromUri(activity, uri);
						}
						DialogOfDownloadTask dialogOfDownloadTask = new DialogOfDownloadTask(activity, orig_path, orig_path);
						dialogOfDownloadTask.showDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			final ImageButton deleteBt = (ImageButton) picItem.findViewById(R.id.Post_pic_delete_imageView);
			deleteBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final LinearLayout ll = (LinearLayout) activity.findViewById(R.id.PostlinearLayout_picInside);
							try {
								// The thumbnail's position in the strip is used as its img index,
								// which relies on both keeping the same order.
								int i = ll.indexOfChild(picItem);
								ll.removeViewAt(i);
								img.remove(i);
								System.gc();
								Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
								ll.invalidate();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
								ll.invalidate();
							}
						}
					};
					final MySetDialog dialog = new MySetDialog(activity);
					dialog.ShowMyDialog(R.string.Dialog_title1, getString(R.string.Dialog_message1), R.drawable.delete, listener, null);
				}
			});
			final LinearLayout ll = (LinearLayout) activity.findViewById(R.id.PostlinearLayout_picInside);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = (int) RegexUtil.px2Dip(activity, 5);
			lp.bottomMargin = (int) RegexUtil.px2Dip(activity, 2);
			picItem.setLayoutParams(lp);
			ll.addView(picItem);
			// With a provider other than Twitter, the counter is recomputed without the URL credit
			// after each image is added.
			if (!MySettings.isMediaUpload(activity).equals(MediaProvider.TWITTER)) {
				final TextView tv = (TextView) findViewById(R.id.textView_textCount);
				tv.setText(Integer.toString(140 - textCount(((EditText) findViewById(R.id.editText_tweet)).getText().toString())));
			}

			Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(activity, "画像の追加に失敗しました．\n" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	/**
	 * Weighted length: characters above 0x7e count 1, except the two listed code points, and all
	 * others count 0.5; the sum is rounded up. Example: "ab" gives 1, and "a" plus one kana gives
	 * 1.5, which rounds up to 2.
	 */
	private int textCount(String text) {
		double wait = 0;
		for (char c : text.toCharArray()) {
			if (c > 0x7e && c != 0x00a5 && c != 0x203e) {
				wait += 1;
			} else {
				wait += 0.5;
			}
		}
		return (int) Math.ceil(wait);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 123 reruns the picture flow whenever any result comes back; onClickPicButton
		// checks the permission again itself.
		if (requestCode == 123) {
			if (grantResults.length > 0) {
				onClickPicButton();
			}
		}
	}

	//onActivityResult 画像付加
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes 5 and 88 are picker results. If trim was chosen, the image goes to the
		// crop screen under code 87; otherwise it is attached. Code 6 is speech, 4 is the camera
		// photo in mImageUri, and 87 is the cropped image.
		if (requestCode == 5 || requestCode == 88) {
			if (resultCode == RESULT_OK) {
				try {
					if (isTrim) {
						isTrim = false;
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.putExtra("crop", "true");
						intent.putExtra("outputX", getWallpaperDesiredMinimumWidth());
						intent.putExtra("outputY", getWallpaperDesiredMinimumHeight());
						intent.putExtra("scale", true);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, (String) null);
						intent.setData(data.getData());
						// Marks the screen as paused on purpose, so that opening the crop screen
						// does not save a draft.
						isPause = true;
						startActivityForResult(intent, 87);
					} else {
						Log.v("TwitterPost",  "getData:" + data.getData().toString());
						imgAdd(data.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				String str = "";
				try {
					ArrayList<String> ary = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					// Only the first recognition result is used, appended after a space.
					str += ary.get(0);
					final EditText et = (EditText) findViewById(R.id.editText_tweet);
					et.setText(et.getText().toString() + " " + str);
				} catch (Exception e) {/*ignore*/}
			}

		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				try {
					imgAdd(mImageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (requestCode == 87) {
			if (resultCode == RESULT_OK) {
				try {
					imgAdd(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ハードキーの処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		// The camera key opens the camera at most once per 500 ms, using isActionCtrl as the lock.
		if (e.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				if (!isActionCtrl) {
					setCameraIntent();
					isActionCtrl = true;
					new CountDownTimer(500, 500) {

						@Override
						public void onFinish() {
							isActionCtrl = false;
						}

						@Override
						public void onTick(long millisUntilFinished) {
						}
					}.start();

					return true;
				}
			}
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				final EditText et = (EditText) findViewById(R.id.editText_tweet);
				// With the one-press-finish setting, the text and reply target are cleared first,
				// so the check below lets this same Back press close the screen.
				if (et != null && MySettings.isTweet1ButtonFinish(activity)) {
					clearText(true);
				}

				// Back closes the screen with RESULT_FIRST_USER only when the text is empty and
				// there is no reply target. Otherwise it clears both and consumes the key, so a
				// second Back closes.
				if (et == null || (et.getText().length() <= 0 && StatusId.statusId == -1)) {
					final Intent intent = new Intent();
					setResult(RESULT_FIRST_USER, intent);
				} else {
					clearText(true);
					return true;
				}
			}

		} else if (e.getAction() == KeyEvent.ACTION_DOWN && (e.getMetaState() == (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON) || isActionCtrl)) { //Ctrlキー
			//ハードキーボードショートカット無効
			if (!MySettings.isKeyboardShortcut(activity)) {
				return super.dispatchKeyEvent(e);
			}
			// Shortcuts fire when the meta state is exactly Ctrl plus left Ctrl, or while
			// isActionCtrl is still set. T or Enter posts or sends the DM, R opens saved users, B
			// closes, P picks a picture, H opens hashtags, S saves a draft, G gets a location and
			// U switches accounts.
			int code = e.getKeyCode();
			switch (code) {
				case KeyEvent.KEYCODE_T: {//PostTweet
					if (mode == ALL) new DirectMailPost(ScreenName).onClick(null);
					else new MyButtonOnClickListener().onClick(null);
					break;
				}
				case KeyEvent.KEYCODE_ENTER: {//PostTweet
					if (mode == ALL) new DirectMailPost(ScreenName).onClick(null);
					else new MyButtonOnClickListener().onClick(null);
					break;
				}
				case KeyEvent.KEYCODE_R: {
					new MySaveUserOnLongClickListener(activity, (EditText) findViewById(R.id.editText_tweet), mdata.screenList).onLongClick(null);
					break;
				}
				case KeyEvent.KEYCODE_B: {
					finish();
					break;
				}

				case KeyEvent.KEYCODE_P: {//PhotoPick。
					new MyPicButtonOnClickListener().onClick(null);
					break;
				}
				case KeyEvent.KEYCODE_H: {//Hashtag
					new MyHashButtonOnClickListener(activity, MyHashButtonOnClickListener.POST, null).onClick(null);
					break;
				}
				case KeyEvent.KEYCODE_S: {//PostSaveButton
					final EditText et = (EditText) findViewById(R.id.editText_tweet);
					new PostSaveOnClickListener(activity, et).onClick(null);
					break;
				}
				case KeyEvent.KEYCODE_G: { //位置
					new GPSOnClickListener(MySettings.isUseGPS(activity)).onClick(null);
					break;
				}
				case KeyEvent.KEYCODE_U: { //アカウント切替
					final TextView userScreenName = (TextView) findViewById(R.id.Post_textView_userScreenName);
					new mySpaceButtonOnClickListener(activity, twitterArray, userScreenName, null).onClick(null);
					break;
				}
			}
			// After a shortcut, key presses in the next 200 ms also count as shortcuts, even if
			// Ctrl has been released.
			if (!isActionCtrl) {
				isActionCtrl = true;
				new CountDownTimer(200, 200) {

					@Override
					public void onFinish() {
						isActionCtrl = false;
					}

					@Override
					public void onTick(long millisUntilFinished) {
					}
				}.start();
			}
		}

		// Shortcut keys are still passed on to the default handling after their action has run.
		return super.dispatchKeyEvent(e);
	}

	/*
		OptionsMenu
	*/

	public boolean onCreateOptionsMenu(Menu menu) {
		// Items 0 (Clear) and 4 are added once; the other items are rebuilt each time the menu is
		// prepared.
		menu.add(0, 0, 0, "Clear").setIcon(R.drawable.delete);
		menu.add(0, 4, 0, "TofuBuster").setIcon(R.drawable.kai);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removing and re-adding items 1, 2, 3, 5 and 6 on each preparation lets the entry switch
		// between TagMode (1) and TagModeCancel (3) as Rtag is set or cleared.
		menu.removeItem(1);
		menu.removeItem(2);
		menu.removeItem(3);
		menu.removeItem(5);
		menu.removeItem(6);
		if (Rtag == null || Rtag.length() < 1) {
			menu.add(0, 1, 0, "TagMode").setIcon(R.drawable.bomb);
		} else {
			menu.add(0, 3, 0, "TagModeCancel").setIcon(R.drawable.bomb);
		}
		menu.add(0, 5, 0, "Finger").setIcon(R.drawable.icon);
		menu.add(0, 6, 0, "setFinger").setIcon(R.drawable.saves);
		menu.add(0, 2, 0, "Back").setIcon(R.drawable.reply);
		return super.onPrepareOptionsMenu(menu);
	}

	//メニューから選択したらよばれる
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// Clear removes the thumbnails, images, text and location, but keeps the reply target.
			case 0:
				final LinearLayout mll = (LinearLayout) activity.findViewById(
						R.id.PostlinearLayout_picInside);
				mll.removeAllViews();
				img.clear();
				((EditText) activity.findViewById(R.id.editText_tweet)).setText("");
				geoLocation = null;
				return true;
			case 1: {
				// Tag dialog: a one-line input above the list of saved tags read with
				// FileReadWrite. A missing file gives an empty list, which containsTag below also
				// relies on.
				edtInput = new EditText(this.activity);
				edtInput.setMaxLines(1);
				final FileReadWrite fr = new FileReadWrite(this.activity);
				arrayList = fr.readTagSerializeData();
				if (arrayList == null) {
					arrayList = new ArrayList<DialogStatus>();
				}
				final DialogAdapter adapter = new DialogAdapter
						(this.activity, R.layout.dialog_row, arrayList);
				dialog = new MyAlertDialog(this.activity);
				dialog.setIcon(R.drawable.bomb);
				dialog.setTitle(R.string.tag_dialog_title);
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);
				final ListView listView = new ListView(this.activity);
				listView.setScrollingCacheEnabled(false);

				listView.setAdapter(adapter);

				ll.addView(edtInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				ll.addView(listView);

				dialog.setView(ll);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View clickedView,
											int which, long id) {
						try {
							// The chosen tag moves to the front of the list, is appended to the
							// text, and is persisted both in the tag list and as the current Rtag.
							Rtag = arrayList.get(which).getText().toString();
							arrayList.remove(which);
							arrayList.add(0, new DialogStatus(R.drawable.media, Rtag, 10));

							final EditText et = (EditText) activity.findViewById(
									R.id.editText_tweet);
							et.setText(et.getText() + " " + Rtag);
							et.setSelection(0);

							final FileReadWrite fr = new FileReadWrite(activity);
							fr.writeTagSerializeData(arrayList);
							RegexUtil.saveRtag(activity, Rtag);
							Toast.makeText(activity, R.string.tag_success, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(activity, "Error≡(　εX)", Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The input is prefixed with '#', so empty input gives "#", whose
								// length is 1, and the tag mode is cleared instead of saved.
								Rtag = "#" + edtInput.getText().toString();
								if (Rtag.length() <= 1) {
									Rtag = null;
								} else {
									final EditText et = (EditText) activity.findViewById(
											R.id.editText_tweet);
									et.setText(et.getText() + " " + Rtag);
									et.setSelection(0);
									// A typed tag is inserted at the front of the saved list only
									// if no entry already has the same text.
									if (!containsTag(Rtag)) {
										arrayList.add(0, new DialogStatus(R.drawable.media, Rtag, 10));
									}
									final FileReadWrite fr = new FileReadWrite(activity);
									fr.writeTagSerializeData(arrayList);
									RegexUtil.saveRtag(activity, Rtag);
									Toast.makeText(activity, R.string.tag_success, Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}
						});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Rtag = null;
							}
						});
				dialog.show();
				return true;
			}
			case 2: {
				final Intent intent = new Intent();
				// Back returns RESULT_FIRST_USER to the caller, as the empty-text Back key does.
				setResult(RESULT_FIRST_USER, intent);
				finish();
				return true;
			}
			case 3: {
				final EditText et = (EditText) activity.findViewById(R.id.editText_tweet);
				try {
					String str = et.getText().toString();
					// replaceAll treats Rtag as a regular expression. Any exception, including a
					// null Rtag, empties the editor instead, and the cleared tag is then saved.
					str = str.replaceAll(Rtag, new String());
					et.setText(str);
				} catch (Exception e) {
					et.setText("");
				}
				Rtag = null;
				RegexUtil.saveRtag(activity, Rtag);
				Toast.makeText(activity, "ModeCanceled≡(　ε:)", Toast.LENGTH_SHORT).show();
				return true;
			}
			case 4:
				setTofu();
				return true;
			case 5:
				new SetFingerAction(activity, StatusId, (EditText) findViewById(R.id.editText_tweet)).showSelectDialog();
				return true;
			case 6:
				new SetFingerAction(activity, StatusId, (EditText) findViewById(
						R.id.editText_tweet)).settingFinger();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Exact, case-sensitive comparison against the tag list loaded in the tag dialog; it assumes
	 * that list has been read.
	 */
	private boolean containsTag(String tag) {
		for (DialogStatus status : arrayList) {
			if (tag.equals(status.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands the editor text and a fixed client name to RegexUtil.setIntentTofu; empty text only
	 * shows an error toast.
	 */
	private void setTofu() {
		final EditText et = (EditText) activity.findViewById(R.id.editText_tweet);
		final String MESSAGE_TEXT = et.getText().toString();
		if (MESSAGE_TEXT == null || MESSAGE_TEXT.length() == 0) {
			Toast.makeText(activity, "Error≡(　εX)", Toast.LENGTH_SHORT).show();
		} else {
			final String clientName = "Biyontter";
			RegexUtil.setIntentTofu(activity, clientName,
					MESSAGE_TEXT, true);
		}
	}

	/**
	 * Always empties a non-empty editor. With isResetIds it also drops the reply target and
	 * empties the status list, the adapter and the copy in mdata.
	 */
	private void clearText(boolean isResetIds) {
		Log.v("TwitterPost", "Clear");
		if (isResetIds) {
			StatusId.statusId = (long) -1;
			final ListView listView = (ListView) findViewById(R.id.listView_post);
			((TwitterAdapter) listView.getAdapter()). //TwitterAdapterを取得
					clear();
			((TwitterAdapter) listView.getAdapter()).notifyDataSetChanged();
			arraylist.clear();
			mdata.arraylist = null;
		}

		final EditText et = (EditText) findViewById(R.id.editText_tweet);
		if (et != null && et.getText() != null) {
			if (et.getText().length() > 0) {
				et.setText(new String());
			}
		}
	}

	/**
	 * Does nothing unless the read-storage check passes. It refuses a fifth image for direct
	 * upload, then offers a full image or a trimmed one. Both choices set isPause, so the picker
	 * does not trigger a draft save, and both return on request code 5.
	 */
	private void onClickPicButton() {
		if (ImageUtils.checkPermissionREAD_EXTERNAL_STORAGE(activity)) {
			if (MySettings.isMediaUpload(activity).equals(MediaProvider.TWITTER) && img.size() >= 4) {
				Toast.makeText(activity, activity.getString(R.string.twitter_up_to), Toast.LENGTH_SHORT).show();
				return;
			}
			MySetDialog dialog = new MySetDialog(activity);
			dialog.ShowMyDialog(activity.getString(R.string.Post_pic_title), activity.getString(R.string
							.Post_pic_message),
					activity.getString(R.string.Post_pic_full),
					activity.getString(R.string.Post_pic_trim),
					R.drawable.media, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isTrim = false;
							isPause = true;
							Intent intent;
							// The official-app setting uses ACTION_OPEN_DOCUMENT on KitKat and
							// later; every other case uses ACTION_PICK on the MediaStore images.
							if (MySettings.isUseOfficialPickImageApp(activity)) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									intent = new Intent(Intent.ACTION_PICK, MediaStore
											.Images.Media.
											EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
								} else {
									intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
								}
							} else {
								intent = new Intent(Intent.ACTION_PICK, MediaStore
										.Images.Media.
										EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
							}

							startActivityForResult(intent, 5);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The trim choice always uses ACTION_PICK; isTrim makes
							// onActivityResult send the result to the crop screen.
							isTrim = true;
							isPause = true;
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore
									.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 5);
						}
					});
		}
	}

	/**
	 * Validates and sends the editor text. The mode parameter shadows the activity's mode field
	 * here. Images go either straight into PostTask or through UPImageTask first. Text alone goes
	 * to one account, or to all or the selected accounts through the task queue. Any exception is
	 * swallowed.
	 */
	public void post(final int num, final int mode) {
		try {
			// With background posting on and the keep-open box unchecked, the main screen is
			// brought to the front while the post runs, when that is the calling activity. isPause
			// then suppresses the progress dialog, and a null calling activity is ignored.
			if (backGroundPost && !getCheckBox()) {
				try {
					if (getCallingActivity().getClassName().contains("TwitterProjectActivity")) {
						Intent intent = new Intent(this.activity, TwitterProjectActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						isPause = true;
						this.activity.startActivity(intent);
					}
				} catch (NullPointerException e) {/* ignore */} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isPause = false;
			}

			final EditText et = (EditText) findViewById(R.id.editText_tweet);
			String str = et.getText().toString();
			if (str == null) {
				str = new String();
			}
			// Example: 150 ASCII characters weigh 75, so 140 + 0 - 75 = 65 remains. An exact 140
			// with no images means nothing to send, and a negative value means the text is too
			// long.
			final int length = 140 + urlSupport - textCount(str);
			if ((length == 140 && img.size() == 0) || length < 0) {
				Toast.makeText(activity, "TweetError≡(　εX)", Toast.LENGTH_SHORT).show();
			} else if (img.size() > 0) {
				// Up to four images from one account using Twitter as the provider are uploaded by
				// PostTask itself; every other image case runs UPImageTask, which calls post()
				// again once the images are gone.
				if (mode == ONE && img.size() <= 4 && MySettings.isMediaUpload(activity).equals(MediaProvider.TWITTER)) {
					postTweet(new StatusUpdate(str), num);
				} else {
					new UPImageTask(mode, num).execute();
				}
			} else {
				if (mode == ONE) {
					postTweet(new StatusUpdate(str), num);
				} else if (mode == SELECT && twitterArray.countSelect() > 5) {
					Toast.makeText(activity, "選択アカウント数が多すぎます", Toast
							.LENGTH_SHORT).show();
				} else {
					for (int i = 0; i < twitterArray.getArraySize(); i++) {
						if (mode != SELECT || ((TwitterUser) twitterArray.get(i)).isSelect) {
							// execute() runs onPreExecute on this thread, so each started task
							// raises the running count before the next loop pass. Accounts beyond
							// the limit wait in the queue and are started from
							// PostTask.onPostExecute.
							if (queue.getTaskNum() < queue.getMaxTask()) {
								postTweet(new StatusUpdate(str), i);
							} else {
								final ActionTweetItem item = new ActionTweetItem();
								item.number = i;
								item.tweet = new StatusUpdate(str);
								queue.offerItem(item);
							}
						}
					}
				}
			}
		} catch (Exception ignore) {}
	}

	/**
	 * Adds the reply id and location, when present, to the given update, stores it in opt and
	 * starts a PostTask for account num. It always returns true.
	 */
	public boolean postTweet(StatusUpdate tweet, int num) {
		opt = tweet;
		if (StatusId.statusId != -1) {
			opt.inReplyToStatusId(StatusId.statusId);
		}
		if (geoLocation != null) {
			opt.setLocation(geoLocation);
		}
		new PostTask(false).execute(num);
		return true;
	}

	/**
	 * When checked, the screen stays open after a successful post; if the box cannot be read, this
	 * counts as unchecked.
	 */
	private boolean getCheckBox() {
		boolean checked;
		try {
			final CheckBox check = (CheckBox) activity.findViewById(R.id.Post_checkBox);
			checked = check.isChecked();
		} catch (Exception e) {
			Log.v("TwitterPost", "notGetCheckBox");
			checked = false;
		}
		return checked;
	}

	private class MyButtonOnClickListener implements View.OnClickListener, View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			// Taps are ignored while the shared progress dialog is showing, so a post in progress
			// cannot be started twice.
			if (waitDialog == null || !(waitDialog.isShowing())) {
				// With the confirmation setting on, the dialog shows the default account and the
				// text; empty text does nothing.
				if (MySettings.isTweetDialog(activity)) {//ダイアログ表示
					try {
						EditText et = (EditText) findViewById(R.id.editText_tweet);
						String str = et.getText().toString();
						if (str == null || str.length() == 0) {
							return;
						}
						final MySetDialog dialog = new MySetDialog(activity);
						dialog.ShowMyDialog(R.string.Mute_Tweet_Dialog_Title, activity.getString(R.string.Mute_Tweet_Dialog_Message) + "\n" +
								"User : " + twitterArray.getDefaultScreenName() + "\n" + str, R.drawable.comv, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								post(twitterArray.getArrayDefaultPosition(), ONE);
							}
						}, null);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(activity, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				} else {
					post(twitterArray.getArrayDefaultPosition(), ONE);
				}
			}
		}

		@Override
		public boolean onLongClick(View view) {
			if (waitDialog == null || !(waitDialog.isShowing())) {
				final EditText et = (EditText) activity
						.findViewById(R.id.editText_tweet);
				final String text = et.getText().toString();
				if (text == null || text.length() == 0) {
					new SetFingerAction(activity, StatusId, (EditText) findViewById(R.id.editText_tweet)).showSelectDialog();
				} else {
					final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							post(twitterArray.getArrayDefaultPosition(), ALL);
						}
					};
					final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							post(twitterArray.getArrayDefaultPosition(), SELECT);
						}
					};
					final MySetDialog dialog = new MySetDialog(activity);
					dialog.ShowMyDialog("Confirmation", null, "OK", "SelectAccounts", R.drawable.twitter_birds, yesListener, noListener);
				}
			}
			return true;
		}
	}

	/**
	 * Sends opt from the account at the given index. For direct upload it first uploads the
	 * attached images, then updates the points, the queue and the screen. The parameter picks the
	 * point weight for a reply; postTweet constructs it with false.
	 */
	public class PostTask extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * Set when the sent text contains the hashtag literal checked below, which earns the
		 * largest point weight.
		 */
		private boolean isSenden = false;

		private final boolean isReply;

		public PostTask(boolean reply) {
			this.isReply = reply;
		}

		/**
		 * Shows the shared dialog only when the screen is in front and no dialog is already
		 * showing, then raises the running-task count that onPostExecute lowers.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isPause && (waitDialog == null || !waitDialog.isShowing())) {
				waitDialog = new ProgressDialog(activity);
				waitDialog.setMessage("Updating...");
				waitDialog.setCancelable(false);
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.show();
			}
			queue.addTaskNum();
		}

		@Override
		protected Boolean doInBackground(Integer... num) {

			try {
				try {
					// Direct upload branch. It runs whenever at most four images are attached and
					// Twitter is the provider, so with no images it sets an empty id array.
					if (img.size() <= 4 && MySettings.isMediaUpload(activity).equals(MediaProvider.TWITTER)) {
						final LinearLayout ll = (LinearLayout) activity.findViewById(
								R.id.PostlinearLayout_picInside);
						long[] picturesIds = new long[img.size()];
						UploadedMedia[] media = new UploadedMedia[img.size()];
						for (String pass : img) {
							Log.v("twitterImg", "path : " + pass);
							final String name = (new File(pass)).getName();
							Bitmap picture;
							// With auto-resize on, file paths are decoded scaled, with a Uri
							// lookup as fallback. Content Uris are read from the resolver on
							// KitKat and later, and are resized from the resolver bitmap before
							// that. Without auto-resize the path is decoded as a file.
							if (MySettings.isAutoImageResize(activity)) {
								if (!pass.startsWith("content")) {
									try {
										picture = ImageUtils.decodeSampledBitmapFromFile(
												pass,
												MAX_IMAGE_SIZE,
												MAX_IMAGE_SIZE);
									} catch (Exception e) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											String orig_path = ImageUtils.getPathFromUri(activity, Uri.parse(pass));
											Log.v("twitterImg", "orig_path : " + orig_path);
											picture = ImageUtils.decodeSampledBitmapFromFile(
													orig_path,
													MAX_IMAGE_SIZE,
													MAX_IMAGE_SIZE);
										} else {
											picture = ImageUtils.resizeBitmapToDisplaySize(ImageUtils.getRealPathFromURI(activity, Uri.parse(pass)),
													MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(pass)),
													MAX_IMAGE_SIZE);
										}

									}

								} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									InputStream input = null;
									try {
										input = activity.getContentResolver().openInputStream(Uri.parse(pass));
										picture = BitmapFactory.decodeStream(new BufferedInputStream(input));
									} catch (Exception e) {
										e.printStackTrace();
										String orig_path = ImageUtils.getPathFromUri(activity, Uri.parse(pass));
										Log.v("twitterImg", "orig_path : " + orig_path);
										picture = ImageUtils.decodeSampledBitmapFromFile(
												orig_path,
												MAX_IMAGE_SIZE,
												MAX_IMAGE_SIZE);
									}

								} else {
									picture = ImageUtils.resizeBitmapToDisplaySize(ImageUtils.getRealPathFromURI(activity, Uri.parse(pass)),
											MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(pass)),
											MAX_IMAGE_SIZE);
								}

							} else {
								picture = BitmapFactory.decodeFile(pass);
							}
							Log.v("twitterImg", "decode " + picture);
							if (picture != null) {
								final ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// Every image is re-encoded as JPEG at quality 90, whatever its
								// original format.
								picture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
								byte[] bitmapdata = bos.toByteArray();
								final ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
								// 画像ファイルを保存するフォルダ
								File dir = new File(Environment.getExternalStorageDirectory()
										+ "/TwitterBiyoon/");
								if (!dir.exists()) {
									boolean result = dir.mkdirs();
									if (!result) {
										Log.e("TwitterPost", "Directory not created");
										return false;
									}
								}
								// The JPEG is written to a temporary file in the TwitterBiyoon
								// folder under its source file name, because uploadMedia takes a
								// File.
								File file = new File(Environment.getExternalStorageDirectory()
										+ "/TwitterBiyoon/", name);
								try {
									// If a file with that name already exists, the whole post
									// fails instead of overwriting it.
									if (!file.createNewFile()) {
										return false;
									}
									try {
										createFileWithInputStream(bs, file);
										// Slots are chosen with img.indexOf, so the ids keep the
										// attachment order.
										media[img.indexOf(pass)] = twitterArray.getIndexTwitter(num[0]).uploadMedia(file);
										picturesIds[img.indexOf(pass)] = media[img.indexOf(pass)].getMediaId();
									} finally {
										// The temporary file is deleted whether or not the upload
										// succeeded.
										file.delete();
									}

								} catch (IOException e) {
									e.printStackTrace();
									return false;
								}

								try {
									bs.close();
									picture.recycle();
									picture = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
								System.gc();
							}
						}
						opt.setMediaIds(picturesIds);
						// onUiThread
						final int removeCount = img.size();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < removeCount; i++) {
									ll.removeViewAt(0);
									ll.invalidate();
								}
							}
						});
						img.clear();

					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					return false;
				} catch (NullPointerException e) {
					e.printStackTrace();
					return false;
				}

				twitterArray.getIndexTwitter(num[0]).updateStatus(opt);
				if (opt.getStatus().indexOf("#びよーん") != -1) {
					isSenden = true;
				}
			} catch (TwitterException e) {
				// When the rate limit is hit, the update is retried once from the sub account,
				// provided its position is valid and differs from the failing account; success
				// then counts as a normal post.
				if (e.exceededRateLimitation()) {
					int point = twitterArray.getSubAccountPosition();
					if (point < twitterArray.getArraySize() && point >= 0 && num[0] != point) {
						try {
							twitterArray.getIndexTwitter(point).updateStatus(opt);
							activity.runOnUiThread(
									new Runnable() {

										public void run() {
											Toast.makeText(activity, "Rate limit!≡(　εX)", Toast.LENGTH_SHORT).show();
										}
									}
							);
							return true;
						} catch (TwitterException e1) {
							e1.printStackTrace();
						}
					}
				}

				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Adds points for a success, lowers the running count, and if posts are waiting starts one
		 * and returns. Only the task that finds the queue empty and the count at zero closes the
		 * dialog and decides whether the screen finishes or reopens.
		 */
		protected void onPostExecute(Boolean post) {
			super.onPostExecute(post);
			if (post) {
				if (isSenden) addSumExp(Biyooooon.returnExp(8));
				else if (isReply) addSumExp(Biyooooon.returnExp(3));
				else {
					addSumExp(Biyooooon.returnExp(1));
				}
			}
			int tasknum = queue.minusTaskNum();
			synchronized (queue) {
				if (queue.size() > 0) {
					final ActionTweetItem item = queue.poll();
					// If the running count is still at the limit, the item is put back and waits
					// for the next finished task.
					if (queue.getTaskNum() < queue.getMaxTask()) {
						postTweet(item.tweet, item.number);
					} else {
						queue.offer(item);
					}
					return;
				}
			}

			if (tasknum <= 0) {
				try {
					if (!isPause && waitDialog != null) {
						waitDialog.dismiss();
					}
					waitDialog = null;
				} catch (Exception ignore) {}

				if (post) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					Toast.makeText(activity, String.format(getString(R.string.tweet_success), returnSumExp()), Toast.LENGTH_SHORT).show();
					Biyooooon.writeExp(activity);
					try {
						final EditText et = (EditText) activity
								.findViewById(R.id.editText_tweet);
						// Unchecked box: the text is cleared and the screen finishes. Checked: the
						// text resets to a space, plus the tag if there is one, ready for the next
						// post.
						if (!getCheckBox()) {
							et.setText("");
							activity.finish();
						} else {
							if (Rtag != null && Rtag.length() > 1) {
								et.setText(" " + Rtag);
							} else {
								et.setText(" ");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(activity, R.string.tweet_Failure, Toast.LENGTH_SHORT).show();
					// On failure the failed text is handed to reCallActivity, which reopens the
					// screen only when background posting is on.
					reCallActivity(opt.getStatus());
				}
			}
		}
	}

	/*
		画像アップロード用継承AsyncTask
	 */
	private class UPImageTask extends AsyncTask<Integer, Void, String> {

		/**
		 * This task's own dialog field, which shadows the static one, so PostTask's dialog is not
		 * affected.
		 */
		private ProgressDialog waitDialog = null;

		private final int mode;
		private final int num;
		private final ImageUpload im;

		/**
		 * Builds an uploader for account num from that account's OAuth token, token secret,
		 * consumer key, consumer secret and screen name, plus the media provider from settings. If
		 * reading the tokens throws, the uploader is built without those fields.
		 */
		public UPImageTask(int mode, int num) {
			this.mode = mode;
			this.num = num;
			ConfigurationBuilder confbuilder = new ConfigurationBuilder();

			try {
				confbuilder = confbuilder
						.setOAuthAccessToken(
								twitterArray.getIndexTwitter(num)
										.getOAuthAccessToken().getToken()
						).setOAuthAccessTokenSecret(twitterArray
								.getIndexTwitter(num)
								.getOAuthAccessToken().getTokenSecret()
						).setOAuthConsumerKey(twitterArray
								.getIndexTwitter(num).getConfiguration()
								.getOAuthConsumerKey()
						).setOAuthConsumerSecret(twitterArray.
								getIndexTwitter(num).getConfiguration().
								getOAuthConsumerSecret()
						).setUser(
								twitterArray.getIndexScreenName(num));
				MediaProvider media = MySettings.isMediaUpload(activity);
				confbuilder = confbuilder.setMediaProvider(
						media.name());
			} catch (TwitterException e1) {
				e1.printStackTrace();
			}
			final Configuration conf = confbuilder.build();
			final OAuthAuthorization auth = new OAuthAuthorization(conf);
			final ImageUploadFactory imageUploadFactory = new ImageUploadFactory(conf);
			im = imageUploadFactory.getInstance(auth);
		}

		@Override
		protected void onCancelled() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (!isPause) {
				waitDialog = new ProgressDialog(activity);
				waitDialog.setMessage("Uploading...");
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.setCancelable(false);
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.show();
			}
		}

	/*
	 *			非同期ここがっ！
	 */

		@Override
		protected String doInBackground(Integer... num) {

			// Uploads each attached image to the provider and joins the returned strings, each
			// after a space. Images are read from the last index down, so a removal posted for a
			// later entry does not shift the indexes still to be read. Images that fail to decode
			// stay in img.
			String str = new String();
			try {
				for (int i = img.size() - 1; i >= 0; i--) {
					final String pass = img.get(i);
					final String name = (new File(pass)).getName();
					Bitmap picture;
					if (MySettings.isAutoImageResize(activity)) {
						picture = ImageUtils.decodeSampledBitmapFromFile(pass, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);

					} else {
						picture = BitmapFactory.decodeFile(pass);
					}
					if (picture != null) {
						final ByteArrayOutputStream bos = new ByteArrayOutputStream();
						picture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
						byte[] bitmapdata = bos.toByteArray();
						final ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
						str = str + " " + im.upload(name, bs);

						try {
							bs.close();
							picture.recycle();
							picture = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.gc();
						// The strip and img entry are removed on the UI thread, looked up by
						// value, since indexes may have changed; missing entries are ignored.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									final LinearLayout ll = (LinearLayout) activity.findViewById(R.id.PostlinearLayout_picInside);
									int i = img.indexOf(pass);
									ll.removeViewAt(i);
									img.remove(i);
									ll.invalidate();

								} catch (NullPointerException e) {
								} //何もしない
								catch (IndexOutOfBoundsException e) {
								} //何もしない
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (!isPause && waitDialog != null) {
					waitDialog.dismiss();
				}
				waitDialog = null;
			} catch (Exception e) {/* ignore */}
			// The upload result is appended to the editor text. If every image was removed, post()
			// runs again with the same mode and account and now takes the text-only path;
			// otherwise the count of images left is reported.
			if (result != null) {

				String str = new String();
				try {
					final EditText et = (EditText) findViewById(R.id.editText_tweet);
					try {
						str = et.getText().toString();
					} catch (Exception ignore) {}
					et.setText(str + result);
				} catch (Exception ignore) {}
				if (img.size() == 0) {
					post(num, mode);
				} else {
					reCallActivity(str);
					Toast.makeText(activity, String.format(getString(R.string.imageUpload_Failure), img.size()), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/*
		GPS Class
	 */
	private class GPSOnClickListener implements View.OnClickListener, LocationListener {
		/**
		 * Attaches the current location. A click uses GPS or the network provider according to the
		 * setting; if that provider is off, it offers the location settings screen. The first fix
		 * then adds a reverse-geocoded address line to the text and sets geoLocation for
		 * postTweet.
		 */
		private LocationManager mlocationManager;
		private ProgressDialog waitDialog;

		private final boolean isGPS;

		GPSOnClickListener(boolean isGPS) {
			this.isGPS = isGPS;
		}

		private boolean getFlag = false;

		@Override
		public void onClick(View v) {
			mlocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String provider;
			if (isGPS) {
				provider = LocationManager.GPS_PROVIDER;
			} else {
				provider = LocationManager.NETWORK_PROVIDER;
			}
			if (!mlocationManager.isProviderEnabled(provider)) {
				final MyAlertDialog dialog = new MyAlertDialog(TwitterPost.this.activity);
				dialog.setTitle("Settings");
				dialog.setMessage(getString(R.string.GpsSetting_Failure));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yesを押した時、GPS設定画面を起動する。
								Intent callGPSSettingIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
						(DialogInterface.OnClickListener) null);
				dialog.show();
			} else {
				try {
					// Asks for updates at most every 300 ms with no minimum distance, and records
					// this listener so onDestroy can unregister it if no fix arrives.
					mlocationManager.requestLocationUpdates(provider,
							300, (float) 0.0, this);
					pendingLocationListener = this;
				} catch (Exception e) {
					Toast.makeText(activity, "Error≡(　εX)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;
				}
				// The dialog is created only once per listener. Cancelling it stops the updates,
				// and onLocationChanged clears it after a fix.
				if (waitDialog == null) {

					waitDialog = new ProgressDialog(TwitterPost.this);
					waitDialog.setMessage("Loading...");
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mlocationManager.removeUpdates(GPSOnClickListener.this);
							waitDialog = null;
						}
					});
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.show();
				}
			}
		}

		@Override
		public synchronized void onLocationChanged(Location location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			// Only the first fix in any three-second window adds text; the timer then clears
			// getFlag.
			if (!getFlag) {
				getFlag = true;
				try {
					String gps = new ReverseGeocode().point2address(latitude, longitude, activity);
					EditText et = (EditText) activity.findViewById(R.id.editText_tweet);
					et.setText(et.getText() + String.format(getString(R.string.Gpslocation), latitude, longitude, gps));
					geoLocation = new GeoLocation(latitude, longitude);
					waitDialog.dismiss();
				} catch (Exception e) {
					Toast.makeText(activity, "Failure≡(　εX)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				new CountDownTimer(3 * 1000, 3 * 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						getFlag = false;
					}
				}.start();
			}
			// Updates stop after the first callback, so each click yields at most one location.
			if (mlocationManager != null) {
				mlocationManager.removeUpdates(this);
			}
			waitDialog = null;

		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/**
		 * Also stops updates if the listener is collected while still registered.
		 */
		protected void finalize() throws Throwable {
			if (mlocationManager != null) {
				mlocationManager.removeUpdates(this);
			}

			super.finalize();
		}
	}

	// a text listener for counting characters
	private class MyTextChangedListener implements TextWatcher {
		/**
		 * Set for three seconds after a first newline-ending edit; a second one while it is set
		 * posts.
		 */
		private boolean flag;

		@Override
		public void afterTextChanged(Editable s) {
			// Each URL adds half its length, and the compound assignment truncates the running
			// total. Example: one 23-character URL gives 11, so its 23 ASCII characters, weighing
			// 12, cost only 1. The counter is refreshed only when the credit changes.
			int url_support = 0;
			try {
				String[] urls = RegexUtil.extract(RegexUtil.STANDARD_URL_MATCH_PATTERN, s.toString());
				for (String url : urls) {
					url_support += url.length() / 2.0;
				}
				if (url_support != urlSupport) {
					urlSupport = url_support;
					TextView tv = (TextView) findViewById(R.id.textView_textCount);
					int length = 140 + urlSupport - textCount(s.toString());
					Log.v("textChage", s + " urlSupport:" + urlSupport + " length:" + length);
					if (length == 140 && urlSupport == 0) {
						clearText(false);
					}
					tv.setText(Integer.toString(length));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			TextView tv = (TextView) findViewById(R.id.textView_textCount);
			// Uses the URL credit from the previous afterTextChanged run, which then corrects the
			// counter if the credit changed.
			final int length = 140 + urlSupport - textCount(s.toString());
			if (length == 140) {
				clearText(false);
			}
			Log.v("textChage", s + " start:" + start + " before:" + before + " count:" + count);
			tv.setText(Integer.toString(length));
			if (mode != ALL) {
				char c;
				try {
					// Reads the character just inserted. Example: typing '@' at index 5 gives
					// start 5 and before 0, so charAt(5) is '@' and the suggestion dialog opens
					// with cursor position 6.
					c = s.charAt(start + before);
				} catch (Exception e) {
					return;
				}

				if (count == 1 && (c == '@' || c == '＠') && MySettings.isSupportScreenName(activity)) {
					MySaveUserOnLongClickListener listener = new MySaveUserOnLongClickListener(activity, (EditText) findViewById(R.id.editText_tweet), mdata.screenList);
					listener.setDialog(start + before + 1);
					Log.v("textChage", "ShowDialog!!");
				}

				if (enTweet) {
					try {
						// The newline check looks at the last character of the whole text, not at
						// the inserted character.
						if (s.charAt(s.length() - 1) != '\n') {
							return;
						}
					} catch (Exception e) {
						return;
					}

					if (flag) {
						post(twitterArray.getArrayDefaultPosition(), ONE);
					} else {
						flag = true;
						new CountDownTimer(3 * 1000, 1 * 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								flag = false;
							}
						}.start();
					}
				}

			}

		}
	}

	/**
	 * Copies input to destFile in 1024-byte chunks until read returns -1. On success the stream is
	 * closed and set to null so the finally block does not close it again; after a failure it is
	 * closed quietly. The input stream is left open.
	 */
	static void createFileWithInputStream(InputStream input, File destFile) throws IOException {
		byte[] buff = new byte[1024];
		int read = 0;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);
			while ((read = input.read(buff)) >= 0) {
				fos.write(buff, 0, read);
			}
			fos.close();
			fos = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {/*ignore*/}
			}
		}
	}

	/**
	 * TwitterPostを再度開く
	 */
	private void reCallActivity(String str) {
		// Reopens this screen with the given text only when background posting is on, since only
		// then may the screen have been moved behind the main screen.
		if (backGroundPost) {
			Intent intent = new Intent(activity, TwitterPost.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("TWEET", str);
			activity.startActivity(intent);
			isPause = false;
		}
	}

	/**
	 * Long press on the voice button starts free-form speech recognition; the result comes back
	 * under request code 6. A missing recognizer shows a toast.
	 */
	private class MyVoiceButtonOnClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent
						.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "VoiceRecognitionTest");
				startActivityForResult(intent, 6);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "ActivityNotFoundException", Toast.LENGTH_LONG).show();
			}
			return true;
		}
	}

	private class MyPicButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onClickPicButton();
		}
	}

	/*
		DirectMail処理
	*/
	class DirectMailPost implements View.OnClickListener {
		/**
		 * Sends the editor text as a direct message to the screen name given at construction, from
		 * the default account.
		 */
		private String screenName;
		private String text = null;

		DirectMailPost(String name) {
			super();
			this.screenName = name;
		}

		public void onClick(View v) {

			// A failed read leaves text as it was, and null text sends nothing.
			EditText et = (EditText) TwitterPost.this.findViewById(R.id.editText_tweet);
			try {
				text = et.getText().toString();
			} catch (Exception e) { /*ignore*/}

			if (text != null) {
				new DMPostTask().execute(twitterArray.getArrayDefaultPosition());
			}
		}

		private class DMPostTask extends AsyncTask<Integer, Void, Boolean> {
			protected void onPreExecute() {
				super.onPreExecute();
				// Creates the shared dialog only if no task has one, and counts this send in the
				// same queue counter as PostTask.
				if (waitDialog == null) {
					waitDialog = new ProgressDialog(activity);
					waitDialog.setMessage("Sending...");
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.setCancelable(false);
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.show();
				}
				queue.addTaskNum();
			}

			@Override
			protected Boolean doInBackground(Integer... num) {
				try {
					twitterArray.getIndexTwitter(num[0]).sendDirectMessage(screenName, text);
				} catch (TwitterException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			/**
			 * Adds points for a sent message and closes the dialog. When the running count reaches
			 * zero, a success finishes the screen with RESULT_OK, and a failure only shows a toast
			 * so the text can be edited.
			 */
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					addSumExp(Biyooooon.returnExp(3));
				}
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				waitDialog = null;
				if (queue.minusTaskNum() <= 0) {
					if (result) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						Toast.makeText(activity, String.format(getString(R.string.DM_success), screenName, returnSumExp()), Toast.LENGTH_SHORT).show();
						Biyooooon.writeExp(activity);
						finish();
					} else {
						Toast.makeText(activity, R.string.DM_Failure, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

}
