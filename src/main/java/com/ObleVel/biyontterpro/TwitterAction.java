/*
 * Runs favorite, unfavorite, retweet and delete calls through twitter4j on AsyncTasks and reports
 * the results with Toasts. Favorites and retweets are throttled by a static ActionQueue shared by
 * every instance. When its running-task count is at the maximum, a request is stored as an
 * ActionItem, and a finishing task later takes it and starts it. Static synchronized counters
 * track running tasks, accumulated experience and successful favorites. When the last running task
 * of a kind finishes, a single summary Toast is shown and the experience total for that kind is
 * cleared. Successful actions also record the status in the history list held by MyTwitterData and
 * refresh that list's adapter.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.TweetToDatabase.DatabaseWithTwitterArrayList;
import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.settings.MySettings;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterAction
{
	// Task個数と経験値と成功数を加算。スレッドセーフの高並列作成

	private static int favTaskNum = 0;
	/**
	 * Sum of the experience values from Biyooooon.returnExp earned by favorites in the current
	 * batch of running tasks.
	 */
	private static int favExpNum = 0;
	/**
	 * Count of successful favorite or unfavorite tasks since the last summary. Only this count
	 * decides between the success and failure summary.
	 */
	private static int favsuccessNum = 0;
	/**
	 * Shared by all TwitterAction instances. It holds both the running-task count and the pending
	 * ActionItems.
	 */
	private static ActionQueue<ActionItem> queue = new ActionQueue<ActionItem>();

	private static int rtTaskNum = 0;
	private static int rtExpNum = 0;

	/**
	 * When false, the favorite summary Toasts are suppressed. Only the third constructor sets it.
	 */
	private boolean notice = true;
	private Context context;
	private final MyTwitterData mdata;
	private PageView<TwitterStatus, TwitterAdapter> userPage;
	/**
	 * Set only by the second constructor. It runs after the last running favorite task finishes,
	 * whether the batch succeeded or failed.
	 */
	private TwitterCallBack callback;

	public TwitterAction(Context context,
			PageView<TwitterStatus, TwitterAdapter> userPage)
	{
		this.context = context;
		this.userPage = userPage;
		this.mdata = TwitterHolder.getInstance(context);
	}

	public TwitterAction(Context context,
			PageView<TwitterStatus, TwitterAdapter> userPage,
			TwitterCallBack callback)
	{
		this.context = context;
		this.userPage = userPage;
		this.callback = callback;
		this.mdata = TwitterHolder.getInstance(context);
	}

	public TwitterAction(Context context,
			PageView<TwitterStatus, TwitterAdapter> userPage, boolean notice)
	{
		this.context = context;
		this.userPage = userPage;
		this.notice = notice;
		this.mdata = TwitterHolder.getInstance(context);
	}

	/**
	 * These counter helpers are static synchronized, so they all lock TwitterAction.class, and
	 * read-modify-write steps such as ++ from different tasks cannot interleave.
	 */
	private static synchronized int addFavTaskNum()
	{
		favTaskNum++;
		return favTaskNum;
	}

	/**
	 * Adds to the total rather than replacing it. Passing the negative of the current value, as
	 * the summary code does, brings the total back to zero.
	 */
	private static synchronized void setFavExpNum(int Num)
	{
		favExpNum += Num;
	}

	private static synchronized int getFavExpNum()
	{
		return favExpNum;
	}

	private static synchronized int minusFavTaskNum()
	{
		favTaskNum--;
		return favTaskNum;
	}

	private static synchronized int addSuccessFav()
	{
		favsuccessNum++;
		return favsuccessNum;
	}

	private static synchronized int getSuccessFav()
	{
		return favsuccessNum;
	}

	private static synchronized int clearSuccessFav()
	{
		favsuccessNum = 0;
		return favsuccessNum;
	}

	private static synchronized int addRtTaskNum()
	{
		rtTaskNum++;
		return rtTaskNum;
	}

	private static synchronized void setRtExpNum(int rtExpNum)
	{
		TwitterAction.rtExpNum += rtExpNum;
	}

	private static synchronized int getRtExpNum()
	{
		return rtExpNum;
	}

	private static synchronized int minusRtTaskNum()
	{
		rtTaskNum--;
		return rtTaskNum;
	}

	/**
	 * Queues a request for later. An action of 0 means favorite and 1 means retweet; mode only
	 * matters for favorites.
	 */
	private void addItem(Twitter twitter, TwitterStatus status, boolean mode,
			int action)
	{
		ActionItem item = new ActionItem();
		item.action = action;
		item.mode = mode;
		item.status = status;
		item.twitter = twitter;
		queue.offerItem(item);
	}

	public interface FavoriteCallback
	{
		public void getResult(boolean isSuccessFavo);
	}

	/**
	 * mode true creates the favorite and false removes it. The request starts now if the queue has
	 * a free slot and is queued otherwise. Either way the method returns true, so the return value
	 * says nothing about the outcome.
	 */
	public boolean AsyncFavorite(Twitter twitter, TwitterStatus status,
			boolean mode) throws TwitterException
	{
		if (queue.getTaskNum() < queue.getMaxTask())
		{
			new FavoriteTask(mode, twitter, status).execute();
		}
		else
		{
			// action 0: favorite
			addItem(twitter, status, mode, 0);
		}
		return true;
	}

	public boolean AsyncRetweet(Twitter twitter, TwitterStatus status)
			throws TwitterException
	{
		if (queue.getTaskNum() < queue.getMaxTask())
		{
			new RetweetTask(twitter, status).execute();
		}
		else
		{
			// action 1: retweet
			addItem(twitter, status, false, 1);
		}
		return true;
	}

	/**
	 * Deletes are not counted by the queue and always start at once.
	 */
	public boolean AsyncDelete(Twitter twitter, TwitterStatus index) throws TwitterException
	{
		new TweetDeleteTask(twitter, index).execute();
		return true;
	}

	class RetweetTask extends AsyncTask<String, Void, Boolean>
	{
		private final TwitterStatus status;
		private final Twitter twitter;

		public RetweetTask(Twitter twitter, TwitterStatus status)
		{
			this.twitter = twitter;
			this.status = status;
		}

		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs before the background work, so the counters already include this
			// task by the time any other task's onPostExecute reads them.
			addRtTaskNum();
			queue.addTaskNum();
			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean b;
			try
			{
				twitter.retweetStatus(status.getStatusId());
				b = true;
			}
			catch (java.lang.NumberFormatException e)
			{
				e.printStackTrace();
				b = false;
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// Both counters are lowered first, so taskNum tells whether this was the last running
			// retweet.
			queue.minusTaskNum();
			int taskNum = minusRtTaskNum();

			if (result)
			{
				setRtExpNum(Biyooooon.returnExp(4));
				setNotifitionList(status, false, true);
			}
			// This is the last running retweet. For example, three retweets running together yield
			// one Toast with their summed experience when the third finishes. A total of 0 means
			// none succeeded.
			if (taskNum <= 0)
			{
				int numResult = getRtExpNum();
				if (numResult > 0)
				{
					Toast.makeText(
							context,
							String.format(
									context.getString(R.string.rt_success),
									numResult), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, R.string.rt_Failure,
							Toast.LENGTH_SHORT).show();
				}
				Biyooooon.writeExp(context);
				setRtExpNum(-getRtExpNum());
			}
			// A free slot may now exist. One pending item is taken and started if the running
			// count is below the maximum, and put back otherwise. Exceptions from starting it are
			// dropped.
			synchronized (queue)
			{
				if (queue.size() > 0)
				{
					ActionItem item = queue.poll();
					if (queue.getTaskNum() < queue.getMaxTask())
					{
						try
						{
							if (item.action == 0)
							{
								AsyncFavorite(item.twitter, item.status,
										item.mode);
							}
							else if (item.action == 1)
							{
								AsyncRetweet(item.twitter, item.status);
							}
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						queue.offer(item);
					}
				}
			}
		}
	}

	public class FavoriteTask extends AsyncTask<String, Void, Boolean>
	{
		private final boolean mode;
		private final TwitterStatus status;
		private final Twitter twitter;
		/**
		 * Decides whether the status row and history are updated. It is true only when the call
		 * used the page's own Twitter account.
		 */
		private boolean isSetRow = true;

		public FavoriteTask(boolean mode, Twitter twitter, TwitterStatus status)
		{
			this.twitter = twitter;
			this.mode = mode;
			this.status = status;
		}

		@Override
		protected void onPreExecute()
		{
			addFavTaskNum();
			queue.addTaskNum();
			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean b;
			try
			{
				if (mode)
				{
					twitter.createFavorite(status.getStatusId());
				}
				else
				{
					twitter.destroyFavorite(status.getStatusId());
				}

				// This compares the Twitter instance used with the page's account. It is read here
				// in the background and used in onPostExecute.
				if (twitter.equals(userPage.pageData.listTwitter.twitter))
				{
					isSetRow = true;
				}
				else
				{
					isSetRow = false;
				}

				b = true;
			}
			catch (java.lang.NumberFormatException e)
			{
				e.printStackTrace();
				b = false;
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
				b = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			queue.minusTaskNum();
			int taskNum = minusFavTaskNum();
			if (result)
				addSuccessFav();

			try
			{
				int num = 0;
				if (result)
				{
					if (mode)
					{
						synchronized (status)
						{
							// The count is changed under the status lock. An unfavorite is floored
							// at zero, so a count of 0 stays 0.
							status.setFavoriteCount(status.getFavoriteCount() + 1);
						}
						num = Biyooooon.returnExp(2);
						setFavExpNum(num);
					}
					else
					{
						synchronized (status)
						{
							status.setFavoriteCount(Math.max(status.getFavoriteCount() - 1, 0));
							// When this setting is on, an unfavorite also posts a reply to the
							// status author, linked to that status through PostTask.
							if (MySettings.isGofavoTweet(context))
							{
								new PostTask(twitter, context)
										.execute(new StatusUpdate(String.format(
												"@%s ごふぁぼしちゃった．ごめんね(~o~)",
												status.getScreenName()))
												.inReplyToStatusId(status.getStatusId()));
							}
						}
						Toast.makeText(context, R.string.unfavo_success,
								Toast.LENGTH_SHORT).show();
					}
					// The status's favorite flag and the history list are changed only when the
					// account matches the page.
					if (isSetRow)
					{
						status.setFavorite(mode);
						setNotifitionList(status, false, false);
					}
					if (userPage.adapter != null)
					{
						userPage.adapter.notifyDataSetChanged();
					}
					Biyooooon.writeExp(context);
				}
				// This is the last running favorite task. num holds only this task's experience,
				// so setScreenName gets this task's value, not the batch total, and nothing when
				// it was an unfavorite.
				if (taskNum <= 0)
				{
					if (getSuccessFav() > 0)
					{
						if (notice && mode)
							Toast.makeText(
									context,
									String.format(
											context.getString(R.string.favo_success),
											getFavExpNum()), Toast.LENGTH_SHORT).show();
						Biyooooon.writeExp(context);
						if (num > 0)
						{
							Biyooooon.setScreenName(status.getScreenName(),
									num, status.getStatusId());
						}

						setFavExpNum(-getFavExpNum());

						clearSuccessFav();
					}
					else
					{
						if (notice)
							Toast.makeText(context, R.string.favo_Failure,
									Toast.LENGTH_SHORT).show();
					}
					if (callback != null)
						callback.run();
				}
				else
				{
					// Other favorite tasks are still running. One pending item is taken and
					// started if there is room, and put back otherwise.
					ActionItem item = queue.pollItem();
					if (queue.getTaskNum() < queue.getMaxTask())
					{
						try
						{
							if (item.action == 0)
							{
								AsyncFavorite(item.twitter, item.status,
										item.mode);
							}
							else if (item.action == 1)
							{
								AsyncRetweet(item.twitter, item.status);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						queue.offerItem(item);
					}
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				Toast.makeText(context, R.string.favo_Failure,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class TweetDeleteTask extends AsyncTask<String, Void, Boolean>
	{
		private final TwitterStatus index;
		private final Twitter twitter;

		public TweetDeleteTask(Twitter twitter, TwitterStatus index)
		{
			this.twitter = twitter;
			this.index = index;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean b;
			try
			{
				long deleteid;
				// A retweeted row is deleted through its retweet id rather than the original
				// status id.
				if (index.getRetweet())
				{
					deleteid = index.getRetweetId();
				}
				else
				{
					deleteid = index.getStatusId();
				}
				twitter.destroyStatus(deleteid);
				b = true;
			}
			catch (java.lang.NumberFormatException e)
			{
				e.printStackTrace();
				b = false;
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				// On success the status is removed from the page's adapter. A failure gives no
				// feedback.
				userPage.adapter.remove(index);
				userPage.adapter.notifyDataSetChanged();
				Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class PostTask extends AsyncTask<StatusUpdate, Void, Boolean>
	{
		private final Twitter twitter;
		private final Context context;

		public PostTask(Twitter twitter, Context context)
		{
			this.twitter = twitter;
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(StatusUpdate... args)
		{
			try
			{
				// Only the first StatusUpdate passed to execute is posted.
				twitter.updateStatus(args[0]);
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
				return false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			if (result)
			{
				// The success Toast shows the value of Biyooooon.returnExp(8).
				Toast.makeText(
						context,
						String.format(
								context.getString(R.string.tweet_success),
								Biyooooon.returnExp(8)), Toast.LENGTH_SHORT)
						.show();
				Biyooooon.writeExp(context);
			}
			else
			{
				Toast.makeText(context, R.string.tweet_Failure,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private void invaldateAdapter()
	{
		if (mdata.getHistoryAdapter() != null)
			mdata.getHistoryAdapter().notifyDataSetChanged();
	}

	/**
	 * Adds the status at the front of a plain history list. A DatabaseWithTwitterArrayList stores
	 * it through addWithDatabase instead.
	 */
	private void addHistryList(TwitterStatus twitterStatus)
	{
		if (mdata.getHistoryList() != null)
		{
			if (!(mdata.getHistoryList() instanceof DatabaseWithTwitterArrayList))
			{
				mdata.getHistoryList().add(0, twitterStatus);
				Log.v("Stream", "ArrayMode");
			}
			else
			{
				Log.v("Stream", "DBAddHistory");
				((DatabaseWithTwitterArrayList) mdata.getHistoryList())
						.addWithDatabase(twitterStatus);
			}
		}
	}

	/**
	 * Looks for the status in the history by a linear scan on status id and adds it if it is
	 * missing. Nothing happens when there is no history list. Both callers pass isFavo false, so
	 * the favorite count changes are done in FavoriteTask itself, and isRetweet is not read.
	 */
	private void setNotifitionList(final TwitterStatus status,
			boolean isFavo, boolean isRetweet)
	{
		int position = -1;

		if (mdata.getHistoryList() != null)
		{
			for (int i = 0; i < mdata.getHistoryList().size(); i++)
			{
				TwitterStatus ts = mdata.getHistoryList().get(i);
				if (ts.getStatusId() == status.getStatusId())
				{
					position = i;
					break;
				}
			}
			if (position == -1)
			{
				TwitterAction.this.addHistryList(status);
			}

			if (isFavo)
			{
				status.setFavorite(true);
				status.setFavoriteCount(status.getFavoriteCount() + 1);
			}
			invaldateAdapter();
		}
	}
}
