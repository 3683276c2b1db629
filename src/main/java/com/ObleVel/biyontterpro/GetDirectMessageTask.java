/*
 * Loads received and sent direct messages off the UI thread and merges them into a
 * DirectMessageAdapter kept newest first. onPreExecute sets the shared static busy flag and puts
 * the title and footer into a loading state. It also empties the adapter when a boundary id for
 * the requested direction is -1. doInBackground turns the adapter's boundary ids into two Paging
 * requests, one for received and one for sent messages: newer-than for the front, older-than for
 * the end. onPostExecute inserts each message by creation time, recomputes all four boundary ids,
 * restores the title and footer, and clears the flag.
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

import com.ObleVel.biyontterpro.Util.ResultData;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public final class GetDirectMessageTask extends AsyncTask<Void, Integer, ResultData>
{
	private final DirectMessageAdapter adapter;
	private final Activity activity;
	private final Twitter twitter;
	private final ProgressBar mode;
	private final TextView textView;
	private final String appName;
	/**
	 * True loads messages newer than the front boundary; false loads older ones below the end
	 * boundary.
	 */
	private final boolean isFlont;
	private final RefreshableListView listView;
	/**
	 * Shared by every instance through getflag: true from onPreExecute until the end of
	 * onPostExecute.
	 */
	private static boolean myFlag = false;
	/**
	 * Set on the background thread when a request throws and read in onPostExecute to show the
	 * failure toast; messages gathered before the failure are still merged.
	 */
	private boolean fetchFailed = false;

	public GetDirectMessageTask(Activity activity, Twitter twitter,
			DirectMessageAdapter adapter, View footerView, boolean isFlont)
	{
		this.adapter = adapter;
		this.activity = activity;
		this.twitter = twitter;
		this.isFlont = isFlont;
		// The footer is optional, and mode and textView are either both found in it or both null,
		// so later code checks only mode.
		if (footerView != null)
		{
			mode = (ProgressBar) footerView
					.findViewById(R.id.progressBar_footer);
			textView = (TextView) footerView.findViewById(R.id.fut_bottomtext);
		}
		else
		{
			mode = null;
			textView = null;
		}
		// Saved so onPostExecute can put the title back after the loading text.
		appName = activity.getTitle().toString();
		// This form never ends a pull-to-refresh; only the other constructor supplies a list view.
		listView = null;
	}

	public GetDirectMessageTask(Activity activity, Twitter twitter,
			DirectMessageAdapter adapter,
			RefreshableListView listView, View footerView, boolean isFlont)
	{
		this.adapter = adapter;
		this.activity = activity;
		this.twitter = twitter;
		this.isFlont = isFlont;
		this.listView = listView;
		if (footerView != null)
		{
			mode = (ProgressBar) footerView
					.findViewById(R.id.progressBar_footer);
			textView = (TextView) footerView.findViewById(R.id.fut_bottomtext);
		}
		else
		{
			mode = null;
			textView = null;
		}
		appName = activity.getTitle().toString();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		getflag(0,true);
		
		activity.setTitle("Loading≡(　ε:)...");

		if (mode != null)
		{
			mode.setVisibility(View.VISIBLE);
			textView.setText(R.string.footer_busy);
		}
		// -1 means no boundary id is recorded yet for that direction, so whatever the adapter
		// holds is dropped and the load starts fresh; this check covers received ids, the next one
		// sent ids.
		if ((isFlont && adapter.getFrontId() == -1)
				|| (!isFlont && adapter.getEndId() == -1))
		{
			adapter.clear();
		}
		if ((isFlont && adapter.getFrontIds() == -1)
				|| (!isFlont && adapter.getEndIds() == -1))
		{
			adapter.clear();
		}

		Log.v("size", "size" + adapter.getCount());
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		// The window progress scale runs to Window.PROGRESS_END (10000), so a step value of 10
		// shows as 1000 and 20 as 2000.
		activity.setProgress(values[0] * 100);
	}

	@Override
	protected ResultData doInBackground(Void... params)
	{
		if (adapter == null)
		{
			// Null is how onPostExecute tells a missing adapter apart from a failed request.
			return null;
		}

		ResultData data = new ResultData();
		int progress = 10;
		final Paging pg = new Paging();
		final Paging pgs = new Paging();
		boolean addFlag = false;

		// With an empty adapter both Paging objects stay unset, so the first load takes the latest
		// page.
		if (adapter.getCount() > 0)
		{
			if (isFlont)
			{
				pg.setSinceId(adapter.getFrontId());
				pgs.setSinceId(adapter.getFrontIds());
			}
			else
			{
				// Older loading also caps the page size at the user's setting, while newer loading
				// leaves the count at its default.
				pg.setMaxId(adapter.getEndId());
				pg.count(MySettings.isTweetSize(activity));

				pgs.setMaxId(adapter.getEndIds());
				pgs.count(MySettings.isTweetSize(activity));
				addFlag = true;
			}
		}

		publishProgress(progress);

		try
		{
			ResponseList<DirectMessage> directMessageList = twitter.getDirectMessages(pg);

			progress = 20;
			publishProgress(progress);

			// Twitter's max_id is inclusive, so when paging backwards the first result is the
			// message already held at the end; dropping it avoids a duplicate.
			if (addFlag && directMessageList.size() > 0)
			{
				directMessageList.remove(0);
			}

			for (DirectMessage directMessage : directMessageList)
			{
				data.resultList.add(directMessage);
				progress += 2;
				publishProgress(progress);
			}

			ResponseList<DirectMessage> directMessageSendList = twitter.getSentDirectMessages(pgs);

			if (addFlag && directMessageSendList.size() > 0)
			{
				directMessageSendList.remove(0);
			}

			for (DirectMessage directMessageSend : directMessageSendList)
			{
				data.resultSendList.add(directMessageSend);
				progress += 2;
				publishProgress(progress);
			}

		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			// Whatever was collected before the exception stays in data and is still returned.
			fetchFailed = true;
		}

		return data;
	}

	@Override
	protected void onPostExecute(ResultData result)
	{
		super.onPostExecute(result);
		activity.setTitle(appName);
		activity.setProgress(Window.PROGRESS_END);
		// Only a null adapter reaches this branch.
		if (result == null)
		{
			Toast.makeText(activity, "DirectMessageの取得に失敗したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try
			{
				// Pass 0 merges received messages and pass 1 sent messages into the same adapter.
				for (int t = 0; t < 2; t++)
				{
					// insertion position carries over between messages of the same list
					int i = 0;
					ArrayList<DirectMessage> no = (t == 0) ? result.resultList : result.resultSendList;
					if (no != null)
						for (DirectMessage st : no)
						{
							long datest = st.getCreatedAt().getTime();
							if (i >= adapter.getCount())
							{
								adapter.addListLast(st);
								i++;
							}
							else
							{
								// Assumes the adapter runs newest first: a message goes before the
								// first item not newer than it. Example: times [50, 30, 10] and a
								// message at 40 fail at i = 0, then at i = 1 50 > 40 and 30 <= 40,
								// so it is inserted at 1; a next message at 20 resumes from i = 1
								// and lands at 3. This resume only works if each list also arrives
								// newest first.
								for (; i < adapter.getCount(); i++)
								{
									if (i == 0)
									{
										if (adapter.getItem(i)
												.getCreatedAt().getTime() <= datest)
										{
											adapter.addList(st);
											break;
										}
									}
									else if (adapter.getItem(i - 1)
											.getCreatedAt().getTime() > datest
											&& adapter.getItem(i)
													.getCreatedAt().getTime() <= datest)
									{
										adapter.insert(st, i);
										break;
									}
								}
								// No later item is at or before this message's time, so it goes to
								// the end and i moves past it.
								if (i >= adapter.getCount())
								{
									adapter.addListLast(st);
									i++;
								}
							}
						}
				}

				// Messages addressed to the default account count as received; all others count as
				// sent.
				long userId = TwitterHolder.getInstance(activity)
						.twitterArray.getDefaultUserId();
				if (adapter.getCount() > 0)
				{
					// Scans from the top for the newest received id and from the bottom for the
					// oldest; the next two loops do the same for sent messages. A direction with
					// no messages keeps its previous id.
					for (int i = 0; i < adapter.getCount(); i++)
					{
						if (adapter.getItem(i).getRecipient().getId() == userId)
						{
							adapter.setFrontId(adapter.getItem(i)
									.getId());
							break;
						}
					}
					for (int i = adapter.getCount() - 1; i >= 0; i--)
					{
						if (adapter.getItem(i).getRecipient().getId() == userId)
						{
							adapter.setEndId(adapter.getItem(i)
									.getId());
							break;
						}
					}

					for (int i = 0; i < adapter.getCount(); i++)
					{
						if (adapter.getItem(i).getRecipient().getId() != userId)
						{
							adapter.setFrontIds(adapter.getItem(i)
									.getId());
							break;
						}
					}
					for (int i = adapter.getCount() - 1; i >= 0; i--)
					{
						if (adapter.getItem(i).getRecipient().getId() != userId)
						{
							adapter.setEndIds(adapter.getItem(i)
									.getId());
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Shown in addition to merging the partial results, not instead of it.
		if (fetchFailed)
		{
			Toast.makeText(activity, "DirectMessageの取得に失敗したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
		}

		if (mode != null)
		{
			mode.setVisibility(View.INVISIBLE);
			textView.setText(R.string.footer);
		}
		// Ends the pull-to-refresh animation when the task came from the list-view constructor.
		if (listView != null && listView instanceof RefreshableListView)
		{
			((RefreshableListView) listView).completeRefreshing();
		}
		
		// Cleared last, after the UI is restored, so the flag reads busy until here.
		getflag(0,false);
	}
	
	
	/**
	 * Passing 0 sets the shared flag to flag, and any other i only reads it; the current value is
	 * returned either way.
	 */
	public static boolean getflag(int i , boolean flag)
	{
		if(i == 0)
			myFlag = flag;
		return myFlag;
	}
}
