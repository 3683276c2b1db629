/*
 * Lazily creates one MyTwitterData from the first Context passed and returns that same instance on
 * every later call.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;

public class TwitterHolder {
    private static MyTwitterData mData = null;

    public static MyTwitterData getInstance(Context context){
        if(mData == null){
            mData = new MyTwitterData(context);
        }
        return mData;
    }
}
