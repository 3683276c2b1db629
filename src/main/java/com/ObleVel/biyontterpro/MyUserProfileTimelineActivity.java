/*
 * Shows one user's timeline in a pull-to-refresh list, choosing the account to use from the shared
 * twitterArray by the ids in the launching intent. onCreate builds a PageView in USER mode and
 * hands that same page to the adapter, loaders and listeners, so they all share its data, footer,
 * stream and checked-item map. onStart either fetches items newer than those shown or does a first
 * load, then restarts the stream if one exists. onStop and onDestroy stop the stream. The back key
 * first clears selected rows, and an options item turns the stream on or off.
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

public class MyUserProfileTimelineActivity extends Activity {
	private MyTwitterData mdata;

	private final Activity activity = this;
	private final PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();

	private boolean isStream = false;
	private TwitterArray twitterArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));

		super.onCreate(savedInstanceState);

		Intent i = this.getIntent();
		page.pageData.targetName = i.getStringExtra("SCREENNAME");
		// Both ids fall back to -1 when the extra is absent.
		final long TargetId = i.getLongExtra("USERID", -1);
		final long myUserId = i.getLongExtra("ColumnUserId",-1 );

		// requestFeature must run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		// With no accounts loaded the method returns here, before the adapter, list view or
		// content view are set.
		if (mdata.twitterArray == null
				|| mdata.twitterArray.getArraySize() == 0)
			return;
		twitterArray = mdata.twitterArray;


		// The first account whose id equals either the target user or the column's user wins; with
		// no match the default account is used instead.
		for (TwitterUser tu :mdata.twitterArray) {
			if (tu.userId.equals(TargetId)||tu.userId.equals(myUserId)) {
				page.pageData.listTwitter = tu;
				break;
			}
		}
		if (page.pageData.listTwitter == null) {
			page.pageData.listTwitter = mdata.twitterArray.getDefaultTwitterUser();
		}

		page.setMode(PageView.USER);
		page.adapter = new TwitterAdapter(activity, R.layout.twitter_row,
				page.pageData.getList(), twitterArray, page);
		page.listView = new RefreshableListView(activity);
		((RefreshableListView) page.listView)
				.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

					@Override
					public void onRefresh(RefreshableListView listView) {
						// A non-empty list only fetches items newer than its top, while an empty
						// one does a full first load with the default account.
						if (page.adapter.getCount() > 0) {
							new FrontOfAddTimeline2(activity, page).execute();
						} else {
							new GetTimeline2(
									activity,
									twitterArray.getDefaultTwitter(),
									page, false,true).execute();
						}
					}
				});
		setContentView(page.listView);

		page.pageData.targetId = TargetId;
		page.checkedmap = new ConcurrentLRUCache<Long, TwitterStatus>(
				PageView.CHECKEDMAP_SIZE);
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		page.footer = mInflater.inflate(R.layout.footer_row, null);
		ProgressBar pb = (ProgressBar) page.footer
				.findViewById(R.id.progressBar_footer);
		pb.setVisibility(View.INVISIBLE);

		// The footer is added before setAdapter, which older ListView versions require.
		page.listView.addFooterView(page.footer);
		page.listView.setFooterDividersEnabled(false);
		page.listView.setAdapter(page.adapter);
		page.listView.setOnScrollListener(new MyScrollListener2(activity, page));

		// One listener object serves both taps and long presses.
		mOnItemClickListener2 mOnItemClickListener = new mOnItemClickListener2(
				activity, twitterArray, page, false);
		page.listView.setOnItemClickListener(mOnItemClickListener);
		page.listView.setOnItemLongClickListener(mOnItemClickListener);
		page.listView.setOnTouchListener(new mOntouchListener2(activity, page,
				page.stream));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// With rows selected, a back press only unchecks them and consumes the event, so the
			// activity stays open. With none, the press goes to default handling.
			if (page.checkedmap.size() > 0) {
				Collection<TwitterStatus> tslist = page.checkedmap.values();
				if (tslist != null) {
					for (TwitterStatus ts : tslist) {
						ts.setIsChecked(false);
					}
					page.adapter.notifyDataSetChanged();
				}
				page.checkedmap.clear();
				Toast.makeText(activity, "Deselect" + "≡(　ε:)",
						Toast.LENGTH_SHORT).show();
				isHandled = true;
			}
		}
		return isHandled || super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Load failures are swallowed so the stream restart below still runs.
		try {
			if ((page.adapter).getCount() > 0) {
				new FrontOfAddTimeline2(activity, page).execute();
			} else {
				new GetTimeline2(activity, twitterArray.getDefaultTwitter(),
						page, false,false).execute();
			}
		} catch (Exception ignore) {

		}
		if (page.stream != null) {
			page.stream.ReStartStream();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (page.stream != null) {
			page.stream.StopStream();
		}
	}

	@Override
	protected void onDestroy() {
		if (page.stream != null) {
			page.stream.StopStream();
			page.stream = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Item 1 is removed and re-added on each prepare so the menu holds a single toggle
			// whose label matches the current isStream.
			menu.removeItem(1);
		} catch (Exception ignore) {

		}

		if (isStream) {
			menu.add(Menu.NONE, 1, Menu.NONE, "DisabledStream").setIcon(
					R.drawable.bomb);
		} else {
			menu.add(Menu.NONE, 1, Menu.NONE, "EnabledStream").setIcon(
					R.drawable.bomb);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		switch (item.getItemId()) {
		case Menu.NONE: {
			finish();
		}
		case 1: {
			// If the stream cannot start, the flag and stream are reset and the confirmation toast
			// is skipped.
			isStream = !isStream;

			if (isStream) {
				try {
					page.stream = new Stream(activity, twitterArray, page);
					page.stream.StreamStatus();
				} catch (Exception e) {
					e.printStackTrace();
					isStream = false;
					page.stream = null;
					ret = true;
					break;
				}

			} else {
				if (page.stream != null) {
					page.stream.StopStream();
					page.stream = null;
				}
			}

			Toast.makeText(this, "Stream設定したよ≡(　ε:)", Toast.LENGTH_SHORT).show();
			ret = true;
			break;
		}
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
