/*
 * Sizes the drawer by measuring its handle and content at their natural heights, then stretching
 * the content to fill what remains of the total.
 */
package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that takes only the height of its handle and content when its height is
 * wrap_content, instead of the whole parent.
 */
@SuppressWarnings("deprecation")
public class WrappingSlidingDrawer extends SlidingDrawer {

	public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height keeps SlidingDrawer's own measuring.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View handle = getHandle();
		View content = getContent();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChild(handle, widthMeasureSpec, unspecified);
		measureChild(content, widthMeasureSpec, unspecified);
		int width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
		int height = handle.getMeasuredHeight() + content.getMeasuredHeight();
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		// E.g. a 40 px handle and 300 px content under AT_MOST 200 give a height of 200, and the
		// content is then measured to 160 px.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && height > maxHeight) {
			height = maxHeight;
		}
		// The content is measured again at exact sizes so it fills the height left under the
		// handle.
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - handle.getMeasuredHeight(), MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}
}
