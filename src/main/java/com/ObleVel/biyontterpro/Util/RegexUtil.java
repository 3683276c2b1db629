package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ObleVel.biyontterpro.SearchStringsMatch;
import com.ObleVel.biyontterpro.TwitterStatus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text rules of the app (URLs, names, clients, search matches), sizes, the saved tag and the
 * intents to outside apps.
 */
public class RegexUtil {
	public static final Pattern STANDARD_URL_MATCH_PATTERN = Pattern
			.compile("https?://[\\w\\-.!~*'();/?:@&=+$,%#]+");
	private static final Pattern STATUS_URL_PATTERN = Pattern
			.compile("^https?://(?:www\\.|mobile\\.)?twitter\\.com/(?:#!/)?\\w{1,15}/status(?:es)?/(\\d+)");
	private static final Pattern USER_URL_PATTERN = Pattern
			.compile("^https?://(?:www\\.|mobile\\.)?twitter\\.com/(?:#!/)?@?(\\w{1,15})/?(?:\\?.*)?$");
	/** Paths of twitter.com that are no user's page. */
	private static final String[] NOT_USER = { "intent", "share", "search", "home", "i", "settings", "hashtag" };
	private static final Pattern CLIENT_PATTERN = Pattern.compile("<a[^>]*>(.*?)</a>");
	private static final Pattern IMAGE_FILE_PATTERN = Pattern
			.compile("^https?://\\S+\\.(?:jpe?g|png|gif)(?:[?:]\\S*)?$", Pattern.CASE_INSENSITIVE);
	private static final Pattern TWITPIC_PATTERN = Pattern.compile("^https?://(?:www\\.)?twitpic\\.com/(\\w+)$");
	private static final Pattern INSTAGRAM_PATTERN = Pattern
			.compile("^https?://(?:www\\.)?instagr(?:\\.am|am\\.com)/p/([\\w\\-]+)/?$");
	private static final Pattern VINE_PATTERN = Pattern.compile("^https?://(?:www\\.)?vine\\.co/v/(\\w+)/?$");

	private static final String RTAG = "TwitterBiyonRtag";
	private static final String TOFU_ACTION = "com.product.kanzmrsw.tofubuster.ACTION_SHOW_TEXT";

	/**
	 * A size in dp as pixels on this screen.
	 */
	public static float px2Dip(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The tag added to every tweet, or null when none is set.
	 */
	public static String readRtag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(RTAG, null);
	}

	/**
	 * Null clears the tag.
	 */
	public static void saveRtag(Context context, String tag) {
		if (tag == null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(RTAG).apply();
		} else {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(RTAG, tag).apply();
		}
	}

	/**
	 * Every whole match in order; an empty array when nothing matches.
	 */
	public static String[] extract(Pattern pattern, String text) {
		ArrayList<String> list = new ArrayList<String>();
		if (text != null) {
			Matcher m = pattern.matcher(text);
			while (m.find()) {
				list.add(m.group());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The text of a tweet or share link: its text, url and hashtags parameters. Throws when the link
	 * holds none of them.
	 */
	public static String TwitterURL2String(URI uri) throws UnsupportedEncodingException {
		String text = "", url = "", tags = "";
		String query = uri.getRawQuery();
		if (query == null) {
			throw new IllegalArgumentException("no query: " + uri);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String value = URLDecoder.decode(pair.substring(eq + 1), "utf-8");
			switch (pair.substring(0, eq)) {
			case "text":
				text = value;
				break;
			case "url":
				url = " " + value;
				break;
			case "hashtags":
				for (String tag : value.split(",")) {
					if (tag.length() > 0) {
						tags += " #" + tag;
					}
				}
				break;
			default:
				break;
			}
		}
		String result = (text + url + tags).trim();
		if (result.length() == 0) {
			throw new IllegalArgumentException("no text: " + uri);
		}
		return result;
	}

	/**
	 * Shows the text in TofuBuster, titled with the client name.
	 */
	public static void setIntentTofu(Activity activity, String clientName, String text, boolean isCopyEnabled) {
		Intent intent = new Intent(TOFU_ACTION);
		intent.putExtra("title", clientName);
		intent.putExtra("text", text);
		intent.putExtra("isCopyEnabled", isCopyEnabled);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "TofuBuster is not installed", Toast.LENGTH_SHORT).show();
		}
	}

	public static void setIntentPlugin(Activity activity, TwitterStatus status) {
		try {
			setIntentTofu(activity, "@" + status.getScreenName(), status.getText().toString(), true);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The status id of a tweet URL, or null.
	 */
	public static Long statusUrlExtractMatchString(String url) {
		if (url == null) {
			return null;
		}
		Matcher m = STATUS_URL_PATTERN.matcher(url);
		return m.find() ? Long.valueOf(m.group(1)) : null;
	}

	/**
	 * The image behind a link to a picture or a picture service, or null. With isThumb the small
	 * image is given. A Vine link gives "vine:" and its id.
	 */
	public static String imageUrlExtractMatchString(String url, boolean isThumb) {
		if (url == null) {
			return null;
		}
		Matcher m;
		if (IMAGE_FILE_PATTERN.matcher(url).matches()) {
			return url;
		} else if ((m = TWITPIC_PATTERN.matcher(url)).matches()) {
			return "http://twitpic.com/show/" + (isThumb ? "thumb/" : "full/") + m.group(1);
		} else if ((m = INSTAGRAM_PATTERN.matcher(url)).matches()) {
			return "https://instagram.com/p/" + m.group(1) + "/media/?size=" + (isThumb ? "t" : "l");
		} else if ((m = VINE_PATTERN.matcher(url)).matches()) {
			return VineController.VINE + m.group(1);
		}
		return null;
	}

	/**
	 * The screen name of a profile URL, or null.
	 */
	public static String userUrlExtractMatchString(String url) {
		if (url == null) {
			return null;
		}
		Matcher m = USER_URL_PATTERN.matcher(url.trim());
		if (!m.matches()) {
			return null;
		}
		for (String path : NOT_USER) {
			if (path.equalsIgnoreCase(m.group(1))) {
				return null;
			}
		}
		return m.group(1);
	}

	/**
	 * The client name in a status's source anchor; a source with no anchor is its own name.
	 */
	public static String extractMatchString(String source) {
		if (source == null) {
			return "";
		}
		Matcher m = CLIENT_PATTERN.matcher(source);
		return m.find() ? m.group(1) : source;
	}

	/**
	 * Where each word of the query stands in the text, or null when none does.
	 */
	public static SearchStringsMatch[] extractSearch(String query, String text) {
		ArrayList<SearchStringsMatch> list = new ArrayList<SearchStringsMatch>();
		if (query != null && text != null) {
			for (String word : query.trim().split("\\s+")) {
				if (word.length() == 0) {
					continue;
				}
				for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
					list.add(new SearchStringsMatch(i, i + word.length()));
				}
			}
		}
		return list.isEmpty() ? null : list.toArray(new SearchStringsMatch[list.size()]);
	}

	/**
	 * Free internal storage in MB.
	 */
	public static long getInternalUseableMem() {
		return freeMegaBytes(Environment.getDataDirectory());
	}

	/**
	 * Free external storage in MB.
	 */
	public static long getExternalUseableMem() {
		return freeMegaBytes(Environment.getExternalStorageDirectory());
	}

	private static long freeMegaBytes(File dir) {
		try {
			StatFs stat = new StatFs(dir.getPath());
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
