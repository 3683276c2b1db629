/*
 * Shows search results for the default account in a pull-to-refresh list, with a sliding drawer
 * for entering a query or picking a hashtag or history entry. onCreate loads the shared account
 * data and stops with a toast if none can be loaded. Otherwise it wires the adapter, listeners and
 * drawer to the one userPage they all share. A search string passed in the launching intent starts
 * a fetch at once. Without one, the drawer opens for input. The back key first clears any checked
 * statuses before normal handling.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyHashButtonOnClickListener;
import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;
import com.woozzu.android.widget.RefreshableListView;

import java.util.Collection;

public class TwitterSearchActivity extends Activity {
	private final Activity activity = this;
	private TwitterArray twitterArray;
	private WrappingSlidingDrawer mDrawer;

	private final PageView<TwitterStatus, TwitterAdapter> userPage = new PageView<TwitterStatus, TwitterAdapter>();
	private MyTwitterData mdata;

	/**
	 * Passed to the analytics log as the screen id and name.
	 */
	private static final String ID = "50", NAME = "Search";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is already in place when the window and
		// views are built.
		mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);

		twitterArray = mdata.twitterArray;
		// Loading from storage is tried only when no accounts are in memory. On failure the
		// activity finishes, and no content view is set.
		if ((twitterArray.size() == 0) && !twitterArray.readTwitterArray(activity)) {
				Toast.makeText(activity, "LoadMissing≡(　εX)", Toast.LENGTH_SHORT).show();
				this.finish();
		}
		else {
			// Window features must be requested before setContentView, or Android throws.
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			final Intent intent = getIntent();
			userPage.pageData.searchString = intent.getStringExtra("STRING");
			LayoutInflater mInflater;

			setContentView(R.layout.search);
			final View spaceView = findViewById(R.id.Search_Space);
			spaceView.setVisibility(android.view.View.GONE);

			userPage.pageData.listTwitter = twitterArray
					.getDefaultTwitterUser();
			userPage.setMode(70);

			userPage.listView = (RefreshableListView) findViewById(R.id.Search_pull_refresh_list);

			userPage.adapter = new TwitterAdapter(activity,
					R.layout.twitter_row, userPage.pageData.getList(),
					twitterArray, userPage);

			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			userPage.footer = mInflater.inflate(R.layout.footer_row, null);
			// The footer is added before setAdapter, which older Android versions require.
			userPage.listView.addFooterView(userPage.footer);
			userPage.listView.setFooterDividersEnabled(false);
			userPage.listView.setAdapter(userPage.adapter);
			// The same listener instance handles both click and long click.
			final mOnItemClickListener2 mOnItemClickListener = new mOnItemClickListener2(
					activity, mdata.twitterArray, userPage, false);
			userPage.listView.setOnItemClickListener(mOnItemClickListener);
			userPage.listView
					.setOnItemLongClickListener(mOnItemClickListener);
			userPage.listView.setOnTouchListener(new mOntouchListener2(activity,
					userPage, null));
			userPage.listView
					.setOnScrollListener(new MyScrollListener2(activity,
							userPage));

			mDrawer = (WrappingSlidingDrawer) findViewById(R.id.slidingDrawer_search);
			// Searches immediately when the intent carries a query. Otherwise the drawer opens so
			// the user can type one.
			if (userPage.pageData.searchString != null) new GetTimeline2(
					activity, mdata.twitterArray.getDefaultTwitter(),
					userPage, false, false).execute();
			else mDrawer.animateOpen();
			final EditText et = (EditText) findViewById(R.id.editText_sliding);
			final Button slide = (Button) findViewById(R.id.Button_sliding);
			// This SetSearch is shared by the search button and by the refresh fallback below.
			final SetSearch listener = new SetSearch(activity, userPage,
					mDrawer, et);
			slide.setOnClickListener(listener);
			final Button slide_hash = (Button) findViewById(R.id.Button_sliding_hash);
			slide_hash.setOnClickListener(new MyHashButtonOnClickListener(
					activity, userPage, MyHashButtonOnClickListener.SEARCH,
					mDrawer));
			final Button slide_log = (Button) findViewById(R.id.Button_sliding_log);
			slide_log.setOnClickListener(new MySearchHistoryOnClickListener(
					activity, userPage, MyHashButtonOnClickListener.SEARCH,
					mDrawer));
			((RefreshableListView) userPage.listView)
					.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

						public void onRefresh(RefreshableListView listView) {
							// With results showing, a pull fetches newer ones. On an empty list,
							// it runs the drawer's search instead.
							if (userPage.adapter.getCount() > 0) new FrontOfAddTimeline2(
									activity, userPage).execute();
							else listener.setSearch();
						}
					});
			((LinearLayout) findViewById(R.id.content)).setMinimumHeight(0);


			AnalyticsUtils.sendLog(activity, ID, NAME, "SearchPV");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is handled in onOptionsItemSelected, where it finishes the activity.
		menu.add(0, 0, 0, R.string.Back).setIcon(
				R.drawable.reply);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case 0:
			ret = true;
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;

		// While statuses are checked, the first back press unchecks them, refreshes the list and
		// clears the map. The event is consumed, so the activity stays open, and only a later
		// press reaches super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (userPage.checkedmap.size() > 0)) {
			Collection<TwitterStatus> tslist = userPage.checkedmap.values();
			if (tslist != null) {
				for (TwitterStatus ts : tslist) ts.setIsChecked(false);
				userPage.adapter.notifyDataSetChanged();
			}
			userPage.checkedmap.clear();
			Toast.makeText(activity, "Deselect≡(　ε:)",	Toast.LENGTH_SHORT).show();
			ret = true;
		}
		else ret = super.dispatchKeyEvent(event);

		return ret;
	}
}
