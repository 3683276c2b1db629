/*
 * A serializable pair of a user id and an ARGB colour int, the value type stored and saved by
 * UserColorCache.
 */
package com.ObleVel.biyontterpro.Util;

import java.io.Serializable;

public class UserColors implements Serializable {
    /**
     * A fixed serialVersionUID lets maps saved earlier deserialize after the class is recompiled.
     */
    private static final long serialVersionUID = 7390836237542054855L;
    private final long userId;
    private int color = 0;

    public UserColors(long userId, int color) {
        this.userId = userId;
        this.color = color;
    }

    public long getUserId() {
        return userId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
