/*
 * On a background thread, refreshes each given account's display name and screen name. For each
 * record it builds a client from that record's own credentials, looks the account up by user id,
 * copies both names into the record (so the caller's array sees them), and writes the record back
 * through update keyed by that id.
 */
package com.ObleVel.biyontterpro.userDatabase;

import android.content.Context;
import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public final class GetUserDataTask extends AsyncTask<Void, Void, Void> {

	private final DatabaseUserData[] records;
	private final Context context;

	public GetUserDataTask(Context con, DatabaseUserData[] records) {
		this.records = records;
		context = con;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		final UserDatabaseAdapter database = UserDatabaseAdapter.getSingleton(context);

		for (DatabaseUserData record : records) {
			final Twitter twitter = TwitterUtils.getTwitterClass_with_token(context,
					record.getAccessToken(),
					record.getAccessSecret(),
					record.getConsumerToken(),
					record.getConsumerSecret()
			);
			try {
				final User user = twitter.showUser(record.getUserId());
				record.setUserName(user.getName());
				record.setScreenName(user.getScreenName());
				database.update(record.getUserId(), record);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
