/*
 * Posts a tweet through twitter4j on a background thread and reports the result with toasts on the
 * main thread. doInBackground sends the first string argument and returns true only when
 * updateStatus succeeds. onPostExecute then shows either a success message carrying an experience
 * value or a failure message. A rate-limit error adds an extra toast, posted to the main looper
 * because doInBackground does not run there.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * ツイート処理(AsyncTask)
 */
public class Tweet extends AsyncTask<String, Void, Boolean> {
    private final Twitter twitter;
    private Context context;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
     * visible there.
     */
    private boolean isSenden = false;

    public Tweet(Context context, Twitter twitter) {
        super();
        this.twitter = twitter;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // True when the text contains the tag. The empty catch leaves it false when the
            // argument is null.
            isSenden = (params[0].indexOf("#びよーん") != -1);
        } catch (Exception e) {
        }

        try {
            twitter.updateStatus(params[0]);
        } catch (TwitterException e) {
            if (e.exceededRateLimitation()) {
                // Toasts must be shown from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Rate limit≡(　εX)", Toast.LENGTH_SHORT).show();
                    }
                });
                // A rate-limited post counts as a failure, so the failure toast runs after the
                // rate-limit toast.
                return false;
            } else {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // A tagged tweet passes 8 instead of 1 to Biyooooon.returnExp for the success message.
            // writeExp runs only after a successful post.
            Toast.makeText(context, String.format(context.getString(R.string.tweet_success), (isSenden ? Biyooooon.returnExp(8) : Biyooooon.returnExp(1))), Toast.LENGTH_SHORT).show();
            Biyooooon.writeExp(context);
        } else {
            Toast.makeText(context, R.string.tweet_Failure, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }
}
