/*
 * Turns an action chosen on one or more tweets of a timeline page into the matching operation:
 * toggling favorites, retweeting, opening reply, quote, copy, direct-message or conversation
 * screens, sharing, saving for later, marking rows, muting, coloring users and editing list
 * membership. Most actions pick the account to act as from the page's own account and fall back to
 * the default account in the shared MyTwitterData from TwitterHolder. Favorite and retweet either
 * ask for a mode in a dialog or read the stored mode, then pass each status to favoriteg or
 * retweetg, which issue async TwitterAction calls for one or several selected accounts. List
 * membership runs as two chained AsyncTasks: LoadMyListTask fetches and shows lists, and picking
 * one starts getListStatusTask to add or remove the member.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MuteSettingOnClickListener;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.ShowTweetsDialog;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;
import java.util.Collection;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

/**
 * Keeps only the activity, the shared account data and an optional callback, and reports results
 * through toasts and dialogs on that activity.
 */
public final class TwitterButtonActions {

    /**
     * Mode numbers shared by favorite and retweet: BLUE is the plain action, GREEN acts through
     * every selected account, and RED is offered only by the retweet dialog; getModeNum keeps the
     * stored value within 1 to 3.
     */
    public final static int BLUE = 1;
    public final static int RED = 2;
    public final static int GREEN = 3;
    /**
     * Preference key under which the default mode number is stored and read back by getModeNum.
     */
    public final static String LINEMODE = "ABS104aTwitterLineColor";
    /**
     * Text shown in a toast in place of retweeting a status whose getIsProtected is true.
     */
    public final static String PROTECT = "ProtectedUser!";
    /**
     * Set only by the two-argument constructor and null otherwise; favoriteg passes it to
     * TwitterAction as it is.
     */
    private TwitterCallBack callback;
    /**
     * Message of the add/remove dialog shown after a list is picked in LoadMyListTask.
     */
    private final static CharSequence message = "List動作を選択してください";

    private final Activity activity;
    /**
     * Shared account data; its twitterArray supplies the default account whenever a page has no
     * account of its own.
     */
    private final MyTwitterData mdata;

    public TwitterButtonActions(Activity a) {
        this.activity = a;
        mdata = TwitterHolder.getInstance(activity);

    }

    /**
     * Use this constructor when favorite results must reach a TwitterCallBack.
     */
    public TwitterButtonActions(Activity a, TwitterCallBack aListener) {
        this.activity = a;
        mdata = TwitterHolder.getInstance(activity);
        this.callback = aListener;

    }

    // ///////////////////////////////////////////////////////////////////


