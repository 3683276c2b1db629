/*
 * Shows the default account's direct messages in a pull-to-refresh list, loading them through
 * GetDirectMessageTask. onCreate applies the theme, makes sure accounts are loaded, builds the
 * adapter and footer, starts the first load and attaches click and scroll listeners.
 * Pull-to-refresh and nearing the end of the list each start another task on the same adapter, and
 * UserScrollListener throttles the scroll-triggered loads.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.ObleVel.biyontterpro.Listener.DirectMessageOnItemClickListener;
import com.ObleVel.biyontterpro.Util.AnalyticsUtils;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;

import twitter4j.DirectMessage;

public final class MyDirectMessageActivity extends Activity {
	private static final String ID = "60", NAME = "DirectMessage", SAVESCREENNAME = "DirectMessageName";
	private MyTwitterData mdata;
	private final Activity activity = this;
	private TwitterArray twitterArray;
	private DirectMessageAdapter adapter;
	private ArrayList<DirectMessage> DmList = null;
	private RefreshableListView listView;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mdata = TwitterHolder.getInstance(activity);
		// The theme is applied before super.onCreate, and the progress feature is requested before
		// setContentView, since Android requires window features to be requested before content is
		// set.
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		twitterArray = mdata.twitterArray;
		// With no accounts in memory they are read from storage; if that fails the activity
		// finishes at once, otherwise Biyooooon.readExp runs.
		if (twitterArray.size() == 0) {
			if (!twitterArray.readTwitterArray(activity)) {
				finish();
				return;
			} else Biyooooon.readExp(activity);
		}
		listView = new RefreshableListView(this);
		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshableListView listView) {
				new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(), adapter, listView,
						footerView, true).execute();
			}
		});
		setContentView(listView);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String name = sp.getString(SAVESCREENNAME, "");
		if (name == null) name = new String();
		// The preference is rewritten only when the stored text does not contain the default
		// screen name, so a stored "abc12" already contains "abc" and is left alone.
		if (!name.contains(twitterArray.getDefaultScreenName())) sp.edit()
				.putString(SAVESCREENNAME, twitterArray.getDefaultScreenName()).commit();

		if (DmList == null) DmList = new ArrayList<DirectMessage>();
		adapter = new DirectMessageAdapter(activity, R.layout.directmessage_row, DmList);

		footerView = ((LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_row, null);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		if (DmList.size() > 0) new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(), adapter,
				footerView, true).execute();
		else new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(), adapter, footerView, false)
				.execute();

		listView.setOnItemClickListener(new DirectMessageOnItemClickListener(activity, twitterArray, adapter,
				footerView));
		listView.setOnScrollListener(new UserScrollListener());
		AnalyticsUtils.sendLog(activity, ID, NAME, "ShowDMPV");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the Back entry, which onOptionsItemSelected handles by finishing the
		// activity.
		menu.add(0, 0, 0, R.string.Back).setIcon(R.drawable.reply);
		return super.onCreateOptionsMenu(menu);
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

	/**
	 * Triggers another load when the list nears its end, throttled by a counter and a flag. The
	 * first trigger sets count to 1 and starts a 3 s timer that resets it to 0, and the next two
	 * raise it to 3. A fourth trigger inside that window sets flag, which blocks loads for 30 s.
	 */
	public class UserScrollListener implements AbsListView.OnScrollListener {
		private int count = 0;
		private boolean flag = false;

		private synchronized int getCount() {
			return count;
		}

		private synchronized void addCount() {
			count++;
		}

		private synchronized void initCount() {
			count = 0;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with 40 items, first visible 25 and 8 visible, 32 <= 33 holds, so a load
			// can start; lists under 20 items never trigger one.
			if (totalItemCount - 8 <= firstVisibleItem + visibleItemCount
					&& !GetDirectMessageTask.getflag(1, false) && MySettings.isNext(activity)
					&& totalItemCount >= 20 && !flag) {
				if (getCount() == 0) {
					addCount();
					new CountDownTimer(3000, 3000) {
						@Override
						public void onTick(long millisUntilFinished) {}

						@Override
						public void onFinish() {
							initCount();
						}
					}.start();
				} else if (getCount() < 3) addCount();
				else {// 規制
					flag = true;
					new CountDownTimer(30000, 30000) {
						@Override
						public void onTick(long millisUntilFinished) {}

						@Override
						public void onFinish() {
							flag = false;
						}
					}.start();
				}
				// Runs for every trigger that passed the condition, including the one that sets
				// flag.
				new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(), adapter, listView,
						footerView, false).execute();
			}
		}
	}
}
