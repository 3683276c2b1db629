/*
 * Follows a reply chain backwards from one status on a background thread, posting each fetched
 * status to the UI thread where it is added to the adapter. When the walk ends or fails, the
 * footer text is reset and the progress indicators are hidden.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class GetConversation {

	private Handler mHandler = new Handler();
	private final Activity activity;
	private final TwitterUser twitter;
	private final TwitterAdapter adapter;
	private final View view;
	GetConversation(final Activity activity, final TwitterUser twitter, final TwitterAdapter adapter, final View view) {
		this.activity = activity;
		this.twitter = twitter;
		this.adapter = adapter;
		this.view = view;
	}
	
	public void getConversation(final long statusId) {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					long id = statusId;
					twitter4j.Status status;
					// Each pass fetches the current status and then moves to its parent; the walk
					// stops once a status has no reply-to screen name, or on the first exception.
					do {
						status = twitter.twitter.showStatus(id);
						mHandler.post(new MyRunnable(new MakeTwitterStatus(activity).GetTwitterStatus(status, activity, twitter.userId, true)));
						id = status.getInReplyToStatusId();
					} while(status.getInReplyToScreenName() != null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs even after a failed fetch, so the footer never stays in its loading state.
				mHandler.post(new Runnable() {
					public void run() {
						if (view != null) {
							((TextView) view.findViewById(R.id.fut_bottomtext)).setText(R.string.ComvFooter);
							((ProgressBar) view.findViewById(R.id.progressBar_footer)).setVisibility(View.INVISIBLE);
						}
						activity.setProgressBarIndeterminateVisibility(false);
					}
				});		 
				return null;
			}
        };
        task.execute();
	}
	
	/**
	 * One runnable per status, so statuses reach the adapter newest first, in the order they were
	 * fetched.
	 */
	private class MyRunnable implements Runnable {
		private TwitterStatus ts;

		MyRunnable(final TwitterStatus ts) {
			this.ts = ts;
		}
		
		@Override
		public void run() {
			adapter.add(ts);
	        adapter.notifyDataSetChanged();
		}
	}
}
