package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPagerに{@link #setTouchSwipeEnabled(boolean)}メソッドを追加したカスタムクラス 。
 *
 */
public class SwichableViewPager extends ViewPager {
  
  /** 直近のユーザーによるタッチ位置 */
  private PointF previous = new PointF();
  /** 移動速度 */
  private PointF speed = new PointF();
  /** タッチスワイプが有効か */
  private boolean isTouchSwipe = false;

  /**
  * コンストラクタ
  * @param context コンテキスト
  */
  public SwichableViewPager(final Context context) {
    super(context);
  }

  /**
   * コンストラクタ
   * @param context コンテキスト
   * @param attrs 属性セット
   */
  public SwichableViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * スワイプが有効であれば<code>true</code>を返します。
   * @return スワイプが有効であれば<code>true</code>
   */
  public boolean isTouchSwipeEnabled() {
    return isTouchSwipe;
  }

  /**
   * スワイプの有効/無効を設定します。
   * @param isTouch スワイプ有効フラグ
   */
  public void setTouchSwipeEnabled(final boolean isTouch) {
    isTouchSwipe = isTouch;
  }
  

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent event) {
    // When enabled, the base pager decides whether to take the gesture, as a normal pager does.
    // When disabled, each gesture is left to the children. The default is disabled.
    return isTouchSwipe && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    return isTouchSwipe && super.onTouchEvent(event);
  }
}
