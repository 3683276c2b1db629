package com.ObleVel.biyontterpro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.UserAdapter;
import com.ObleVel.biyontterpro.UserStatus;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

/**
 * テーマを適用したダイアログの出力を行います。
 *
 */
public class MySetDialog {
  
  /** コンテキストを格納する変数 */
  private final Context context;

  /**
   * コンストラクタ
   * @param context インスタンスを呼び出す場所のコンテキスト
   */
  public MySetDialog(final Context context) {
    // Variants without an Activity parameter build their dialogs from this context.
    this.context = context;
  }

  /**
   * 単純なダイアログを出力します。
   * @param title タイトル
   * @param str 本文
   * @param icon アイコン
   * @param Yes Yesボタンのリスナー
   * @param No Noボタンのリスナー
   */
  public void ShowMyDialog(final String title, final String str, final int icon,
      final DialogInterface.OnClickListener Yes, final DialogInterface.OnClickListener No) {
    MyAlertDialog mdialog = new MyAlertDialog(context);
    mdialog.setTitle(title);
    mdialog.setMessage(str);
    mdialog.setIcon(icon);
    // The labels are fixed English strings. A null listener still shows the button; pressing it
    // only closes the dialog.
    mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", Yes);
    mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", No);
    mdialog.show();
  }

