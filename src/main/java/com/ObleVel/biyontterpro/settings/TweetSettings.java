/*
 * Displays the tweet preference screen from R.xml.pref_tweet, themed before super.onCreate, and
 * keeps the media upload list's summary showing the chosen value. The summary is filled once from
 * the stored value, or TWITTER if unset, and is then refreshed by a change listener on each new
 * pick.
 */
package com.ObleVel.biyontterpro.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.TwitterHolder;

public final class TweetSettings extends PreferenceActivity {
	private Activity activity = this;

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		final MyTwitterData mHolder = TwitterHolder.getInstance(activity);
		mHolder.setTheme(activity, false);

		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.pref_tweet);

		// findPreference only finds entries after addPreferencesFromResource has run, so this
		// lookup must stay after it.
		final ListPreference pref = (ListPreference) findPreference("media_list_preference");

		pref.setSummary("現在の選択：" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("media_list_preference", "TWITTER"));

		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The summary is built from newValue because the stored value is not yet updated
				// when this runs. Returning true lets the new value be saved.
				final String summary = new String("現在の選択：" + newValue);
				preference.setSummary(summary);

				return true;
			}
		});
	}
}
