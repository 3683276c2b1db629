/*
 * Shows a target user's Favorite timeline; the user comes from the SCREENNAME and USERID extras.
 * pageList holds one page in mode 60, bound to a matching account. The screen's orientation at
 * creation picks either a two-list layout filled by setMyView or a ViewPager filled through
 * MyPagerAdapter. Both paths go through createView, which builds the page's adapter and listeners
 * and starts loading at once.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.ConcurrentLRUCache;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;

public class MyUserProfileRetweetActivity extends Activity {

    private final Activity   activity = this;
    private TwitterArray             twitterArray;
    private ViewPager                mViewPager;
    private MyTwitterData            mdata;
    /**
     * Screen name and id of the user whose timeline is shown.
     */
    private TargetUser target = new TargetUser();

    private ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();

    private class TargetUser {
        private String screenName;
        private long   userId;

        public void setScreenName(String v) {
            screenName = v;
        }

        public void setUserId(long id) {
            userId = id;
        }

        public String getScreenName() {
            return screenName;
        }

        public long getUserId() {
            return userId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mdata = TwitterHolder.getInstance(activity);
        mdata.setTheme(activity, MySettings.isTheme_white(activity));
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        target.setScreenName(in.getStringExtra("SCREENNAME"));
        // USERID defaults to -1 when absent.
        target.setUserId(in.getLongExtra("USERID", -1));
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        if (mdata.twitterArray != null && mdata.twitterArray.getArraySize() != 0) {
            // Index 0 is the Favorite page; getPageTitle and setMyView both rely on that position.
            pageList.add(new PageView<TwitterStatus,TwitterAdapter>());//0
            pageList.get(0).pageData.targetName = target.getScreenName();
            pageList.get(0).pageData.targetId = target.getUserId();
            pageList.get(0).setMode(60);

            // The loop has no break, so when several accounts match the target or column user id,
            // the last match in iteration order is used. With no match, the default account is
            // used.
            long columnUserId = in.getLongExtra("ColumnUserId", -1);
            for (TwitterUser tu : mdata.twitterArray) {
                if (tu.userId.equals(target.userId) || tu.userId.equals(columnUserId)) {
                    pageList.get(0).pageData.listTwitter = tu;
                }
            }
            if (pageList.get(0).pageData.listTwitter == null) {
                pageList.get(0).pageData.listTwitter = mdata.twitterArray.getDefaultTwitterUser();
            }
            twitterArray = mdata.twitterArray;
            Configuration config = getResources().getConfiguration();
                // Orientation is read once here. The chosen layout decides whether the page lives
                // in a fixed list or in a pager.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setContentView(R.layout.listview_double);
                    setMyView();
                } else {
                    setContentView(R.layout.view_pager);
                    setMyPager();
                }
        }
    }

    /**
     * Binds each page to the list view with the same index, so pageList may not grow past the two
     * ids. With one page, only the first list is wired.
     */
    private void setMyView() {
        int[] id = {
                R.id.ListView_pull_refresh_list1,
                R.id.ListView_pull_refresh_list2};
        for (int i = 0; i < pageList.size(); i++) {
            RefreshableListView listView = (RefreshableListView) findViewById(id[i]);
            createView(i, listView);
        }
        ((TextView) findViewById(R.id.ListView_double_textView1)).setText("Favorite");
    }

    /**
     * Every call replaces the page's adapter and selection cache and fires a fresh GetTimeline2
     * load, so each pager instantiation reloads from scratch.
     */
    private RefreshableListView createView(final int position, RefreshableListView listView) {
        final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);
        page.adapter = new TwitterAdapter(activity, R.layout.twitter_row, page.pageData.getList(), twitterArray, page);
        page.checkedmap = new ConcurrentLRUCache<>(15);
        listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listview) {
                // An empty page gets a full load, with no account passed and the last flag true.
                // Otherwise AddTimeline2 receives the status id of the last row; with 20 rows,
                // that is the id of item 19.
                if (pageList.get(position).adapter.getCount() == 0) {
                    new GetTimeline2(activity, null, page, false, true).execute();
                } else {
                       AddTimeline2 tm= new AddTimeline2(activity, pageList.get(position));
                       tm.execute(pageList.get(position).adapter.getItem(pageList.get(position).adapter.getCount() - 1).getStatusId());
                }
            }
        });
        page.listView = listView;
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        page.footer = mInflater.inflate(R.layout.footer_row, null);
        ((ProgressBar) page.footer.findViewById(R.id.progressBar_footer)).setVisibility(View.INVISIBLE);
        page.listView.addFooterView(page.footer);
        // The footer is added before setAdapter and is drawn without a divider above it.
        page.listView.setFooterDividersEnabled(false);
        page.listView.setAdapter(page.adapter);
        page.listView.setOnScrollListener(new MyScrollListener2(activity, page));

        mOnItemClickListener2 listener = new mOnItemClickListener2(activity, mdata.twitterArray, page, false);
        page.listView.setOnItemClickListener(listener);//リスト項目クリック時
        page.listView.setOnItemLongClickListener(listener);//リスト項目長クリック時
        // This page has no stream; the cast pins which constructor overload receives the null.
        page.listView.setOnTouchListener(new mOntouchListener2(activity, page,(Stream)null));
        new GetTimeline2(activity, null, page, false, false).execute();
        return (RefreshableListView) page.listView;
    }

    /**
     * Used by the pager: it makes a new list view for each instantiation and has createView wire
     * it.
     */
    private RefreshableListView showTimeline(int position) {
        RefreshableListView listView = new RefreshableListView(activity);
        listView = createView(position, listView);
        return listView;
    }

    private void setMyPager() {
        mViewPager = (ViewPager) findViewById(R.id.ViewPager_viewpager);
        PagerAdapter mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        };
        mViewPager.setOnPageChangeListener(listener);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.rowdw_blue));
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            // The base PagerAdapter returns null, so only position 0 gets a title.
            CharSequence cs = super.getPageTitle(position);
            switch (position) {
                case 0:
                    cs = "Favorite";
                    break;
                default:
                    break;
            }
            return cs;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list view itself is the key object, which isViewFromObject matches by equals.
            RefreshableListView listView = showTimeline(position);
            container.addView(listView);
            return listView;
        }

        /**
         * Only the view is removed. The page and its adapter stay in pageList and are replaced if
         * the position is instantiated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count follows pageList, which holds one entry here.
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
