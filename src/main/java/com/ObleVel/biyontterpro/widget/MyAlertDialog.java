/*
 * An AlertDialog built with the app's MyDialog style, so every dialog made through it shares that
 * theme.
 */
package com.ObleVel.biyontterpro.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.ObleVel.biyontterpro.R;

/**
 * 本アプリケーション用のダイアログです。 テーマを適用しているthemesを参照します。
 *
 */
public class MyAlertDialog extends AlertDialog {
  /**
   * コンストラクタ
   * @param context コンテキスト
   */
  public MyAlertDialog(final Context context) {
    super(context, R.style.MyDialog);
  }
}
