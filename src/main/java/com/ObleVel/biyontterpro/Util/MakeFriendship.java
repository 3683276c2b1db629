/*
 * Follows or unfollows users from a chosen account, running tasks in parallel up to the queue's
 * maximum and holding the rest in a per-instance ActionQueue. All tasks share one progress dialog
 * and two synchronized success counters, one for follows and one for unfollows. When a finishing
 * task sees the running count reach zero, it shows a summary toast, resets the counters, patches
 * the relationship text on the profile screen, runs its callback and dismisses the dialog.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.MyUserProfileStateActivity;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.UserStatus;

public class MakeFriendship {
	private final Activity activity;
	private final MyTwitterData mdata;
	private ProgressDialog waitDialog;
	private boolean isDefault = false;
	/**
	 * Holds waiting TaskData and the running-task count; 5 is passed to its constructor.
	 */
	private ActionQueue<TaskData> queue = new ActionQueue<>(5);
	/**
	 * Successful follows (success) and unfollows (successu) in the current batch; both return to
	 * zero after the summary toast.
	 */
	private int success = 0;
	private int successu = 0;

	private class TaskData {
		public final int num;
		public final UserStatus target;
		public final boolean isUnfollow;
		public final TwitterCallBack OnSuccess;

		public TaskData(int num, UserStatus target, boolean isUnfollow,
				TwitterCallBack onSuccess) {
			super();
			this.num = num;
			this.target = target;
			this.isUnfollow = isUnfollow;
			this.OnSuccess = onSuccess;
		}

	}

	public MakeFriendship(Activity activity) {
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity);
	}

	private synchronized int addSuccess() {
		return ++success;
	}

	private synchronized int getSuccess() {
		return success;
	}

	private synchronized int addSuccessu() {
		return ++successu;
	}

	private synchronized int getSuccessu() {
		return successu;
	}

	/**
	 * num is the index of the acting account in twitterArray; the task starts at once while the
	 * running count is below the maximum, and is queued otherwise.
	 */
	public void addFriendshipTask(int num, UserStatus target,
			boolean isUnfollow, TwitterCallBack onSuccess) {
		TaskData data = new TaskData(num, target, isUnfollow, onSuccess);
		if (queue.getTaskNum() < queue.getMaxTask()) {
			new makeFriendship(data).execute();
		} else {
			queue.add(data);
		}
	}

	private class makeFriendship extends AsyncTask<Integer, Void, Boolean> {

		private final TaskData data;

		public makeFriendship(TaskData data) {
			super();
			this.data = data;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The first task of a batch creates the single dialog; it is dismissed only by the
			// task that empties the running count.
			if (waitDialog == null) {
				waitDialog = new ProgressDialog(activity);
				waitDialog.setMessage("Updating...");
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.show();
			}
			// The count is raised on the UI thread before the network call begins.
			queue.addTaskNum();
		}

		@Override
		protected Boolean doInBackground(Integer... ids) {

			try {
				if (data.isUnfollow) {
					// The local follow flag changes only after the API call returns without
					// throwing.
					mdata.twitterArray.getIndexTwitter(data.num)
							.destroyFriendship(data.target.getUser().getId());
					data.target.setMyfollow(false);
				} else {
					mdata.twitterArray.getIndexTwitter(data.num)
							.createFriendship(data.target.getUser().getId());
					data.target.setMyfollow(true);
				}
				// Marks that the default account acted, which later allows the profile text to be
				// patched.
				if (data.num == mdata.twitterArray.getArrayDefaultPosition())
					isDefault = true;
			} catch (final Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The count returned after the decrement is tested below to detect the last running
			// task.
			int i = queue.minusTaskNum();
			// One waiting item is dispatched for each finished task.
			if (queue.getSize() > 0) {
				TaskData taskData = queue.pollItem();
				if (queue.getTaskNum() < queue.getMaxTask()) {
					new makeFriendship(taskData).execute();
				} else {
					queue.add(taskData);
				}
			}
			if (data.isUnfollow) {
				if (result) {
					addSuccessu();
				} else {
					getSuccessu();
				}
			} else {
				if (result) {
					addSuccess();
				} else {
					getSuccess();
				}
			}
			if (i <= 0) {
				if (getSuccessu() == 0) {
					Toast.makeText(activity,
							getSuccess() + "件のFollowしたよ！≡(　ε:)",
							Toast.LENGTH_SHORT).show();
				} else if (getSuccess() == 0) {
					Toast.makeText(activity,
							getSuccessu() + "件のUnfollowしたよ！≡(　ε:)",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							getSuccess() + "件のFollow\n" + getSuccessu()
									+ "Unfollowしたよ！≡(　ε:)",
							Toast.LENGTH_SHORT).show();
				}
				success = 0;
				successu = 0;

				if (isDefault
						|| activity instanceof MyUserProfileStateActivity) {
					try {
						TextView follow = (TextView) activity
								.findViewById(R.id.user_profile_text_meyou);
						// The text is patched according to the direction of the task that finished
						// last: unfollow maps "相互" to "片思われ" and "片思い" to "無関心", and follow
						// reverses both.
						if (data.isUnfollow) {
							follow.setText(follow.getText().toString()
									.replace("相互", "片思われ"));
							follow.setText(follow.getText().toString()
									.replace("片思い", "無関心"));

							data.target.setMyfollow(false);
						} else {
							follow.setText(follow.getText().toString()
									.replace("片思われ", "相互"));
							follow.setText(follow.getText().toString()
									.replace("無関心", "片思い"));
							data.target.setMyfollow(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only the last task's callback runs, and only if that task succeeded.
				if (result && data.OnSuccess != null)
					data.OnSuccess.run();

				if (waitDialog != null)
					waitDialog.dismiss();
				waitDialog = null;
			}
		}
	}
}
