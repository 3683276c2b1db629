/*
 * Fetches one tweet by its id through the default Twitter account on a background task, with a
 * spinner dialog shown meanwhile. On success it builds a PageView holding only that tweet, with
 * its own ListView, TwitterAdapter and click and touch listeners, and shows it inside a
 * MyAlertDialog. If the fetch fails, only the spinner is dismissed.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ListView;

import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.MakeTwitterStatus;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.Stream;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import twitter4j.TwitterException;

//特定IDのツイートを読み取るクラス
public final class LoadTweetStatus extends AsyncTask<Void, Void, twitter4j.Status> {
	private final Activity activity;
	private final long statusId;
	private final MyTwitterData mdata;
	private ProgressDialog waitDialog;
	private final TwitterUser twitterUser;

	/**
	 * The Long id is unboxed into the long field, so passing null throws a NullPointerException
	 * here.
	 */
	public LoadTweetStatus(Activity activity, Long statusId,
			TwitterUser twitterUser) {
		super();
		this.activity = activity;
		this.statusId = statusId;
		// The shared account data is looked up once, at construction time.
		this.mdata = TwitterHolder.getInstance(activity);
		this.twitterUser = twitterUser;
	}

	@Override
	protected void onPostExecute(twitter4j.Status result) {
		// プログレスバーを隠す
		if (waitDialog != null)
			waitDialog.dismiss();
		waitDialog = null;
		super.onPostExecute(result);
		// A null status means the fetch failed, so no dialog is built.
		if (result != null) {
			PageView<TwitterStatus, TwitterAdapter> pages = new PageView<>();
			pages.listView = new ListView(activity);
			// The page belongs to the given user, or to the default account when none is given;
			// that user's id is passed on when the row is built.
			if (twitterUser != null) {
				pages.pageData.listTwitter = twitterUser;
			} else {
				pages.pageData.listTwitter = TwitterHolder.getInstance(activity).twitterArray
						.getDefaultTwitterUser();
			}
			pages.adapter = new TwitterAdapter(activity, R.layout.twitter_row,
					pages.pageData.getList(), mdata.twitterArray, pages);
			pages.adapter.addListLast(new MakeTwitterStatus(activity)
					.GetTwitterStatus(result, activity,
							pages.pageData.listTwitter.userId, true));

			pages.listView.setAdapter(pages.adapter);
			mOnItemClickListener2 listener = new mOnItemClickListener2(
					activity, mdata.twitterArray, pages, false);
			pages.listView.setOnItemClickListener(listener);
			pages.listView.setOnItemLongClickListener(listener);
			// No Stream is attached to this page, so the touch listener receives a null Stream.
			pages.listView
					.setOnTouchListener(new mOntouchListener2(activity, pages,
							(Stream) null));

			if (MySettings.isTheme_white(activity)) {
				pages.listView.setBackgroundColor(Color.parseColor("#A0FFFFFF"));
			} else {
				pages.listView.setBackgroundColor(Color.parseColor("#A0000000"));
			}
			// ダイアログで表示
			MyAlertDialog dialog = new MyAlertDialog(activity);
			pages.listView.setBackgroundResource(R.drawable.toast_background);
			dialog.setView(pages.listView);
			dialog.show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// プログレスバーを表示
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}
	}

	@Override
	protected twitter4j.Status doInBackground(Void... params) {
		twitter4j.Status status = null;
		try {
			// Only TwitterException is caught; it leaves status null, which onPostExecute treats
			// as failure.
			status = mdata.twitterArray.getDefaultTwitter()
					.showStatus(statusId);
		} catch (final TwitterException e) {
			// Error
			e.printStackTrace();
		}
		return status;
	}
}
