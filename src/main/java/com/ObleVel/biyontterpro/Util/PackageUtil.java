/*
 * Reports whether the app_version string resource contains "pro", which marks the paid build; a
 * null context yields false.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;

import com.ObleVel.biyontterpro.R;

public final class PackageUtil {
	public static boolean isChargeVersion(final Context context){
		return context!=null?context.getString(R.string.app_version).contains("pro"):false;
	}
	
}
