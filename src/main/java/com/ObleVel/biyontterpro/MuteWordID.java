/*
 * Immutable serializable holder of a compiled Pattern and a mode; it declares four mode constants
 * and, unlike the name and client holders, no RT_MUTE.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 正規表現パターンとそのmodeを保存します
 */
public class MuteWordID implements Serializable {
	private static final long serialVersionUID = 2025535103845177771L;
	/**
	 * Pattern implements Serializable, so the regex is written out along with the mode.
	 */
	public final Pattern regex;
	public final int mode;
	public static final int MUTE = 1;
	public static final int FAVORITE = 2;
	public static final int RETWEET = 3;
	public static final int COPY = 4;

	MuteWordID(Pattern regex, int mode) {
		this.regex = regex;
		this.mode = mode;
	}
}
