/*
 * Shows a short or long Android toast with the given message in one call.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast_short(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	public static void showToast_long(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
