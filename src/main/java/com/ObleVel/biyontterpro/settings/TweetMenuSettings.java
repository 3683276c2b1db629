/*
 * Displays the tweet menu preference screen from R.xml.pref_tweetmenu. The holder's theme is set
 * first, before super.onCreate, so the screen is drawn with it, and isValidFragment refuses every
 * fragment.
 */
package com.ObleVel.biyontterpro.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.TwitterHolder;

public final class TweetMenuSettings extends PreferenceActivity {
	private Activity activity = this;

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		final MyTwitterData mHolder = TwitterHolder.getInstance(activity);
		mHolder.setTheme(activity, false);

		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.pref_tweetmenu);

	}
}
