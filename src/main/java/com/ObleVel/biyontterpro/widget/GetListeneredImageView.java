/*
 * An ImageView that keeps its own copy of the click listener it was last given, so callers can
 * read it back through getOnClickListener; it is null until one is set.
 */
package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * クリックリスナーを取得可能なImageViewです。
 *
 */
public class GetListeneredImageView extends ImageView {
  /** OnClickListenerを格納するメンバ */
  private OnClickListener mListener;
  
  /**
   * コンストラクタ
   * @param context コンテキスト
   */
  public GetListeneredImageView(final Context context) {
    super(context);
  }

  @Override
  public void setOnClickListener(final OnClickListener l) {
    super.setOnClickListener(l);
    // Stored after the base call, so the getter returns whatever was last set, null included.
    mListener = l;
  }

  /**
   * 現在保持しているOnClickListenerを返します。
   * @return {@code OnClickListener#onClick(View)}が実行されるインスタンス
   */
  public OnClickListener getOnClickListener() {
    return mListener;
  }
  
}
