/*
 * Thin front for ToastTweetService that forwards each status given to makeToast to the service's
 * addNotifition, and forwards stop to its dismiss.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;

import com.ObleVel.biyontterpro.TwitterStatus;

public final class StreamTweetToast {
	protected static final String TAG = "TOAST2";
	private final ToastTweetService mService;
	private TwitterStatus firstitem = null;
	
	public StreamTweetToast(Activity activity, TwitterStatus status)
	{
		firstitem = null;
		mService = new ToastTweetService(activity);
	}

	public final void makeToast(TwitterStatus status) {
		mService.addNotifition(status);
	}

	public void stop() {
		mService.dismiss();
	}
}
