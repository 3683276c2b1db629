/*
 * Fetches statuses newer than one already held and inserts them into a page's list, either at the
 * top or in place of a gap marker. onPreExecute, on the UI thread, reads the anchor IDs from the
 * items around addPosition and removes a tapped gap marker. doInBackground pages through the
 * Twitter API between those bounds, drops muted statuses, and appends a fresh gap marker when the
 * fetch never reached tmpId. onPostExecute strips statuses already present, inserts the rest where
 * tmpId now sits, trims the list and scrolls. The stream's busy flag and getFlag are set for the
 * whole run.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.TwitterException;

public class FrontOfAddTimeline2 extends AsyncTask<Void, Integer, ArrayList<TwitterStatus>> {

	private Activity activity;
	private final MyTwitterData mdata;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	/**
	 * True from onPreExecute until onPostExecute finishes, so callers can tell a load is in
	 * flight.
	 */
	private boolean getFlag = false;
	private String titleName;
	private static final int SETNUM = 2;
	
	private boolean addEx = false; //要素無くても追加する
	private boolean limitFlag = false; //Limitに達した場合のフラグ
	/**
	 * SinceId is the exclusive lower bound of the fetch, MaxId the upper bound (-1 means none),
	 * and tmpId is the held status the fetched run must reach to join up with the list.
	 */
	private long SinceId = -1;
	private long MaxId = -1;
	private long tmpId = -1;
	private int addPosition;
	/**
	 * Upper length for the list after an insert near the top: three times the tweet-size setting.
	 */
	private final int LISTSIZE;
	
	/**
	 * Top-of-list refresh; whether extra pages are fetched follows the user setting.
	 */
	public FrontOfAddTimeline2(Activity act, final PageView<TwitterStatus, TwitterAdapter> userPage) {
		titleName = "";
		this.activity = act;
		this.userPage = userPage;
		this.addPosition = 0;
		this.mdata = TwitterHolder.getInstance(activity);
		this.addEx = MySettings.isExGetTimeline(activity);
		this.LISTSIZE = MySettings.isTweetSize(activity) * 3;
	}
	
	/**
	 * Gap fill at addPosition; addEx is forced true so paging always continues toward tmpId.
	 */
	public FrontOfAddTimeline2(Activity act, final PageView<TwitterStatus, TwitterAdapter> userPage, int addPosition) {
		titleName = "";
		this.activity = act;
		this.userPage = userPage;
		this.mdata = TwitterHolder.getInstance(activity);
		this.addPosition = addPosition;
		this.addEx = true;
		this.LISTSIZE = MySettings.isTweetSize(activity) * 3;
	}
	
	public boolean getFlag() {
		return getFlag;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Window progress runs from 0 to 10000, so a percent of 10 becomes 1000.
		activity.setProgress(values[0].intValue() * 100);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Saved so onPostExecute can restore it after the loading title.
		titleName = activity.getTitle().toString();
		activity.setTitle("Loading≡(　ε:)...");
		getFlag = true;
		if (userPage.stream != null)
			userPage.stream.setBusyFlag(true);
		
		// With items [A, B, C] and addPosition 0, tmpId is A and SinceId is B, so the fetch
		// returns everything newer than B, ending at A when nothing is missing.
		try {
			if (addPosition == 0) {
				this.tmpId = getId(userPage.getItem(addPosition));
				this.SinceId = getId(userPage.getItem(addPosition+1));
			} else if (userPage.getItem(addPosition).getStatusId() == -1) {
				this.tmpId = getId(userPage.getItem(addPosition+1));
				this.SinceId = getId(userPage.getItem(addPosition+2));
				this.MaxId = getId(userPage.getItem(addPosition-1));
				try {
					userPage.adapter.remove(userPage.getItem(addPosition));
					userPage.adapter.notifyDataSetChanged();
				} catch (Exception e) {
					if (userPage != null && userPage.adapter != null) {
						userPage.removeItem(addPosition);
						userPage.adapter.notifyDataSetChanged();
					}
					e.printStackTrace();
				}
			} else {
				this.tmpId = getId(userPage.getItem(addPosition));
				this.SinceId = getId(userPage.getItem(addPosition+1));
				this.MaxId = getId(userPage.getItem(addPosition-1));
			}
		} catch (IndexOutOfBoundsException e) {
			if (userPage.getItemSize() > 0) {
				this.tmpId = getId(userPage.getItem(0));
				this.SinceId = getId(userPage.getItem(0));
			}
		}
	}

	@Override
	protected ArrayList<TwitterStatus> doInBackground(Void... params) {
		List<twitter4j.Status> list = null;
		QueryResult qr = null;

		final Paging pg = new Paging();
		int percent = 10;
		// A top refresh asks for the configured count; a gap fill asks for 200 per page.
		int listCount = MySettings.isTweetSize(this.activity);

		if (addPosition != 0) {
			listCount = 200;
		}

		pg.setCount(listCount);
		ArrayList<TwitterStatus> timeList = null;

		// If the Paging rejects these bounds, null is returned and onPostExecute shows the error
		// toast.
		try {
			pg.setSinceId(SinceId);
			if (this.MaxId != -1)
				pg.setMaxId(MaxId);
		} catch (Exception e) {
			return timeList;
		}

		pg.setPage(1);
		timeList = new ArrayList<>();
		publishProgress(percent);
		boolean eFlag = false;
		
		int pageCount = 0;
		Query query = null;
		try {
			// Each pass fetches one page for the page's mode, converts and filters it, then
			// decides whether to fetch another page or stop.
			while (true) {
				pageCount++;
				switch (userPage.getMode()) {
				case 40:
					if (userPage.pageData.targetId != -1) {
						if (userPage.pageData.listTwitter != null)
							list = userPage.pageData.listTwitter.twitter.getUserTimeline(userPage.pageData.targetId, pg);
						else
							list = mdata.twitterArray.getDefaultTwitter().getUserTimeline(userPage.pageData.targetId, pg);
					}
					break;
				case 60:
					if (userPage.pageData.listTwitter != null)
						list = userPage.pageData.listTwitter.twitter.getFavorites(userPage.pageData.targetId, pg);
					else
						list = mdata.twitterArray.getDefaultTwitter().getFavorites(userPage.pageData.targetId, pg);
					break;
				case 70:
					// The query is built once with the initial bounds; later search pages only
					// move its MaxId.
					if (query == null) {
						query = new Query(userPage.pageData.searchString);
						query.setSinceId(SinceId);
						if (MaxId != -1)
							query.setMaxId(MaxId);
					}
					if (userPage.pageData.listTwitter != null)
						qr = userPage.pageData.listTwitter.twitter.search(query);
					else
						qr = mdata.twitterArray.getDefaultTwitter().search(query);
					break;
				case 50:
				case 80:
					break;
				case 10:
					if (userPage.pageData.listTwitter != null)
						list = userPage.pageData.listTwitter.twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
					else
						list = mdata.twitterArray.getDefaultTwitter().getUserListStatuses(userPage.listStatus.userList.getId(), pg);
					break;
				case 20:
					if (userPage.pageData.listTwitter != null)
						list = userPage.pageData.listTwitter.twitter.getMentionsTimeline(pg);
					else
						list = mdata.twitterArray.getDefaultTwitter().getMentionsTimeline(pg);
					break;
				default:
					if (userPage.pageData.listTwitter != null)
						list = userPage.pageData.listTwitter.twitter.getHomeTimeline(pg);
					else
						list = mdata.twitterArray.getDefaultTwitter().getHomeTimeline(pg);
					break;
				}
				percent += 10;
				publishProgress(percent);

				TwitterStatus ts;
				MakeTwitterStatus mts = new MakeTwitterStatus(activity);
				long myId;
				if (userPage.pageData.listTwitter != null)
					myId = userPage.pageData.listTwitter.userId;
				else
					myId = mdata.twitterArray.getDefaultUserId();

				if (userPage.getMode() == 70) {
					try {
						List<twitter4j.Status> sList = qr.getTweets();
						// max_id is inclusive, so every search page after the first, and the first
						// page of a gap fill, starts with a tweet already held.
						if (!(pageCount == 1 && addPosition == 0) && sList.size() > 0)
							sList.remove(0);

						for (twitter4j.Status s : sList) {
							try {
								ts = mts.GetTwitterStatus(s, userPage.pageData.searchString, myId, this.activity);
								if (!mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, ts, false, userPage.getMode())) {
									timeList.add(ts);
									percent += 4;
									publishProgress(percent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {

					}
				} else {
					// Only the first page of a gap fill can repeat a held status; numbered pages do
					// not overlap.
					if (pageCount == 1 && addPosition != 0 && list.size() > 0)
						list.remove(0);

					for (twitter4j.Status stat : list) {
						ts = mts.GetTwitterStatus(stat, activity, myId, true);
						try {
							if (mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, ts, false, userPage.getMode()))
								continue;
						} catch (Exception e) {
							e.printStackTrace();
						}
						timeList.add(ts);
						percent += 4;
						publishProgress(percent);
					}
				}

				// The run has not reached tmpId yet. While pageCount is at most 3 another page is
				// requested, so at most four requests are made; timeline modes step the page
				// number, search moves MaxId to the oldest tweet seen.
				boolean nextPage = false;
				if (userPage.getMode() != 70 && list.get(list.size() - 1).getId() != tmpId) {
					if (pageCount <= 3) {
						pg.setPage(pg.getPage() + 1);
						percent = 10;
						publishProgress(percent);
						nextPage = true;
					}
				} else if (userPage.getMode() == 70 && qr.getTweets().get(qr.getTweets().size() - 1).getId() != tmpId) {
					if (pageCount <= 3 && qr.getTweets().size() > 1) {
						MaxId = qr.getTweets().get(qr.getTweets().size() - 1).getId();
						query.setMaxId(MaxId);
						percent = 10;
						publishProgress(percent);
						nextPage = true;
					}
				} else if (userPage.getMode() != 70 && list.get(list.size() - 1).getId() != tmpId) {
					list.remove(list.size() - 1);
					eFlag = true;
				} else if (userPage.getMode() == 70 && qr.getTweets().get(qr.getTweets().size() - 1).getId() != tmpId) {
					qr.getTweets().remove(qr.getTweets().size() - 1);
					eFlag = true;
				} else {
					eFlag = true;
				}
				// further pages are only fetched when addEx is set
				if (nextPage && addEx && !eFlag)
					continue;

				// Not joined up to tmpId: append the gap marker, caching its image under its key
				// only once. With one status held, SinceId is tmpId itself, which no fetch returns.
				if (!eFlag && SinceId != tmpId) {
					ts = new TwitterStatus();
					ts.setStatusId(-1);
					ts.setText("≡(　ε:)≡(　ε:)タップで中間を取得≡(　ε:)≡(　ε:)≡(　ε:)≡(　ε:)");
					ts.setVia("びよ～ん≡(　ε:)");
					ts.setName("≡(　ε:)≡(　ε:)≡(　ε:)");
					ts.setScreenName("≡(　ε:)≡(　ε:)");
					ts.setDate(new Date());
					ts.setProfileImageUrl("BiyonMiddleAdd");
					Bitmap bitmap = ImageCache.getImage("BiyonMiddleAdd");
					if (bitmap == null)
						ImageCache.setImage("BiyonMiddleAdd", ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.copy)).getBitmap());
					timeList.add(ts);
				}
				break;
			}
		} catch (TwitterException e){
			if (e.exceededRateLimitation())
				limitFlag = true;
			timeList = null;
		} catch (Exception e) {
			Log.v("TweetTimeline", "Timeline list error!");
			if (timeList == null || timeList.size() <= 0)
				timeList = null;
		}
		return timeList;
	}

	@Override
	protected void onPostExecute(ArrayList<TwitterStatus> timeList) {
		activity.setTitle(titleName);
		activity.setProgress(Window.PROGRESS_END);
		Log.v("FrontOfAddTimeLine ", "onPostExecute");

		// A null list means the fetch failed, handled in the else branch.
		if (timeList != null) {
			boolean isScroll = MySettings.isGetScrollTweet(activity);

			// The final element is dropped when it is the status tmpId already in the list; a gap
			// marker stays.
			if (timeList.size() > 0 && getId(timeList.get(timeList.size() - 1)) == tmpId) {
				timeList.remove(timeList.size() - 1);
			}

			// The list may have changed during the fetch, so tmpId's current index is searched
			// again; fetched statuses up to and including the item just above it are already
			// present and are dropped, e.g. a match at index 2 drops the first three.
			while (addPosition < userPage.getItemSize()) {
				if (getId(userPage.getItem(addPosition)) != tmpId)
					addPosition++;
				else {
					if (addPosition >= userPage.getItemSize()) {
						Toast.makeText(activity, "TimelineError!≡(　ε:)", Toast.LENGTH_SHORT).show();
						return;
					}
					if (addPosition > 0) {
						int i = timeList.indexOf(userPage.getItem(addPosition - 1));
						if (i != -1) {
							for (int i2 = 0; i2 <= i; i2++) {
								if (timeList.size() > 0)
									timeList.remove(0);
							}
						}
					}
					break;
				}
			}

			Log.v("FrontOfAddTimeLine ", "addPos" + addPosition);
			// Leading fetched statuses already in the page list, matched by equals, are discarded
			// until the first new one.
			while (timeList.size() > 0 && userPage.getItemSize() > 0) {
				TwitterStatus ts = timeList.get(0);
				if (userPage.pageData.getList().indexOf(ts) != -1)
					timeList.remove(0);
				else
					break;
			}

			// Inserting from last to first at one index keeps the fetched order: for [a, b, c], c
			// goes in, then b before it, then a.
			for (int i = timeList.size() - 1; i >= 0; i--) {
				userPage.pageData.getList().add(addPosition, timeList.get(i));
			}

			try {
				//LISTSIZE以上のTweetを削除
				if (addPosition <= 2 && userPage.getItemSize() > LISTSIZE) {
					for (int i = userPage.getItemSize() - 1; i > LISTSIZE; i--) {
						userPage.getItem(i).dispose();
						userPage.removeItem(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				userPage.adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			RefreshableListView rfListView;
			rfListView = (RefreshableListView)userPage.listView;
			if (rfListView != null)
				rfListView.completeRefreshing();

			Log.v("FrontOfAddTimeLine ", "isScroll" + isScroll + " size:" + timeList.size());
			//中間addはスクロールする
			int scrollpos = 0;
			// Gap fills, and top refreshes that added more than two statuses with the scroll
			// setting on, jump to tmpId's new index while keeping the first child's pixel offset,
			// so the status that was on screen stays in place.
			if (addPosition > 0 || (isScroll && timeList.size() > 2)) {	
				try {
					for (int i = 0; i < userPage.getItemSize(); i++) {
						if (getId(userPage.getItem(i)) == tmpId) {
							scrollpos = i;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				Log.v("FrontOfAddTimeLine ", "scrollpos" + scrollpos);
				try {
					int y = userPage.listView.getChildAt(0).getTop();
					userPage.listView.setSelectionFromTop(scrollpos, y);
					Log.v("scroll ", "size" + scrollpos);
				} catch (Exception e1) {
					Log.v("StreamAdd ", "ScrollChange Error");
				}
			}
		} else {
			// Rate-limit failures get their own toast; every other null result shows the generic
			// error.
			if (limitFlag)
				Toast.makeText(activity, "RateLimit≡(　εX)", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity, "TimelineError!≡(　ε:)", Toast.LENGTH_SHORT).show();

			RefreshableListView rfListView;
			rfListView = (RefreshableListView)userPage.listView;
			if (rfListView != null && userPage.listView instanceof RefreshableListView)
				((RefreshableListView)userPage.listView).completeRefreshing();
			
			try {
				userPage.adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {}
		}
		// Cleared on both the success and failure paths so the stream and callers see the page as
		// idle again.
		if (userPage.stream != null)
			userPage.stream.setBusyFlag(false);
		getFlag = false;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Retweets are compared by their retweet ID, other statuses by their status ID; every anchor
	 * comparison in this task goes through this.
	 */
	private long getId(final TwitterStatus ts) {
		if (ts.getRetweet())
			return ts.getRetweetId();
		else
			return ts.getStatusId();
	}
}
