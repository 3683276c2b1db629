/*
 * Fetches the friendship between the signed-in account (twitterUser.userId) and the target user
 * off the UI thread, showing a spinner meanwhile. onPreExecute opens the dialog and doInBackground
 * calls showFriendship. onPostExecute closes the dialog, copies the follow and block flags into
 * target and passes target to the callback. A failed lookup returns null, which leaves target
 * unchanged and fires no callback.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserStatus;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public final class GetTweetStatusRerationship extends
		AsyncTask<Void, Void, Relationship> {

	private ProgressDialog waitDialog;
	private final Activity activity;
	private final UserStatus target;
	private final TwitterUser twitterUser;
	private final OnGetResults results;

	public GetTweetStatusRerationship(Activity activity, UserStatus target,TwitterUser user, OnGetResults results) {
		this.activity = activity;
		this.target = target;
		this.twitterUser = user;
		this.results = results;
	}

	@Override
	protected void onPostExecute(Relationship result) {
		if (waitDialog != null)
			waitDialog.dismiss();
		waitDialog = null;
		super.onPostExecute(result);
		if (result != null) {
			// The account is the source and the target user is the target: isfollow means the
			// target follows the account, myfollow means the account follows the target, and
			// isBlock means the account blocks the target.
			target.setIsfollow(result.isSourceFollowedByTarget());
			target.setMyfollow(result.isTargetFollowedBySource());
			target.setIsBlock(result.isSourceBlockingTarget());
			if (results != null)
				results.GetTweetStatusRerationship_result(target);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}
	}

	@Override
	protected Relationship doInBackground(Void... params) {
		Relationship response;
		try {
			response = twitterUser.twitter.showFriendship(twitterUser.userId.longValue(),
					target.getUser().getId());
		} catch (TwitterException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	public interface OnGetResults {
		public void GetTweetStatusRerationship_result(UserStatus target);
	}
}
