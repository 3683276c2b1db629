/*
 * Asks, for each signed-in account, how that account relates to one target user. The collected
 * results go to a callback on the UI thread. A spinner is shown from onPreExecute until
 * onPostExecute dismisses it.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterUser;

import java.util.ArrayList;

import twitter4j.Relationship;
import twitter4j.TwitterException;

/**
 * 全アカウントの主にフォロー関係を取得する
 */
public class ShowAllAccountsRelationship extends AsyncTask<Void, Void, ArrayList<Relationship>> {

	private final CallBack callBack;
	private final Context context;
	private ProgressDialog waitDialog = null;
	private final TwitterArray twitterArray;
	/**
	 * Id of the user that every account is compared against in showFriendship.
	 */
	private final long targetId;

	public ShowAllAccountsRelationship(Context context, TwitterArray twitterArray, long targetUserId, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;

		this.twitterArray = twitterArray;
		this.targetId = targetUserId;
	}

	/**
	 * バックグラウンドの直前に呼ばれるメソッド
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(context);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}
	}

	/**
	 * 非同期で通信するメソッド
	 */
	@Override
	protected ArrayList<Relationship> doInBackground(Void... params) {
		// An account whose request throws TwitterException is skipped. The list can therefore be
		// shorter than the account list, and its positions need not match account positions.
		ArrayList<Relationship> rlist = new ArrayList<Relationship>();
		for (TwitterUser user : twitterArray) {
			try {
				rlist.add(user.twitter.showFriendship(user.userId, targetId));
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return rlist;
	}

	/**
	 * doInBackgroundが終わったあとに呼ばれるメソッド
	 */
	@Override
	protected void onPostExecute(ArrayList<Relationship> result) {
		super.onPostExecute(result);
		if (result != null) {
			if (callBack != null) {
				// A callback exception is caught and reported with a toast, so the spinner below
				// still gets dismissed.
				try {
					callBack.OnGetRelationship(result);
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(context, "何かがおかしいよ", Toast.LENGTH_LONG).show();
				}
			}
			try {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}


	/**
	 * データ取得時のコールバックインターフェース
	 */
	public interface CallBack {
		void OnGetRelationship(ArrayList<Relationship> relations);
	}
}
