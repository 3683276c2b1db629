/*
 * Serializable holder pairing a client name with a mode, one of the five constants from MUTE to
 * RT_MUTE.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

public class MuteClientID implements Serializable {
	/**
	 * Fixed so that stored instances still deserialize after the class is recompiled.
	 */
	private static final long serialVersionUID = 5021796397335966659L;
	public String clientName = null;
	public static final int MUTE = 1;
	public static final int FAVORITE = 2;
	public static final int RETWEET = 3;
	public static final int COPY = 4;
	public static final int RT_MUTE = 5;
	public int mode = MUTE;

	public MuteClientID(int mode, String clientName) {
		this.clientName = clientName;
		this.mode = mode;
	}
}