  /**
   * ボタンのラベルを指定するダイアログを出力します。
   * @param title タイトル
   * @param str 本文
   * @param positive 肯定を示すラベル
   * @param negative 否定を示すラベル
   * @param icon アイコン
   * @param Yes 肯定ボタンのリスナー
   * @param No 否定ボタンのリスナー
   */
  public void ShowMyDialog(final String title, final String str, final String positive,
      final String negative, final int icon, final DialogInterface.OnClickListener Yes,
      final DialogInterface.OnClickListener No) {
    MyAlertDialog mdialog = new MyAlertDialog(context);
    mdialog.setTitle(title);
    mdialog.setMessage(str);
    mdialog.setIcon(icon);
    mdialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, Yes);
    mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, No);
    mdialog.show();
  }

  /**
   * タイトルを文字列資源IDで指定するダイアログを出力します。
   * @param title タイトルの文字列資源ID
   * @param str 本文
   * @param icon アイコン
   * @param Yes Yesボタンのリスナー
   * @param No Noボタンのリスナー
   */
  public void ShowMyDialog(final int title, final String str, final int icon,
      final DialogInterface.OnClickListener Yes, final DialogInterface.OnClickListener No) {
    MyAlertDialog mdialog = new MyAlertDialog(context);
    // This overload takes the title as a string resource id.
    mdialog.setTitle(title);
    mdialog.setMessage(str);
    mdialog.setIcon(icon);
    mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", Yes);
    mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", No);
    mdialog.show();
  }

  /**
   * タイトルを文字列資源IDで指定するダイアログを出力します。
   * @param title タイトルの文字列資源ID
   * @param icon アイコン
   * @param Yes Yesボタンのリスナー
   * @param No Noボタンのリスナー
   */
  public void ShowMyDialog(final int title, final int icon,
      final DialogInterface.OnClickListener Yes, final DialogInterface.OnClickListener No) {
    // This overload shows only a title, an icon and the two buttons, with no message.
    MyAlertDialog mdialog = new MyAlertDialog(context);
    mdialog.setTitle(title);
    mdialog.setIcon(icon);
    mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", Yes);
    mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", No);
    mdialog.show();
  }
  
  /**
   * リスト付きのダイアログを出力します。
   * @param act アクティビティ
   * @param dialog ダイアログ
   * @param list ダイアログに表示するアイテムリスト
   * @param Listener リスナー
   * @return ダイアログに表示したListView
   */
  public ListView ShowMyDialog(final Activity act, final AlertDialog dialog,
      final ArrayList<DialogStatus> list, final AdapterView.OnItemClickListener Listener) {
    AlertDialog mdialog;
    // A passed dialog is reused and its content view is replaced; otherwise a themed dialog is
    // built from act.
    if (dialog != null) {
      mdialog = dialog;
    } else {
      mdialog = new MyAlertDialog(act);
    }
    ListView lv = new ListView(act);
    lv.setScrollingCacheEnabled(false);
    DialogAdapter adapter2 = new DialogAdapter(act, R.layout.dialog_row, list);
    lv.setAdapter(adapter2);
    lv.setOnItemClickListener(Listener);
    // The background comes from the holder's theme resource id, so it follows the current theme.
    lv.setBackgroundResource(TwitterHolder.getInstance(act).getThemeColor());
    mdialog.setView(lv);
    mdialog.show();
    return lv;
  }
  
  /**
   * ユーザー一覧用のダイアログを出力します。
   * @param act アクティビティ
   * @param dialog ダイアログ
   * @param userlist ダイアログのタイトル
   * @param list ダイアログに表示するアイテムリスト
   * @param Listener リスナー
   * @return リストに設定したアダプタ
   */
  public UserAdapter ShowMyDialogUser(final Activity act, final AlertDialog dialog,
      String userlist, final ArrayList<UserStatus> list, final AdapterView.OnItemClickListener Listener) {
    AlertDialog mdialog;
    if (dialog != null) {
      mdialog = dialog;
    } else {
      mdialog = new MyAlertDialog(act);
    }
    ListView lv = new ListView(act);
    lv.setScrollingCacheEnabled(false);
    // The row appearance depends on the white-theme setting read from act.
    UserAdapter adapter2 = new UserAdapter(act, R.layout.twitter_user_row, list, MySettings
        .isTheme_white(act));
    lv.setAdapter(adapter2);
    lv.setOnItemClickListener(Listener);
    lv.setBackgroundResource(TwitterHolder.getInstance(act).getThemeColor());
    mdialog.setView(lv);
    mdialog.setTitle(userlist);
    mdialog.show();
    // The adapter bound to list is returned instead of the ListView.
    return adapter2;
  }
  
  /**
   * リスト付きのダイアログを出力します。
   * @param act アクティビティ
   * @param dialog ダイアログ
   * @param title パネルタイトル
   * @param list ダイアログに表示するアイテムリスト
   * @param listener リスナー
   * @param listener2 ロングリスナー
   * @param listener3 タッチリスナー
   */
  public void ShowMyDialog(final Activity act, final AlertDialog dialog,
      final String title, final ArrayList<TwitterStatus> list, final AdapterView.OnItemClickListener listener,
      final AdapterView.OnItemLongClickListener listener2, final View.OnTouchListener listener3) {
    AlertDialog mdialog;
    {
      if (dialog != null) {
        mdialog = dialog;
      } else {
        mdialog = new MyAlertDialog(act);
      }
      ListView lv = new ListView(act);
      lv.setScrollingCacheEnabled(false);
      // The holder and the theme are looked up through the constructor's context, while the views
      // are built from act.
      TwitterAdapter sAdapter = new TwitterAdapter(act, R.layout.dialog_row, list, 
          TwitterHolder.getInstance(this.context).twitterArray, null);
      lv.setAdapter(sAdapter);
      lv.setOnItemClickListener(listener);
      lv.setOnItemLongClickListener(listener2);
      lv.setOnTouchListener(listener3);
      lv.setBackgroundResource(TwitterHolder.getInstance(this.context).getThemeColor());
      mdialog.setView(lv);
      mdialog.setTitle(title);
      mdialog.show();
    }
  }

  /**
   * ダイアログインスタンスを返します。
   * @return コンストラクタで指定したコンテキストに適用したダイアログインスタンス
   */
  public AlertDialog getDialog() {
    // Each call returns a new dialog; nothing is cached.
    return new MyAlertDialog(context);
  }
  
  /**
   * 3ボタン付きのダイアログを出力します。
   * @param title タイトル
   * @param icon アイコン
   * @param Main Mainボタンのリスナー
   * @param All ALLボタンのリスナー
   * @param Select SELECTボタンのリスナー
   */
  public void ShowMyDialog(final int title, final int icon,
      final android.content.DialogInterface.OnClickListener Main,
      final android.content.DialogInterface.OnClickListener All,
      final android.content.DialogInterface.OnClickListener Select) {
    MyAlertDialog mdialog = new MyAlertDialog(context);
    mdialog.setTitle(title);
    mdialog.setIcon(icon);
    // The three listeners map to the Main (positive), ALL (neutral) and SELECT (negative) buttons.
    mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Main", Main);
    mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "ALL", All);
    mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "SELECT", Select);
    mdialog.show();
  }

}
