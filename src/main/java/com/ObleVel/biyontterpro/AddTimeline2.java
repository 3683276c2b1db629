/*
 * Loads the next older page of statuses into a PageView and appends them to its adapter.
 * onPreExecute swaps the window title, sets the static busy flag and shows the footer spinner.
 * doInBackground pages back from a max ID, picks the API call from the page mode, converts each
 * status with MakeTwitterStatus, drops muted ones and reports progress. onPostExecute restores the
 * title, appends the results or toasts a failure, and then clears the flag and the pull-to-refresh
 * state.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

public class AddTimeline2 extends AsyncTask<Long, Integer, ArrayList<TwitterStatus>> {

	private final MyTwitterData mdata;

	private TwitterStatus currentStatus = null;

	private final Activity activity;

	private String titleName = new String();
	/**
	 * Static, so all instances share it: it is true from onPreExecute until onPostExecute, and
	 * getFlag() lets callers see whether a load is running.
	 */
	private static boolean getFlag = false;

	private final ProgressBar mode;
	private final TextView textView;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;

	private boolean limitFlag = false;

	public AddTimeline2(final Activity activity, final PageView<TwitterStatus, TwitterAdapter> mPage) {
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity);
		userPage = mPage;
		// Without a footer both views stay null, and the spinner updates below are skipped.
		if (mPage.footer != null) {
			mode = (ProgressBar) mPage.footer.findViewById(R.id.progressBar_footer);
			textView = (TextView) mPage.footer.findViewById(R.id.fut_bottomtext);
		} else {
			mode = null;
			textView = null;
		}
	}

	public static boolean getFlag() {
		return getFlag;
	}

	@Override
	protected void onProgressUpdate(final Integer... progress) {
		super.onProgressUpdate(progress);
		// Progress runs 10, then 20, then plus 4 for each kept status. Multiplying by 100 maps
		// this onto the window progress scale, so 20 kept statuses give 20 + 80 = 100, which
		// becomes 10000, a full bar.
		activity.setProgress(progress[0] * 100);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		titleName = activity.getTitle().toString();
		activity.setTitle("Loading≡(\u3000ε:)...");
		getFlag = true;
		if (mode != null) {
			mode.setVisibility(View.VISIBLE);
			textView.setText(R.string.footer_busy);
		}
	}

	@Override
	protected ArrayList<TwitterStatus> doInBackground(final Long... param) {

		ResponseList<twitter4j.Status> tl = null;
		QueryResult qr = null;

		Paging pg = new Paging();
		pg.setCount(MySettings.isTweetSize(activity));
		try {
			// The caller passes the ID to page back from. If no ID or a null ID is passed, the
			// caught exception falls back to the last shown item, using its retweet ID when it is
			// a retweet. If the page is empty, the task returns null.
			pg.setMaxId(param[0]);
		} catch (Exception e) {

			if (userPage != null && userPage.getItemSize() > 0) {
				final TwitterStatus ts = userPage.getItem(userPage.getItemSize() - 1);
				if (ts.getRetweet()) {
					pg.setMaxId(ts.getRetweetId());
				} else {
					pg.setMaxId(ts.getStatusId());
				}
			} else {
				return null;
			}
		}
		ArrayList<TwitterStatus> arraylist = new ArrayList<TwitterStatus>();
		int progressValue = 10;
		publishProgress(progressValue);
		try {
			// The page mode picks the API call. Each case uses the page's own list-account client
			// when there is one, and otherwise the default account.
			switch (userPage.getMode()) {
				case 10:
					if (userPage.pageData.listTwitter != null) {
						tl = userPage.pageData.listTwitter.twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
					} else {
						tl = mdata.twitterArray.getDefaultTwitter().getUserListStatuses(userPage.listStatus.userList.getId(), pg);
					}
					break;
				case 20:
					if (userPage.pageData.listTwitter != null) {
						tl = userPage.pageData.listTwitter.twitter.getMentionsTimeline(pg);
					} else {
						tl = mdata.twitterArray.getDefaultTwitter().getMentionsTimeline(pg);
					}
					break;
				case 60:
					if (userPage.pageData.listTwitter != null && userPage.pageData.listTwitter.twitter != null) {
						tl = userPage.pageData.listTwitter.twitter.getFavorites(userPage.pageData.targetId, pg);
					} else {
						tl = mdata.twitterArray.getDefaultTwitter().getFavorites(userPage.pageData.targetId, pg);
					}
					break;
				// Modes 50 and 80 fetch nothing, so tl stays null and the result is null, which is
				// reported as a failed load.
				case 50:
				case 80:
					break;
				case 40:
					if (userPage.pageData.listTwitter != null) {
						tl = userPage.pageData.listTwitter.twitter.getUserTimeline(userPage.pageData.targetId, pg);
					} else {
						tl = mdata.twitterArray.getDefaultTwitter().getUserTimeline(userPage.pageData.targetId, pg);
					}
					break;
				case 70:
					final Query query2 = new Query(userPage.pageData.searchString);
					// If no ID was passed, the search is skipped and qr stays null. The search
					// loop below then ends in its catch, and an empty list is returned.
					try {
						query2.setMaxId(param[0]);
					} catch (Exception e) {
						break;// 取得IDを指定していない
					}
					if (userPage.pageData.listTwitter != null) {
						qr = userPage.pageData.listTwitter.twitter.search(query2);
					} else {
						qr = mdata.twitterArray.getDefaultTwitter().search(query2);
					}
					break;

				default:
					if (userPage.pageData.listTwitter != null) {
						tl = userPage.pageData.listTwitter.twitter.getHomeTimeline(pg);
					} else {
						tl = mdata.twitterArray.getDefaultTwitter().getHomeTimeline(pg);
					}

					break;

			}

			progressValue += 10;
			publishProgress(progressValue);

			final MakeTwitterStatus mts = new MakeTwitterStatus(activity);
			final long myId;

			// The viewing account's ID is passed into every converted status.
			if (userPage.pageData.listTwitter != null) {
				myId = userPage.pageData.listTwitter.userId;
			} else {
				myId = mdata.twitterArray.getDefaultUserId();
			}

			if (userPage.getMode() == 70) {

				try {
					final List<twitter4j.Status> list = qr.getTweets();
					if (list.size() > 0) {
						// max_id is inclusive, so the first result repeats the oldest status
						// already shown and is dropped. The timeline loop below drops its first
						// item through the skip flag for the same reason.
						list.remove(0); // 重複回避
					}
					for (final twitter4j.Status tls : list) {

						currentStatus = mts.GetTwitterStatus(tls, userPage.pageData.searchString, myId, activity);
						if (mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, currentStatus, false, userPage.getMode())) {

						} else {
							arraylist.add(currentStatus);
							progressValue += 4;
							publishProgress(progressValue);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				boolean skip = false;
				if (tl == null) {
					arraylist = null;
				} else {
					for (final twitter4j.Status tls : tl) {
						if (!skip) {
							skip = true;
							continue;
						}
						currentStatus = mts.GetTwitterStatus(tls, activity, myId, true);

						try {
							// A status is dropped when judgeMute returns true; if judgeMute
							// throws, the status is kept.
							if (mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, currentStatus, false, userPage.getMode())) {
								continue;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						arraylist.add(currentStatus);
						progressValue += 4;
						publishProgress(progressValue);
					}
				}
			}
		} catch (TwitterException e) {
			// An API error discards the whole page, and the rate-limit flag chooses which toast
			// onPostExecute shows.
			if (e.exceededRateLimitation()) {// レート制限の有無
				limitFlag = true;
			}
			arraylist = null;

		} catch (Exception e) {
			Log.v("TweetTimeline", "Timeline list error!");
			e.printStackTrace();
			// Any other failure keeps the statuses already converted, unless there are none.
			if (arraylist == null || arraylist.size() <= 0) {
				arraylist = null;
			}
		}

		return arraylist;
	}

	@Override
	protected void onPostExecute(final ArrayList<TwitterStatus> result) {
		activity.setTitle(titleName);
		activity.setProgress(Window.PROGRESS_END);

		if (result == null) {
			if (limitFlag) {
				Toast.makeText(activity, "RateLimit≡(\u3000εX)", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Timelineの取得に失敗したよっ≡(\u3000ε:)", Toast.LENGTH_SHORT).show();

			}
		} else {
			try {
				for (final TwitterStatus tls : result) {
					userPage.adapter.addListLast(tls);
				}
				userPage.adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mode != null) {
			mode.setVisibility(View.INVISIBLE);
			textView.setText(R.string.footer);
		}
		// The flag is cleared and refreshing is completed on both the success and the failure
		// paths.
		getFlag = false;
		if (userPage.listView != null && userPage.listView instanceof RefreshableListView) {
			((RefreshableListView) userPage.listView).completeRefreshing();
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
