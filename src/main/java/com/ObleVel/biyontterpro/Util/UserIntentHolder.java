/*
 * Opens the user profile screen, UserTabActivity, from a status or a target user, and limits how
 * many launching activities stay alive. Each launch passes the screen name and user id, the user
 * object when one is available, and the column account id when automatic account switching is on.
 * Launching activities are queued. Once the queue holds three, the oldest is finished, and
 * deleteQueue removes an activity from the queue.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Intent;

import com.ObleVel.biyontterpro.Listener.TargetUser;
import com.ObleVel.biyontterpro.TwitterProjectActivity;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserStatus;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.LinkedList;

public class UserIntentHolder {
    private static final int MAX_ACTIVITY = 3;
    /**
     * A FIFO of activities that opened a profile. peek only reads the head, so a finished activity
     * stays queued until deleteQueue removes it.
     */
    private static final LinkedList<Activity> activityList = new LinkedList<Activity>();

    public static void intentUserActivity(Activity activity, UserStatus status, TwitterUser user) {
        Intent intent = new Intent(activity, UserTabActivity.class);
        intent.putExtra("STATUSNAME", status.getUser().getScreenName());
        intent.putExtra("USERID", status.getUser().getId());
        intent.putExtra("TWITTERUSER", status.getUser());
        if (MySettings.isAccountTweetAutoChange(activity) && user != null) {
            intent.putExtra("ColumnUserId", user.userId.longValue());
        }
        activity.startActivityForResult(intent, 7);
        activityList.offer(activity);
        // Example: after the third launch the size is 3, and the activity queued first is
        // finished.
        if (activityList.size() >= MAX_ACTIVITY) {
            try {
                Activity activit = activityList.peek();
                activit.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean deleteQueue(Activity activity) {
        return activityList.remove(activity);
    }

    public static void intentUserActivity(Activity activity, TargetUser status, TwitterUser user) {
        Intent intent = new Intent(activity, UserTabActivity.class).putExtra("STATUSNAME", status.screenName)
                .putExtra("USERID", status.userId);
        // The user object is attached only when cached, so the profile screen may receive just the
        // name and id.
        if (UserCache.isUser(status.userId)) {
            intent.putExtra("TWITTERUSER", UserCache.getUser(status.userId));
        }
        if (MySettings.isAccountTweetAutoChange(activity) && user != null) {
            intent.putExtra("ColumnUserId", user.userId.longValue());
        }
        activity.startActivityForResult(intent, 7);
        // A TwitterProjectActivity launching from this overload is not added to the queue.
        if (!(activity instanceof TwitterProjectActivity)) {
            activityList.offer(activity);
        }
        if (activityList.size() >= MAX_ACTIVITY) {
            try {
                Activity activit = activityList.peek();
                activit.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
