/*
 * Fetches one tweet by its id in the background and passes it to the callback on the UI thread. It
 * uses the given account, or the default account when none is given. A spinner runs from
 * onPreExecute to onPostExecute only when isDialogShow is true.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterUser;

import twitter4j.TwitterException;

/**
 * 指定したIDのツイート取得処理
 */
public final class ShowTweetStatus extends AsyncTask<Void, Void, twitter4j.Status> {

	private final StatusGetCallBack callBack;
	private ProgressDialog waitDialog;
	private final MyTwitterData mdata;
	private final Activity activity;
	private final long statusId;
	private final TwitterUser listTwitter;
	private final boolean isDialogShow;

	public ShowTweetStatus(Activity activity, Long statusId,
						   TwitterUser listTwitter, StatusGetCallBack setCallBack, boolean isDialogShow) {
		this.activity = activity;
		// statusId is unboxed into a long here, so a null id throws before the task starts.
		this.statusId = statusId;
		this.mdata = TwitterHolder.getInstance(activity);
		this.callBack = setCallBack;
		this.listTwitter = listTwitter;
		this.isDialogShow = isDialogShow;
	}

	@Override
	protected void onPostExecute(twitter4j.Status result) {
		if (isDialogShow) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}
		// The callback receives null when the request threw TwitterException, so it must handle a
		// missing tweet.
		callBack.getTweet(result);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (waitDialog == null && isDialogShow) {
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
			// A null listTwitter selects the default account for the request.
			if (listTwitter == null)
				status = mdata.twitterArray.getDefaultTwitter().showStatus(statusId);
			else
				status = listTwitter.twitter.showStatus(statusId);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return status;
	}

	// コールバックインターフェース
	public interface StatusGetCallBack {
		void getTweet(twitter4j.Status tweet);
	}

}