    /**
     * ツイートリストに対して動作を行う
     * 
     * @param which
     *            動作内容(定数)
     * @param page
     *            ユーザ情報
     * @param t
     *            クリックしたツイート
     * @param select
     *            クリックしたツイートのリスト
     */
    public void numActions(int which, PageView<TwitterStatus, TwitterAdapter> page, TwitterStatus t,
            TwitterAdapter tList, ArrayList<TwitterStatus> select) {
        // Dispatches on the action number chosen for tweet t; favorite and retweet act on the
        // whole select list, while reply, quote, copy and conversation use t as the target. Cases
        // 12 to 15 chain a favorite with a second action, e.g. 13 favorites every selected status
        // and then opens the reply screen for t. In most branches a NullPointerException from a
        // page without data becomes an error toast; numbers outside 1 to 18 do nothing.
        switch (which) {
            case 1:
                try {
                    favorite(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case 2:
                try {
                    retweet(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                reply(t, select, page);
                break;

            case 4:
                inReply(t, page, select);
                break;

            case 5:
                // Copy receives the selection list as well, so the list is narrowed to the clicked
                // tweet alone first.
                select.clear();
                select.add(t);
                Copy(page, t, mdata.twitterArray, select);
                break;

            case 6:
                Conversation(t, page);
                break;
            case 7:
                Share(t);
                break;
            case 8:
                TofuBuster(t);
                break;
            case 9:
                ReadAfter(select);
                break;
            case 10:
                try {
                    // The direct message is sent as the page's account when it has a user id,
                    // otherwise as the default account.
                    long userId;
                    if (page.pageData.listTwitter.userId == null) {
                        userId = mdata.twitterArray.getDefaultUserId();
                    } else {
                        userId = page.pageData.listTwitter.userId;
                    }
                    SetPost.setDM(activity, t.getScreenName(), userId);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 11:
                URLReply(select, t, page);
                break;
            case 12:
                try {
                    favorite(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                    retweet(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 13:
                try {
                    favorite(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                    reply(t, select, page);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 14:
                try {
                    favorite(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                    inReply(t, page, select);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 15:
                try {
                    favorite(page.pageData.listTwitter.twitter, mdata.twitterArray, page, select);
                    Copy(page, t, mdata.twitterArray, select);
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 16:
                try {
                    Intent userprofile = new Intent(activity, UserTabActivity.class)
                            .putExtra("STATUSNAME", t.getScreenName()).putExtra("USERID",
                                    t.getUserId());
                    // Passes the cached user object along when one exists, so the profile screen
                    // has it at once.
                    if (UserCache.isUser(t.getUserId())) {
                        userprofile.putExtra("TWITTERUSER", UserCache.getUser(t.getUserId()));
                    }

                    activity.startActivityForResult(userprofile, 7);

                    // Profile-type screens close after starting the new profile, so the new one
                    // replaces the current one instead of stacking on it.
                    if (activity instanceof UserTabActivity
                            || activity instanceof MyUserProfileRetweetActivity
                            || activity instanceof MyUserProfileTimelineActivity) {
                        activity.finish();
                    }
                } catch (NullPointerException e) {
                    Toast.makeText(activity, R.string.ActionError,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 17:
                setCheck(page, t);
                break;
            case 18:

                try {
                    // Shows the selected tweets using the page's account, or the default account
                    // when the page has none.
                    new ShowTweetsDialog(activity,
                            (page.pageData.listTwitter != null) ? page.pageData.listTwitter
                                    : mdata.twitterArray.getDefaultTwitterUser()).ShowDialog(select);
                } catch (NullPointerException e) {
                }

                break;

            default:
                break;
        }
    }

    /**
     * チェック
     * 
     * @param pageView
     * @param t
     */
    public void setCheck(PageView<TwitterStatus, TwitterAdapter> pageView, TwitterStatus t) {

        // リスト選択
        if (t.getIsChecked()) {
            // Toggles the row's check: a checked status is removed from checkedmap by its status
            // id and unmarked in the adapter, otherwise it is added and marked. Both edits run
            // while holding the adapter's lock, and any failure, such as a status the adapter
            // cannot find, is only logged.
            synchronized (pageView.adapter) {
                try {
                    pageView.checkedmap.remove(t.getStatusId());
                    pageView.adapter.setChecked(pageView.adapter.getPosition(t), false);
                } catch (Exception e) {
                    Log.v("Checked", "none");
                }
            }
        } else {
            synchronized (pageView.adapter) {
                try {
                    pageView.checkedmap.put(t.getStatusId(), t);
                    pageView.adapter.setChecked(pageView.adapter.getPosition(t), true);
                } catch (Exception e) {
                    Log.v("Checked", "none");
                }
            }
        }
        // Redraws the list so the new check state is shown.
        pageView.adapter.notifyDataSetChanged();
    }

    /**
     * ふぁぼふぁぼ
     * 
     * @param mtwitter
     *            Twitterオブジェクト
     * @param twitter
     *            ツイッターユーザ達
     * @param page
     *            ページ(ユーザ必要)
     * @param t
     *            対象のツイート
     */
    public void favorite(final Twitter mtwitter, final TwitterArray twitter,
            final PageView<TwitterStatus, TwitterAdapter> page, final TwitterStatus t) {

        /* モード設定確認 */
        // ダイアログ
        if (MySettings.isFavoriteDialog(activity)) {
            // 第一モード
            DialogInterface.OnClickListener blueClick = new DialogInterface.OnClickListener() {
                // With the favorite dialog setting on, the user picks the mode: the first button
                // toggles the favorite with one account (BLUE), the second favorites through all
                // selected accounts (GREEN).
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    favoriteg(mtwitter, BLUE, twitter, page, t);
                }
            };

            // 第二モード
            DialogInterface.OnClickListener greenClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    favoriteg(mtwitter, GREEN, twitter, page, t);
                }
            };
            new MySetDialog(activity).ShowMyDialog(R.string.FavoriteDialogTitle,
                    R.drawable.favorite, blueClick, greenClick);
        } else {
            // キャッシュ
            int modenum = getModeNum();
            // Without the dialog the stored mode from getModeNum is used right away.
            favoriteg(mtwitter, modenum, twitter, page, t);
        }
    }

    /**
     * ふぁぼふぁぼ
     * 
     * @param mtwitter
     *            Twitterオブジェクト
     * @param twitter
     *            ツイッターユーザ達
     * @param page
     *            ページ(ユーザ必要)
     * @param tslist
     *            対象のツイート
     */
    public void favorite(final Twitter mtwitter, final TwitterArray twitter,
            final PageView<TwitterStatus, TwitterAdapter> page,
            final ArrayList<TwitterStatus> tslist) {

        /* モード設定確認 */
        if (MySettings.isFavoriteDialog(activity)) {
            // ダイアログ
            // 第一モード
            DialogInterface.OnClickListener blueClick = new DialogInterface.OnClickListener() {
                // Each button walks the whole list with a single mode, so one choice applies to
                // every selected status.
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    for (TwitterStatus t : tslist) {
                        favoriteg(mtwitter, BLUE, twitter, page, t);
                    }
                }
            };
            // 第二モード
            DialogInterface.OnClickListener greenClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    for (TwitterStatus t : tslist) {
                        favoriteg(mtwitter, GREEN, twitter, page, t);
                    }
                }
            };
            new MySetDialog(activity).ShowMyDialog(R.string.FavoriteDialogTitle,
                    R.drawable.favorite, blueClick, greenClick);
        } else {
            // キャッシュ
            int modenum = getModeNum();
            // The stored mode is applied to each status in list order; an empty list does nothing.
            for (TwitterStatus t : tslist) {
                favoriteg(mtwitter, modenum, twitter, page, t);
            }
        }
    }

    /**
     * ふぁぼふぁぼgo
     * 
     * @param mtwitter
     *            Twitterオブジェクト
     * @param modenum
     *            モード
     * @param twitter
     *            Twitterユーザの配列
     * @param page
     *            ページのユーザ
     * @param t
     *            対象ツイート
     */
    private void favoriteg(Twitter mtwitter, int modenum, TwitterArray twitter,
            PageView<TwitterStatus, TwitterAdapter> page, TwitterStatus t) {
        // A fresh TwitterAction bound to the page and callback makes the async favorite calls for
        // this status.
        TwitterAction ta = new TwitterAction(activity, page, callback);
        try {
            // BLUE and RED both take the plain path: one account toggles the favorite, removing it
            // when t is already favorited and adding it otherwise.
            if (modenum != GREEN) {
                // 通常のふぁぼ
                Twitter myTwitter = mtwitter;
                // A null Twitter object, as from a page without its own account, falls back to the
                // default account.
                if (myTwitter == null)
                    myTwitter = twitter.getDefaultTwitter();
                if (t.getFavorite()) {
                    ta.AsyncFavorite(myTwitter, t, false);
                } else {
                    ta.AsyncFavorite(myTwitter, t, true);
                }
            } else {
                // 管理ふぁぼモード
                // ふぁぼるアカウント数
                if (twitter.countSelect() > 8) {
                    // アカウント数が多いと拒否
                    Toast.makeText(activity, "選択アカウント数が多すぎます", Toast.LENGTH_SHORT).show();
                } else {
                    // GREEN mode is refused with a toast above 8 selected accounts; otherwise this
                    // flag records whether any selected account acted. If none did, or a null
                    // stopped the walk, the default account toggles the favorite, so with no
                    // account selected GREEN behaves like BLUE.
                    boolean isFavSomeone = false;
                    try {
                        for (int i = 0; i < twitter.getArraySize(); i++) {
                            if (twitter.getIndexTwitterUser(i).isSelect) {
                                // Only the default account toggles; every other selected account
                                // always adds a favorite, even when t is already favorited.
                                if (i == twitter.getArrayDefaultPosition()) {
                                    // デフォルトのユーザ
                                    if (t.getFavorite()) {
                                        ta.AsyncFavorite(twitter.getDefaultTwitter(), t, false);
                                    } else {
                                        ta.AsyncFavorite(twitter.getDefaultTwitter(), t, true);
                                    }
                                } else {
                                    // サブのユーザ
                                    ta.AsyncFavorite(twitter.getIndexTwitter(i), t, true);
                                }
                                isFavSomeone = true;
                            }
                        }
                    } catch (NullPointerException er) {
                        isFavSomeone = false;
                    }
                    if (!isFavSomeone) {
                        if (t.getFavorite()) {
                            ta.AsyncFavorite(twitter.getDefaultTwitter(), t, false);
                        } else {
                            ta.AsyncFavorite(twitter.getDefaultTwitter(), t, true);
                        }
                    }
                }
            }
        } catch (TwitterException e) {
            // A TwitterException from any call is only printed, with no toast.
            e.printStackTrace();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * リツイート
     * 
     * @param mtwitter
     *            Twitterオブジェクト
     * @param twitter
     *            ツイッターユーザ達
     * @param page
     *            ページ(ユーザ必要)
     * @param t
     *            対象のツイート
     */
    public void retweet(final Twitter mtwitter, final TwitterArray twitter,
            final PageView<TwitterStatus, TwitterAdapter> page, final TwitterStatus t) {
        // Protected statuses are never retweeted: a toast with PROTECT appears and no dialog
        // opens.
        if (t.getIsProtected()) {
            Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
        } else {
            // ダイアログ
            if (MySettings.isRetweetDialog(activity)) {
                // The three dialog buttons map to BLUE, RED and GREEN in the order they are passed
                // to ShowMyDialog.
                DialogInterface.OnClickListener RetweetClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        retweetg(mtwitter, BLUE, twitter, page, t);
                    }
                };
                DialogInterface.OnClickListener RetweetQuoteClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        retweetg(mtwitter, RED, twitter, page, t);
                    }
                };

                DialogInterface.OnClickListener RetweetGodClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        retweetg(mtwitter, GREEN, twitter, page, t);
                    }
                };
                MySetDialog set = new MySetDialog(activity);
                set.ShowMyDialog(R.string.RetweetDialogTitle, R.drawable.retweet,
                        RetweetClick, RetweetQuoteClick, RetweetGodClick);
            } else {
                // Without the dialog the stored mode decides.
                int modenum = getModeNum();
                retweetg(mtwitter, modenum, twitter, page, t);
            }
        }
    }

    /**
     * リツイート(複数)
     * 
     * @param mtwitter
     *            Twitterオブジェクト
     * @param twitter
     *            ツイッターユーザ達
     * @param page
     *            ページ(ユーザ必要)
     * @param tslist
     *            対象のツイート
     */
    public void retweet(final Twitter mtwitter, final TwitterArray twitter,
            final PageView<TwitterStatus, TwitterAdapter> page,
            final ArrayList<TwitterStatus> tslist) {
        // ダイアログ
        if (MySettings.isRetweetDialog(activity)) {

            // The list version checks protection per status inside each handler, so a protected
            // status is skipped with a toast while the rest are still retweeted.
            final DialogInterface.OnClickListener RetweetClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (TwitterStatus t : tslist) {
                        if (t.getIsProtected()) {
                            Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
                        } else {
                            retweetg(mtwitter, BLUE, twitter, page, t);
                        }
                    }
                }
            };
            final DialogInterface.OnClickListener RetweetQuoteClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (TwitterStatus t : tslist) {
                        if (t.getIsProtected()) {
                            Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
                        } else {
                            retweetg(mtwitter, RED, twitter, page, t);
                        }
                    }
                }
            };

            final DialogInterface.OnClickListener RetweetGodClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (TwitterStatus t : tslist) {
                        if (t.getIsProtected()) {
                            Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
                        } else {
                            retweetg(mtwitter, GREEN, twitter, page, t);
                        }
                    }
                }
            };
            MySetDialog set = new MySetDialog(activity);
            set.ShowMyDialog(R.string.RetweetDialogTitle, R.drawable.retweet, RetweetClick,
                    RetweetQuoteClick, RetweetGodClick);
        } else {
            // キャッシュ
            int modenum = getModeNum();
            // Same per-status protection check, using the stored mode for every status.
            for (TwitterStatus t : tslist) {
                if (t.getIsProtected()) {
                    Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
                } else {
                    retweetg(mtwitter, modenum, twitter, page, t);
                }
            }
        }
    }

    /**
     * リツイートgo
     * 
     * @param mtwitter
     *            Twitterオブジェクト
     * @param modenum
     *            モード
     * @param twitter
     *            Twitterユーザの配列
     * @param userPage
     *            ページのユーザ
     * @param t
     *            対象ツイート
     */
    private void retweetg(Twitter mtwitter, int modenum, TwitterArray twitter,
            PageView<TwitterStatus, TwitterAdapter> userPage, TwitterStatus t) {
        try {
            // Unlike favoriteg, this TwitterAction is built without the callback.
            TwitterAction ta = new TwitterAction(activity, userPage);
            // RED takes the same path as BLUE here: one retweet with the page's Twitter object, or
            // with the default account when that is null.
            if (modenum != GREEN) {
                // 通常
                if (mtwitter != null) {
                    ta.AsyncRetweet(mtwitter, t);
                } else {
                    ta.AsyncRetweet(twitter.getDefaultTwitter(), t);
                }
            } else {
                // 管理リツイートモード
                // リツイートするアカウント数
                if (twitter.countSelect() > 5) {
                    // アカウント数が多いと拒否
                    Toast.makeText(activity, "選択アカウント数が多すぎます", Toast.LENGTH_SHORT).show();
                } else {
                    // GREEN mode is refused above 5 selected accounts; otherwise every selected
                    // account, the default one included, retweets in array order. The default
                    // account retweets alone when none was selected or a null stopped the walk.
                    boolean isRTSomeone = false;
                    try {
                        for (int i = 0; i < twitter.getArraySize(); i++) {
                            if (twitter.getIndexTwitterUser(i).isSelect) {
                                ta.AsyncRetweet(twitter.getIndexTwitter(i), t);
                                isRTSomeone = true;
                            }
                        }
                    } catch (NullPointerException er) {
                        isRTSomeone = false;
                    }
                    if (!isRTSomeone) {
                        ta.AsyncRetweet(twitter.getDefaultTwitter(), t);
                    }
                }
            }
        } catch (TwitterException e) {
            // A TwitterException is only printed.
            e.printStackTrace();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 
     * Preferenceからデフォルトのモードを調べる
     * 
     * @return モード番号
     */
    private int getModeNum() {
        // Reads the mode under LINEMODE, defaulting to BLUE; a value outside 1 to 3, e.g. 7, is
        // replaced by BLUE and written back so later reads are valid.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        int modenum = sp.getInt(LINEMODE, BLUE);
        if (modenum < 1 || modenum > 3) {
            modenum = BLUE;
            sp.edit().putInt(LINEMODE, BLUE).apply();
        }
        return modenum;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 
     * リプライ
     * 
     * @param t
     *            ステータス
     * @param page
     *            ユーザ設定含
     * @param tslist
     *            ステータスの配列
     */
    public void reply(TwitterStatus t, PageView<TwitterStatus, TwitterAdapter> page,
            ArrayList<TwitterStatus> tslist) {
        // ユーザID取得
        long userId;
        // Replies go out as the page's account when it has one, else as the default account; t and
        // tslist are handed to SetPost together.
        if (page.pageData.listTwitter != null) {
            userId = page.pageData.listTwitter.userId;
        } else {
            userId = mdata.twitterArray.getDefaultUserId();
        }

        SetPost.setReply(activity, t, userId, tslist);
    }

    /**
     * リプライshort用
     * 
     * @param t
     *            ステータス
     * @param twitterlist
     *            選択したステータス
     * @param page
     *            ユーザ
     */
    public void reply(TwitterStatus t, ArrayList<TwitterStatus> twitterlist,
            PageView<TwitterStatus, TwitterAdapter> page) {

        // ユーザID取得
        long userId;
        // Same account rule as the other overload; this one takes its arguments in the order
        // numActions uses.
        if (page.pageData.listTwitter != null) {
            userId = page.pageData.listTwitter.userId;
        } else {
            userId = mdata.twitterArray.getDefaultUserId();
        }

        SetPost.setReply(activity, t, userId, twitterlist);
    }

    /**
     * 引用リプライ
     * 
     * @param t
     * @param page
     * @param tslist
     */
    public void inReply(final TwitterStatus t, PageView<TwitterStatus, TwitterAdapter> page,
            final ArrayList<TwitterStatus> tslist) {
        // ユーザID取得
        long userId;
        // Quoting uses the same account rule and passes t and tslist to SetPost.setQuote.
        if (page.pageData.listTwitter != null) {
            userId = page.pageData.listTwitter.userId;
        } else {
            userId = mdata.twitterArray.getDefaultUserId();
        }
        // 引用ツイート用
        SetPost.setQuote(activity, t, userId, tslist);

    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param page
     *            ツイート元のタイムラインをもつユーザ
     * @param t
     *            ステータス
     * @param tag
     *            ハッシュ
     */
    public void tagTweet(PageView<TwitterStatus, TwitterAdapter> page, TwitterStatus t, String tag) {
        // ユーザID取得

        long userId;
        // Starts a new tweet with tag as its text, posted as the page's account or the default
        // one; t is not read.
        if (page.pageData.listTwitter != null) {
            userId = page.pageData.listTwitter.userId;
        } else {
            userId = mdata.twitterArray.getDefaultUserId();
        }

        SetPost.setTweet(activity, tag, userId);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 
     * 複製する
     * 
     * @param page
     *            ユーザのページに依る違い
     * @param t
     *            ステータス
     * @param mTwitterArray
     *            Twitterユーザの配列
     * @param tsList
     *            ステータス
     */
    public void Copy(PageView<TwitterStatus, TwitterAdapter> page, TwitterStatus t,
            TwitterArray mTwitterArray, ArrayList<TwitterStatus> tsList) {
        // ユーザにより振る舞いが変化する。

        String preTweet = t.getText().toString();

        if (page != null) {
            preTweet.replaceAll("@" + page.listStatus.userScreenName, "@" + t.getScreenName());
        }

        TwitterUser twitterUser;
        // The copy is posted as the page's account when a page with an account is given; a null
        // page falls back to the default account.
        if (page != null && page.pageData.listTwitter != null) {
            twitterUser = page.pageData.listTwitter;
        } else {
            twitterUser = mdata.twitterArray.getDefaultTwitterUser();
        }

        SetPost.setCopy(activity, t, twitterUser, tsList, false);
    }

    /**
     * 
     * 共有
     * 
     * @param t
     *            ステータス
     */
    public void Share(TwitterStatus t) {
        // Hands the tweet text to an app accepting ACTION_SEND with a text type; any failure, such
        // as no app able to receive it, ends in a short toast.
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/*");
            i.putExtra(Intent.EXTRA_TEXT, t.getText().toString());
            i.putExtra(Intent.EXTRA_SUBJECT, "≡(　ε:)≡(　ε:)");
            if (!t.getIsProtected()) {
                i.putExtra("isCopyEnabled", true);
            } else {
                i.putExtra("isCopyEnabled", false);
            }
            activity.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(activity, "あれぇ≡(　ε:)", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 
     * TofuBuster
     * 
     * @param t
     *            ステータス
     */
    public void TofuBuster(TwitterStatus t) {
        // The whole action is delegated to RegexUtil.setIntentPlugin with the activity and the
        // status.
        RegexUtil.setIntentPlugin(activity, t);
    }

    /**
     * Prepends each status to the stored read-later list and writes it back, passing 50 along to
     * writeSerializeData.
     */
    public void ReadAfter(Collection<TwitterStatus> statusList) {
        FileReadWrite fr = new FileReadWrite(activity);
        ArrayList<TwitterStatus> arrayList = fr.readSerializeData("ReadAfter.dat");

        // A null read result starts a fresh list.
        if (arrayList == null)
            arrayList = new ArrayList<TwitterStatus>();
        for (TwitterStatus ts : statusList) {
            // The check flag is cleared so saved statuses are stored unchecked.
            ts.setIsChecked(false);
            // Inserting at index 0 puts later items first: with saved [A] and statusList [B, C],
            // the result is [C, B, A].
            arrayList.add(0, ts);
        }

        fr.writeSerializeData("ReadAfter.dat", arrayList, 50);
        Toast.makeText(activity, "保存しました≡(　ε:)", Toast.LENGTH_SHORT).show();
    }

    /**
     * 会話の内容を表示する
     * 
     * @param page
     *            ツイート元のタイムラインをもつユーザ
     * @param t
     *            ツイート
     */
    public void Conversation(TwitterStatus t, PageView<TwitterStatus, TwitterAdapter> page) {
        // Opens the conversation screen with request code 3, handing t over through the shared
        // holder's arraylist and its id as STATUS.
        Intent showConversat = new Intent(activity, ShowConversation.class);
        try {
                ArrayList<TwitterStatus> arrayList;

                // The holder list is created on first use, then cleared and filled with t, so it
                // holds exactly one status when the screen starts.
                if (TwitterHolder.getInstance(activity).arraylist == null) {
                    TwitterHolder.getInstance(activity).arraylist = new ArrayList<TwitterStatus>();
                }
                arrayList = TwitterHolder.getInstance(activity).arraylist;
                arrayList.clear();
                arrayList.add(t);
                
                showConversat.putExtra("STATUS", t.getStatusId());

                
                // ユーザ取得

                int position = mdata.twitterArray.getArrayDefaultPosition();
                // ACCOUNTID is an index into twitterArray: the default position, or the index
                // whose userId equals the page's account, e.g. a page for the account at index 2
                // passes 2; with no match the default stays.
                if (page.pageData.listTwitter != null) {
                    // 検索(返信)する場合は自分自身のユーザ情報が必要
                    for (int i = 0; i < mdata.twitterArray.size(); i++) {
                        if (mdata.twitterArray.get(i).userId.equals(
                                page.pageData.listTwitter.userId)) {
                            position = i;
                            break;
                        }
                    }
                }
                showConversat.putExtra("ACCOUNTID", position);
                activity.startActivityForResult(showConversat, 3);
            

        } catch (Exception e) {
            // startActivityForResult is the last step, so an exception before it leaves no screen
            // open and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * リプライ複数パターン
     * 
     * @param tslist
     *            選択したステータス
     * @param page
     *            ページ(ユーザ必要)
     * @param t
     *            対象のツイート
     */

    public void URLReply(ArrayList<TwitterStatus> tslist, TwitterStatus t,
            PageView<TwitterStatus, TwitterAdapter> page) {

        // Collects one status link per selected tweet in list order, each preceded by a space,
        // e.g. two statuses give " link1 link2"; an empty list gives an empty string.
        String tweetList = new String();

        for (TwitterStatus ts : tslist) {
            tweetList += String.format(" https://twitter.com/%s/status/%d",
                    ts.getScreenName(),
                    ts.getStatusId());
        }

        // ユーザID取得
        long userId;
        if (page.pageData.listTwitter != null) {
            userId = page.pageData.listTwitter.userId;
        } else {
            userId = mdata.twitterArray.getDefaultUserId();
        }

        // The link string goes to SetPost.setURLQuote, posted as the page's account or the default
        // one.
        SetPost.setURLQuote(activity, tweetList, userId, tslist, true);
    }

    /**
     * Fetches the lists of the user id given to execute with the stored Twitter object and shows
     * them in a dialog; picking one asks whether to add or remove userId and starts
     * getListStatusTask. With isMine true only lists owned by the default account are kept.
     */
    public class LoadMyListTask extends AsyncTask<Long, Void, ArrayList<UserList>> {

        /**
         * Spinner shown from onPreExecute until onPostExecute dismisses it.
         */
        private ProgressDialog waitDialog = null;
        private final Twitter twitter;
        /**
         * The member to add or remove, separate from the owner id passed to execute.
         */
        private final long userId;
        private final boolean isMine;

        public LoadMyListTask(Twitter defaultTwitter, long userId, boolean isMine) {
            twitter = defaultTwitter;
            this.userId = userId;
            this.isMine = isMine;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(activity);
                waitDialog.setMessage("Loading...");
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.show();
            }
        }

        @Override
        protected ArrayList<UserList> doInBackground(Long... userId) {
            ArrayList<UserList> mlist = new ArrayList<UserList>();
            try {
                // The parameter array shadows the userId field; its first element picks whose
                // lists are fetched.
                ResponseList<UserList> list = twitter.getUserLists(userId[0]);
                mlist.addAll(list);

                if (isMine) {
                    // Walks backwards so removing an element does not shift entries that are still
                    // to be checked.
                    for (int i = mlist.size() - 1; i >= 0; i--) {
                        UserList ul = mlist.get(i);
                        if (ul.getUser().getId() != mdata.twitterArray.getDefaultUserId()) {
                            mlist.remove(ul);
                        }
                    }
                }
            } catch (TwitterException e) {
                // 1つ以上ある場合は取得OK
                if (mlist.size() <= 0) {
                    // After a TwitterException the result is null only when nothing was collected,
                    // which onPostExecute turns into an error toast.
                    mlist = null;
                }
            }
            return mlist;
        }

        @Override
        protected void onPostExecute(final ArrayList<UserList> result) {
            // Any exception while dismissing the spinner is ignored so the result is still shown.
            try {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                waitDialog = null;
            } catch (Exception e) {
            }
            if (result != null) {
                // リスト名取り出し、ID取得
                final MyAlertDialog dialog = new MyAlertDialog(activity);
                dialog.setTitle(TITLE);
                ArrayList<DialogStatus> dialogList = new ArrayList<DialogStatus>();
                for (UserList ulist : result) {
                    // One row per list in result order, so a clicked row's position is also its
                    // index into result.
                    dialogList.add(new DialogStatus(R.drawable.list, ulist.getName(), 5));
                }

                DialogAdapter adapter = new DialogAdapter(activity, R.layout.dialog_row,
                        dialogList);

                ListView listView = new ListView(activity);
                listView.setScrollingCacheEnabled(false);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                            long arg3) {
                        final MyAlertDialog mdialog = new MyAlertDialog(activity);
                        mdialog.setTitle(TITLE);
                        mdialog.setMessage(message);
                        mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "追加",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        // The position indexes result, and the outer list dialog
                                        // is passed along so it can close after success.
                                        new getListStatusTask(twitter, result, position,
                                                dialog,
                                                userId).execute(true);
                                    }
                                });

                        mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "解除",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        new getListStatusTask(twitter, result, position, dialog,
                                                userId).execute(false);
                                    }
                                });
                        mdialog.show();
                    }
                });

                dialog.setView(listView);
                dialog.show();
            } else {
                Toast.makeText(activity, R.string.ActionError,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Adds the member when execute gets true and removes it on false, for the list at position in
     * userList, on a background thread.
     */
    public class getListStatusTask extends AsyncTask<Boolean, Void, Boolean> {
        private final Twitter twitter;
        private final ArrayList<UserList> userList;
        private final int position;
        private final AlertDialog dialog;
        private ProgressDialog waitDialog;
        private final long userId;

        public getListStatusTask(Twitter defaultTwitter, ArrayList<UserList> result, int position,
                MyAlertDialog dialog, long userId) {
            twitter = defaultTwitter;
            userList = result;
            this.position = position;
            this.dialog = dialog;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(activity);
                waitDialog.setMessage("Updating...");
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... isAdd) {
            try {
                // Any exception, including an out-of-range position, turns into false.
                if (isAdd[0]) {
                    twitter.createUserListMember(userList.get(position).getId(), userId);
                } else {
                    twitter.destroyUserListMember(userList.get(position).getId(), userId);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (waitDialog != null)
                waitDialog.dismiss();
            waitDialog = null;
            // Only success closes the list dialog; after a failure it stays open for another try.
            if (result) {
                Toast.makeText(activity, "Success！≡(　ε:)", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(activity, "Falued≡(　εX)", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * twitterUser supplies both the Twitter object and the owner id whose lists are fetched;
     * userID is the member to add or remove, and myList keeps only the default account's lists.
     */
    public void listStatus(TwitterUser twitterUser, long userID, boolean myList) {

        new LoadMyListTask(twitterUser.twitter, userID, myList).execute(twitterUser.userId);
    }

    /**
     * Builds a mute menu of eight rows; MuteSettingOnClickListener receives the status, page and
     * dialog and handles whichever row is tapped.
     */
    public void setMute(TwitterStatus t, PageView<TwitterStatus, TwitterAdapter> mPageData) {
        // ダイアログを作成し、Filterを入れる
        MyAlertDialog dialog = new MyAlertDialog(activity);
        dialog.setTitle("Mute≡(　ε:)");
        ListView listView = new ListView(activity);
        listView.setScrollingCacheEnabled(false);
        ArrayList<DialogStatus> dialogList = new ArrayList<DialogStatus>();
        dialogList.add(new DialogStatus(R.drawable.user, "User:Mute", 5
                ));
        dialogList.add(new DialogStatus(R.drawable.user, "User:RTMute",
                5));
        dialogList.add(new DialogStatus(R.drawable.comv, "Client:Mute",
                7));
        dialogList.add(new DialogStatus(R.drawable.comv, "Client:RTMute",
                7));
        dialogList.add(new DialogStatus(R.drawable.copy, "Word:Mute", 9));
        dialogList.add(new DialogStatus(R.drawable.copy, "Word:RTMute",
                9));
        dialogList.add(new DialogStatus(R.drawable.inreply, activity
                .getText(R.string.number_of_characters), 1));

        dialogList
                .add(new DialogStatus(R.drawable.bomb, "Settings", 10));

        DialogAdapter adapter = new DialogAdapter(activity, R.layout.dialog_row, dialogList);
        listView.setAdapter(adapter);

        // ----------------------------
        // リストビューを展開
        // -----------------------------

        listView.setOnItemClickListener(new MuteSettingOnClickListener(activity, t, mPageData,
                dialog));

        dialog.setView(listView);
        dialog.show();
    }

    /**
     * Title shared by the list dialogs in LoadMyListTask.
     */
    public final static String TITLE = "選択してください";

    /**
     * Offers a color palette and labels the author of every status in arrayList with the chosen
     * color, stored through UserColorCache.
     */
    public void ColorLavel(final ArrayList<TwitterStatus> arrayList,
            final PageView<TwitterStatus, TwitterAdapter> userPage) {
        final AlertDialog dialog = new MyAlertDialog(activity);
        final ArrayList<ImageData> alist = new ArrayList<ImageData>();
        alist.add(new ImageData(Color.parseColor("#FF0000"), "Red"));
        alist.add(new ImageData(Color.parseColor("#FFA500"), "Orange"));
        alist.add(new ImageData(Color.parseColor("#FFD700"), "Gold"));
        alist.add(new ImageData(Color.parseColor("#FFFF00"), "Yellow"));
        alist.add(new ImageData(Color.parseColor("#A0522D"), "Sienna"));
        alist.add(new ImageData(Color.parseColor("#FF6347"), "Tomato"));
        alist.add(new ImageData(Color.parseColor("#FFA07A"), "LightSalmon"));
        alist.add(new ImageData(Color.parseColor("#FFFACD"), "LemonChiffon"));
        alist.add(new ImageData(Color.parseColor("#7FFF00"), "Chartreuse"));
        alist.add(new ImageData(Color.parseColor("#008000"), "Green"));
        alist.add(new ImageData(Color.parseColor("#00FF00"), "Lime"));
        alist.add(new ImageData(Color.parseColor("#32CD32"), "LimeGreen"));
        alist.add(new ImageData(Color.parseColor("#90EE90"), "LightGreen"));
        alist.add(new ImageData(Color.parseColor("#7FFFD4"), "Aquamarine"));
        alist.add(new ImageData(Color.parseColor("#00FFFF"), "Cyan"));
        alist.add(new ImageData(Color.parseColor("#00BFFF"), "DeepSkyBlue"));
        alist.add(new ImageData(Color.parseColor("#00008B"), "DarkBlue"));
        alist.add(new ImageData(Color.parseColor("#0000FF"), "Blue"));
        alist.add(new ImageData(Color.parseColor("#6495ED"), "CornFlowerBlue"));
        alist.add(new ImageData(Color.parseColor("#87CEFA"), "LightSkyBlue"));
        alist.add(new ImageData(Color.parseColor("#E0FFFF"), "LightCyan"));
        alist.add(new ImageData(Color.parseColor("#4B0082"), "Indygo"));
        alist.add(new ImageData(Color.parseColor("#7B68EE"), "MediumSlateBlue"));
        alist.add(new ImageData(Color.parseColor("#800080"), "Purple"));
        alist.add(new ImageData(Color.parseColor("#FF00FF"), "Magenta"));
        alist.add(new ImageData(Color.parseColor("#FF1493"), "DeepPink"));
        alist.add(new ImageData(Color.parseColor("#FFC0CB"), "Pink"));
        alist.add(new ImageData(Color.parseColor("#EE82EE"), "Violet"));
        alist.add(new ImageData(Color.parseColor("#FFFFFF"), "White"));
        // The last entry, with color 0, is the clear option.
        alist.add(new ImageData(0, "none"));

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                for (TwitterStatus ts : arrayList) {

                    // Clicking the last row removes each author's color; with 29 colors plus the
                    // clear entry, that row is position 29.
                    if (arg2 == (alist.size() - 1)) {
                        UserColorCache.removeUserColor(ts.getUserId());
                    } else {
                        UserColorCache.setUserColor(ts.getUserId(), alist.get(arg2).color);
                    }
                }
                // Colors are saved once after all authors are updated, then the page is redrawn; a
                // failed redraw, e.g. from a null page, is ignored.
                UserColorCache.saveUserColors(activity);
                Toast.makeText(activity, "Set≡(　ε:)", Toast.LENGTH_SHORT).show();
                try {
                    userPage.adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
                dialog.dismiss();
            }
        };

        ListView listView = new ListView(activity);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(listener);
        ImageAdapter adapter = new ImageAdapter(activity, R.layout.enpty_row, alist);
        listView.setAdapter(adapter);

        dialog.setView(listView);
        dialog.show();
    }

    /**
     * A palette entry: an ARGB color from Color.parseColor and the label shown for it.
     */
    private class ImageData {
        public final int color;
        public final String name;

        public ImageData(int ctnt, String name) {
            color = ctnt;
            this.name = name;
        }

    }

    /**
     * Draws each palette entry as a centered TextView with the entry's color as background and its
     * name as text; the layout id is only handed to the superclass.
     */
    private class ImageAdapter extends ArrayAdapter<ImageData> {

        private final ArrayList<ImageData> items;

        public ImageAdapter(Context context, int textViewResourceId,
                ArrayList<ImageData> alist) {
            super(context, textViewResourceId, alist);
            items = alist;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ImageData item = items.get(position);
            // A new TextView is built only when none is recycled, with a minimum size of 250 by 65
            // pixels; recycled views keep that setup and only get new color and text.
            if (v == null) {
                v = new TextView(getContext());
                v.setMinimumWidth(250);
                v.setMinimumHeight(65);
                ((TextView) v).setGravity(Gravity.CENTER);
            }
            ((TextView) v).setBackgroundColor(item.color);
            ((TextView) v).setText(item.name);
            return v;
        }
    }
}
