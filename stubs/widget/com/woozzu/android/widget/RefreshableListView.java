package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the outside pull-to-refresh ListView of this name, which no registry serves; written
 * here from what the app calls. A header row sits above the items. Pulled down at its top by more
 * than the header's pull distance and let go, the list shows that it is refreshing and calls
 * OnRefreshListener.onRefresh until completeRefreshing(). setIsEnabled(false) turns the pull off.
 * While the pull is on, item clicks report positions without the header; while it is off, the raw
 * positions. Long clicks always report raw positions.
 */
public class RefreshableListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private static final String PULL_TEXT = "Pull to refresh";
	private static final String RELEASE_TEXT = "Release to refresh";
	private static final String REFRESHING_TEXT = "Refreshing...";
	private static final int PULL_DISTANCE_DP = 60;

	private final TextView header;
	private OnRefreshListener onRefreshListener;
	private boolean isEnabled = true;
	private boolean isRefreshing = false;
	private float downY = -1;
	private boolean isReady = false;

	public RefreshableListView(Context context) {
		this(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setText(PULL_TEXT);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
		header.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public boolean getIsEnabled() {
		return isEnabled;
	}

	public void completeRefreshing() {
		isRefreshing = false;
		header.setText(PULL_TEXT);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return super.performItemClick(view, isEnabled ? position - getHeaderViewsCount() : position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isEnabled && !isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = isAtTop() ? ev.getY() : -1;
				isReady = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0 && isAtTop()) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					isReady = ev.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
					header.setText(isReady ? RELEASE_TEXT : PULL_TEXT);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isReady) {
					startRefreshing();
				}
				downY = -1;
				isReady = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				isReady = false;
				header.setText(PULL_TEXT);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void startRefreshing() {
		isRefreshing = true;
		header.setText(REFRESHING_TEXT);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
