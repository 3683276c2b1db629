package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: a page view is written to the
 * log and sent nowhere.
 */
public class AnalyticsUtils {
	public static void sendLog(Activity activity, String id, String name, String event) {
		Log.i("AnalyticsUtils", id + "," + name + "," + event);
	}
}
