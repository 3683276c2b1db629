/*
 * On each ACTION_DOWN, tells the dialog click listener whether the touch fell in the right half of
 * the view, with the exact midpoint counting as right. Returns false so the view still handles the
 * event normally.
 */
package com.ObleVel.biyontterpro.Listener;

import android.view.MotionEvent;
import android.view.View;

import com.ObleVel.biyontterpro.Util.GetTweetItemView;

public class TweetMenuOntouchListener implements View.OnTouchListener{

	private GetTweetItemView.MyDialogOnClickListener mOnItemClickListener=null;
	
	public TweetMenuOntouchListener(GetTweetItemView.MyDialogOnClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		int videoViewWidth = view.getWidth() / 2;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getX() < videoViewWidth) {
				mOnItemClickListener.setRightTouch(false);
			}else {
				mOnItemClickListener.setRightTouch(true);
			}
		}
		return false;
	}
}
