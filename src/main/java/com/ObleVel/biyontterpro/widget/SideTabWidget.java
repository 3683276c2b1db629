package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * A custom TabWidget implementation that will only support vertical orientation and require
 * views to set their own layout parameters (to override the default behavior where every tab gets
 * the same layout width/height).
 */
public class SideTabWidget extends TabWidget {

  /**
   * コンストラクタ
   * @param context コンテキスト
   */
  public SideTabWidget(final Context context) {
    super(context);
    // Every constructor forces vertical orientation, which the zero-height, weight-1 tab params in
    // addView depend on.
    this.setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * コンストラクタ
   * @param context コンテキスト
   * @param attrs 属性セット
   */
  public SideTabWidget(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * コンストラクタ
   * @param context コンテキスト
   * @param attrs 属性セット
   * @param defStyle デフォルトスタイル指定
   */
  public SideTabWidget(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.setOrientation(LinearLayout.VERTICAL);
  }  

  @Override
  public void addView(final View child) {

    //If the child doesn't already have layout params instantiated for it, make the tab equally
    //weighted with other tabs (this is the default behavior) but make the width fill parent
    //(which by default the tab widget doesn't do).
    if (child.getLayoutParams() == null) {
      // Width fills the widget and height is 0 with weight 1, so in the vertical layout each tab
      // gets an equal share of the height. Children that already have params keep them.
      LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 0, 1);
      params.setMargins(0, 0, 0, 0);
      child.setLayoutParams(params);
    }
    super.addView(child);
  }
}
