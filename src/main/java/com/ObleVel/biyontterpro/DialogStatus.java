/*
 * Holds one entry for a dialog list: an int image value, a text, a color and an optional screen
 * name, with getters and setters, and is Serializable. The int constants name kinds of entries: 0
 * to 11 run in sequence, and SELECTED stands apart at 0xFFFF.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

public class DialogStatus implements Serializable{
	public final static int DEFAULT = 0;
	public final static int FAVO = 1;
	public final static int RETWEET = 2;
	public final static int MYTWEET = 3;
	public final static int REPLY = 4;
	public final static int USER = 5;
	public final static int URL = 6;
	public final static int COMV = 7;
	public final static int DELETE = 8;
	public final static int LIST = 9;
	public final static int HASH = 10;
	public final static int AFTER = 11;
	public final static int SELECTED = 0xFFFF;

	private static final long serialVersionUID = -3380034653027202419L;
	private CharSequence text = null;
	/**
	 * Starts at -1, but both constructors overwrite it; the three-argument constructor leaves
	 * screenName null.
	 */
	private int Image = -1;
	private int color = 0;
	private String screenName = null;

	public DialogStatus(int Image,CharSequence text,int color){
		this.Image = Image;
		this.text = text;
		this.color = color;
	}
	public DialogStatus(int Image,CharSequence text,final String screenName,int color){
		this.Image = Image;
		this.text = text;
		this.color = color;
		this.screenName = screenName;
	}
	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getImage() {
		return Image;
	}

	/**
	 * Despite its name, this sets the int image value that getImage returns.
	 */
	public void setProfileImageUrl(int profileImageUrl) {
		this.Image = profileImageUrl;
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}
}
