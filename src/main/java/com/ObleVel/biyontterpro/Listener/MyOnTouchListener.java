/*
 * Marks which side of the screen a dialog touch falls on: while a finger goes down or moves, a
 * touch in the left third sets the stored listener's left flag and one in the right quarter sets
 * its right flag, and the event is never consumed, so normal item clicks still run afterwards.
 */
package com.ObleVel.biyontterpro.Listener;

import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

public class MyOnTouchListener implements View.OnTouchListener{
	private final AdapterView.OnItemClickListener listener;

	public MyOnTouchListener(AccountDialogOnClickListener listener){
		this.listener=listener;
	}
	public MyOnTouchListener(mySpaceButtonOnClickListener.MySpaceDialogOnClickListener listener){
		this.listener=listener;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
			WindowManager wm=(WindowManager)v.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			int width = disp.getWidth();
			
			// With a 1080-pixel display, raw x below 360 counts as left and above 810 counts as
			// right; the band between them sets neither flag.
			if(event.getRawX() < (width / 3.0f)){
				if (listener instanceof AccountDialogOnClickListener) 
					((AccountDialogOnClickListener)listener).setLeft(true);
				else if(listener instanceof mySpaceButtonOnClickListener.MySpaceDialogOnClickListener)
					((mySpaceButtonOnClickListener.MySpaceDialogOnClickListener)listener).setLeft(true);
			}else if (event.getRawX() > (width / 4.0f * 3.0f)){
				if (listener instanceof AccountDialogOnClickListener) 
					((AccountDialogOnClickListener)listener).setRight(true);
				else if(listener instanceof mySpaceButtonOnClickListener.MySpaceDialogOnClickListener)
					((mySpaceButtonOnClickListener.MySpaceDialogOnClickListener)listener).setRight(true);
			}
		}
		return false;
	}
}
