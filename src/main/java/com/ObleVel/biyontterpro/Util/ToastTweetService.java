/*
 * Shows one tweet at a time in a floating overlay window drawn over other apps, which the user can
 * drag, tap through and dismiss. The constructor prepares the window parameters once.
 * addNotifition either builds and adds a new container window or, while one is showing, only
 * refreshes the existing view through setView. The touch listener, the click handler and dismiss
 * all share the isShowing flag, the params object and the container and view fields, so a position
 * set by dragging is the one saved to preferences and reused on the next add. dismiss slides the
 * view out and removes the window after the animation.
 */
package com.ObleVel.biyontterpro.Util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DownloadTask;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;

public final class ToastTweetService {

    /**
     * Background tints in ARGB with alpha 0x29 (41 of 255), so only a faint wash of green, red,
     * blue or cyan shows behind the text.
     */
    public static final int MINE = Color.parseColor("#2900FF00");
    public static final int RETWEET = Color.parseColor("#29FF0000");
    public static final int MYREPLAY = Color.parseColor("#290000FF");
    public static final int REPLAY = Color.parseColor("#2900FFFF");

    private final Context context;
    private LinearLayout container;
    private WindowManager windowManager;
    /**
     * One window parameter object is reused for every add and update. Dragging and addNotifition
     * rewrite its x and y, and the click handler rewrites its flags.
     */
    private WindowManager.LayoutParams params;
    /**
     * The inflated popup_tweet layout. The container wraps it and is the view actually added to
     * the window manager.
     */
    private View view;
    private TwitterArray twitterArray;

    /**
     * Created on the constructing thread, so the delayed removal and flag restoring run on that
     * thread's looper.
     */
    protected Handler handler = new Handler();

    /**
     * True between a successful addView and dismiss. It decides whether addNotifition builds a new
     * window or only updates the one already shown.
     */
    private boolean isShowing = false;

    public ToastTweetService(Activity activity) {
        this.context = activity;
        // API 26 and later only accept TYPE_APPLICATION_OVERLAY for app overlay windows, so older
        // releases use TYPE_TOAST. Both use NOT_TOUCH_MODAL so touches outside the popup reach the
        // windows behind, and NOT_FOCUSABLE so the popup never takes key input.
        if(Build.VERSION.SDK_INT >= 26) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else{
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // Top-left gravity makes x and y plain pixel offsets from the top-left corner, which the
        // drag math and the saved preferences rely on.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        this.windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once here. setView compares each status author against this array's default user
        // id.
        twitterArray = TwitterHolder.getInstance(context).twitterArray;
    }

    /**
     * Fills the name, text, avatar and background of an inflated popup_tweet view, and does
     * nothing when either argument is null. The same view is refilled for each new status while
     * the popup is showing, so every colour is reset before the branches below set it.
     */
    private void setView(View viewGroup, TwitterStatus status) {
        if (status != null && viewGroup != null) {
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.Pop_imageView);
            TextView nameTextView = (TextView) viewGroup.findViewById(R.id.Pop_name_textView);
            TextView textTextView = (TextView) viewGroup.findViewById(R.id.Pop_text_TextView);
            LinearLayout backGroundColor = (LinearLayout) viewGroup.findViewById(R.id.linearLayout_backGroundColor);
            nameTextView.setText(String.format("@%s\n%s", status.getScreenName(), status.getName()));

            textTextView.setText(status.getText());

            // A cached avatar is used directly. Otherwise a placeholder is shown while
            // DownloadTask loads the image into this ImageView.
            if (!ImageCache.isImage(status.getProfileImageUrl())) {
                imageView.setImageResource(R.drawable.update_row);
                DownloadTask.getImageTask(context, status.getProfileImageUrl(),
                        imageView, nameTextView, status.getScreenName(), true, true, false);
            } else {
                imageView.setImageBitmap(ImageCache.getImage(status.getProfileImageUrl()));
            }

            boolean isMine = false;

            if (status.getUserId() == twitterArray.getDefaultUserId()) {
                isMine = true;
            }

            // Resets to a transparent background and an orange name so colours from a previously
            // shown status never carry over into this one.
            backGroundColor.setBackgroundColor(Color.TRANSPARENT);
            nameTextView.setTextColor(Color.parseColor("#FFA500"));
            // The checks run in priority order: own tweet, retweet, reply, mention, then
            // everything else. For example, a retweet by the default user gets green text and MINE
            // rather than RETWEET, because the isMine branch wins.
            if (isMine) {
                nameTextView.setTextColor(Color.GREEN);
                backGroundColor.setBackgroundColor(MINE);
            } else if (status.getRetweet()) {
                nameTextView.setTextColor(Color.RED);
                backGroundColor.setBackgroundColor(RETWEET);
            } else if (status.getReplyScreenName() != null) {
                if (status.getIsReplyed()) {
                    nameTextView.setTextColor(Color.parseColor("#1E90FF"));
                    backGroundColor.setBackgroundColor(MYREPLAY);
                } else {
                    nameTextView.setTextColor(Color.parseColor("#00BFFF"));
                }
            } else if (status.getuserMentionEntity() != null && status.getuserMentionEntity().length > 0) {
                nameTextView.setTextColor(Color.parseColor("#00BFFF"));
            } else {
                // Only a plain tweet with no reply target and no mentions gets this dark grey
                // background, mostly opaque at alpha 0xAA (170 of 255).
                backGroundColor.setBackgroundColor(Color.parseColor("#AA393939"));
            }
        }
    }

