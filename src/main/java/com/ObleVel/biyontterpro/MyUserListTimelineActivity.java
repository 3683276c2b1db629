/*
 * Shows one refreshable timeline for a Twitter user list, passed in the intent as a serialized
 * UserList under LISTNUM. onCreate builds the page only when at least one account exists, wiring
 * up the adapter, footer and listeners. onStart then loads or tops up the timeline and restarts
 * any stream, which onStop and onDestroy stop. The back key first clears any selected statuses
 * before behaving normally.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.ConcurrentLRUCache;
import com.woozzu.android.widget.RefreshableListView;

import java.util.Collection;

import twitter4j.UserList;

public class MyUserListTimelineActivity extends Activity {
    public static final String LISTNUM = "BiyonListsTimeline";
    private final Activity activity = this;
    private MyTwitterData mdata;
    private TwitterArray twitterArray;
    private final PageView<TwitterStatus,TwitterAdapter> page = new PageView<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it takes effect on the views created
        // afterwards.
        mdata = TwitterHolder.getInstance(activity);
        mdata.setTheme(activity, MySettings.isTheme_white(activity));
        super.onCreate(savedInstanceState);
        Intent in = getIntent();

        page.listStatus.userList= (UserList)in.getSerializableExtra(LISTNUM);
        // Window features must be requested before setContentView, which happens further down.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        if (mdata.twitterArray != null && mdata.twitterArray.getArraySize() != 0) {
            twitterArray = mdata.twitterArray;
            // Falls back to the default account when the page has none.
            if (page.pageData.listTwitter == null) {
                page.pageData.listTwitter = mdata.twitterArray.getDefaultTwitterUser();
            }
            page.setMode(10);
            page.adapter = new TwitterAdapter(activity, R.layout.twitter_row, page.pageData.getList(), twitterArray, page);

            RefreshableListView listView = new RefreshableListView(activity);
            listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
                @Override
                public void onRefresh(RefreshableListView listView) {
                    // A page that already has rows runs FrontOfAddTimeline2. An empty page does a
                    // full GetTimeline2 load, here with its last flag true, whereas onStart passes
                    // false.
                    if (page.adapter.getCount() > 0) {
                        new FrontOfAddTimeline2(activity, page).execute();
                    } else {  new GetTimeline2(activity, twitterArray.getDefaultTwitter(), page, false,true).execute(); }
                }
            });
            page.listView = listView;

            setContentView(page.listView);
            // Holds up to 15 selected statuses; the back-key handler reads and clears it.
            page.checkedmap = new ConcurrentLRUCache<>(15);

            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            page.footer = mInflater.inflate(R.layout.footer_row, null);
            ((ProgressBar) page.footer.findViewById(R.id.progressBar_footer)).setVisibility(View.INVISIBLE);

            // The footer is added before setAdapter, which older ListView versions require for the
            // footer to show.
            page.listView.addFooterView(page.footer);
            page.listView.setAdapter(page.adapter);
            page.listView.setOnScrollListener(new MyScrollListener2(activity, page));
            mOnItemClickListener2 listener = new mOnItemClickListener2(activity, twitterArray,  page, false);
            page.listView.setOnItemClickListener(listener);
            page.listView.setOnItemLongClickListener(listener);
            page.listView.setOnTouchListener(new mOntouchListener2(activity, page,page.stream));
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // With a selection, back unchecks each selected status, redraws the list and consumes
            // the key. Only a second press with nothing selected reaches the default handler and
            // leaves.
            if (page.checkedmap.size() > 0) {
                Collection<TwitterStatus> tslist = page.checkedmap.values();
                if (tslist != null) {
                    for (TwitterStatus ts : tslist) {
                        ts.setIsChecked(false);
                    }
                    page.adapter.notifyDataSetChanged();
                }
                page.checkedmap.clear();
                Toast.makeText(activity, "Deselect≡(　ε:)", Toast.LENGTH_SHORT).show();
            } else {ret = super.dispatchKeyEvent(event);}
        } else {ret = super.dispatchKeyEvent(event);}
        return ret;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // If onCreate skipped building the page for lack of accounts, page.adapter is null. The
        // exception is caught so that the stream step still runs.
        try {
            if(page.adapter.getCount()>0){
                new FrontOfAddTimeline2(activity,page).execute();
            }   else{ new GetTimeline2(activity, twitterArray.getDefaultTwitter(), page, false,false).execute();}
        } catch (Exception e) {}
        if(page.stream!=null){page.stream.ReStartStream();}
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The stream is paused while the activity is hidden and restarted in onStart. onDestroy
        // also drops the reference.
        if(page.stream!=null){page.stream.StopStream();}
    }
    @Override
    protected void onDestroy() {
        if(page.stream!=null){ page.stream.StopStream();
            page.stream=null;}
        super.onDestroy();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing item 0 first keeps repeated menu preparations from adding a second Back entry.
        menu.removeItem(0);
        menu.add(0, 0, 0, "Back").setIcon(R.drawable.inreply);
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case 0:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
