/*
 * Builds the screen in code with no layout file. It puts a ListView in the page, adds a footer
 * that shows busy from the start, sets an adapter over the page's list for the chosen account, and
 * uses one listener for both taps and long presses. The list, adapter and footer are then handed
 * to GetConversation, which is started last, after setContentView.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.settings.MySettings;

/**
 * The conversation of one tweet (extra STATUS, a status id) seen from one account (extra
 * ACCOUNTID, an index in the account list): GetConversation walks the replies up from it into a
 * page of mode COMV.
 */
public class ShowConversation extends Activity {
	private final Activity activity = this;
	private final PageView<TwitterStatus, TwitterAdapter> page = new PageView<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyTwitterData mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later here; the
		// title-bar spinner shown below depends on this request.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		TwitterArray twitterArray = mdata.twitterArray;
		// An index outside the account list, e.g. 2 when two accounts exist, ends the screen
		// before anything is built.
		int account = getIntent().getIntExtra("ACCOUNTID", twitterArray.getArrayDefaultPosition());
		if (account < 0 || account >= twitterArray.getArraySize()) {
			finish();
			return;
		}
		page.setMode(PageView.COMV);
		page.pageData.listTwitter = twitterArray.get(account);
		page.adapter = new TwitterAdapter(activity, R.layout.twitter_row, page.pageData.getList(), twitterArray, page);
		page.listView = new ListView(activity);
		page.footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_row, null);
		((TextView) page.footer.findViewById(R.id.fut_bottomtext)).setText(R.string.footer_busy);
		((ProgressBar) page.footer.findViewById(R.id.progressBar_footer)).setVisibility(ProgressBar.VISIBLE);
		page.listView.addFooterView(page.footer);
		page.listView.setAdapter(page.adapter);
		mOnItemClickListener2 listener = new mOnItemClickListener2(activity, twitterArray, page, false);
		page.listView.setOnItemClickListener(listener);
		page.listView.setOnItemLongClickListener(listener);
		setContentView(page.listView);
		setProgressBarIndeterminateVisibility(true);
		// A missing STATUS extra is passed on as -1.
		new GetConversation(activity, page.pageData.listTwitter, page.adapter, page.footer)
				.getConversation(getIntent().getLongExtra("STATUS", -1));
	}
}
