/*
 * Turns raw touches on one timeline row into highlight changes, taps and long presses, and maps
 * each to a numbered action chosen by where the finger landed. onTouch records the ACTION_DOWN
 * event and the touched view, then feeds every event to a GestureDetector whose onSingleTapUp and
 * onLongPress callbacks call onClick and onLongClick. Those pick an action number with getselector
 * and hand it to onAction, which updates the page's shared checkedmap of selected statuses before
 * running TwitterButtonActions. setBackground repaints the row after each step so that selection
 * state stays visible.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterButtonActions;
import com.ObleVel.biyontterpro.TwitterRowViewMaker;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.GetTweetItemView;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;
import java.util.Collection;

public class RowOnListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private final Activity activity;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	private final TwitterStatus item;
	private TwitterRowViewMaker viewMaker;

	/**
	 * Last ACTION_DOWN event; getselector reads its raw x, so a tap or long press must be preceded
	 * by a DOWN seen in onTouch.
	 */
	private MotionEvent event = null;
	private GestureDetector gestureDetector;
	/**
	 * doubleFlag, doubleCountDownTimer and tmp_id together track a pending first tap in double-tap
	 * mode; tmp_id holds that tap's status id, with -1 meaning none yet.
	 */
	private boolean doubleFlag = false;
	private CountDownTimer doubleCountDownTimer = null;
	private long tmp_id = -1;

	/**
	 * View from the latest touch; the gesture callbacks receive only MotionEvents, so they act on
	 * this view.
	 */
	private View touchView = null;

	public RowOnListener(final View view, Activity activity,
			TwitterStatus item, PageView<TwitterStatus, TwitterAdapter> page, TwitterRowViewMaker viewMaker) {
		this.item = item;
		this.activity = activity;
		this.userPage = page;
		this.viewMaker = viewMaker;
		gestureDetector = new GestureDetector(activity, this);
		setBackground(view, false);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// DOWN and MOVE show the pressed background; every other action falls back to the normal
		// or selected one.
		boolean flag = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			flag = true;
			this.event = event;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			flag = true;
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			mOnItemClickListener2.setLockFlag(false);
		}
		setBackground(view, flag);
		this.touchView = view;
		gestureDetector.onTouchEvent(event);

		// Returning true consumes every event so the detector receives the whole gesture,
		// including the UP that ends a tap.
		return true;
	}

	/**
	 * Paints in order of precedence: pressed or normal first, then the selected drawable if the
	 * item is in checkedmap, or if it is flagged checked and not pressed. Does nothing when
	 * userPage is null.
	 */
	private void setBackground(final View view, boolean ins) {
		if (userPage != null) {
			if (ins) {
				view.setBackgroundResource(R.drawable.toast_background);
			} else {
				view.setBackgroundResource(R.drawable.include_view_background);
			}
			if (userPage.checkedmap.size() > 0 && userPage.checkedmap.containsValue(item)) {
				view.setBackgroundResource(R.drawable.include_view_selected);
				// Marks the row as handled so the checked-flag test below does not repaint it.
				ins = true;
			}
			if (!ins && item.getIsChecked()) {
				view.setBackgroundResource(R.drawable.include_view_selected);
			}
		}
	}

	private boolean onLongClick(View view) {
		AudioManager am = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		if (userPage != null) {
			int selector = getselector(view, true);

			onAction(item, selector, view);

			// Feedback is a 100 ms vibration, skipped only in silent ringer mode.
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				Vibrator vibrator = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
			mOnItemClickListener2.setLockFlag(true);
		}
		return true;
	}

	public void onClick(View view) {
		if (userPage != null) {
			final int selector = getselector(view, false);
			// In double-tap mode the action runs only when a second tap on this status arrives
			// before the 350 ms timer ends; a lone tap just expires, and then opens the item menu
			// if that option is on.
			if (MySettings.isDoubleTap(this.activity) == true) {
				// Cancelling here stops the pending expiry on a second tap, so the menu does not
				// also open.
				if (doubleCountDownTimer != null) {
					doubleCountDownTimer.cancel();
				}
				if (tmp_id == item.getStatusId() && doubleFlag == true) {
					onAction(item, selector, view);
					doubleFlag = false;
				} else {
					tmp_id = item.getStatusId();
					doubleFlag = true;
					doubleCountDownTimer = new CountDownTimer(350, 350) {
						@Override
						public void onFinish() {
							doubleFlag = false;
							if(MySettings.isDoubleTapWithMenu(activity)) {
								new GetTweetItemView(activity, userPage, false).show(item);
							}
						}
						@Override
						public void onTick(long millisUntilFinished) {
						}
					}.start();
				}
			} else {
				onAction(item, selector, view);
			}
		}
	}

	/**
	 * Splits the row width into quarters: the left and right quarters map to their own setting and
	 * the middle half to the center one; effect true reads the long-press settings instead.
	 * Example: width 400 gives centerwidth 100, and a raw x of 350 on a row starting at 20 gives x
	 * 330, above 300, so the right setting is used.
	 */
	public int getselector(View view, boolean effect) {
		final int[] v_array = { 0, 0 };
		view.getLocationOnScreen(v_array);
		final int centerwidth = view.getWidth() / 4;
		int selector = 0;
		float x = this.event.getRawX();
		// Converts screen x to a position within the view.
		x = x - v_array[0];
		if (effect == false) {
			if (x < centerwidth) {
				selector = MySettings.isOneLeft(this.activity);
			} else if (x > view.getWidth() - centerwidth) {
				selector = MySettings.isOneRight(this.activity);
			} else {
				selector = MySettings.isOneCenter(this.activity);
			}
		} else {
			if (x < centerwidth) {
				selector = MySettings.isLongLeft(this.activity);
			} else if (x > view.getWidth() - centerwidth) {
				selector = MySettings.isLongRight(this.activity);
			} else {
				selector = MySettings.isLongCenter(this.activity);
			}
		}
		return selector;
	}

	/**
	 * An action number of 0 opens the item menu instead; any other number first adds the item to
	 * checkedmap, so the action receives the whole current selection. ischecklist records that the
	 * item was already selected.
	 */
	private void onAction(final TwitterStatus item, int i, View view) {
		try {
			if (i != 0) {
				boolean ischecklist = false;
				if (userPage.checkedmap.size() > 0) {
					if (!userPage.checkedmap.containsValue(item)) {
						userPage.checkedmap.put(item.getStatusId(),item);
					} else {
						ischecklist = true;
					}
				} else if (userPage.checkedmap.size() == 0) {
					userPage.checkedmap.put(item.getStatusId(),item);
				}
				// Copies the selection into a new list that is handed to numActions.
				Collection<TwitterStatus> tslist = userPage.checkedmap.values();
				ArrayList<TwitterStatus> arrayList = new ArrayList<>();
				if(tslist != null) {
					for(TwitterStatus ts : tslist) {
						arrayList.add(ts);
					}
				}
				// The callback rebuilds the row through viewMaker, passing the first child when
				// the row is a FrameLayout, and then refreshes the background.
				TwitterButtonActions actions = new TwitterButtonActions(this.activity,new TwitterCallBack() {
					@Override
					public void run() {
						if(view instanceof FrameLayout) {
							viewMaker.getView(((FrameLayout)view).getChildAt(0), item);
						} else {
							viewMaker.getView(view,item);
						}
						setBackground(view,false);
					}
				});
				actions.numActions(i, userPage, item, userPage.adapter, arrayList);
				// With action 17 the selection persists: a newly tapped item stays in checkedmap,
				// and one that was already there is removed and unflagged, along with the matching
				// entry in pageData. Any other action unflags every selected item and empties the
				// map.
				if (i == 17) {
					if (ischecklist == true) {
						item.setIsChecked(false);
						userPage.checkedmap.remove(item.getStatusId());
						for (TwitterStatus k : userPage.pageData.getList()) {
							if (k.getStatusId() == item.getStatusId()) {
								k.setIsChecked(false);
								break;
							}
						}
					}
				} else {
					if(tslist != null) {
						for(TwitterStatus k : tslist) {
							k.setIsChecked(false);
						}
					}
					userPage.checkedmap.clear();
				}
				userPage.adapter.notifyDataSetChanged();
			} else {
				new GetTweetItemView(activity, userPage, false).show(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBackground(view,false);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		onClick(touchView);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		onLongClick(touchView);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
