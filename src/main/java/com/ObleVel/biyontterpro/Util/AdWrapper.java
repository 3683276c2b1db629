package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the ad service, which is not rebuilt here: every call does nothing and no ad is
 * shown.
 */
public class AdWrapper {
	public AdWrapper(Activity activity) {
	}

	public void startActivity(Intent intent) {
	}

	public void onResumeAd() {
	}

	public void onPauseAd() {
	}

	public void onDestroyAd() {
	}
}
