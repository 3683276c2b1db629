/*
 * Builds a four-tab profile screen for one Twitter user and loads that user's icon and name into
 * the header. onCreate takes the target from saved state, from intent extras, or, for VIEW/SEND
 * intents, from a screen name pulled out of a URL. onResume then either fetches the User with
 * GetProfile or, if one is already held, only runs DownloadTask for the icon. GetProfile fills in
 * TargetId and user, starts DownloadTask and rebuilds the tabs through setTab. Every tab activity
 * receives the same extras: screen name, user id, User object and column user id.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.Util.HttpClient;
import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserIntentHolder;
import com.ObleVel.biyontterpro.settings.MySettings;

import twitter4j.User;

/**
 * ユーザ画面の土台となているTabActivity
 * 
 */
public class UserTabActivity extends TabActivity {

    /**
     * The user shown here; it comes from intent extras, from a URL, or from saved state.
     */
    private String ScreenName;
    /**
     * -1 means not yet known, and setTab builds no tabs while it stays -1.
     */
    private long TargetId;
    private User user = null;
    private MyTwitterData mdata;
    private Activity activity = this;
    private static final String ID = "40";
    private static final String NAME = "UserStatus";
    /**
     * Passed to each tab as "ColumnUserId"; -1 when the caller gave none.
     */
    private long myUserId = -1;
    /**
     * Set only on the VIEW/SEND path and cleared in onResume, so the forced fetch runs once.
     */
    private boolean isGetProfile;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the same keys onCreate reads back; with a saved User, onResume only reloads the
        // icon and does not fetch the profile again.
        outState.putLong("BiyonTargetId", TargetId);
        outState.putString("BiyonScreenName", ScreenName);
        outState.putSerializable("BiyonUser", user);
        outState.putLong("BiyonColumnUserId", myUserId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mdata = TwitterHolder.getInstance(activity);

        // Applied before super.onCreate and setContentView so the theme is in place before any
        // view is inflated.
        mdata.setTheme(activity, MySettings.isTheme_white(activity));

        // Window features must be requested before content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // AccountArrayの設定失敗したらこのActivityは見捨てます。
        if ((mdata.twitterArray.size() != 0) || mdata.twitterArray.readTwitterArray(activity)) {

            // Reached only when the account list is non-empty or could be read; otherwise no
            // layout is set and the activity stays blank.
            setContentView(R.layout.tab_top);

            if (savedInstanceState != null) {
                // 復帰時の処理
                TargetId = savedInstanceState.getLong("BiyonTargetId");
                ScreenName = savedInstanceState.getString("BiyonScreenName");
                user = (User) savedInstanceState.getSerializable("BiyonUser");
                // isGetProfile is not saved, so after a restore onResume decides only by whether
                // user came back non-null.
                myUserId = savedInstanceState.getLong("BiyonColumnUserId", -1);

                setTab();
            } else {

                // A VIEW intent carries the link as its data URI, while a SEND intent carries it
                // as EXTRA_TEXT, so both sources are tried.
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())
                        || Intent.ACTION_SEND.equals(getIntent().getAction())) {
                    // ゲットプロフィールのフラグを出して解析を行うようにしました。
                    String url = (getIntent().getData() != null) ? getIntent().getData().toString()
                            : getIntent().getStringExtra(Intent.EXTRA_TEXT);
                    // An unrecognised link returns before any tab or analytics call.
                    String screen = (url == null) ? null : RegexUtil.userUrlExtractMatchString(url);

                    // サポートなし
                    if (screen == null)
                        return;

                    ScreenName = screen;
                    // TargetId is still -1 here, so the tabs are built later, from
                    // GetProfile.onPostExecute, once the id is known.
                    isGetProfile = true;

                } else {
                    Intent intent = getIntent();

                    // If "TWITTERUSER" is missing, user stays null and onResume fetches the
                    // profile instead.
                    ScreenName = intent.getStringExtra("STATUSNAME");
                    TargetId = intent.getLongExtra("USERID", -1);
                    user = (User) intent.getSerializableExtra("TWITTERUSER");
                    myUserId = intent.getLongExtra("ColumnUserId", -1);
                    // Intentからのデータをもとにタブを構成し直します。
                    // 正しく動作させるにはScreenNameとTargetIdが必要です。
                    setTab();

                }

            }

