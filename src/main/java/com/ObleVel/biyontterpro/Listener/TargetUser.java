/*
 * Pairs a screen name with a user id; two instances compare equal when their user ids match.
 */
package com.ObleVel.biyontterpro.Listener;

public class TargetUser {
	public final String screenName;
	public final long userId;

	public TargetUser(String sn, long id) {
		this.screenName = sn;
		this.userId = id;
	}
	@Override
	public boolean equals(Object obj) {
        TargetUser tu = (TargetUser)obj;
        return this.userId == tu.userId;
    }
}
