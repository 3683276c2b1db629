/*
 * On any broadcast it is registered for, re-shows the post and timeline notifications that
 * settings enable. It only posts and never cancels, so disabled ones are left as they are.
 */
package com.ObleVel.biyontterpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ObleVel.biyontterpro.settings.MySettings;

public class MyReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context con, Intent intent) {

        if(MySettings.isNotifitionPost(con)){
            new MyNotifition().setNotifitionPost(con, true);
        }
        if(MySettings.isNotifitionTimeline(con)){
            new MyNotifition().setNotifitionTimeline(con, true);
        }
    }
}
