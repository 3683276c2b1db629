/*
 * Wraps a Twitter User with three nullable flags: whether they follow you, whether you follow them
 * and whether they are blocked. Null means the value has not been set. It is Serializable so the
 * user can be passed around whole.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

import twitter4j.Friendship;
import twitter4j.User;

public class UserStatus implements Serializable {

	/**
	 * Userステータス拡張用
	 * isFollow ： 相手が自分のことをフォローしているか否か
	 * isBlock ： ブロック中か否か
	 * myfollow: 自分が相手をフォローしているか否か
	 */
	private static final long serialVersionUID = -7112743231503942421L;
	private User user = null;
	private Boolean isfollow = null;
	private Boolean myfollow = null;
	private Boolean isBlock = null;

	public UserStatus() {

	}

	/**
	 * Both follow flags stay null here, meaning the relationship is unknown until set.
	 */
	public UserStatus(User user) {
		this.user = user;
		myfollow = null;

		isfollow = null;
	}

	/**
	 * Fills both follow flags from the Friendship; isBlock stays null.
	 */
	public UserStatus(User user, Friendship friend) {
		this.user = user;
		this.isfollow = friend.isFollowedBy();
		this.myfollow = friend.isFollowing();
	}

	public User getUser() {
		return this.user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Boolean getIsfollow() {
		return this.isfollow;
	}

	public void setIsfollow(Boolean isfollow) {
		this.isfollow = isfollow;
	}

	public Boolean getIsBlock() {
		return isBlock;
	}

	public void setIsBlock(Boolean block) {
		this.isBlock = block;
	}

	public Boolean getMyfollow() {
		return myfollow;
	}

	public void setMyfollow(Boolean myfollow) {
		this.myfollow = myfollow;
	}
}
