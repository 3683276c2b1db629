/*
 * Toggles the window's keep-screen-on flag and the title color together: yellow when on, white
 * when off.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class MyBackLight {
	private Activity activity;
	private boolean lightFlag = false;

	public MyBackLight(Activity activity) {
		this.activity = activity;
	}

	/**
	 * ライトが点いているかどうかを返します
	 * @return 点いてるならtrue
	 */
	public boolean getLightFlag() {
		return lightFlag;
	}

	/**
	 * With saveFlag false, the screen and title still change but lightFlag keeps its previous
	 * value, so getLightFlag reports the last saved state.
	 */
	public void lightOn(boolean saveFlag) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(saveFlag) lightFlag = true;
		activity.setTitleColor(Color.YELLOW);
	}

	public void lightOff(boolean saveFlag) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(saveFlag) lightFlag = false;
		activity.setTitleColor(Color.WHITE);
	}
}
