/*
 * Loads Twitter users' profile icons on background tasks and puts them into views. Each task
 * resolves the user through UserCache or a showUser call and picks the normal or bigger icon URL
 * from a setting. It then reads the bitmap from ImageCache, then ImageDatabaseAdapter, and finally
 * downloads it with HttpClient and rounds it with RadiusImage, storing it back into both caches.
 * MyImageLoadTask updates the icon on TwitterProjectActivity or TwitterPost.
 * MyImageLoadTaskForDialog fills views that the caller passes in, and it is throttled by a static
 * ActionQueue that every ImageTask instance shares.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterPost;
import com.ObleVel.biyontterpro.TwitterProjectActivity;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.settings.MySettings;

import twitter4j.User;

public class ImageTask {
	private final Activity activity;
	private final Context context;
	private TwitterCallBack twitterCallBack;
	/**
	 * Shared by all instances: dialog tasks raise its running count in onPreExecute and lower it
	 * in onPostExecute, and each finishing dialog task starts one waiting DialogItem.
	 */
	private static ActionQueue<DialogItem> queue = new ActionQueue<DialogItem>();
	public static final long DELETETIME = 3600000;

	public class DialogItem {
		public final ImageView imageView;
		public final TextView textView;
		public final TwitterUser twitterUser;

		public DialogItem(ImageView iv, TextView tv, TwitterUser twitterUser) {
			this.imageView = iv;
			this.textView = tv;
			this.twitterUser = twitterUser;
		}
	}

	/**
	 * The activity also serves as the context for settings, caches and the database adapter.
	 */
	public ImageTask(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	/**
	 * The activity stays null, so every instanceof check in the tasks fails and no view is
	 * touched; only the context and the callback are kept.
	 */
	public ImageTask(Context context, TwitterCallBack onSuccess) {
		this.activity = null;
		this.context = context;
		this.twitterCallBack = onSuccess;
	}

	public ImageTask(Activity activity, TwitterCallBack onSuccess) {
		this.activity = activity;
		this.context = activity;
		this.twitterCallBack = onSuccess;
	}

	/**
	 * ユーザーの画像を設定/UserIdからユーザーのインスタンスを生成
	 *
	 */
	public void LoadMyUserImage(TwitterUser twitter, boolean isLoad) {
		// Only the extreme-icon setting starts a download; otherwise the main screen shows a fixed
		// drawable and a hint such as "@abc" for screen name abc, with no network call, and any
		// view lookup failure is swallowed.
		if (MySettings.isExtremeUserIcon(context)) {
			new MyImageLoadTask(isLoad).execute(twitter);
		} else if (activity instanceof TwitterProjectActivity) {
			try {
				EditText et = (EditText) activity
						.findViewById(R.id.Maina_editText_ex);
				ImageView im = (ImageView) activity
						.findViewById(R.id.Mania_imageButton_user);
				im.setImageResource(R.drawable.retweet);
				im.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				im.setScaleType(ScaleType.FIT_CENTER);
				et.setHint(String.format("@%s", twitter.screenName));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The views are kept in the DialogItem, so a queued request fills them only when an earlier
	 * dialog task finishes and polls it.
	 */
	public void LoadMyUserImageForDialog(TwitterUser twitterUser,
			TextView textView, ImageView imageView) {
		// Items are queued once the running count has reached getMaxTask().
		if (queue.getTaskNum() >= queue.getMaxTask()) {
			queue.offer(new DialogItem(imageView, textView, twitterUser));
		} else {
			new MyImageLoadTaskForDialog(textView, imageView)
					.execute(twitterUser);
		}

	}

	public class MyImageLoadTask extends
			AsyncTask<TwitterUser, Void, Bitmap> {
		/**
		 * When true, the in-memory ImageCache check is skipped, but the database is still tried
		 * before the network.
		 */
		private final boolean isLoad;
		/**
		 * Stays empty unless every lookup step succeeds; it is only read on the success path of
		 * onPostExecute.
		 */
		private String name = new String();
		/**
		 * Evaluated when the task is constructed: px2Dip of the icon-size setting times 0.6,
		 * truncated, so 75 gives 45.
		 */
		private final int IMSIZE = (int) (RegexUtil.px2Dip(context,
				MySettings.isIconSize(context)) * 0.6);

		public MyImageLoadTask(boolean isLoad) {
			super();
			this.isLoad = isLoad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the update drawable as a placeholder before the background load starts.
			if (activity instanceof TwitterProjectActivity) {
				try {
					ImageView im = (ImageView) activity
							.findViewById(R.id.Mania_imageButton_user);
					im.setImageResource(R.drawable.update);
					EditText et = (EditText) activity
							.findViewById(R.id.Maina_editText_ex);
					et.setHint(activity.getString(R.string.hint));
				} catch (Exception e) {
					// エラー時に落とさない為
				}
			} else if (activity instanceof TwitterPost) {
				try {
					ImageView im = (ImageView) activity
							.findViewById(R.id.Post_imageView_user);
					im.setImageResource(R.drawable.update);
				} catch (Exception e) {
					// エラー時に落とさない為
				}
			}
		}

		@Override
		protected Bitmap doInBackground(TwitterUser... param) {
			Bitmap image = null;
			try {
				TwitterUser twitter = param[0];
				User user;
				// A cached User avoids the showUser network call; a freshly fetched user is stored
				// for later lookups.
				boolean isUser = UserCache.isUser(twitter.userId);
				if (isUser) {
					user = UserCache.getUser(twitter.userId);
				} else {
					user = twitter.twitter.showUser(twitter.userId);
					UserCache.setUser(user);
				}
				String url;
				// The URL is the key for both caches, so the normal and bigger icons of one user
				// are cached separately.
				if (MySettings.isIconQuality(context)) {
					url = user.getBiggerProfileImageURLHttps();
				} else {
					url = user.getProfileImageURLHttps();
				}
				// If isLoad is false and ImageCache already holds the URL, that bitmap is returned
				// directly; otherwise the result is written back to ImageCache, even when it came
				// from the database.
				if (isLoad || !ImageCache.isImage(url)) {
					ImageDatabaseAdapter dadapter = ImageDatabaseAdapter
							.getSingleton(context);
					image = dadapter.getData(url);
					if (image == null) {
						image = ImageUtils.RadiusImage(HttpClient
								.getImage(url));
						dadapter.insert(url, image);
					}

					ImageCache.setImage(url, image);
				} else {
					image = ImageCache.getImage(url);
				}
				name = twitter.screenName;
			} catch (IndexOutOfBoundsException | NullPointerException e) {

			} catch (Exception e) {
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result only resets the icon's width to WRAP_CONTENT and its height to
			// MATCH_PARENT.
			if (result != null) {
				if (activity instanceof TwitterProjectActivity) {
					try {
						EditText et = (EditText) activity
								.findViewById(R.id.Maina_editText_ex);
						ImageView im = (ImageView) activity
								.findViewById(R.id.Mania_imageButton_user);
						im.setScaleType(ScaleType.FIT_CENTER);
						im.setImageBitmap(result);
						Animation anim = AnimationUtils.loadAnimation(activity,
								android.R.anim.fade_in);
						im.startAnimation(anim);
						et.setHint(String.format("@%s", name));
					} catch (Exception e) {
						// エラー時に落とさない為
					}
				} else if (activity instanceof TwitterPost) {
					try {
						ImageView im = (ImageView) activity
								.findViewById(R.id.Post_imageView_user);
						// On the post screen the bitmap is resized to IMSIZE, center-cropped, and
						// given IMSIZE as its width.
						im.setImageBitmap(ImageUtils.resizeBitmapToDisplaySize(
								result, IMSIZE));
						im.setScaleType(ImageView.ScaleType.CENTER_CROP);
						im.setLayoutParams(new LinearLayout.LayoutParams(
								IMSIZE, LayoutParams.MATCH_PARENT));
						Animation anim = AnimationUtils.loadAnimation(activity,
								android.R.anim.fade_in);
						im.startAnimation(anim);
					} catch (Exception e) {
					}

				}
			} else {// エラー時に画像エラーにする処理
				if (activity instanceof TwitterProjectActivity) {
					try {
						ImageView im = (ImageView) activity
								.findViewById(R.id.Mania_imageButton_user);
						im.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT));
					} catch (Exception e) {
					}
				} else if (activity instanceof TwitterPost) {
					try {
						ImageView im = (ImageView) activity
								.findViewById(R.id.Post_imageView_user);
						im.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT));
					} catch (Exception e) {
					}

				}

			}
			// Runs after the view updates on both success and failure, on the UI thread.
			if (twitterCallBack != null)
				twitterCallBack.run();
		}
	}

	public class MyImageLoadTaskForDialog extends
			AsyncTask<TwitterUser, Void, Bitmap> {
		private final ImageView imageView;
		private final TextView textView;
		private String name;

		public MyImageLoadTaskForDialog(TextView textView, ImageView imageView) {
			super();
			this.imageView = imageView;
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The count is raised here, before the background work runs, and is lowered again in
			// onPostExecute.
			queue.addTaskNum();
		}

		@Override
		protected synchronized Bitmap doInBackground(TwitterUser... param) {
			Bitmap image = null;
			try {
				TwitterUser twitter = param[0];
				User user;
				boolean isUser = UserCache.isUser(twitter.userId);
				if (isUser) {
					user = UserCache.getUser(twitter.userId);

				} else {
					user = twitter.twitter.showUser(twitter.userId);
					UserCache.setUser(user);
				}
				String url;
				if (MySettings.isIconQuality(context)) {
					url = user.getBiggerProfileImageURLHttps();
				} else {
					url = user.getProfileImageURLHttps();
				}

				// Unlike MyImageLoadTask, the memory cache is always consulted first here.
				if (ImageCache.isImage(url)) {
					image = ImageCache.getImage(url);
				} else {
					ImageDatabaseAdapter dadapter = ImageDatabaseAdapter
							.getSingleton(context);
					image = dadapter.getData(url);
					if (image == null) {
						image = ImageUtils.RadiusImage(HttpClient
								.getImage(url));
						dadapter.insert(url, image);
					}
					ImageCache.setImage(url, image);
				}
				name = twitter.screenName;
			} catch (Exception e) {

			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// The bitmap is set only if the view's text still appears in the fetched name;
				// "alice" with text "alice" is set, while text "bob" is skipped. Empty text
				// matches any name.
				if (name != null && name.contains(textView.getText())) {
					imageView.setImageBitmap(result);
				}
				queue.minusTaskNum();
				// Each finished dialog task starts at most one queued item, so the queue drains
				// one item for each completion.
				if (queue.getSize() > 0) {
					DialogItem item = queue.pollItem();
					new MyImageLoadTaskForDialog(item.textView, item.imageView)
							.execute(item.twitterUser);
				}
			} catch (Exception e) {
				// エラー時に落とさない為
				e.printStackTrace();
			}

		}
	}
}
