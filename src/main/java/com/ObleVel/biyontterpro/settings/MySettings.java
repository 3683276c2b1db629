/*
 * Reads and writes the app's user options in the default SharedPreferences. There is one static
 * method per option, and each takes a Context to reach that store. No values are cached: every
 * method except isThreadNum fetches the preferences on each call, so a change made by a settings
 * screen or by a setter here is seen on the next read. Flags are read with getBoolean. Numeric
 * options are kept as strings and parsed on every read, so the stored text must stay numeric.
 * Setters save through commit(), and setBeginer overwrites several gesture-action keys in one
 * call.
 */
package com.ObleVel.biyontterpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import twitter4j.media.MediaProvider;

/**
 * Holds no state of its own; every method is static, and the preference file is the only place
 * option values live.
 */
public class MySettings {

	/**
	 * A missing key yields true, so this option counts as on until the user turns it off.
	 */
	public static boolean isAdUnitMoveToUp(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ad_up_position_value", true);

	}

	public static boolean isTwiceClickShutDown(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_secondclick_end_value", true);
	}

	/**
	 * This flag and the wake-up and shut-down tweet flags below are separate keys, and each reads
	 * false until stored.
	 */
	public static boolean isAutoShutDown(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_timeShutDown_value", false);
	}

	public static boolean isWakeUpTweet(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_WakeUpTweet_value", false);
	}

	public static boolean isShutDownTweet(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ShutDownTweet_value", false);
	}

	public static boolean isSideButtonActions(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_sidebutton_value", true);
	}

	/**
	 * Returns false when nothing is saved, so the non-white theme is what callers get by default.
	 */
	public static boolean isTheme_white(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_theme_value", false);
	}

