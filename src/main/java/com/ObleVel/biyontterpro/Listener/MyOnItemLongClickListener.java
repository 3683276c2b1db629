/*
 * Abstract base for long-click listeners that need to know how the press began. Touch handling
 * stores the latest MotionEvent and the left or right touch flags here, and subclasses read them
 * in onItemLongClick. Every accessor is synchronized, so setting and reading the state is
 * serialized on the listener.
 */
package com.ObleVel.biyontterpro.Listener;

import android.view.MotionEvent;
import android.widget.AdapterView;

public abstract class MyOnItemLongClickListener implements
		AdapterView.OnItemLongClickListener{

	private MotionEvent motionEvent = null;

	private boolean rightTouch = false, leftTouch = false;

	public synchronized void setMotionEvent(MotionEvent motionEvent) {
		this.motionEvent = motionEvent;
	}

	public synchronized MotionEvent getMotionEvent() {
		return motionEvent;
	}

	public synchronized void setLeftTouch(boolean leftTouch) {
		this.leftTouch = leftTouch;
	}

	public synchronized void setRightTouch(boolean rightTouch) {
		this.rightTouch = rightTouch;
	}

	public synchronized boolean getLeftTouch() {
		return leftTouch;
	}

	public synchronized boolean getRightTouch() {
		return rightTouch;
	}

}
