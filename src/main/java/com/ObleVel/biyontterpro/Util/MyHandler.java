/*
 * Handler that scrolls a ListView back to its top by re-posting to itself. Each message nudges the
 * first visible row down a step and sends the next message, until the list rests at the top or has
 * no rows. setData must be called before any message arrives, because handleMessage reads
 * page.listView.
 */
package com.ObleVel.biyontterpro.Util;

import android.os.Handler;
import android.os.Message;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;

public class MyHandler extends Handler {
	private PageView<TwitterStatus, TwitterAdapter> page;

	public void setData(final PageView<TwitterStatus, TwitterAdapter> page) {
		this.page = page;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		// 現在表示しているアイテムを取得
		final int position = this.page.listView.getFirstVisiblePosition();
		// An empty list has nothing to scroll, so scrollbar fading is restored and the chain ends
		// here.
		if (this.page.listView.getChildAt(0) == null) {
			this.page.listView.setScrollbarFadingEnabled(true);
			return;
		}
		// 現在表示しているアイテムのY座標(上からの)を取得
		final int y = this.page.listView.getChildAt(0).getTop();
		// 先頭に到達したらスクロールを終える
		if (0 >= position && 10 >= y) {
			this.page.listView.setScrollbarFadingEnabled(true);
		} else {
			this.page.listView.setScrollbarFadingEnabled(false);
			// arg2 counts the steps taken so far. During the first 50 steps the second bound grows
			// by 256 px per step; after that each step may move the row by at most 500 px. For
			// example, at step 1 with position 2 and y -30, the offset is min(16-30+5, 256-30) =
			// -9, so the row moves down 21 px.
			if (50 > msg.arg2) {
				//ゆっくり最上部までスクロール
				this.page.listView.setSelectionFromTop(position, Math.min(
						(position << 3) + y + 5, (msg.arg2 << 8) + y));
			} else {
				//速く戻す
				this.page.listView.setSelectionFromTop(position, Math.min(
						(position << 3) + y, y + 500));
			}
			// Re-queues at once with the incremented step count; the chain ends only through the
			// top check or the empty check above.
			this.sendMessage(this.obtainMessage(msg.what, 100,
					++msg.arg2));
		}
	}
}
