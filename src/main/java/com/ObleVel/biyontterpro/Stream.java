/*
 * Connects one page's Twitter account to the twitter4j user stream and sends each incoming event
 * to that page's list, the shared notification history and pop-ups. StreamStatus builds a
 * TwitterStream from the page account's credentials and attaches MyUserStreamAdapter for events
 * and MyConnectionLifeCycleListener for connection state. destoryStream tears the stream down, and
 * StopStream runs that on an AsyncTask. Callbacks arrive on the stream's thread and pass UI work
 * to activity.runOnUiThread, where tweets are added to the page while busyFlag is false and held
 * in tmpList while it is true. The regular expression and the timeline pop-up are static, so every
 * Stream instance shares them.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.TweetToDatabase.DatabaseWithTwitterArrayList;
import com.ObleVel.biyontterpro.Util.MyHandler;
import com.ObleVel.biyontterpro.Util.StreamToast;
import com.ObleVel.biyontterpro.Util.StreamTweetToast;
import com.ObleVel.biyontterpro.Util.encryption;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.settings.StreamSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import twitter4j.ConnectionLifeCycleListener;
import twitter4j.DirectMessage;
import twitter4j.TwitterException;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.UserStreamAdapter;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

final public class Stream {

	private final Activity activity;
	/**
	 * True from the end of a successful StreamStatus until destoryStream or a switch of account.
	 * It gates ReStartStream, destoryStream and the token comparison in StreamStatus.
	 */
	private boolean streamFlag = false;
	private final TwitterArray twitterArray;
	private MyUserStreamAdapter mMyUserStreamAdapter = null;
	private TwitterStream twitterStream = null;
	/**
	 * Holds converted tweets that arrive while busyFlag is true. onPostExecute caps it at LISTSIZE
	 * entries by dropping index 0, and writeTemp or the next non-busy onPostExecute empties it
	 * into the page adapter.
	 */
	private ArrayList<TwitterStatus> tmpList = new ArrayList<TwitterStatus>();
	private TwitterAdapter subadapter =null;
	private Boolean busyFlag = false;
	private PageView<TwitterStatus, TwitterAdapter> userPage;
	private final TwitterOption mute;
	private final TextView textView;
	/**
	 * Set by MyConnectionLifeCycleListener on connect and disconnect. startStreamTweetToast
	 * creates a pop-up only while it is true.
	 */
	private boolean connectFlag=false;
	private final MyHandler mHandler = new MyHandler();
	/**
	 * Static, so stopStreamTweetToast on any instance closes a pop-up that another instance
	 * opened.
	 */
	private static StreamTweetToast streamTweetToast = null;
	private StreamToast mToast;
	/**
	 * Static and shared by all instances. The text of each tweet that passes the page filter is
	 * searched with it, and matches are also copied into the history list.
	 */
	private static Pattern regularExpression = null;
	/**
	 * Set by the first onException of a burst. It is cleared either by the next onConnect or when
	 * the 10-second timer ends. While it is set, further exceptions do nothing, and onConnect
	 * skips its "Connect" toast.
	 */
	private boolean errorFlag=false;

	/**
	 * Three times the tweet-size setting; a setting of 50 gives 150. It bounds both tmpList and
	 * the rows kept after a near-top trim.
	 */
	private final int LISTSIZE;
	private final boolean mNotifitionFavorite, mNotifitionRetweet, mNotifitionDirectMessage, mNotifitionReply, mNotifitionFollow,
			mNotifitionQuote,mNotifitionRtrt,mNotifitionBlock;
	private final boolean nameraka;
	private final MakeTwitterStatus mts;
	private final MyTwitterData mdata;

	/**
	 * Message code for scroll messages posted to mHandler. hasMessages(WHAT) tells whether an
	 * earlier scroll message is still pending.
	 */
	private static final int WHAT = 20;

	/**
	 * Reads every notification switch and the scroll setting once. Changed settings take effect
	 * only in a new Stream, for example one made by changeStream.
	 */
	public Stream(Activity mactivity, TwitterArray mtwitterArray, PageView<TwitterStatus, TwitterAdapter> muserPage) {
		activity = mactivity;
		userPage = muserPage;
		twitterArray = mtwitterArray;
		mute = TwitterHolder.getInstance(mactivity).getTwitterOption();
		LISTSIZE = MySettings.isTweetSize(mactivity) * 3;
		// The mode text view is looked up only inside TwitterProjectActivity; elsewhere it stays
		// null, and every use checks for that.
		if(activity instanceof TwitterProjectActivity){
			textView = (TextView) ((Activity) mactivity).findViewById(R.id.Main_textView_mode);
		}else{
			textView=null;
		}
		// A missing or empty preference leaves the static pattern as it was instead of clearing
		// it, so a pattern set by another instance survives.
		final String regular=PreferenceManager.getDefaultSharedPreferences(mactivity).getString("TwitterBiyonRegularExpression", null);
		if (regular != null && regular.length() > 0) {
			regularExpression = Pattern.compile(regular);
		}
		mts=new MakeTwitterStatus(activity);
		mNotifitionFavorite = StreamSettings.isNotifition_Favorite(activity);
		mNotifitionRetweet = StreamSettings.isNotifition_Retweet(activity);
		mNotifitionDirectMessage = StreamSettings.isNotifition_DirectMessage(activity);
		mNotifitionReply = StreamSettings.isNotifition_Reply(activity);
		mNotifitionFollow = StreamSettings.isNotifition_Follow(activity);
		mNotifitionQuote= StreamSettings.isNotifition_QuoteMessage(activity);
		mNotifitionRtrt= StreamSettings.isNotifition_RTRTMessage(activity);
		mNotifitionBlock=StreamSettings.isNotifition_BlockedMessage(activity);
		nameraka = MySettings.isNamerakaScroll(activity);
		mdata=TwitterHolder.getInstance(mactivity);

	}

	public final boolean isConnectFlag() {
		return connectFlag;
	}

	/**
	 * Null or empty clears the filter. An invalid pattern makes Pattern.compile throw
	 * PatternSyntaxException before the assignment, so the previous pattern stays in place.
	 */
	public static void setRegularExpression(String mregularExpression) {
		if (mregularExpression != null && mregularExpression.length() != 0) {
			regularExpression = Pattern.compile(mregularExpression);
		} else {
			regularExpression = null;
		}
	}

	public static String getRegularExpression() {
		return (regularExpression == null) ? null : regularExpression.pattern();
	}

	/**
	 * Setting true only diverts later tweets into tmpList. Setting false flushes at once only when
	 * the page has finished loading its timeline; otherwise the queue waits for the next tweet or
	 * writeTemp call.
	 */
	public void setBusyFlag(boolean mBusyFlag) {
		busyFlag = mBusyFlag;
		// Clearing the flag flushes the queue once the column has loaded.
		if (!busyFlag&&userPage.getIsLoadTimeline()) {

			writeTemp();
		}
	}

	public boolean getBusyFlag() {
		return this.busyFlag;

	}

	public void setSubAdapter(TwitterAdapter subadapter){
		this.subadapter=subadapter;
	}
	

	public boolean getflag() {
		return streamFlag;
	}

	/**
	 * Does nothing unless streamFlag is set. Normally it runs on StopTask's background thread. The
	 * finally block clears streamFlag even when a step above throws, so a later StreamStatus can
	 * still start a new stream.
	 */
	public void destoryStream() {
		if (streamFlag) {
			try {
				if (twitterStream != null) {
					twitterStream.cleanUp();
					twitterStream.shutdown();
				}
				twitterStream=null;
				mToast.stop();
				mToast=null;
				streamFlag=false;
				stopStreamTweetToast();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				streamFlag = false;
				Log.v("Stream", "stopStream");
			}
		}
	}

	/**
	 * Asynchronous: it returns before the shutdown runs, so getflag may still report true right
	 * afterwards.
	 */
	public void StopStream() {
		new StopTask().execute();
	}

	/**
	 * Exceptions from StreamStatus are swallowed here, so a failed restart leaves streamFlag false
	 * without any message.
	 */
	public void ReStartStream() {
		if (!streamFlag) {
			try {
				StreamStatus();
			} catch (Exception ex) {
			}
		}
	}

	//待ち受け列をフッシュして待ち受け列に残った待ち受けクリアする
	public void writeTemp() {
		// The size is captured before the queue is cleared because the scroll adjustment below
		// needs the number of rows that were flushed.
		int size = tmpList.size();
		if (size > 0) {
			try {
				for (TwitterStatus data : tmpList) {
					userPage.adapter.addList(data);
				}
				tmpList.clear();
				userPage.adapter.notifyDataSetChanged();
				try {
					// Shifts the selection by the number of flushed rows and keeps the same pixel
					// offset y. For example, first visible row 1 plus 3 flushed rows gives size11
					// 4, which takes the near-top branch.
					int position = userPage.listView.getFirstVisiblePosition();
					// getChildAt(0) is null when no rows are visible. The resulting exception is
					// caught by the inner catch, which only logs, and the rows stay added.
					int y = userPage.listView.getChildAt(0).getTop();
					int size11 = position + size;
					// Near the top, the list is trimmed and, only when the scroll setting is on,
					// the selection is set with a minimum of 2 and a WHAT message with arg1 100 is
					// posted if none is pending. With the setting off, the selection is not moved
					// in this branch.
					if (size11 <= 4) {

						if (userPage.getItemSize() > LISTSIZE) {
							// Removes from the last index down to LISTSIZE+1, leaving LISTSIZE+1
							// rows. With LISTSIZE 150 and 160 rows, indices 159 through 151 are
							// disposed and then removed.
							for (int i = userPage.adapter.getCount() - 1; i > LISTSIZE; i--) {
								userPage.getItem(i).dispose();
								userPage.removeItem(i);
							}
							userPage.adapter.notifyDataSetChanged();
						}
						if (nameraka) {
							if (!mHandler.hasMessages(WHAT)) {
								userPage.listView.setSelectionFromTop((size11 < 2) ? 2 : size11, y);
								mHandler.sendMessage(mHandler.obtainMessage(WHAT, 100, 0));
							} else {
								userPage.listView.setSelectionFromTop(size11, y);
							}
						}
					} else {
						userPage.listView.setSelectionFromTop(size11, y);
					}
				} catch (Exception ex) {
					Log.v("StreamAdd ", "ScrollChange Error");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Cancels any pending scroll message so it cannot act on the page after the caller stops using
	 * it.
	 */
	public void stopHandler() {
		mHandler.removeMessages(WHAT);
	}

	/**
	 * The old stream's shutdown is asynchronous, so for a short time the old and the new stream
	 * can both be connected.
	 */
	public static Stream changeStream(Stream old_stream, Activity mactivity, TwitterArray mtwitterArray, PageView<TwitterStatus, TwitterAdapter> muserPage) {
		old_stream.StopStream();
		final Stream mstream = new Stream(mactivity, mtwitterArray, muserPage);
		mstream.StreamStatus();
		return mstream;
	}

	/**
	 * Does nothing without a page and its account. An existing stream for the same access token is
	 * kept. For a different token, the old stream is replaced.
	 */
	public void StreamStatus() {
		if (userPage != null && userPage.pageData.listTwitter != null) {
			if (streamFlag) {
				try {
					// Compares the raw token strings with contains. A match means the stream
					// already serves this account, so nothing is restarted.
					if (twitterStream.getOAuthAccessToken().getToken()
							.contains(userPage.pageData.listTwitter.twitter.getOAuthAccessToken().getToken())) {
						return;
					} else {
						// The old stream and toast are captured in locals and shut down on a new
						// thread, so the caller does not wait for the connection to close. The
						// fields are then reused for the new stream.
						final TwitterStream oldStream = twitterStream;
						final StreamToast oldToast = mToast;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									oldStream.cleanUp();
									oldStream.shutdown();
									oldToast.stop();
									stopStreamTweetToast();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}).start();
						streamFlag = false;
					}
				} catch (Exception ex) {
					// Any exception while comparing tokens abandons the start and leaves
					// streamFlag and the current stream unchanged.
					return;
				}
			}
			mMyUserStreamAdapter = new MyUserStreamAdapter();
			ConfigurationBuilder builder = new ConfigurationBuilder();
			AccessToken accessToken = null;
			try {
				// Consumer key, secret and access token are copied from the page's own Twitter
				// instance. A TwitterException here returns before any stream exists.
				accessToken = userPage.pageData.listTwitter.twitter.getOAuthAccessToken();
				builder.setOAuthConsumerKey(userPage.pageData.listTwitter.twitter.getConfiguration().getOAuthConsumerKey());
				builder.setOAuthConsumerSecret(userPage.pageData.listTwitter.twitter.getConfiguration().getOAuthConsumerSecret());
			} catch (TwitterException e) {
				e.printStackTrace();
				return;
			}
			builder.setOAuthAccessToken(accessToken.getToken());
			builder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
			builder.setUserStreamRepliesAllEnabled(false);
			builder.setIncludeEntitiesEnabled(true);
			// Timeouts, retries and own-retweet inclusion are applied only
			// when stream settings are enabled. Otherwise the twitter4j defaults apply.
			if (StreamSettings.isStreamSettingsEnabled(activity)) {
				builder.setHttpStreamingReadTimeout(StreamSettings.getTimeout(activity));
				builder.setHttpConnectionTimeout(StreamSettings.getConnectionTimeout(activity));
				builder.setHttpRetryCount(StreamSettings.getRetryNum(activity));
				builder.setHttpRetryIntervalSeconds(StreamSettings.getRetrySecond(activity));
				builder.setHttpReadTimeout(StreamSettings.getHttpReadTimeout(activity));
				builder.setIncludeMyRetweetEnabled(!MySettings.isHideRetweet(activity));
			}

			Configuration conf = builder.build();
			TwitterStreamFactory twitterStreamFactory = new TwitterStreamFactory(conf);

			twitterStream = twitterStreamFactory.getInstance();
			twitterStream.addListener(mMyUserStreamAdapter);
			twitterStream.addConnectionLifeCycleListener(new MyConnectionLifeCycleListener());
			// twitter4j runs the user stream on its own thread, so the listener callbacks below
			// run off the UI thread.
			twitterStream.user();
			// Hands the page to mHandler before the first tweet can post a WHAT message.
			mHandler.setData(userPage);
			mToast = new StreamToast(activity);
			// Set only after the stream is started and mToast exists. An exception on an earlier
			// line leaves the flag false.
			streamFlag = true;
			Log.v("Stream", "Start!");
		}
	}

	/** Shows a pop-up through mToast, unless the stream was stopped after the call was queued. */
	private void makeToast(final String imageUrl, final int color, final String title, final CharSequence mainText,
			final String name, boolean isLong) {
		// Reads the field once into a local, so destoryStream nulling mToast between the check and
		// the call cannot cause a failure here.
		final StreamToast toast = mToast;
		if (toast != null) toast.makeToast(imageUrl, color, title, mainText, name, isLong);
	}

	public void stopStreamTweetToast() {
		if (streamTweetToast != null) {
			streamTweetToast.stop();
			streamTweetToast = null;
		}
	}

	/**
	 * Replaces any open pop-up. It is opened only while connected and is seeded with the page's
	 * first item, or with null when the page is empty. Failures are reported in a "NoTweet!"
	 * toast.
	 */
	public void startStreamTweetToast() {
		if (streamTweetToast != null) {

			stopStreamTweetToast();
		}
		if (isConnectFlag()) {
			TwitterStatus status = null;
			try {
				if (userPage.getItemSize() > 0) {
					status = userPage.getItem(0);
				}
				streamTweetToast = new StreamTweetToast(activity, status);
			} catch (Exception ex) {
				Toast.makeText(activity, "NoTweet!" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean isShowStreamTweetToast() {
		return streamTweetToast != null;
	}

	private void invaldateAdapter() {
		if (mdata.getHistoryAdapter() != null) {
			mdata.getHistoryAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Ordinary lists get the status at index 0, newest first. A DatabaseWithTwitterArrayList adds
	 * it through addWithDatabase instead. Without a history list nothing is recorded.
	 */
	private void addHistryList(TwitterStatus twitterStatus) {
		if (mdata.getHistoryList() != null) {
			if (!(mdata.getHistoryList() instanceof DatabaseWithTwitterArrayList)) {
				mdata.getHistoryList().add(0, twitterStatus);
				Log.v("Stream", "ArrayMode");
			} else {
				Log.v("Stream","DBAddHistory");
				((DatabaseWithTwitterArrayList) mdata.getHistoryList()).addWithDatabase(twitterStatus);
			}
		}
	}

	/**
	 * Runs destoryStream on a background thread so the stream's cleanUp and shutdown do not run on
	 * the calling thread.
	 */
	public class StopTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			destoryStream();
			return null;
		}
	}

	/**
	 * ストリーム受信リスナ
	 *
	 */
	public class MyUserStreamAdapter extends UserStreamAdapter {
		/**
		 * Only the first exception of a burst is handled. It turns the mode text red and starts a
		 * 10-second timer on the UI thread, because CountDownTimer needs a Looper. If onConnect
		 * has not cleared errorFlag by the end, a ConnectError toast appears. Either way the flag
		 * is then reset.
		 */
		@Override
		public void onException(java.lang.Exception ex) {
			super.onException(ex);
			if (!errorFlag) {
				errorFlag = true;
				try {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (textView != null) {
								try {
									textView.setTextColor(Color.RED);
								} catch (Exception ex) {
								}
							}
							try {
								new CountDownTimer(10000, 10000) {
									@Override
									public void onFinish() {
										if(errorFlag){
											Toast.makeText(activity, "ConnectError!≡(　εX)", Toast.LENGTH_SHORT).show();
										}
										errorFlag=false;

									}

									@Override
									public void onTick(long l) {


									}

								}.start();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Every status goes through addStatus, which converts, filters and then hands it to the UI
		 * thread.
		 */
		@Override
		public void onStatus(twitter4j.Status status) {
			super.onStatus(status);
			addStatus(status);
		};

		/**
		 * The history entry is always written. Only the pop-up depends on the block switch, which
		 * also covers onUnblock.
		 */
		@Override
		public void onBlock(final User source, final User blockedUser) {
			super.onBlock(source, blockedUser);
			final String text=String.format(activity.getString(R.string.block_message),
					source.getScreenName(),source.getName(),blockedUser.getScreenName(),blockedUser.getName());
			setNotifitionList(text, source, null);
			if (mNotifitionBlock) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						makeToast(source.getProfileImageURL(), Color.parseColor("#FFFF00"),
								String.format(activity.getString(R.string.block_title), source.getScreenName(), source.getName())
								, text,source.getScreenName(),true);
					}
				});
			}

		};

		@Override
		public void onUnblock(final User source,final User unblockedUser) {
			super.onUnblock(source, unblockedUser);
			final String text=String.format(activity.getString(R.string.unblock_message),
					source.getScreenName(),source.getName(),unblockedUser.getScreenName(),unblockedUser.getName());
			setNotifitionList(text, source, null);
			if (mNotifitionBlock) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						makeToast(source.getProfileImageURL(), Color.parseColor("#FFFF00"),
								String.format(activity.getString(R.string.unblock_title), source.getScreenName(), source.getName())
								, text,source.getScreenName(),true);
					}
				});
			}

		};

		/**
		 * Unlike block and follow events, the history entry here is written only when the switch
		 * is on. The same format string gets the tweet text for history and an empty third
		 * argument for the pop-up title, with the text passed as the body.
		 */
		@Override
		public void onRetweetedRetweet(final User source,final User target,final twitter4j.Status retweetedStatus) {
			super.onRetweetedRetweet(source, target, retweetedStatus);
			if (mNotifitionRtrt) {
				final String text=String.format(activity.getString(R.string.retweetedretweet_message), source.getScreenName(),
						source.getName(), retweetedStatus.getText());
				setNotifitionList(text, source, retweetedStatus);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						makeToast(source.getProfileImageURL(), Color.parseColor("#FFFF00"),
								String.format(activity.getString(R.string.retweetedretweet_message), source.getScreenName(), source.getName(),"")
								,retweetedStatus.getText(),source.getScreenName(),true);
					}
				});
			}

		};

		@Override
		public void onQuotedTweet(final User source,final User target,final twitter4j.Status quotingTweet) {
			super.onQuotedTweet(source, target, quotingTweet);
			if (mNotifitionQuote) {
				final String text=String.format(activity.getString(R.string.quoted_message), source.getScreenName(),
								source.getName(), quotingTweet.getText());
				setNotifitionList(text, source, quotingTweet);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						makeToast(source.getProfileImageURL().toString(), Color.parseColor("#FFFF00"),
                                String.format(activity.getString(R.string.quoted_message), source.getScreenName(), source.getName(), "")
								,quotingTweet.getText(),source.getScreenName(),true);
					}
				});
			}

		};

		/**
		 * Favorites made by the default account are ignored entirely. Others get a pop-up when
		 * enabled and are always merged into history by the favorite-specific setNotifitionList.
		 */
		@Override
		public void onFavorite(final User source, final User target, final twitter4j.Status favoritedStatus) {
			super.onFavorite(source, target, favoritedStatus);
			if (source.getId() != twitterArray.getDefaultUserId()) {
				if (mNotifitionFavorite) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(2, favoritedStatus, source);
						}
					});
				}
				setNotifitionList(favoritedStatus, source);
			}
		};

		/**
		 * Takes num from Biyooooon.returnExp(5), records it against the favoriting user's screen
		 * name, and shows it in the title. Exceptions are swallowed so a failed pop-up does not
		 * break the stream callback.
		 */
		private void showToast(int type, final twitter4j.Status status, final User _source) {

			try {
				int num = Biyooooon.returnExp(5);
				Biyooooon.setScreenName(_source.getScreenName(), num, -1);

				mToast.makeToast(_source.getProfileImageURL(), Color.GREEN,
						String.format(activity.getString(R.string.fav_message), _source.getScreenName(), _source.getName(), num)
						, status.getText(),_source.getScreenName(),false);

			} catch (Exception ex) {

			}
		}

		;

		/**
		 * The history entry is always written; the pop-up shares the favorite switch with
		 * onFavorite.
		 */
		@Override
		public void onFavoritedRetweet(final User source, final User target, final twitter4j.Status favoritedStatus) {
			super.onFavoritedRetweet(source, target, favoritedStatus);
			try {
				String text = String.format(activity.getString(R.string.favoretweet_message), source.getScreenName(), source.getName(), favoritedStatus.getText());
				setNotifitionList(text, source, favoritedStatus);
				if (mNotifitionFavorite) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							makeToast(source.getProfileImageURL(), Color.GREEN,
									String.format(activity.getString(R.string.favoretweet_message), source.getScreenName(), source.getName(),"")
									,favoritedStatus.getText(),source.getScreenName(),false);
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Log.v("onFavoritedRetweet", source.getScreenName());
		};

		/**
		 * The history entry is always written, and the pop-up is gated by the follow switch that
		 * onFollow also uses.
		 */
		@Override
		public void onUnfollow(final User source, final User unfollowedUser) {
			super.onUnfollow(source, unfollowedUser);
			try {
				final String text = String.format(activity.getString(R.string.unfollow_message), source.getScreenName(), source.getName(),
						unfollowedUser.getScreenName(), unfollowedUser.getName());
				setNotifitionList(text, source, null);
				if (mNotifitionFollow) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							makeToast(source.getProfileImageURL(), Color.parseColor("#FFFF00"),
									String.format(activity.getString(R.string.unfollow_title), source.getScreenName(), source.getName())
									, text,source.getScreenName(),true);
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.v("onUnFollow", source.getScreenName());
		};

		@Override
		public void onFollow(final User source, final User followedUser) {
			try {
				final String text = String.format(activity.getString(R.string.follow_message), source.getScreenName(),
						source.getName(), followedUser.getScreenName(), followedUser.getName());
				setNotifitionList(text, source, null);
				if (mNotifitionFollow) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							makeToast(source.getProfileImageURL(), Color.parseColor("#FFFF00"),
									String.format(activity.getString(R.string.follow_mtitle), source.getScreenName(),
											source.getName()), text,source.getScreenName(),true);

						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.v("onFollow", source.getScreenName());
			super.onFollow(source, followedUser);
		};

		/**
		 * Direct messages only produce a pop-up; no history entry is made.
		 */
		@Override
		public void onDirectMessage(final DirectMessage directMessage) {
			try {

				if (mNotifitionDirectMessage) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							makeToast(directMessage.getSender().getProfileImageURL().toString(),
									Color.parseColor("#00FF00"),
									String.format(activity.getString(R.string.dm_message),
											directMessage.getSenderScreenName(), directMessage.getSender().getName()),
									directMessage.getText(), directMessage.getSenderScreenName(),true);
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onDirectMessage(directMessage);
		};

		/**
		 * Runs on the UI thread, called from addStatus. Replies that are not retweets get a reply
		 * pop-up and go into subadapter. Retweets flagged as replies, made by someone other than
		 * the page's user, get a retweet pop-up and replace their history entry. Then the tweet is
		 * queued or shown.
		 */
		protected void onPostExecute(TwitterStatus result) {
			if (result != null) {
				if (result.getIsReplyed()) {
					if (!result.getRetweet()) {
						if (mNotifitionReply) {

							showToast(0, result);
						}
						if (subadapter != null && !result.getRetweet()) {
							subadapter.addList(result);
							subadapter.notifyDataSetChanged();
						}

					} else if (result.getRetweetUserId() != userPage.listStatus.userId) {
						if (mNotifitionRetweet) {
							showToast(1, result);
						}
						setNotifitionList(result);
					}
				}
				if (Stream.this.getBusyFlag()) {
					// While busy, the newest tweet is queued and the oldest is dropped past
					// LISTSIZE. With LISTSIZE 150, the 151st entry pushes out index 0.
					tmpList.add(result);
					if (tmpList.size() > LISTSIZE) {
						try {
							tmpList.remove(0);
						} catch (Exception ex) {
						}
					}
				} else {
					// Queued tweets are added before the new one, keeping arrival order. tmpwrite
					// becomes 2 when a queue was flushed, which widens the near-top limit from 2
					// to 4.
					int size=tmpList.size();
					int tmpwrite=0;
					try {
						if(size>0) {
							for (TwitterStatus data : tmpList) {
								userPage.adapter.addList(data);
							}
							tmpwrite =2;

							tmpList.clear();
						}

						userPage.adapter.addList(result);

						userPage.adapter.notifyDataSetChanged();
					} catch (Exception ex) {
						Log.v("StreamAdd", "StreamAddError:" + result.getScreenName());
					}

					try {
						int position = userPage.listView.getFirstVisiblePosition();
						int y = userPage.listView.getChildAt(0).getTop();
						// Counts the queued rows plus the new one. At position 0 with no queue,
						// size11 is 1, so the near-top branch trims the list and, when enabled,
						// selects row 2.
						int size11=position+(size+1);
						if (size11<=2+tmpwrite) {

							if (userPage.adapter.getCount() > LISTSIZE) {
								for (int i = userPage.adapter.getCount() - 1; i > LISTSIZE; i--) {
									userPage.getItem(i).dispose();
									userPage.removeItem(i);
								}
								userPage.adapter.notifyDataSetChanged();
							}
							if (nameraka) {
								if (!mHandler.hasMessages(WHAT)) {
									userPage.listView.setSelectionFromTop((size11 < 2) ? 2 : size11, y);
									mHandler.sendMessage(mHandler.obtainMessage(WHAT, 100, 0));
								} else {
									userPage.listView.setSelectionFromTop(size11, y);
								}
							}

						} else {

							userPage.listView.setSelectionFromTop(size11, y);
						}
					} catch (Exception ex) {
						Log.v("StreamAdd ", "ScrollChange Error");
					}
				}

				// The timeline pop-up is fed only while its setting is still on; otherwise it is
				// closed here.
				if (streamTweetToast != null) {
					if (MySettings.isShowPopupTimeline(activity)) {
						streamTweetToast.makeToast(result);
					} else {
						stopStreamTweetToast();
					}
				}
			}

		}

		/**
		 * Runs on the stream's thread. A status that fails conversion is logged and dropped.
		 */
		private void addStatus(final twitter4j.Status mStatus) {
			TwitterStatus status;
			try {
				status = mts.GetTwitterStatus(mStatus, activity,userPage.pageData.listTwitter.userId,true);
			}catch(Exception ex){
				Log.v("TweetTimeline","Stream list error!" + mStatus.getUser().getScreenName()+mStatus.getText());
				return;
			}
			// The regular expression is tested only on tweets that pass the mode or mute check
			// below. Matches go into history from this thread, and only the adapter refresh is
			// sent to the UI thread.
			final TwitterStatus currentStatus=status;
			// モード40では対象ユーザーのツイートだけを通し、それ以外はミュート判定に従う
			if (userPage.getMode() == 40
					? mStatus.getUser().getId() == userPage.pageData.targetId
					: !mute.judgeMute(activity, userPage, twitterArray, currentStatus, true, userPage.getMode())) {
				if (regularExpression != null) {
					try {
						if (regularExpression.matcher(mStatus.getText()).find()) {
							addHistryList(status);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									invaldateAdapter();
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// onPostExecute runs before playData, so the tweet is on the page before any game
				// message in it is acted on.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(currentStatus);
						playData(currentStatus);
					}
				});
			}
		}
		/**
		 * Type 0 is a reply pop-up whose title includes num from Biyooooon.returnExp(6). Type 1 is
		 * a retweet pop-up built from the retweeter's fields. Any other type shows nothing.
		 */
		private void showToast(int type, final TwitterStatus result) {
			try {
				if (type == 0) {
					int num = Biyooooon.returnExp(6);
					mToast.makeToast(result.getProfileImageUrl().toString(), Color.parseColor("#00FFFF"),
							String.format(activity.getString(R.string.reply_message),
									result.getScreenName(), result.getName(), num)
							,result.getText(),result.getScreenName(),true);
				} else if (type == 1) {
					mToast.makeToast(result.getRetweetToProfileImageUrl(), Color.parseColor("#FF0000"),
							String.format(activity.getString(R.string.retweet_message),
									result.getRetweetToScreenName(), result.getRetweetToName())
							, result.getText(), result.getRetweetToScreenName(),false);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		/**
		 * Acts only when the player is enabled, and only on non-retweets from users other than the
		 * default account whose text starts with the prefix.
		 */
		private void playData(TwitterStatus result) {
			try {
				if (Biyooooon.getMyPlayer().getIsEnabled() && !result.getRetweet()
						&& result.getUserId() != twitterArray.getDefaultUserId()) {
					if (result.getText().toString().startsWith("PlayBiyon:")) {
						String str =
								encryption.decrypt("Match2Player4Twitter", result.getText().toString().substring("PlayBiyon:".length()));
						int index;
						ArrayList<String> list = new ArrayList<String>();
						// Takes the first four comma-terminated fields. If there are fewer than
						// four commas, indexOf returns -1, substring throws, and the outer catch
						// logs and ignores the tweet.
						for (int i = 0; i < 4; i++) {
							index = str.indexOf(",");
							list.add(str.substring(0, index));
							str = str.substring(index + 1);
						}

						// The fourth field is a millisecond time. The message is used only while
						// that time plus 10000 is not earlier than the device clock.
						if (Long.parseLong(list.get(3)) + 10000L >= (new Date()).getTime()) {
							if (result.getScreenName().contains(list.get(1))) {
								PlayUserStatus pus = Biyooooon.getMyPlayer();
								if (pus != null) {
									// When speedTh passes, an evasion toast is shown and the extra
									// speed is cleared. Otherwise the first field is checked for
									// S, then K, then E, so a value with several letters takes the
									// first match.
									if (pus.speedTh(pus.SpeedPoint() + pus.getExSpeedPoint())) {
										Toast.makeText(activity, String.format(activity.getString(R.string.play_kaihi), list.get(1)), Toast.LENGTH_SHORT)
												.show();
										pus.clearExSpeedPoint();
									} else {
										if (list.get(0).contains("S")) {
											try {
												// The new value is HitPoint minus the third field
												// plus both defense values. For example, 100 − 30 +
												// 5 + 2 gives 77. The extra defense is then cleared.
												int damage = pus.HitPoint() - Integer.parseInt(list.get(2)) + pus.DefensePoint() + pus.getExDefensePoint();
												pus.HitPoint(damage);
												pus.clearExDefensePoint();
												Toast.makeText(activity,
														String.format(activity.getString(R.string.play_sAtt), list.get(1), (pus.getHitPoint() - damage)),
														Toast.LENGTH_SHORT).show();
											} catch (Exception ex) {
											}
										} else if (list.get(0).contains("K")) {
											try {
												int damage = pus.HitPoint() - Integer.parseInt(list.get(2)) + pus.DefensePoint() + pus.getExDefensePoint();
												pus.HitPoint(damage);
												pus.clearExDefensePoint();
												Toast.makeText(activity,
														String.format(activity.getString(R.string.play_mAtt), list.get(1), (pus.getHitPoint() - damage)),
														Toast.LENGTH_SHORT).show();
											} catch (Exception ex) {
											}
										} else if (list.get(0).contains("E")) {
											try {
												int damage = pus.HitPoint() - Integer.parseInt(list.get(2)) + pus.DefensePoint() + pus.getExDefensePoint();
												pus.HitPoint(damage);
												pus.clearExDefensePoint();
												Toast.makeText(activity,
														String.format(activity.getString(R.string.play_bAtt), list.get(1), (pus.getHitPoint() - damage)),
														Toast.LENGTH_SHORT).show();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							}

						}
					}
				}
			} catch (Exception ex) {
				Log.v("m(_ _)m", "m(_ _)m");
			}
		}

		/**
		 * Builds a history entry on the UI thread from the acting user's details, the given text
		 * and the current date. When a status is supplied, its converted entities, counts and
		 * retweet fields are copied onto the entry.
		 */
		private void setNotifitionList(final String Text, final User source, twitter4j.Status status) {
			final twitter4j.Status mStatus = status;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TwitterStatus origStatus = null;
					if ((!(mStatus == null))) {
						origStatus = new MakeTwitterStatus(activity).GetTwitterStatus(mStatus, activity, userPage.pageData.userId,false);
					}
					TwitterStatus ts = new TwitterStatus();
					ts.setScreenName(source.getScreenName());
					ts.setUserId(source.getId());
					ts.setName(source.getName());
					ts.setProfileImageUrl(source.getProfileImageURL());
					ts.setIsProtected(source.isProtected());
					ts.setDate(new Date());
					ts.setText(Text);
					ts.setVia("");
					if (origStatus != null) {
						ts.setMediaEntity(origStatus.getMediaEntity());
						ts.setURLEntities(origStatus.getURLEntities());
						ts.setFavorite(origStatus.getFavorite());
						ts.setFavoriteCount(origStatus.getFavoriteCount());
						ts.setIsFavStatus(origStatus.getIsFavStatus());
						ts.setIsProtected(origStatus.getIsProtected());
						ts.setHashtagEntity(origStatus.getHashtagEntity());
						ts.setIsReplyed(origStatus.getIsReplyed());
						ts.setReplyScreenName(origStatus.getReplyScreenName());
						ts.setReplyId(origStatus.getReplyId());
						ts.setRetweet(origStatus.getRetweet());
						ts.setRetweetCount(origStatus.getRetweetCount());
						ts.setRetweetToName(origStatus.getRetweetToName());
						ts.setRetweetId(origStatus.getRetweetId());
						ts.setRetweetToScreenName(origStatus.getRetweetToScreenName());
						ts.setRetweetCount(origStatus.getRetweetCount());
						ts.setRetweetUserId(origStatus.getRetweetUserId());
						ts.setRetweetToProfileImageUrl(origStatus.getRetweetToProfileImageUrl());
						ts.setuserMentionEntity(origStatus.getuserMentionEntity());


					}
					addHistryList(ts);
					invaldateAdapter();

				}
			});

		}

		/**
		 * Removes the first non-favorite entry with the same status id and then adds this one at
		 * the front. A repeated retweet report therefore moves to the top instead of appearing
		 * twice. Favorite entries are left alone.
		 */
		private void setNotifitionList(TwitterStatus result) {
			if (mdata.getHistoryList() != null) {
				for (int i = 0; i < mdata.getHistoryList().size(); i++) {
					TwitterStatus ts = mdata.getHistoryList().get(i);
					if (!ts.getIsFavStatus() && (ts.getStatusId() == (result.getStatusId()))) {
						mdata.getHistoryList().remove(i);
						break;
					}
				}
				addHistryList(result);
				invaldateAdapter();
			}

		}

		/**
		 * Merges favorites per status on the UI thread. An existing favorite entry gets its count
		 * raised by one and the latest user's details, but keeps its place in the list. Otherwise
		 * a new entry with count 1 is added at the front.
		 */
		private void setNotifitionList(final twitter4j.Status favoritedStatus, final User user) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int position = -1;
					if (mdata.getHistoryList() != null) {
						for (int i = 0; i < mdata.getHistoryList().size(); i++) {
							TwitterStatus ts = mdata.getHistoryList().get(i);
							if (ts.getIsFavStatus() && (ts.getStatusId() == (favoritedStatus.getId()))) {
								position = i;
								break;
							}
						}
						if (position != -1) {
							TwitterStatus ts = mdata.getHistoryList().get(position);
							ts.setFavoriteCount(ts.getFavoriteCount() + 1);
							ts.setRetweetToScreenName(user.getScreenName());
							ts.setRetweetUserId(user.getId());
							ts.setRetweetToName(user.getName());
							ts.setRetweetToProfileImageUrl(user.getProfileImageURL());
						} else {
							TwitterStatus ts =
									new MakeTwitterStatus(activity).GetTwitterStatus(favoritedStatus, activity, userPage.pageData.listTwitter.userId,false);
							ts.setIsFavStatus(true);
							ts.setFavorite(false);
							ts.setFavoriteCount(1);
							ts.setRetweetToScreenName(user.getScreenName());
							ts.setRetweetUserId(user.getId());
							ts.setRetweetToName(user.getName());
							ts.setRetweetToProfileImageUrl(user.getProfileImageURL());
							addHistryList(ts);
						}

						invaldateAdapter();
					}

				}
			});

		}

	}

	/**
	 * Tracks the connection in connectFlag and adjusts the priority of the thread that delivers
	 * the calls.
	 */
	public class MyConnectionLifeCycleListener implements ConnectionLifeCycleListener {

		@Override
		public void onCleanUp() {

		}

		@Override
		public void onConnect() {
			// Raises the priority of the calling stream thread while connected; onDisconnect puts
			// it back to default.
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			connectFlag=true;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (textView != null) {
						try {
							if (MySettings.isTheme_white(activity)) {
								textView.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));
							} else {
								textView.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// Starts the automatic timeline load only once. The page is marked loaded
					// right after execute and before the load completes.
					if (userPage.listStatus.getAutoLoading() && !userPage.getIsLoadTimeline()) {
						GetTimeline2 mGetTimeline2 = new GetTimeline2(activity,TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter(), userPage, false,false);
						mGetTimeline2.execute();
						userPage.setTimelineLoadFinished(true);
					}
					try {
						// A reconnect after an error clears errorFlag silently, which also stops
						// the pending ten-second ConnectError toast.
						if (errorFlag) {
							errorFlag = false;
						} else {
							Toast.makeText(activity, "Connect≡(　ε:)", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
						ex.printStackTrace();
					}
				}
			});
		}

		/**
		 * Only lowers the priority and clears connectFlag. The mode text colour changes only
		 * through onException.
		 */
		@Override
		public void onDisconnect() {

			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
			connectFlag=false;
		}

	}

}