    /**
     * Slides the popup out and removes its window once the animation's duration has passed. It
     * does nothing when no popup is showing.
     */
    public void dismiss() {
        try {
            if (isShowing) {
                Animation slideAnim = AnimationUtils.loadAnimation(context,android.R.anim.slide_out_right);
                view.startAnimation(slideAnim);
                // Captures the current container because isShowing becomes false at once, and an
                // addNotifition during the animation replaces the container field. The delayed
                // removal still targets the old window.
                final LinearLayout oldContainer = container;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // removeView throws IllegalArgumentException when the window is no
                            // longer attached, for example after doDestroy has already removed it.
                            // That case is only logged.
                            windowManager.removeView(oldContainer);
                        } catch (IllegalArgumentException e) {
                            Log.v("ToastTweetService", "消した後");
                        }
                    }
                }, slideAnim.getDuration());
                isShowing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a status in the popup. With no popup showing, it inflates a fresh view, wires its
     * buttons, wraps it in a new container and adds it at the saved position. With one already
     * showing, it only refills the current view.
     */
    public void addNotifition(TwitterStatus status) {
        if (!isShowing) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.popup_tweet, null);
            final ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deletebutton);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // A long press turns off the popup timeline preference and shows a long toast.
                // Returning false leaves the press unconsumed, so Android still delivers the click
                // on release, which also dismisses the popup.
                deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkbox_showPopupTimeline_value", false).apply();
                        Toast.makeText(context, "ポップアップタイムラインを無効にしました．アプリ設定から再度設定が行えます．", Toast.LENGTH_LONG).show();
                        return false;
                    }
                });
            }
            setView(view, status);

            Animation slideInAnim = AnimationUtils.loadAnimation(context,android.R.anim.slide_in_left);

            // A new container is made for each window, so the one captured by a pending dismiss is
            // never reused.
            container = new LinearLayout(context);
            container.setFocusable(false);

            container.addView(view);
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // The touch listener returns false, so the container's own click handling still
            // receives the events and a tap reaches the click listener below.
            View.OnTouchListener listener = new ToastOnTouchListener();

            container.setOnTouchListener(listener);

            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Let touches pass through the popup for a while
                    params.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    // Applies the changed flags to the window already added for this container.
                    windowManager.updateViewLayout(container, params);
                    transparentView(view);
                    // After 2000 ms the touchable flags and full opacity return. The catch covers
                    // a window removed in the meantime, where updateViewLayout throws
                    // IllegalArgumentException.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            params.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            not_transparentView(view);
                            try {
                                windowManager.updateViewLayout(container, params);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            });
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The last drag position, defaulting to the top-left corner (0, 0) when nothing has
            // been saved.
            final int position_X = sp.getInt("ToastTweetPosition_X", 0);
            final int position_Y = sp.getInt("ToastTweetPosition_Y", 0);
            params.x = position_X;
            params.y = position_Y;
            try {
                // If the window manager rejects the window with BadTokenException, isShowing stays
                // false, so the next call tries again to build and add a new window.
                windowManager.addView(container, params);
                view.startAnimation(slideInAnim);
                isShowing = true;
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        } else {
            // Already showing: the window stays where it is and setView overwrites the name, text,
            // avatar and colours.
            setView(view, status);
        }
    }

    /**
     * Dims the popup while it is touched or tapped through. It swaps in the other background
     * drawable and lowers image and text alpha to 80 of 255.
     */
    private void transparentView(View view) {
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.Pop_imageView);
            TextView decrTextView = (TextView) view.findViewById(R.id.Pop_name_textView);
            TextView eventTextView = (TextView) view.findViewById(R.id.Pop_text_TextView);

            //  透明化
            view.setBackgroundResource(R.drawable.toast_background_transp2);
            // The int overload of ImageView.setAlpha uses the 0-255 scale, so 80 is roughly 31
            // percent opacity.
            imageView.setAlpha(80);
            // View.setAlpha(float) exists only from API 11, so the text views are faded only
            // there.
            if (Build.VERSION.SDK_INT >= 11) {
                setAlpha(decrTextView, eventTextView, 80);
            }
        }
    }

    /**
     * Undoes transparentView by restoring the normal background drawable and full opacity of 255.
     */
    private void not_transparentView(View view) {
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.Pop_imageView);
            TextView decrTextView = (TextView) view.findViewById(R.id.Pop_name_textView);
            TextView eventTextView = (TextView) view.findViewById(R.id.Pop_text_TextView);

            view.setBackgroundResource(R.drawable.toast_background_transp);
            imageView.setAlpha(255);
            if (Build.VERSION.SDK_INT >= 11) {
                setAlpha(decrTextView, eventTextView, 255);
            }
        }
    }

    // i is given on the 0-255 scale, View alpha expects 0-1
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setAlpha(TextView decrTextView, TextView eventTextView,
                          int i) {
        // Dividing by 255f keeps the division in floating point. Integer division would turn 80
        // into 0.
        decrTextView.setAlpha(i / 255f);
        eventTextView.setAlpha(i / 255f);
    }

    /**
     * Removes the current container at once, without the slide-out animation used by dismiss.
     */
    public void doDestroy() {
        windowManager.removeView(container);
    }

    /**
     * Drags the popup window. It records where inside the window the finger went down, moves the
     * window so that offset stays fixed, and saves the final position.
     */
    public class ToastOnTouchListener implements View.OnTouchListener {

        /**
         * The finger position relative to the window's top-left corner, captured on ACTION_DOWN.
         */
        private float temp_X = 0;
        private float temp_Y = 0;

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Example: with the window at x=100 and the finger down at rawX 130, temp_X is
                    // 30. Moving the finger to 200 sets params.x to 170, keeping the 30 px grip.
                    params.x = (int) (event.getRawX() - temp_X);
                    params.y = (int) (event.getRawY() - temp_Y);
                    windowManager.updateViewLayout(container, params);
                    break;
                case MotionEvent.ACTION_DOWN:
                    temp_X = event.getRawX() - params.x;
                    temp_Y = event.getRawY() - params.y;
                    // Fades the popup for the duration of the drag.
                    transparentView(view);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    not_transparentView(view);
                    temp_X = 0;
                    temp_Y = 0;
                    // Saves the final position so the next popup added by addNotifition appears at
                    // the same place.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    sp.edit().putInt("ToastTweetPosition_X", params.x).apply();
                    sp.edit().putInt("ToastTweetPosition_Y", params.y).apply();
                    if(Build.VERSION.SDK_INT > 10 &&  Build.VERSION.SDK_INT < 19){
                        container.setX(params.x);
                        container.setY(params.y);
                    }
                    break;
            }
            return false;
        }
    }
}
