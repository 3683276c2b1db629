/*
 * Thin front for ToastService: makeToast shows or queues one overlay notification with the given
 * icon, colour, title, text and name, and stop dismisses it.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;

public final class StreamToast {
	private final ToastService mService;

	public StreamToast(Activity activity) {
		mService = new ToastService(activity);
	}

	public final void makeToast(final String imageUrl, final int color,
			final String title, final CharSequence mainText, final String name, boolean isLong) {
		mService.addNotifition(imageUrl, color, title, mainText, name, isLong);
	}

	public void stop() {
		mService.dismiss();
	}
}
