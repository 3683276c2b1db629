/*
 * Shows the stream preference screen from R.xml.pref_stream and offers static readers for the
 * stream values it stores in the default SharedPreferences. onCreate applies the holder's theme
 * before super.onCreate, then loads the screen. Every notification flag defaults to true, while
 * the master enabled flag defaults to false. Connection values are stored as strings and parsed on
 * each read.
 */
package com.ObleVel.biyontterpro.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.TwitterHolder;

public final class StreamSettings extends PreferenceActivity {
	/**
	 * Alias of this Activity, passed to the holder when obtaining it and applying the theme.
	 */
	private Activity activity = this;

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		final MyTwitterData mHolder = TwitterHolder.getInstance(activity);
		// The theme is set before super.onCreate so that the preference views created afterwards
		// use it.
		mHolder.setTheme(activity, false);

		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.pref_stream);


	}

	public static boolean isNotifition_Favorite(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_fav_notifition_value", true);
	}

	public static boolean isNotifition_Retweet(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_rt_notifition_value", true);
	}

	public static boolean isNotifition_Reply(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_reply_notifition_value", true);
	}

	public static boolean isNotifition_Follow(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_follow_notifition_value", true);
	}

	public static boolean isNotifition_DirectMessage(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_dm_notifition_value", true);
	}

	public static boolean isNotifition_QuoteMessage(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_quote_notifition_value", true);
	}

	public static boolean isNotifition_RTRTMessage(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_retweetedrt_value", true);
	}

	public static boolean isNotifition_BlockedMessage(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_blocked_notifition_value", true);
	}

	/**
	 * Defaults to false, unlike the notification flags above, which all default to true.
	 */
	public static boolean isStreamSettingsEnabled(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_stream_setting_enabled", false);
	}


	/**
	 * These network values are strings parsed with Integer.parseInt on every call. The unset
	 * defaults are 40000, 500000, 20, 2 and 240000 for connection timeout, timeout, retry count,
	 * retry seconds and HTTP read timeout. A non-numeric stored value throws
	 * NumberFormatException.
	 */
	public static int getConnectionTimeout(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("CONNECTIONTIMEOUT_list_num", "40000"));
	}

	public static int getTimeout(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("TIMEOUT_list_num", "500000"));
	}

	public static int getRetryNum(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("RETRY_list_num", "20"));
	}

	public static int getRetrySecond(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("RETRYSECOND_list_num", "2"));
	}

	public static int getHttpReadTimeout(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("HTTPREADTIMEOUT_list_num", "240000"));
	}




}
