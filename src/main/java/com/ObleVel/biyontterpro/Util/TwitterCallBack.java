/*
 * A callback with a single run method that takes no arguments and returns nothing.
 */
package com.ObleVel.biyontterpro.Util;

public interface TwitterCallBack {
    public void run();
}
