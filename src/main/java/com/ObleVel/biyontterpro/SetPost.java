package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Intent;

import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import twitter4j.UserMentionEntity;

/**
 * Opens the composer TwitterPost for a tweet, a reply, a quote, a copy or a direct message. The
 * composer is started for a result (request 2), and the tweets it shows as context are handed on in
 * MyTwitterData.arraylist.
 */
public class SetPost {
	public static final int REQUEST_TWEET = 2;

	private static Intent newIntent(Activity activity, long userId, ArrayList<TwitterStatus> context) {
		TwitterHolder.getInstance(activity).arraylist = context != null ? context : new ArrayList<TwitterStatus>();
		Intent intent = new Intent(activity, TwitterPost.class);
		intent.putExtra("MYUSERID", userId);
		return intent;
	}

	private static void start(Activity activity, long userId, String text, int start, int end,
			long statusId, ArrayList<TwitterStatus> context) {
		Intent intent = newIntent(activity, userId, context);
		intent.putExtra("STATUSID", statusId);
		if (text != null) {
			intent.putExtra("TWEET", text);
			intent.putExtra("START", start);
			intent.putExtra("END", end);
		}
		activity.startActivityForResult(intent, REQUEST_TWEET);
	}

	public static void setTweet(Activity activity, String text, long userId) {
		start(activity, userId, text, text.length(), text.length(), -1, null);
	}

	public static void setTweet(Activity activity, long userId) {
		start(activity, userId, null, 0, 0, -1, null);
	}

	/**
	 * A tweet with a photo taken first.
	 */
	public static void setCamera(Activity activity, long userId) {
		Intent intent = newIntent(activity, userId, null);
		intent.putExtra("TWEETMODE", TwitterPost.ONE);
		activity.startActivityForResult(intent, REQUEST_TWEET);
	}

	public static void setTweetWithImage(Activity activity, long userId, String imageUri) {
		Intent intent = newIntent(activity, userId, null);
		intent.putExtra("IMAGE_URI", imageUri);
		activity.startActivityForResult(intent, REQUEST_TWEET);
	}

	/**
	 * A reply to target, addressed to its author and to the authors of the other selected tweets
	 * (with ExReply, to the users it mentions too). The tweet selection setting selects the names
	 * after the first; the reply point setting puts the cursor before the names.
	 */
	public static void setReply(Activity activity, TwitterStatus target, long userId, ArrayList<TwitterStatus> selected) {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		names.add(target.getScreenName());
		if (selected != null) {
			for (TwitterStatus ts : selected) {
				names.add(ts.getScreenName());
			}
		}
		if (MySettings.isExremeReply(activity) && target.getuserMentionEntity() != null) {
			for (UserMentionEntity um : target.getuserMentionEntity()) {
				names.add(um.getScreenName());
			}
		}
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			text.append('@').append(name).append(' ');
		}
		int first = target.getScreenName().length() + 2;
		int start = text.length();
		int end = text.length();
		if (MySettings.isReplyPoint(activity)) {
			start = 0;
			end = 0;
		} else if (MySettings.isTweetSelection(activity) && text.length() > first) {
			start = first;
		}
		start(activity, userId, text.toString(), start, end, target.getStatusId(), selected);
	}

	/**
	 * A quote in the form the quote setting names (RT, QT, ...), with the cursor before it.
	 */
	public static void setQuote(Activity activity, TwitterStatus target, long userId, ArrayList<TwitterStatus> selected) {
		String text = " " + MySettings.isQuote(activity) + " @" + target.getScreenName() + ": " + target.getText();
		start(activity, userId, text, 0, 0, target.getStatusId(), selected);
	}

	/**
	 * The tweet's text as a new tweet of the account; isCursorTop puts the cursor before it.
	 */
	public static void setCopy(Activity activity, TwitterStatus target, TwitterUser account,
			ArrayList<TwitterStatus> selected, boolean isCursorTop) {
		String text = target.getText().toString();
		int cursor = isCursorTop ? 0 : text.length();
		start(activity, account.userId, text, cursor, cursor, -1, selected);
	}

	public static void setURLQuote(Activity activity, String urls, long userId, ArrayList<TwitterStatus> selected,
			boolean isCursorTop) {
		int cursor = isCursorTop ? 0 : urls.length();
		start(activity, userId, urls, cursor, cursor, -1, selected);
	}

	public static void setDM(Activity activity, String screenName, long userId) {
		Intent intent = newIntent(activity, userId, null);
		intent.putExtra("TWEETMODE", TwitterPost.ALL);
		intent.putExtra("SCREENNAME", screenName);
		activity.startActivityForResult(intent, REQUEST_TWEET);
	}
}
