/*
 * Shows short notifications one at a time in a non-touchable overlay window near the bottom of the
 * screen, and turns floods of them into a timed lock that posts a status. addNotifition either
 * attaches a new toast window or, while one is showing, queues the data; mRunnable then rebinds
 * the same view to each queued item and calls dismiss once the queue is empty. When too many items
 * pile up, or calls arrive while locked, setInVisibleTweet takes over and MyCountDownTimer decides
 * when to unlock.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.DownloadTask;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.settings.MySettings;

import twitter4j.TwitterException;

public final class ToastService {
	private static final int SHORT = 2000;
	private static final int LONG = 3000;
	public static final int REQUEST_SYSTEM_OVERLAY = 1053;
	/**
	 * Queue length above which pending toasts are dropped and the lock starts, so the sixth queued
	 * item triggers it.
	 */
	private static final int INVISIBLE = 5;
	private static int MINTOAST = 80;
	/**
	 * Static, as is MINTOAST, so every instance shares one pending queue and task count, and each
	 * new instance resets the icon size for all.
	 */
	private static ActionQueue<ToastData> queue = new ActionQueue<ToastData>();
	private CountDownTimer countDown = null;
	private int favCount = 0;
	private boolean lockflag = false;
	/**
	 * Runs on the handler after each toast's duration, showing the next queued item in the already
	 * attached view and rescheduling itself with that item's duration, so a long item adds 3000
	 * ms.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (queue.getSize() > 0) {
				ToastData data  = queue.pollItem();
				setView(view, data.imageUrl, data.color, data.title, data.name, data.mainText);
				handler.postDelayed(mRunnable, data.dest);
			} else {
				dismiss();
			}
		}
	};
	private final Activity activity;
	private View view;
	private WindowManager.LayoutParams params;
	private WindowManager wm = null;
	protected Handler handler = new Handler();
	private boolean isShowing = false;
	private LinearLayout ll;
	private LinearLayout llOld;

	public ToastService(Activity activity) {
		this.activity = activity;
		// The icon-size setting converted by px2Dip and scaled by 0.9, truncated, so 100 gives 90.
		MINTOAST = (int) (RegexUtil.px2Dip(activity,
				MySettings.isIconSize(activity)) * 0.9);
		// The window type follows the platform level (TYPE_APPLICATION_OVERLAY from 26,
		// TYPE_SYSTEM_ALERT from 23, TYPE_TOAST below); every branch makes the window unfocusable
		// and untouchable, so input passes to what lies beneath.
		if (Build.VERSION.SDK_INT >= 26) {
			//O以上ならばSYSTEM_ALERT_WINDOWは廃止される
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
        }else if (Build.VERSION.SDK_INT >= 23) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
		} else {
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_TOAST,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
		}
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Places the overlay 1.7 times the platform's own toast offset above the bottom edge.
		final int id = Resources.getSystem().getIdentifier(
				"toast_y_offset", "dimen", "android");
		params.y = (int) (activity.getResources().getDimensionPixelSize(id) * 1.7);

		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(activity)) {
				requestOverlayPermission();
			}
		}
		wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	}

	public void requestOverlayPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			//パーミッションの取得
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName()));
			activity.startActivityForResult(intent, REQUEST_SYSTEM_OVERLAY);
		}
	}

	private void setView(View v, String imageUrl, int color, String title,
			String name,CharSequence mainText) {
		TextView screen = (TextView) v.findViewById(R.id.textView_toast_screen);
		ImageView image = (ImageView) v.findViewById(R.id.imageView_toast_icon);
		TextView tweet = (TextView) v.findViewById(R.id.textView_toast_tweet);
		try {
			image.setMinimumHeight(MINTOAST);
			image.setMinimumWidth(MINTOAST);
			// A cached icon is shown at once; on a miss a placeholder is shown while DownloadTask
			// loads the image into this ImageView.
			final Bitmap bitmap= ImageCache.getImage(imageUrl);
			if (bitmap == null) {
				// 背景画像
				image.setImageResource(R.drawable.update_row);
				DownloadTask.getImageTask(activity, imageUrl, image, screen, name, true,
						true, false);
			} else {
				image.setImageBitmap(bitmap);
			}
			screen.setTextColor(color);
			screen.setText(title);
			tweet.setText(mainText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		// Cancels the pending queue step so it cannot rebind the view once dismissal begins.
		handler.removeCallbacks(mRunnable);
		try {
			Animation anime = AnimationUtils.loadAnimation(activity,
					android.R.anim.slide_out_right);
			view.startAnimation(anime);
			// The window is removed only after the slide-out animation's duration, so the
			// animation plays out on screen.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {

					if(llOld!=null){
						wm.removeView(llOld);
						llOld=null;
					}}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, anime.getDuration());
			// This runs before the delayed removal does, so that task removes the layout that was
			// showing; if an earlier removal is still pending, llOld keeps that older layout.
			if (llOld == null)
				llOld = ll;
			// Pairs with addTaskNum in addNotifition; clearing isShowing lets the next call attach
			// a fresh window.
			queue.minusTaskNum();
			isShowing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addNotifition(final String imageUrl, final int color, final String title,
			final CharSequence mainText,final String name, boolean isLong) {
		if (lockflag == false) {
			try {
				if (isShowing == false) {
					view = LayoutInflater.from(activity).inflate(R.layout.toast,
							null);
					setView(view, imageUrl, color, title, name, mainText);
					final Animation anime = AnimationUtils.loadAnimation(activity,
							android.R.anim.slide_in_left);
					// The inflated view is wrapped so it can be centered, attached to the
					// WindowManager and later removed as llOld or in doDestroy.
					ll = new LinearLayout(activity);
					ll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll.setGravity(Gravity.CENTER);
					ll.addView(view);
					// This all is need to add custom view of Toast.
					wm.addView(ll, params);
					// An animation applied to custom Toast.
					view.startAnimation(anime);
					// Toast will disappear after 2 or 3 seconds.
					int dest;
					if (isLong) {
						dest = LONG;
					} else {
						dest = SHORT;
					}
					handler.postDelayed(mRunnable, dest);
					isShowing = true;
					queue.addTaskNum();
				} else {
					Log.v("run", "offer");
					queue.offerItem(new ToastData(imageUrl, color, title, mainText, name, isLong));
					// Past five pending items the backlog is discarded and the lock starts, so a
					// burst does not keep toasts on screen long.
					if(queue.getSize()>INVISIBLE){
						queue.clear();
						setInVisibleTweet();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			// While locked, each incoming toast only counts toward favCount.
			setInVisibleTweet();
		}
	}

	public void doDestroy() {
		try {
			// Removes the current overlay at once, without animation; any error, such as the
			// layout not being attached, is printed.
			wm.removeView(ll);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    private class ToastData{
        private final String imageUrl;
        private final int color;
        private final String title;
        private final CharSequence mainText;
        private final String name;
        private final int dest;
        public ToastData(final String imageUrl, final int color, final String title,
                         final CharSequence mainText, final String name, boolean isLong){
            super();
            this.color = color;
            this.imageUrl = imageUrl;
            this.mainText = mainText;
            this.title = title;
            this.name = name;
            // Same duration rule as the first toast: 3000 ms when long, else 2000 ms.
            if (isLong) {
                dest = LONG;
            } else
                dest = SHORT;
        }
    }
	/**
	 * The first call starts a 10-second lock and posts a status in the background; calls made
	 * while locked only increment favCount. Either way lockflag ends up true, so addNotifition
	 * shows nothing until the timer releases it.
	 */
	public void setInVisibleTweet() {
		if (lockflag == false) {
			countDown = new MyCountDownTimer(10000L, 10000);
			countDown.start();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					invisiblePost();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					Toast.makeText(activity,
							R.string.invisible_nantoka, Toast.LENGTH_SHORT)
							.show();
				}
			}.execute();
		} else {
			favCount++;
		}
		lockflag = true;
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// More than three blocked calls in one 10-second window renews the lock: five calls
			// give favCount 5 and another 10 s, while three calls unlock. The count restarts at
			// zero for each window.
			if (favCount > 3) {
				countDown = new MyCountDownTimer(10000L, 10000);
				countDown.start();
			} else {
				Toast.makeText(activity,
						R.string.invisible_nantoka_kai, Toast.LENGTH_SHORT).show();
				lockflag = false;
			}
			favCount = 0;
		}

		@Override
		public void onTick(long arg0) {
		}
	}

	private void invisiblePost() {
		try {
			// Posts only when the setting is on; the appended part is sized to the rest of 140
			// characters, so a 20-character message leaves 120.
			if (MySettings.isInvisibleTweet(activity)) {
				String text = activity.getString(R.string.invisible_nantoka);
				TwitterHolder.getInstance(activity).twitterArray
						.getDefaultTwitter().updateStatus(
								text
										+ Biyooooon.makeBiyoooon(
												MySettings.isBiyon(activity),
												140 - text.length()));
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
}
