/*
 * Posts or removes two persistent status-bar notifications, one that opens TwitterPost and one
 * that opens TwitterProjectActivity. Each method takes a flag: true builds and shows its
 * notification, false cancels it. The same string resource id is the notification id for both
 * steps, so a cancel finds the notification that was posted. Both methods report success as a
 * boolean.
 */
package com.ObleVel.biyontterpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class MyNotifition {
    /**
     * Returns true once notify or cancel has run. Any exception thrown on the way is swallowed and
     * leaves the result false.
     */
    public boolean setNotifitionPost(Context con,boolean isTrue){
        boolean test = false;
        try {
            if(isTrue==true){
                NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intentPost = new Intent(con, TwitterPost.class);
                // Request code 0 and flags 0 are shared with the timeline method. The two
                // PendingIntents stay distinct because their intents name different activities.
                PendingIntent pendingPost = PendingIntent.getActivity(con, 0, intentPost, 0);
                Notification.Builder post = new Notification.Builder(con);
                post.setTicker("≡(　ε:)≡(　ε:)");
                post.setContentTitle("Post≡(　ε:)");
                post.setContentText("タップでTweet画面を開く(っ'ヮ'c)");
                post.setContentInfo("info");
                post.setWhen(System.currentTimeMillis());
                post.setContentIntent(pendingPost);
                post.setSmallIcon(R.drawable.post);
                Notification noti = post.build();
                // Assigning this flag makes the notification survive clear-all, so only the false
                // branch removes it.
                noti.flags = Notification.FLAG_NO_CLEAR;
                // The resource id doubles as the notification id, and the cancel call below must
                // pass the same value.
                manager.notify(R.string.app_name_tweet, noti);
            }   else{ NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(R.string.app_name_tweet);
            }
            test = true;
        }catch (Exception e){}
        return test;
    }

    public boolean setNotifitionTimeline(Context con,boolean isTrue){
        boolean test = false;
        try{
            if(isTrue){
                NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intentMainActivity = new Intent(con, TwitterProjectActivity.class);
                PendingIntent pendingPost = PendingIntent.getActivity(con, 0, intentMainActivity, 0);
                Notification.Builder post = new Notification.Builder(con);
                post.setTicker("≡(　ε:)≡(　ε:)");
                post.setContentTitle("TimeLine≡(　ε:)");
                post.setContentText("タップでTimeLineを開く(っ'ヮ'c)");
                post.setContentInfo("info");
                post.setWhen(System.currentTimeMillis());
                post.setContentIntent(pendingPost);
                post.setSmallIcon(R.drawable.icon);
                Notification noti = post.build();
                noti.flags = Notification.FLAG_NO_CLEAR;
                manager.notify(R.string.app_name, noti);
            }   else{
                NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(R.string.app_name);
            }
            test = true;
        }catch (Exception e){}
        return test;
    }
}