	/**
	 * The cache time is stored as a string and parsed to a long. With nothing saved the result is
	 * 84, and a non-numeric stored string makes Long.parseLong throw NumberFormatException.
	 */
	public static long isImageCacheTime(Context con) {

		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(con)
				.getString("checkbox_getImagecache_time_value", "84"));
	}

	/**
	 * This flag and isNotifitionTimeline read different keys, and both default to false.
	 */
	public static boolean isNotifitionPost(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_Notification_value", false);
	}

	public static boolean isNotifitionTimeline(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_NotificationTL_value", false);
	}

	public static boolean isShowPopupTimeline(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_showPopupTimeline_value", true);
	}

	public static boolean isBackEnd(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_backend_value", false);
	}

	/**
	 * Shares the default 38 with isTweetMenuRowHeight but reads its own key, so the two row
	 * heights can be set apart. The stored string is parsed with Integer.parseInt.
	 */
	public static int isAllDialogRowHeight(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("tweetmenu_allrowheight_preference", "38"));
	}

	/**
	 * Returns the fixed value 20 without touching preferences. The Context argument is not read,
	 * so no stored setting changes this result.
	 */
	public static int isThreadNum(Context con) {
		return 20;

	}

	public static boolean isInvisibleTweet(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_invisible_value", true);
	}

	public static boolean isMain2(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_main2_value", false);
	}

	/**
	 * Reads the key that setJapanese writes; with nothing stored it reports true.
	 */
	public static boolean isJapanese(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_japanese_value", true);
	}


	/**
	 * commit() writes synchronously before returning, so an isJapanese call made right after this
	 * sees the new value.
	 */
	public static void setJapanese(Context con,boolean isJapanese) {
		PreferenceManager.getDefaultSharedPreferences(con).edit().putBoolean("checkbox_japanese_value", isJapanese).commit();
	}

	public static boolean isOrientationSensor(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_Orientation_value", false);
	}

	public static boolean isShowTabStrip(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_showtabstrip_value", true);
	}

	/**
	 * Returns the raw stored string, or "Blue" when unset; the value is not checked against any
	 * list of colors here.
	 */
	public static String isMainLineColor(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				"mainLine_list_preference", "Blue");
	}

	public static boolean isBackLight(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_backLight_value", false);
	}

	public static boolean isFullScreen(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_fullScreen_value", false);
	}

	public static boolean isTitleBar(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_titlebar_value", false);
	}

	/**
	 * isExtremePost, isExtremePostDown and isExtremeUserIcon use keys with a shared prefix but are
	 * independent booleans, with defaults true, false and true.
	 */
	public static boolean isExtremePost(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ExTweet_value", true);
	}

	public static boolean isExtremePostDown(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ExTweet_value_isDown", false);
	}

	public static boolean isExtremeUserIcon(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ExTweet_value_isuserIcon", true);
	}

	/**
	 * Writes the key read by isBackLight, so isBackLight returns this flag from then on.
	 */
	public static void setBackLight(Context con, boolean flag) {
		PreferenceManager.getDefaultSharedPreferences(con).edit()
				.putBoolean("checkbox_backLight_value", flag).commit();
	}

	/**
	 * Writes the key read by isExtremePost. The related Down and UserIcon keys are left unchanged.
	 */
	public static void setExtremePost(Context con, boolean flag) {
		PreferenceManager.getDefaultSharedPreferences(con).edit()
				.putBoolean("checkbox_ExTweet_value", flag).commit();
	}

	/**
	 * Returns the text saved under edittext_value, or the fixed default string literal when
	 * nothing has been saved.
	 */
	public static String isBiyon(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				"edittext_value", "≡(　ε:)");
	}

	/**
	 * Stores "0" under the keys read by isOneLeft, isOneRight, isLongLeft and isLongRight, and
	 * sets the retweet-dialog flag to true. Each put uses its own edit and commit, so each value
	 * is saved before the next write starts. The center keys read by isOneCenter and isLongCenter
	 * are not touched.
	 */
	public static void setBeginer(Context con) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(con);

		sp.edit().putString("list_onefav_value", "0").commit();

		sp.edit().putString("list_onert_value", "0").commit();

		sp.edit().putString("list_longrt_value", "0").commit();

		sp.edit().putString("list_longpaku_value", "0").commit();

		// After this write, isRetweetDialog returns true instead of its default of false.
		sp.edit().putBoolean("checkbox_rtdialog_value", true).commit();

	}

	/**
	 * Defaults to true when the key has never been saved.
	 */
	public static boolean isIncludeStatus(Context con) {
		boolean flag = PreferenceManager.getDefaultSharedPreferences(con)
				.getBoolean("checkbox_include_status", true);
		return flag;

	}

	/**
	 * Parsed from a string list value; returns 50 when the key is unset.
	 */
	public static int isTweetSize(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("tweetSize_list_preference", "50"));

	}

	/**
	 * Reads the bare key checkbox_value, which defaults to true.
	 */
	public static boolean isNext(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_value", true);
	}

	public static boolean isOldAutoLoading(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_oldAutoLoading_value", false);
	}

	/**
	 * Writes the key that isOldAutoLoading reads; that getter returns false until a value is
	 * stored.
	 */
	public static void setOldAutoLoading(Context con, boolean isAutoLoading) {
		PreferenceManager.getDefaultSharedPreferences(con).edit()
				.putBoolean("checkbox_oldAutoLoading_value", isAutoLoading)
				.commit();
	}

	public static boolean isGetScrollTweet(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_getScrollTweet_value", true);
	}

	public static boolean isKeyboardShortcut(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_keyboard_value", true);

	}

	public static boolean isExGetTimeline(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ExgetTimeline", false);

	}

	/**
	 * Tap and long-press action indices are stored as strings and parsed on every call. The unset
	 * defaults are isOneLeft 1, isOneRight 3, isOneCenter 0, isLongLeft 2, isLongRight 5 and
	 * isLongCenter 17. After setBeginer, the four side getters return 0, while the two center
	 * getters keep their stored or default values.
	 */
	public static int isOneLeft(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("list_onefav_value", "1"));

	}

	public static int isOneRight(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("list_onert_value", "3"));

	}

	public static int isOneCenter(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("list_onecenter_value", "0"));
	}

	public static int isLongLeft(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("list_longrt_value", "2"));

	}

	public static int isLongRight(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("list_longpaku_value", "5"));

	}

	public static int isLongCenter(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("list_longcenter_value", "17"));

	}

	public static boolean isFavoriteDialog(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_favdialog_value", false);

	}

	/**
	 * Defaults to false, but setBeginer writes true under this same key.
	 */
	public static boolean isRetweetDialog(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_rtdialog_value", false);

	}

	public static boolean isTweetDialog(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_tweetdialog_value", false);

	}

	/**
	 * Defaults to false, so retweets are not hidden unless the user turns this on.
	 */
	public static boolean isHideRetweet(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_retweethide_value", false);

	}

	public static boolean isDisableListViewDrawingCache(Context con) {

		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_ListView_drawingcache_value", false);
	}

	/**
	 * The size getters below parse stored strings. Their unset defaults are font 10, icon 55,
	 * retweet icon 30 and thumbnail 95, and a non-numeric stored value makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static int isFontSize(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("fontsize_list_preference", "10"));

	}

	public static int isIconSize(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("iconsize_list_preference", "55"));

	}

	public static int isRTIconSize(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("rticonsize_list_preference", "30"));

	}

	public static boolean isThumbnail(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				"checkbox_thumbnail_value", true);
	}

	public static int isThumbnailSize(Context con) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("thumbnailsize_list_preference", "95"));

	}

	public static boolean isTweetHighLight(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_ShowTweetHighLight_value", true);
	}

	/**
	 * Parsed from a string; returns 2 when the key is unset.
	 */
	public static int ColorLavelSize(Context con) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				con).getString("colorlavel_list_preference", "2"));
	}

	public static boolean isActionIconsShow(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_ShowTLIcons_value", true);
	}

	public static boolean isNamerakaScroll(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_stream_nameraka_scroll", true);

	}

	public static boolean isIconQuality(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_ImageQuality_value", true);

	}

	public static boolean isImageThumbnail(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_IconThumbnailShow_value", true);

	}

	public static boolean isTweetBackgroundUserMention(Context context) {

		return PreferenceManager
				.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_tweetback_userMention_value", true);
	}

	public static boolean isShowName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_showname_value", true);

	}

	public static boolean isFastScroll(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_fastScroll_value", false);
	}

	public static boolean isIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_icon_value", true);
	}

	public static boolean isRtweetIcon(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_rticon_value", true);

	}

	public static boolean isVia(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_via_value", true);

	}

	/**
	 * Defaults to false, so absolute time display is off until it is enabled.
	 */
	public static boolean isTimeAbsolute(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_timeshow_value", false);

	}

	public static boolean isTweetMenuShowConversation(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_showcomvmenu_value", false);

	}

	/**
	 * Reads a different key from isAllDialogRowHeight, although both default to 38.
	 */
	public static int isTweetMenuRowHeight(Context context) {

		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				context).getString("tweetmenu_rowheight_preference", "38"));

	}

	public static boolean isTweetMenuActions(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_tweetmenuActions_value", true);

	}

	/**
	 * Maps the stored media choice to a twitter4j MediaProvider by substring checks in a fixed
	 * order: TWITTER, then TWIPPLE, MOBYPICTURE and IMG_LY.
	 */
	public static MediaProvider isMediaUpload(Context context) {

		final String str = PreferenceManager.getDefaultSharedPreferences(
				context).getString("media_list_preference", "TWITTER");

		MediaProvider mediaprovider;

		// Because contains() is used rather than equals(), a stored value that holds more than one
		// of these names takes the first match in this order. For example, any value containing
		// "TWITTER" resolves to TWITTER.
		if (str.contains("TWITTER")) {

			mediaprovider = MediaProvider.TWITTER;

		} else if (str.contains("TWIPPLE")) {

			mediaprovider = MediaProvider.TWIPPLE;

		} else if (str.contains("MOBYPICTURE")) {

			mediaprovider = MediaProvider.MOBYPICTURE;

		} else if (str.contains("IMG_LY")) {

			mediaprovider = MediaProvider.IMG_LY;

		} else {
			// A value that names none of the four falls back to TWITTER, which is also the result
			// when the key is unset.
			mediaprovider = MediaProvider.TWITTER;
		}

		return mediaprovider;

	}

	public static boolean isSupportScreenName(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_screenname_support_value", true);

	}

	public static boolean isDraftTweet(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_Draft_value", true);
	}

	public static boolean isAutoImageResize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_image_Q_value", true);
	}

	public static boolean isExremeReply(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_ExReply_value", false);
	}

	public static boolean isTweet1ButtonFinish(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_tweet1back_value", false);
	}

	/**
	 * Returns the stored quote style string, or "RT" when unset.
	 */
	public static String isQuote(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("QuoteArrays_list_preference", "RT");
	}

	public static boolean isReplyPoint(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_replypoint_value", false);

	}

	public static boolean isTweetSelection(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_tweetselection_value", true);

	}

	public static boolean isAccountTweetAutoChange(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_accountselect_value", true);
	}

	public static boolean isEnTweet(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_entweet_value", false);
	}

	public static boolean isUseGPS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_useGPS_value", false);
	}

	public static boolean isUseBackgroundPost(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_backgroundPost_value", false);
	}

	/**
	 * isDoubleTap and isDoubleTapWithMenu read separate keys, both false by default, so either can
	 * be on without the other.
	 */
	public static boolean isDoubleTap(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_DoubleTap_value", false);
	}

	public static boolean isDoubleTapWithMenu(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_DoubleTap_menu_value", false);
	}

	public static boolean isUseOfficialPickImageApp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_picture_app_value", false);
	}

	/**
	 * Defaults to true, unlike the neighbouring picker and double-tap flags, which default to
	 * false.
	 */
	public static boolean isEnabledTweetScreenBackground(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_backgroundtweet_app_value", true);
	}


	public static boolean isAutoScrollWhenLongTouch(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_long_value", true);
	}

	public static boolean isGofavoTweet(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_gofabo_value", false);
	}

	/**
	 * Defaults to false, so mentions are not muted unless the user sets this.
	 */
	public static boolean isMuteOtherMention(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_ismuteothermention_value", false);
	}

	public static boolean isShowOptionButton(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("checkbox_show_optionmenu_value", true);
	}
}
