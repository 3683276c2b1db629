/*
 * Shows a dialog of current trends and saved hashtags when the hash button is tapped. onClick
 * hides the keyboard, then either runs GetHashTag to refresh the trends held in static fields,
 * which shows the dialog when it finishes, or reuses trends fetched less than five minutes
 * earlier. HashOnClickListener handles a tap on a row: in POST mode the tag is appended to the
 * tweet box, and in SEARCH mode it starts a search on the user page. Either way the dialog and
 * drawer are then closed.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.GetTimeline2;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;

import java.util.ArrayList;

import twitter4j.Trend;
import twitter4j.TwitterException;

public class MyHashButtonOnClickListener implements View.OnClickListener {

	/**
	 * Time of the last successful trend fetch, shared by all instances; the starting value of -1
	 * makes the first tap fetch.
	 */
	private static long	lastDate		= -1;

	/**
	 * Cached trends shared across instances, replaced only when a fetch succeeds.
	 */
	private static Trend[]	trends;
	private final PageView<TwitterStatus,TwitterAdapter>	userPage;
	private final Activity				activity;
	/**
	 * Compared against POST and SEARCH when a row is tapped; any other value only closes the
	 * dialog and drawer.
	 */
	private final int					mode;
	public static int					POST	= 0;
	public static int					SEARCH	= 1;
	private final WrappingSlidingDrawer		mDrawer;
	private final MyTwitterData				mdata;

	/**
	 * Kept so that a row tap can dismiss the dialog it came from.
	 */
	private AlertDialog mdialog;

	/**
	 * @param activity
	 * @param mode
	 */
	public MyHashButtonOnClickListener(final Activity activity , final int mode, final WrappingSlidingDrawer mDrawer) {
		this.activity = activity;
		this.mode = mode;
		this.userPage = null;
		this.mDrawer = mDrawer;
		mdata = TwitterHolder.getInstance(activity);

	}

	/**
	 * @param userPage
	 * @param activity
	 * @param mode
	 */
	public MyHashButtonOnClickListener(final Activity activity, final PageView<TwitterStatus, TwitterAdapter> userPage, final int mode, final WrappingSlidingDrawer mDrawer) {
		this.activity = activity;
		this.mode = mode;
		this.userPage = userPage;
		this.mDrawer = mDrawer;
		mdata = TwitterHolder.getInstance(activity);
	}

	@Override
	public void onClick(final View v) {
		try {
			final InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			final EditText et = (EditText) activity
					.findViewById(R.id.editText_sliding);
			// Closes the keyboard of the sliding text box before the dialog appears; any failure
			// is printed and the tap continues.
			inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		// 5 * 60 * 1000 is 300000 ms, so a tap 4 minutes after the last fetch reuses the cache,
		// and one 6 minutes after fetches again.
		if (System.currentTimeMillis() - lastDate > 5 * 60 * 1000) {// GetHashtag

			final GetHashTag gh = new GetHashTag();
			gh.execute();
		} else {
			showtagDialog();
		}

	}

	private void showtagDialog() {
		try {
			final ArrayList<DialogStatus> alist = new ArrayList<DialogStatus>();
			// Trends are added first and skipped when an equal row already exists; then at most 15
			// saved hashtags follow without that check.
			for (final Trend trend : trends) {
				final DialogStatus ds = new DialogStatus(R.drawable.url,
						trend.getName(), 10);
				if (!alist.contains(ds)) {
					alist.add(ds);
				}
			}
			for (int i = 0; i < 15 && i < mdata.hashTag.size(); i++) {
				alist.add(new DialogStatus(R.drawable.url2, mdata.hashTag.get(i), 3));
			}
			final DialogAdapter aa = new DialogAdapter(activity,
					R.layout.dialog_row, alist);
			mdialog = new MyAlertDialog(activity);
			mdialog.setIcon(R.drawable.copy);
			mdialog.setTitle("Trend&Hashtag");
			final ListView listView = new ListView(activity);
			listView.setAdapter(aa);
			listView.setScrollingCacheEnabled(false);

			listView.setOnItemClickListener(new HashOnClickListener(alist));

			mdialog.setView(listView);
			mdialog.show();

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public class GetHashTag extends AsyncTask<Void, Void, Boolean> {
		/**
		 * 進行状況表示ダイアログ
		 */
		private ProgressDialog	waitDialog;

		/*
		 * (非 Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}

		/*
		 * (非 Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				// The place id is passed as it stands. lastDate moves only after the call returns,
				// so a failed fetch is retried on the next tap.
				trends = mdata.twitterArray.getDefaultTwitter().getPlaceTrends(23424856).getTrends();
				lastDate = System.currentTimeMillis();
			} catch (final TwitterException e) {
				e.printStackTrace();
				return false;
			} catch (final Exception e) {
				return false;
			}
			return true;
		}

		/*
		 * (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			// On failure no dialog appears, and the progress dialog is closed either way.
			if (result) {
				showtagDialog();
			}

			if (waitDialog != null) {
				waitDialog.dismiss();
			}

			waitDialog = null;
			super.onPostExecute(result);
		}

	}

	public class HashOnClickListener implements AdapterView.OnItemClickListener {

		private ArrayList<DialogStatus> alist;

		public HashOnClickListener(final ArrayList<DialogStatus> alist) {
			this.alist = alist;
		}

		@Override
		public void onItemClick(final AdapterView<?> arg0, final View arg1, final int which,
				final long arg3) {

			final String str = alist.get(which).getText().toString();
			if (mode == POST) {
				final EditText et = (EditText) activity.findViewById(R.id.editText_tweet);
				// The tag is appended after a space, keeping the text already typed.
				et.setText(et.getText().toString() + " " + str);
			} else if (mode == SEARCH) {
				// The chosen tag is stored in the page data, then GetTimeline2 is run for that
				// page with the default account.
				userPage.pageData.searchString = str;
				new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(),
						userPage, true, false).execute();
			}
			if (mdialog != null) {
				mdialog.dismiss();
			}
			if (mDrawer != null) {
				mDrawer.animateClose();
			}
		}

	}

}
