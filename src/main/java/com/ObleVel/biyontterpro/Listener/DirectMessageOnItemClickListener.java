/*
 * Handles taps on the direct-message list. A tap on the footer row fetches more messages. A tap on
 * a message opens a dialog with that message as its header and one action row per option: reply,
 * sender profile, delete for the default account's own messages, and one row per media or URL
 * entity. Each row carries an action code in its DialogStatus, and the click handler reads it back
 * through getColor() to choose what to do. Deletion runs in DeleteDirectMessage, which calls the
 * API in the background and then removes the message from the adapter.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogOfDownloadTask;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.DirectMessageAdapter;
import com.ObleVel.biyontterpro.GetDirectMessageTask;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.SetPost;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.Util.LoadTweetStatus;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

import twitter4j.DirectMessage;
import twitter4j.MediaEntity;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.URLEntity;

public class DirectMessageOnItemClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final TwitterArray twitterArray;
	private final DirectMessageAdapter adapter;
	private final View footer;

	public DirectMessageOnItemClickListener(Activity activity,
			TwitterArray twitterArray, DirectMessageAdapter adapter, View footer) {
		this.activity = activity;
		this.twitterArray = twitterArray;
		this.adapter = adapter;
		this.footer = footer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			// The footer sits after the last message, so any position at or past getCount() means
			// the footer was tapped.
			if (footer != null && position >= adapter.getCount()) {
				new GetDirectMessageTask(activity,
						twitterArray.getDefaultTwitter(), adapter, footer,
						false).execute();
			}
			// Footer taps fail this bounds check, so they never open the dialog.
			if (position >= 0 && position < adapter.getCount()) {

			showDialog(position);
			}
		}
	}

	private void showDialog(final int position) {
		final DirectMessage message = adapter.getItem(position);

		final MyAlertDialog dialog = new MyAlertDialog(activity);

		final ListView dialogListView = new ListView(activity);
		// Builds the header by rendering the message through a throwaway one-item adapter. Because
		// the header takes list position 0, every action row appears at its list index plus one.
		ArrayList<DirectMessage> testl = new ArrayList<DirectMessage>();
		testl.add(message);
		View v = new DirectMessageAdapter(activity,
				R.layout.directmessage_row, testl).getView(0, null, null);
		v.setBackgroundColor(Color.parseColor("#A9192030"));
		dialogListView.addHeaderView(v);
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();

		// The last argument is the action code: 7 reply, 5 profile, 8 delete and 6 link.
		list.add(new DialogStatus(R.drawable.email, activity.getString(
				R.string.reply), 7));

		list.add(new DialogStatus(R.drawable.user, String.format("@%s",
				message.getSenderScreenName()), 5));
		// Delete is offered only for messages the default account sent.
		if (message.getSenderId() == twitterArray.getDefaultUserId()) {
			list.add(new DialogStatus(R.drawable.user, activity
					.getString(R.string.delete), 8));
		}
		// Each entity row is labelled with its display URL, and case 6 uses that label to find the
		// entity again.
		if (message.getMediaEntities() != null
				&& message.getMediaEntities().length > 0) {
			for (MediaEntity media : message.getMediaEntities()) {
				list.add(new DialogStatus(R.drawable.url, media
						.getDisplayURL(), 6));
			}
		}
		if (message.getURLEntities() != null
				&& message.getURLEntities().length > 0) {
			for (URLEntity media : message.getURLEntities()) {
				list.add(new DialogStatus(R.drawable.url2, media
						.getDisplayURL(), 6));
			}
		}

		DialogAdapter dialogAdapter = new DialogAdapter(activity,
				R.layout.dialog_row, list);

		dialogListView.setAdapter(dialogAdapter);
		dialogListView.setScrollingCacheEnabled(false);
		dialogListView.setBackgroundResource(R.color.basic_blue3);
		dialogListView.setDivider(activity.getResources().getDrawable(
				R.color.rowd_blue));
		dialogListView.setDividerHeight(2);
		dialogListView.setBackgroundResource(R.drawable.toast_background);
		dialog.setView(dialogListView);

		dialog.show();

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row. It does nothing and leaves the dialog open.
				switch (position) {
				case 0:
					break;
				default:
					// Subtracts one to undo the header offset when indexing the action list.
					switch (list.get(position - 1).getColor()) {
					case 5:
						Intent userintent = new Intent(activity,
								UserTabActivity.class);

						userintent.putExtra("STATUSNAME",
								message.getSenderScreenName());
						userintent.putExtra("USERID",
								message.getSenderId());
						userintent.putExtra("TWITTERUSER",
								message.getSender());
						activity.startActivity(userintent);

						break;

					case 6:

						String urlString = null;
						try {
							// URL entities are checked after media ones, so if both share the same
							// display text the expanded URL wins over the media URL.
							String displayString = list.get(position - 1).getText()
									.toString();
							if (message.getMediaEntities() != null
									&& message.getMediaEntities().length > 0) {
								for (MediaEntity media : message
										.getMediaEntities()) {
									if (displayString.equals(media
											.getDisplayURL())) {
										urlString = media.getMediaURL();
									}

								}
							}
							if (message.getURLEntities() != null
									&& message.getURLEntities().length > 0) {
								for (URLEntity media : message
										.getURLEntities()) {
									if (displayString.equals(media
											.getDisplayURL())) {
										urlString = media.getExpandedURL();
									}

								}
							}
							// An image URL opens the download dialog, and a status URL loads that
							// tweet. Anything else is opened with ACTION_VIEW.
							String imageString = RegexUtil
									.imageUrlExtractMatchString(urlString, false);
							if (imageString != null) {

								DialogOfDownloadTask downloadtask = new DialogOfDownloadTask(
										activity, imageString, urlString);
								downloadtask.showDialog(0);
								// Returning here skips the dismiss below, so this dialog stays
								// open under the download dialog.
								return;
							} else {
								Long statusId = RegexUtil
										.statusUrlExtractMatchString(urlString);
								if (statusId != null) {
									new LoadTweetStatus(
											activity,
											
											statusId, TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitterUser())
											.execute();
								} else {
									Uri uri = Uri.parse(urlString);
									activity.startActivity(new Intent(
											Intent.ACTION_VIEW, uri));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "Error≡(　ε:)",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 7:
						long userId = twitterArray.getDefaultUserId();
						SetPost.setDM(activity, message.getSenderScreenName(),
								userId);

						break;
					case 8:
						// Passes the default account's index, and the task looks up the matching
						// Twitter client when it runs.
						new DeleteDirectMessage(message.getId())
								.execute(twitterArray
										.getArrayDefaultPosition());

						break;
					}
					// Closes the dialog after every action except the image-link case, which
					// returned earlier.
					dialog.dismiss();
					break;
				}
			}
		});

	}

	private class DeleteDirectMessage extends AsyncTask<Integer, Void, Boolean> {

		private ProgressDialog waitDialog;
		private final long messageId;

		public DeleteDirectMessage(long messageId) {
			this.messageId = messageId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean result = false;
			Twitter twitter = null;
			try {
				twitter = twitterArray.getIndexTwitter(params[0]);
				twitter.destroyDirectMessage(messageId);
				result = true;
			} catch (TwitterException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			waitDialog.dismiss();
			waitDialog = null;
			// On failure the list is left unchanged and only a toast is shown.
			if (!result) {
				Toast.makeText(activity, "Error≡(　ε:)",
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {

				// Removes the first item whose id matches, then stops, because removing an item
				// shifts the indices of the rest.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (messageId == adapter.getItem(i).getId()) {
						adapter.remove(adapter.getItem(i));
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
			}

		}

	}

}
