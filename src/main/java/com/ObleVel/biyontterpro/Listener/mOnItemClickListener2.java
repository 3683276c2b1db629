/*
 * Turns taps and long presses on a timeline list into actions. A press picks an action number from
 * settings according to whether it landed in the left quarter, the right quarter or the middle of
 * the row. It then runs that action over the checked statuses plus the touched one, or opens the
 * status dialog when the setting is zero. The side for taps comes from setLeftTouch/setRightTouch,
 * and the long-press position comes from the motion event stored in the superclass; a touch
 * listener supplies both before the click arrives. A click past the last item loads more according
 * to the page mode, and a static lock flag briefly silences both handlers.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ObleVel.biyontterpro.AddTimeline2;
import com.ObleVel.biyontterpro.FrontOfAddTimeline2;
import com.ObleVel.biyontterpro.GetTimeline2;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterButtonActions;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.GetTweetItemView;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Collection;

public final class mOnItemClickListener2 extends MyOnItemLongClickListener implements android.widget.AdapterView.OnItemClickListener {

    public static final int BLUE = 1;
    public static final int GREEN = 3;
    public static final int RED = 2;
    private final PageView<TwitterStatus,TwitterAdapter> userPage;
    private final TwitterArray twitterArray;
    private final Activity activity;
    private final GetTweetItemView tweetViewMaker;
    /**
     * Static, so it is shared by every instance; while it is true both click handlers return
     * without acting.
     */
    private static boolean lockFlag = false;
    private static int TIMER_INTERVAL = 1000;
    /**
     * Status id of the first tap of a pending double tap; a second tap counts only when it hits a
     * row with the same id while doubleFlag is still set.
     */
    private long tmp_id; // added for double tap action
    /**
     * Side the last touch ended on, written by the touch listener on release; getView uses the
     * flag once and resets it.
     */
    private boolean leftTouch = false;
    private boolean rightTouch = false;
    /**
     * True from a first tap until the 350 ms timer in cd_double finishes or a matching second tap
     * arrives.
     */
    private boolean doubleFlag = false;
    private CountDownTimer cd_double;

    /**
     * loadMapFlag is only handed to the tweet view maker, which builds and shows the per-status
     * dialog that both handlers use.
     */
    public mOnItemClickListener2(Activity activity, TwitterArray twitterArray, PageView<TwitterStatus,TwitterAdapter> userPage, boolean loadMapFlag) {
        this.twitterArray = twitterArray;
        this.activity = activity;
        this.userPage = userPage;
        tweetViewMaker = new GetTweetItemView(activity, userPage, loadMapFlag);
    }


    /**
     * With true it also starts a one-shot timer of TIMER_INTERVAL (1000 ms) whose finish clears
     * the lock, so a lock ends by itself; false clears it at once and starts no timer.
     */
    public static void setLockFlag(boolean lock) {
        lockFlag = lock;

        if (lock) {
            new CountDownTimer(TIMER_INTERVAL, TIMER_INTERVAL) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Do nothing
                }

                @Override
                public void onFinish() {
                    lockFlag = false;
                }

            }.start();
        }
    }

    public void resetTweetItem() {
        tweetViewMaker.resetTweetItem();
    }

    /**
     * Called by the touch listener with true when a touch ends on the left quarter of a row, and
     * with false on each new touch-down.
     */
    @Override
    synchronized public void setLeftTouch(boolean flag) {
        leftTouch = flag;
    }

    @Override
    synchronized public void setRightTouch(boolean flag) {
        rightTouch = flag;
    }

    /**
     * Consumes the long press in every case except an empty adapter or an unreadable position,
     * where returning false leaves it unconsumed.
     */
    @Override
    public boolean onItemLongClick(android.widget.AdapterView<?> adapterView, android.view.View view, int pos, long id) {
        if(lockFlag){
            return true;
        }

        // The bound is tested on the raw position, before headers are removed, so the catch below
        // also serves as the range check and turns any getItem failure into false.
        if(userPage.adapter.getCount() < 1 || userPage.adapter.getCount() < pos)
            return false;

        TwitterStatus ts;
        try{
            // List positions count header rows and adapter indexes do not; with one header, list
            // position 3 is adapter item 2.
            pos -= userPage.listView.getHeaderViewsCount();
            ts = userPage.adapter.getItem(pos);
        }catch(Exception e){
            return false;
        }

        //タッチアクション
        MotionEvent motionEvent = getMotionEvent();
        // Present only when the touch listener stored the down event; without it the long press
        // goes straight to the dialog.
        if(motionEvent != null){
            int[] anchorPos = new int[2];
            view.getLocationOnScreen(anchorPos);
            // Zones are quarters of the row width, measured from the row's left edge on screen:
            // for a 400 px row at screen x 20, a press at raw x 350 gives 330, which is beyond 400
            // - 100, so the right-hand setting applies.
            int width = view.getWidth() / 4;
            float tapLong_X = motionEvent.getRawX();
            tapLong_X -= anchorPos[0];

            int selectorNum = 0;
            if(tapLong_X < width){
                //左
                selectorNum = MySettings.isLongLeft(activity);

            }else if(tapLong_X > (view.getWidth() - width)){
                //右
                selectorNum = MySettings.isLongRight(activity);

            }else{
                //センター
                selectorNum = MySettings.isLongCenter(activity);
            }

            // Zero selects no action and falls through to the dialog below.
            if(selectorNum != 0){
                //複数選択あり
                if(userPage.checkedmap != null){
                    // Adds the pressed status, keyed by its status id, unless an equal value is
                    // already checked; together the two branches put it whenever it is absent.
                    if(userPage.checkedmap.size() > 0){
                        if(!userPage.checkedmap.containsValue(ts))
                            userPage.checkedmap.put(ts.getStatusId(), ts);
                    }else if(userPage.checkedmap.size() == 0){
                        userPage.checkedmap.put(ts.getStatusId(), ts);
                    }

                    // Copies the values into a separate list, so clearing the map below does not
                    // empty what was handed to the action.
                    Collection<TwitterStatus> tslist = userPage.checkedmap.values();
                    ArrayList<TwitterStatus> list = new ArrayList<TwitterStatus>();
                    if(tslist != null){
                        for(TwitterStatus tsa: tslist){
                            list.add(tsa);
                        }
                    }
                    // Runs the action with the pressed status and all checked ones; afterwards any
                    // action other than 17 unchecks each status and empties the map, while 17
                    // keeps the selection.
                    new TwitterButtonActions(activity).numActions(selectorNum, userPage, ts, userPage.adapter, list);

                    //チェックはリセットする
                    if(selectorNum != 17){
                        if(tslist != null){
                            for(TwitterStatus ctatus : tslist){
                                ctatus.setIsChecked(false);
                            }
                        }
                        userPage.checkedmap.clear();
                    }
                    // Redraws the rows so that check marks which were cleared disappear.
                    userPage.adapter.notifyDataSetChanged();
                }
                // Drops the stored event so a later long press without a fresh touch-down cannot
                // reuse this position.
                setMotionEvent(null);
                return true;
            }

        }

        // Opens the dialog for the status unless one is already open.
        if(tweetViewMaker.isDialogShow())
            return true;
        tweetViewMaker.show(ts);
        return true;
    }

    /**
     * Handles a single tap: a tap past the data loads more, a row with status id -1 loads in front
     * of itself, and a real status either acts at once or waits for a possible second tap.
     */
    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int pos, long id) {
        if(lockFlag){
            return;
        }

        //封じ込め
        if(pos > 0 && userPage.listView instanceof RefreshableListView){
            // When the RefreshableListView reports itself not enabled, the position is decremented
            // by one before use; position 0 is never shifted.
            RefreshableListView refView = ((RefreshableListView)userPage.listView);
            if(!refView.getIsEnabled()) {
                --pos;
            }
        }

        // Any position at or past the adapter count is the footer row.
        if(pos >= userPage.adapter.getCount()){
            try{
                // A visible footer progress bar is taken to mean a load is already running, so the
                // tap is ignored; any failure in the lookup just skips the check.
                if(userPage.footer != null){
                    ProgressBar bar = (ProgressBar)userPage.footer.findViewById(R.id.progressBar_footer);
                    if(bar.getVisibility() == android.view.View.VISIBLE)
                        return;
                }
            }catch(Exception e){
            }

            //末尾をクリックした場合は追加読み込み

            // 現在のタイムラインで処理
            switch (userPage.getMode()){
                // Modes 10, 20 and 30 continue from the last item, using its retweet id when it is
                // a retweet; when the list is empty they reload from scratch with the default
                // account.
                case 10:
                    if(userPage.adapter.getCount() > 0){
                        AddTimeline2 at = new AddTimeline2(activity, userPage);
                        TwitterStatus timeline = userPage.adapter.getItem(userPage.adapter.getCount() - 1);
                        if(!timeline.getRetweet()){
                            at.execute(timeline.getStatusId());
                        }else{
                            at.execute(timeline.getRetweetId());
                        }
                    }else{
                        GetTimeline2 gt = new GetTimeline2(activity, twitterArray.getDefaultTwitter(), userPage, false, false);
                        gt.execute();
                    }
                    break;

                case 20:
                    if(userPage.adapter.getCount() > 0){
                        AddTimeline2 at = new AddTimeline2(activity, userPage);
                        TwitterStatus timeline = userPage.adapter.getItem(userPage.adapter.getCount() - 1);
                        if(!timeline.getRetweet()){
                            at.execute(timeline.getStatusId());
                        }else{
                            at.execute(timeline.getRetweetId());
                        }
                    }else{
                        GetTimeline2 gt = new GetTimeline2(activity, twitterArray.getDefaultTwitter(), userPage, false, false);
                        gt.execute();
                    }
                    break;

                case 30:
                    if(userPage.adapter.getCount() > 0){
                        AddTimeline2 at = new AddTimeline2(activity, userPage);
                        TwitterStatus ts = userPage.adapter.getItem(userPage.adapter.getCount() - 1);
                        if(!ts.getRetweet()){
                            at.execute(ts.getStatusId());
                        }else{
                            at.execute(ts.getRetweetId());
                        }
                    }else{
                        GetTimeline2 gt = new GetTimeline2(activity, twitterArray.getDefaultTwitter(), userPage, false, false);
                        gt.execute();
                    }
                    break;

                // Mode 40 differs only in passing the page's target id to the fresh load.
                case 40:
                    if(userPage.adapter.getCount() == 0){
                        GetTimeline2 gt = new GetTimeline2(activity, twitterArray.getDefaultTwitter(), userPage, false, false);
                        gt.execute(userPage.pageData.targetId);
                    }else{
                        AddTimeline2 at = new AddTimeline2(activity, userPage);
                        TwitterStatus timeline = userPage.adapter.getItem(userPage.adapter.getCount() - 1);
                        if(!timeline.getRetweet()){
                            at.execute(timeline.getStatusId());
                        }else{
                            at.execute(timeline.getRetweetId());
                        }
                    }
                    break;

                // Mode 70 does not load from an empty list and shows a search error instead.
                case 70:
                    if(userPage.adapter.getCount() == 0){
                        Toast.makeText(activity, R.string.search_error, Toast.LENGTH_SHORT).show();
                    }else{
                        TwitterStatus timeline = userPage.adapter.getItem(userPage.adapter.getCount() - 1);
                        if(!timeline.getRetweet()){
                            new AddTimeline2(activity, userPage).execute(timeline.getStatusId());
                        }else{
                            new AddTimeline2(activity, userPage).execute(timeline.getRetweetId());
                        }
                    }
                    break;

                // Modes 50 and 60 pass no id either way, and the fresh load gets a null account.
                case 50:
                    if(userPage.adapter.getCount() == 0){
                        new GetTimeline2(activity, null, userPage, false, false).execute();
                    }else{
                        new AddTimeline2(activity, userPage).execute();
                    }
                    break;

                case 60:
                    if(userPage.adapter.getCount() == 0){
                        new GetTimeline2(activity, null, userPage, false, false).execute();
                    }else{
                        new AddTimeline2(activity, userPage).execute();
                    }
                    break;

                // Mode 90 closes the activity instead of loading.
                case 90:
                    activity.finish();
                    break;


                default:
                    break;
            }
            return;
        }

        TwitterStatus ts = userPage.adapter.getItem(pos);

        //未来のタイムライン
        if(ts.getStatusId() == -1) {
            // Mode 80 ignores such a row; in every mode the tap ends here.
            if(userPage.getMode() != 80)
                new FrontOfAddTimeline2(activity, userPage, pos).execute();
            return;
        }


        //ダブルタップ設定だったとき
        if(MySettings.isDoubleTap(activity)){

            // Cancels any pending first-tap timer, so its dialog cannot open once another tap
            // comes in.
            if(cd_double != null)
                cd_double.cancel();

            // A second tap on the same status within 350 ms runs the tap action; a tap on a
            // different status restarts the wait for that status.
            if((tmp_id == ts.getStatusId()) && doubleFlag){
                getView(ts);
                doubleFlag = false;

            }else{
                //一回目は何もしない（待ち）
                tmp_id = ts.getStatusId();
                doubleFlag = true;

                final TwitterStatus finalts = ts;
                // If 350 ms pass with no second tap, the wait ends, and the dialog opens for the
                // first status only when the double-tap-with-menu setting is on.
                cd_double =  new CountDownTimer(350, 350) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        doubleFlag = false;

                        //ダイアログ出すだけ
                        if(MySettings.isDoubleTapWithMenu(activity)){
                            if(tweetViewMaker.isDialogShow())
                                return;
                            tweetViewMaker.show(finalts);
                        }
                    }
                }.start();
            }

        }else{
            //ダブルタップじゃないとき
            getView(ts);
        }
    }

    /**
     * Takes the zone from the side flags left by the touch listener, consuming whichever one was
     * set, then follows the same checked-map flow as a long press, or opens the dialog when the
     * zone's setting is zero.
     */
    public void getView(TwitterStatus ts){
        int selectorNum = 0;

        if(leftTouch){
            //左
            selectorNum = MySettings.isOneLeft(activity);
            leftTouch = false;

        }else if(rightTouch){
            //右
            selectorNum = MySettings.isOneRight(activity);
            rightTouch = false;

        }else{
            //センター
            selectorNum = MySettings.isOneCenter(activity);
        }

        // Same steps as the long-press branch: add the status if it is absent, act on a copy of
        // the checked values, then clear the map unless the action is 17.
        if(selectorNum != 0) {
            //複数選択あり
            if(userPage.checkedmap.size() > 0){
                if(!userPage.checkedmap.containsValue(ts))
                    userPage.checkedmap.put(ts.getStatusId(), ts);
            }else if(userPage.checkedmap.size() == 0){
                userPage.checkedmap.put(ts.getStatusId(), ts);
            }

            Collection<TwitterStatus> tslist = userPage.checkedmap.values();
            ArrayList<TwitterStatus> list = new ArrayList<TwitterStatus>();
            if(tslist != null){
                for(TwitterStatus tsa: tslist){
                    list.add(tsa);
                }
            }

            new TwitterButtonActions(activity).numActions(selectorNum, userPage, ts, userPage.adapter, list);

            //チェックはリセットする
            if(selectorNum != 17){
                if(tslist != null){
                    for(TwitterStatus ctatus : tslist){
                        ctatus.setIsChecked(false);
                    }
                }
                userPage.checkedmap.clear();
            }
            userPage.adapter.notifyDataSetChanged();

        }else{
            if(tweetViewMaker.isDialogShow())
                return;
            tweetViewMaker.show(ts);
        }
    }



}
