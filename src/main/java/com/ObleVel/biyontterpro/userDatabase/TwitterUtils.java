/*
 * Helpers for the account store: building an authenticated twitter4j client from a stored access
 * and consumer pair, keeping the default account's user id in the default SharedPreferences, and
 * importing accounts from a serialized data file into UserDatabaseAdapter. ReadTwitter reads that
 * file record by record and inserts each one. For the record at the saved selected index, it also
 * stores the user id through setDefaultPosition_user_id.
 */
package com.ObleVel.biyontterpro.userDatabase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {
	
	/** カスタムConfiguration取得部分 **/
	public static Twitter getTwitterClass_with_token(
			final Context con,
			final String aToken,
			final String aSecret,
			final String cToken,
			final String cSecret) {
		// A new configuration and factory are built on every call, so each client carries only the
		// credentials passed in; the client includes the user's own retweets only while
		// MySettings.isHideRetweet is false, and replies-all on the user stream is turned off.
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setOAuthConsumerKey(cToken)
				   .setOAuthConsumerSecret(cSecret)
				   .setUserStreamRepliesAllEnabled(false)
				   .setIncludeMyRetweetEnabled(!MySettings.isHideRetweet(con));

		Configuration conf = confbuilder.build();
		TwitterFactory twitterFactory = new TwitterFactory(conf);
		AccessToken mtoken = new AccessToken(aToken, aSecret);
		Twitter twitter = twitterFactory.getInstance();
		twitter.setOAuthAccessToken(mtoken);
		return twitter;
	}

	
	/**
	 * Name of the file in the app's private files directory that ReadTwitter imports from.
	 */
	private static final String SaveText = "BiyontterSaveTwitterData.dat";

	
	/**
	 * SharedPreferences key under which the default account's user id is kept as a long.
	 */
	private static String DEFAULT_USER_POSITION = "BIYON_DEF_USER_POSITION";
	/**
	 * 初期選択ユーザーの設定を保存する
	 */

	public static boolean setDefaultPosition_user_id(final Context con, final long user_id) {
		// commit writes synchronously and its success flag is returned to the caller.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.edit().putLong(DEFAULT_USER_POSITION, user_id).commit();
	}

	/**
	 * 初期選択ユーザーを取得する（無いなら-1）
	 */

	public static long getDefaultPosition_user_id(final Context con) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getLong(DEFAULT_USER_POSITION, -1);
	}

	/**
	 * Expected layout: an int with the selected record's index, one int that is read and dropped,
	 * an int count, then per record a Boolean, screen name, Long user id, consumer key, consumer
	 * secret, user key and user secret, in that order. On any exception, records inserted before
	 * it stay in the database and false is returned. If the adapter's database is not open yet,
	 * each insert does nothing.
	 */
	public static boolean ReadTwitter(Activity context) {
		FileInputStream fis = null;
		try {
			final UserDatabaseAdapter database = UserDatabaseAdapter.getSingleton(context);
			fis = context.openFileInput(SaveText);
			final ObjectInputStream ois = new ObjectInputStream(fis);
			int mytwitter_int = ois.readInt();
			ois.readInt();
			int count = ois.readInt();
			for(int ii=0; ii<count; ii++) {
				final boolean is_select = (Boolean) ois.readObject();
				final String screen_name = (String) ois.readObject();
				final long user_id = (Long) ois.readObject();
				final String C_key = (String) ois.readObject();
				final String C_Sec = (String) ois.readObject();
				final String U_key = (String) ois.readObject();
				final String U_Sec = (String) ois.readObject();
				if(ii == mytwitter_int) {
					// このユーザーが選択されていた場合に、登録を行う
					setDefaultPosition_user_id(context, user_id);
				}
				// ii is passed as number but insert recomputes it, so on an empty table the
				// imported rows get numbers 1, 2, 3 in file order; user_name stays null.
				final DatabaseUserData data = new DatabaseUserData(ii, user_id, screen_name, null, U_key, U_Sec, C_key, C_Sec, is_select);
				database.insert(data);
			}
			// Closing the object stream also closes fis, so the success path needs no other close.
			ois.close();
		} catch(Exception e) {
			// A missing file, a short file or a failed cast all land here; fis is closed only if
			// openFileInput got that far.
			Log.d("FileDataRead", e.getMessage() + e.toString());
			if(fis != null) {
				try {
					fis.close();
				} catch(Exception ignored) {
				}
			}
			return false;
		}

		return true;
	}
}
