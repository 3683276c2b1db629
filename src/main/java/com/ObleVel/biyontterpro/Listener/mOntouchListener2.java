/*
 * Watches raw touches on a timeline list in order to feed the click listener, drive optional
 * auto-scrolling and pause a stream. On touch-down it hands the event to the long-click listener
 * and clears the side flags. On release it tells the click listener which quarter of the row the
 * finger left from. Dragging more than 30 px, when the setting is on, starts a repeating task that
 * scrolls once the touch has lasted 1.2 s. With a stream, a touch marks it busy and stops its
 * handler, and run clears the busy flag 1.2 s after release.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.Stream;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.settings.MySettings;

// タッチアクションを実行
public final class mOntouchListener2 implements View.OnTouchListener, Runnable {

    /**
     * Both are read from the list in the constructor, so the list's listeners must already be set,
     * and the click listener must be an mOnItemClickListener2 or the cast fails.
     */
    private final mOnItemClickListener2 mOnItemClickListener;
    private final MyOnItemLongClickListener mOnItemLongClickListener;
    private final Handler mHandler = new Handler();
    private static final long DelayMillis = 1200;
    private final Stream stream;
    private final boolean streamUsed;
    /**
     * Time of the last touch-down, used to hold off auto-scroll for DelayMillis.
     */
    private long thouchmillis = 0;
    private boolean isThouch = false;
    private Runnable thouchRunnable;
    private static final int DRUG_TH = 30; //30px以下はスクロールしない
    /**
     * Start Y minus current Y, so it is positive when the finger has moved up.
     */
    private float subPos = 0;
    private float touchVirticalPos = 0;
    private float touchVirticalCurrentPos = 0;
    private final ListView listView;
    private final boolean isAutoScroll;
    private boolean isEnabledAutoScroll = false;

    public mOntouchListener2(Activity activity, PageView<TwitterStatus,TwitterAdapter> userPage, Stream stream){
        mOnItemClickListener = (mOnItemClickListener2)userPage.listView.getOnItemClickListener();
        mOnItemLongClickListener = (MyOnItemLongClickListener)userPage.listView.getOnItemLongClickListener();
        listView = userPage.listView;
        this.stream = stream;
        streamUsed = this.stream == null ? false : true;
        isAutoScroll = MySettings.isAutoScrollWhenLongTouch(activity);
        // Reposts itself every 20 ms and stops once isThouch is false. After 1200 ms of touch it
        // scrolls one pixel per run in subPos's direction; below API 19 it scrolls by subPos / 7
        // over 10 ms, so 60 px of drag gives 8 px.
        thouchRunnable = new Runnable() {
            @Override
            public void run() {
               if(listView == null || !isThouch){
                   isEnabledAutoScroll = false;
                   return;
               }
               if(System.currentTimeMillis() - thouchmillis > DelayMillis) {
                   if(!isEnabledAutoScroll) {
                       isEnabledAutoScroll = true;
                       // On first activation the start point moves to the current finger position,
                       // so the direction then follows movement made since scrolling began.
                       touchVirticalPos = touchVirticalCurrentPos;
                   }
                   if (Build.VERSION.SDK_INT >= 19) {
                       listView.scrollListBy(subPos >= 0 ? 1 : -1);//それぞれの位置からの相対移動量を指定して移動できる
                   } else {
                       listView.smoothScrollBy((int) subPos / 7, 10);
                   }
                   Log.v("scroll", "Pos is "+subPos);
               }
               mHandler.postDelayed(thouchRunnable, 20);
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int[] anchorPos = new int[2];
        view.getLocationOnScreen(anchorPos);

        //1/4をセンターに
        int width = view.getWidth() >> 2;

        float tapLong_X = motionEvent.getRawX();
        tapLong_X -= anchorPos[0];

        switch (motionEvent.getAction()) {
            // Down runs on into the move case, so it also marks the touch active with subPos 0 and
            // pauses the stream.
            case MotionEvent.ACTION_DOWN:
                if(this.mOnItemLongClickListener != null){
                    // Saved so the long-click listener can read where the press landed.
                    this.mOnItemLongClickListener.setMotionEvent(motionEvent);
                }

                mOnItemClickListener.setRightTouch(false);
                mOnItemClickListener.setLeftTouch(false);
                touchVirticalPos = motionEvent.getY();
                thouchmillis = System.currentTimeMillis();
            case MotionEvent.ACTION_MOVE:
                mHandler.removeCallbacks(this);
                isThouch = true;
                touchVirticalCurrentPos = motionEvent.getY();
                subPos = touchVirticalPos - touchVirticalCurrentPos;
                // Removing any queued run first keeps just one scroll loop alive.
                if(Math.abs(subPos) > DRUG_TH && isAutoScroll) {
                    mHandler.removeCallbacks(thouchRunnable);
                    mHandler.post(thouchRunnable);
                }
                if(streamUsed) {
                    mHandler.removeCallbacks(this);
                    if(!stream.getBusyFlag()) {
                        stream.setBusyFlag(true);
                        stream.stopHandler();
                    }
                }
                break;
            // Up, cancel and any other action end the touch and record the side for the coming
            // click.
            default:
                isThouch = false;
                if (tapLong_X < width) {
                    //左側をタッチ
                    mOnItemClickListener.setLeftTouch(true);

                } else if (tapLong_X > (view.getWidth() - width)) {
                    //右側をタッチ
                    mOnItemClickListener.setRightTouch(true);

                } else {
                    //真ん中をタッチ
                    mOnItemClickListener.setRightTouch(false);
                    mOnItemClickListener.setLeftTouch(false);
                }
                if(streamUsed) {
                    mHandler.postDelayed(this, DelayMillis);
                }
                break;
        }

        // Returning false lets the list still handle scrolling, clicks and long presses itself.
        return false;
    }

    @Override
    public void run() {
        stream.setBusyFlag(false);
    }
}
