/*
 * Serializable settings for one timeline page: its user list, owner, mode, flags such as stream,
 * mention, multi, save and auto-loading, the target user, and a paging cursor. The fields are
 * plain values read and written through accessors, except setMode, which accepts only known mode
 * codes.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

import twitter4j.UserList;

public class ListStatus implements Serializable {
	private static final long serialVersionUID = -4419706731038034443L;
    public UserList userList = null;
    /**
     * -1 until an owner is set.
     */
    public Long userId = (long)-1;

	private boolean isStream = false;
	private boolean isMention = false;
	/**
	 * -1 until setMode accepts a code.
	 */
	private int mode = -1;
	private boolean autoLoading = false;
	public String name = null;
	public String userScreenName = null;
	private boolean isMulti = false;
	private boolean isSave = false;
	
	private String targetScreenName = null;
	private long targetUserId = -1;
	
	/**
	 * Paging cursor, starting at -1.
	 */
	private long nextNextCursor = -1;
	
    public long getNextCursor(){
    	return nextNextCursor;
    }
    
    public void setNextCursor(long his){
    	this.nextNextCursor = his; 
    }
    
    public boolean getIsSave() {
    	return this.isSave;
    }
    
    public void setIsSave(boolean is) {
    	this.isSave = is;
    }
	
	public boolean getIsMulti(){
		return isMulti;		
	}
	
	public void setIsMulti(boolean is){
		this.isMulti = is;		
	}
	
	public boolean getAutoLoading() {
		return this.autoLoading;		
	}
	
	public void setAutoLoading(boolean auto) {
		this.autoLoading = auto;		
	}
	
	public boolean getIsStream() {
		return isStream;
	}
	public void setIsStream(boolean is){
		this.isStream = is;
	}
	
	public boolean getIsMention() {
		return isMention;
	}
	public void setIsMention(boolean is){
		this.isMention = is;
	}
	
	/**
	 * Stores the mode only when it is one of the listed codes and returns true. For example,
	 * setMode(25) returns false and leaves the previous mode in place.
	 */
	public boolean setMode(int mode) {
		switch(mode)
		{
		case 10://リストタイムライン
		case 20://メンション
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
		case 80:
		case 90:
			this.mode = mode;
			return true;
		default:
			return false;
		}
	}
	
	public int getMode(){
		return mode;
	}
	
	public String getTargetScreenName(){
		return targetScreenName;
	}
	
	public void setTargetScreenName(String screenname){
		this.targetScreenName = screenname;
	}
	
	public long getTargetUserId(){
		return targetUserId;
	}
	
	public void setTargetUserId(long id){
		this.targetUserId = id;
	}
}
