/*
 * Holds paging state shared by the Follow and Follower loads: the id arrays, a Paging object, a
 * temporary screen name, two next values and two end flags. The overloaded isEnd methods write and
 * read the end flag for a mode.
 */
package com.ObleVel.biyontterpro;

import twitter4j.Paging;

public class UserListStatus {
	private long[] friendids;
	private long[] followids;
	private Paging pag;
	private String tmpScreenName = null;
	/**
	 * Both next values start at -1 until a caller sets them.
	 */
	private long next1 = -1, next2 = -1;
	private boolean isEnd1 = false, isEnd2 = false;

	public void setFriendids(long[] ids) {
		this.friendids = ids;
	}

	public long[] getFriendids() {
		return friendids;
	}

	public void setFollowids(long[] ids) {
		this.followids = ids;
	}

	public long[] getFollowids() {
		return followids;
	}

	public void settmpScreen(String name) {
		this.tmpScreenName = name;
	}

	public String getTmpScreen() {
		return tmpScreenName;
	}

	public void setNext1(long next) {
		this.next1 = next;
	}

	public long getNext1() {
		return next1;
	}

	public void setNext2(long next) {
		this.next2 = next;
	}

	public long getNext2() {
		return next2;
	}

	public void setPaging(Paging pag) {
		this.pag = pag;
	}

	public Paging getPaging() {
		return pag;
	}

	/**
	 * Mode 0 sets isEnd1; every other mode, not only 1, sets isEnd2.
	 */
	public void isEnd(int mode, boolean flag) {
		if (mode == 0) this.isEnd1 = flag;
		else this.isEnd2 = flag;

	}

	/**
	 * Reads back the flag chosen by the same mode rule as the setter.
	 */
	public boolean isEnd(int mode) {
		if (mode == 0) return this.isEnd1;
		return this.isEnd2;
	}

}