            AnalyticsUtils.sendLog(activity, ID, NAME, "UserStatusPV");

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // With a user already held, each resume only reloads the icon; ImageCache makes repeat
        // loads cheap.
        if (isGetProfile) {
            isGetProfile = false;
            new GetProfile().execute();
        } else {

            if (user != null) {
                new DownloadTask(activity, "@" + user.getScreenName() + " " + user.getName()).execute(user
                        .getBiggerProfileImageURLHttps());
            } else {
                new GetProfile().execute();
            }
        }

    }

    @Override
    protected void onDestroy() {
        UserIntentHolder.deleteQueue(activity);
        super.onDestroy();
    }

    /*
     * 前処理でScreenNameとTargetIdが設定されてあることを確認してください。
     */
    private final void setTab() {

        // Without a non-empty name and a known id nothing is built, for example on the URL path
        // before GetProfile finishes.
        if ((ScreenName == null) || (ScreenName.length() == 0) || (TargetId == -1)) {
            // データセットが正常にされていない場合
        } else {

            // The prefix is added to whatever title is current, so each call adds one more
            // "ScreenName:".
            setTitle(ScreenName + ":" + getTitle());

            TabHost host = getTabHost();
            // Clearing first lets setTab run again after GetProfile with the fetched User and
            // rebuild all four tabs.
            host.clearAllTabs();
            // Add Tab
            host.addTab(createTabSpec(host, MyUserProfileStateActivity.class, R.drawable.ic_tab_data,
                    getString(R.string.User_Profile), true));
            host.addTab(createTabSpec(host, MyUserProfileTimelineActivity.class, R.drawable.ic_tab_usertl,
                    getString(R.string.User_Timeline), false));
            host.addTab(createTabSpec(host, UserListActivity.class, R.drawable.ic_tab_follow,
                    getString(R.string.User_Follower), false));
            host.addTab(createTabSpec(host, MyUserProfileRetweetActivity.class, R.drawable.ic_tab_retweet,
                    getString(R.string.User_Favorite), false));

            // デフォルトのタブ
            host.setCurrentTab(0);

        }

    }

    /**
     * Builds one tab with a custom indicator view; the label text doubles as the tab tag.
     */
    private TabSpec createTabSpec(TabHost host, Class<?> mclass, int icon, String text, boolean isFirst) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        if (isFirst) {
            // Only the first tab hides its separator, since nothing lies to its left.
            v.findViewById(R.id.tab_item_separator).setBackgroundColor(Color.TRANSPARENT);
        }
        ((ImageView) v.findViewById(R.id.tab_item_icon)).setImageResource(icon);
        ((TextView) v.findViewById(R.id.tab_item_text)).setText(text);

        TabSpec spec = host.newTabSpec(text);
        spec.setIndicator(v);

        final Intent intent = new Intent();
        intent.setClass(this, mclass);
        intent.putExtra("SCREENNAME", ScreenName);
        // The screen name is sent under both keys, so a tab may read either one.
        intent.putExtra("TARGETNAME", ScreenName);
        intent.putExtra("USERID", TargetId);
        intent.putExtra("TWITTERUSER", user);
        intent.putExtra("ColumnUserId", myUserId);
        spec.setContent(intent);

        return spec;
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 0 is the only id that onOptionsItemSelected handles.
        menu.add(0, 0, 0, R.string.Back).setIcon(R.drawable.reply);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Case 0 breaks out of the labelled block to return true after finish; any other id falls
        // through to super.
        I: {
            switch (item.getItemId()) {
            case 0:
                finish();
                break I;

            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads a profile icon and, on the UI thread, shows it with the given label in the header.
     */
    public class DownloadTask extends AsyncTask<String, Void, Bitmap> {

        private final ImageDatabaseAdapter dadapter;
        private final String name;

        /**
         * タスクの実行とキャンセルを行うためのインスタンスが取得できる
         */
        private DownloadTask(Context context, String name) {
            // DBの取得
            dadapter = ImageDatabaseAdapter.getSingleton(context);
            this.name = name;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

        }

        protected Bitmap doInBackground(String... urls) {

            // Lookup order is memory cache, then database, then network, so the network is used
            // only when both miss.
            Bitmap image = ImageCache.getImage(urls[0]);

            if (image == null) {
                try {
                    // A database hit goes only to the memory cache; a network result passes
                    // through ImageUtils.RadiusImage and is written to both.
                    image = dadapter.getData(urls[0]);

                    if (image == null) {
                        // CacheとDBになければネットから_
                        image = ImageUtils.RadiusImage(HttpClient.getImage(urls[0]));

                        // DBに保存
                        dadapter.insert(urls[0], image);
                    }

                    // キャッシュに保存
                    ImageCache.setImage(urls[0], image);

                } catch (Exception e) {
                    // Any failure along the chain yields null, and the header keeps its current
                    // image.
                    image = null;
                }
            }

            return image;

        }

        protected void onPostExecute(Bitmap result) {

            // The views belong to the tab_top header of this activity. The name is set even when
            // no image came back.
            ImageView imageView = (ImageView) activity.findViewById(R.id.imageView_user_icon);
            if (result != null)
                imageView.setImageBitmap(result);

            TextView textView = (TextView) activity.findViewById(R.id.textView_username);
            textView.setText(name);
        }

    }

    class GetProfile extends AsyncTask<String, Void, User> {

        /**
         * Created only when null and cleared after dismissal, so each run shows a single spinner.
         */
        private ProgressDialog waitDialog = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Toast.makeText(activity, "LoadError!≡(　εX)　動作がキャンセルされました．", Toast.LENGTH_LONG).show();

            // A cancelled load closes the screen, because there is no user data to show.
            activity.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (waitDialog == null) {
                waitDialog = new ProgressDialog(activity);
                waitDialog.setMessage("Loading...");
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.show();
            }

        }

        @Override
        protected User doInBackground(String... params) {

            User user = null;

            try {
                // The profile is always requested through the default account's client, whichever
                // account opened the screen.
                user = mdata.twitterArray.getDefaultTwitterUser().twitter.showUser(ScreenName);
            } catch (Exception e) {

                if (ScreenName != null) {

                    // On failure, each stored account whose screen name equals the requested one
                    // gets its data reset on the UI thread. The method still returns null.
                    for (int i = 0; i < mdata.twitterArray.size(); i++) {
                        final TwitterUser user1 = mdata.twitterArray.get(i);

                        // Copied into a final local so the anonymous Runnable can capture the loop
                        // index.
                        final int indexNum = i;

                        if (user1.screenName.equals(ScreenName)) {

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        mdata.twitterArray.resetUserData(activity, indexNum,
                                                new TwitterArray.AccountAddCallBack() {
                                                    @Override
                                                    public void callback() {
                                                        Toast.makeText(activity, "ResetAccoutData", Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }

                    }

                }

                e.printStackTrace();
            }

            return user;
        }

        protected void onPostExecute(User result) {

            super.onPostExecute(result);

            try {
                // Exceptions from dismissing are swallowed, so the result is still handled.
                waitDialog.dismiss();
                waitDialog = null;
            } catch (Exception e) {
            }

            if (result != null) {

                // Setting TargetId here lets setTab's guard pass, so the tabs get built from the
                // fetched User.
                TargetId = result.getId();
                UserTabActivity.this.user = result;

                new DownloadTask(UserTabActivity.this.activity, "@" + UserTabActivity.this.user.getScreenName() + " "
                        + UserTabActivity.this.user.getName()).execute(UserTabActivity.this.user
                        .getBiggerProfileImageURLHttps());

                setTab();
            } else {
                // With no User there is nothing to show, so the activity finishes after the
                // message.
                Toast.makeText(activity, "LoadError!≡(　εX)，プロフィール画面からプロフィールの再取得を行って下さい．",
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }

        }
    }

}
