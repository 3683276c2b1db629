/*
 * Runs when the drawer's search button is clicked. It settles on a word and records it in the
 * page's pageData.searchString. Then it starts a GetTimeline2 load for the page with the default
 * account, closes the drawer and the keyboard, and last rewrites the history file. Because
 * searchString is kept, an empty field later repeats the page's previous search.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;

/**
 * Runs the search typed in a search column's drawer, and keeps it at the top of the search
 * history (MySearchHistoryOnClickListener.FILESIZE words at most).
 */
public class SetSearch implements View.OnClickListener {
	private final Activity activity;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	private final WrappingSlidingDrawer mDrawer;
	private final EditText editText;

	public SetSearch(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage, WrappingSlidingDrawer mDrawer,
			EditText editText) {
		this.activity = activity;
		this.userPage = userPage;
		this.mDrawer = mDrawer;
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		setSearch();
	}

	/**
	 * Searches the typed word, or the page's last search when nothing is typed.
	 */
	public void setSearch() {
		// Trimming makes a field of only spaces count as empty, so it falls back to the previous
		// search.
		String word = editText.getText().toString().trim();
		if (word.length() == 0) {
			word = userPage.pageData.searchString;
		}
		// A page never searched has no fallback word. The spinner of a pull-to-refresh list is
		// stopped here too, since no load is started.
		if (word == null || word.length() == 0) {
			Toast.makeText(activity, R.string.search_error, Toast.LENGTH_SHORT).show();
			if (userPage.listView instanceof RefreshableListView) {
				((RefreshableListView) userPage.listView).completeRefreshing();
			}
			return;
		}
		userPage.pageData.searchString = word;
		MyTwitterData mdata = TwitterHolder.getInstance(activity);
		new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), userPage, true, false).execute();
		mDrawer.animateClose();
		// A failure to hide the keyboard is only logged; the search has already started.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileReadWrite file = new FileReadWrite(activity);
		ArrayList<String> list = file.readTextData(MySearchHistoryOnClickListener.FILENAME);
		// Removing before inserting keeps one copy of the word: searching b in [a, b, c] gives [b,
		// a, c]. The loop then drops the oldest words from the end while the list is longer than
		// FILESIZE.
		list.remove(word);
		list.add(0, word);
		while (list.size() > MySearchHistoryOnClickListener.FILESIZE) {
			list.remove(list.size() - 1);
		}
		file.writeTextData(MySearchHistoryOnClickListener.FILENAME, list);
	}
}
