/*
 * Serializable holder of a user ID, screen name and mode; the package-private constructor sets all
 * three, replacing the -1, null and MUTE defaults.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

/**
 * スクリーンネームかユーザーIDとmodeを保存します
 */
public class MuteNameID implements Serializable {
	private static final long serialVersionUID = 8052543736723508940L;
	public String screenName = null;
	public long userId = -1;
	public static final int MUTE = 1;
	public static final int FAVORITE = 2;
	public static final int RETWEET = 3;
	public static final int COPY = 4;
	public static final int RT_MUTE = 5;
	public int mode = MUTE;

	MuteNameID(long userId, String screenName, int mode) {
		this.userId = userId;
		this.screenName = screenName;
		this.mode = mode;
	}
}
