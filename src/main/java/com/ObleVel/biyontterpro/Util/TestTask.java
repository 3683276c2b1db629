/*
 * Posts one status in the background with a fixed hashtag appended, then shows a toast: on success
 * it reads and stores an experience value through Biyooooon, otherwise it shows a failure message.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;

import twitter4j.Twitter;

public class TestTask extends AsyncTask<String, Void, Boolean> {
	// TODO: プログレスダイアログ
	/**
	 * ツイートするコンテキスト
	 */
	private Context context;
	/**
	 * ツイッターのオブジェクト
	 */
	private Twitter twitter;

	public TestTask(Context context, Twitter twitter) {
		this.context = context;
		this.twitter = twitter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// TODO:クルクル
	}

	@Override
	protected Boolean doInBackground(String... following) {
		Boolean error;
		try {
			twitter.updateStatus(following[0] + " #びよーん");
			error = true;
		} catch (Exception e) {
			e.printStackTrace();
			error = false;
		}
		return error;
	}

	@Override
	protected void onPostExecute(Boolean error) {
		if (error) {
			int exp = Biyooooon.returnExp(8);
				Toast.makeText(context, String.format("≡(　ε:)びよ～ん(%d)",exp),
						Toast.LENGTH_SHORT).show();
			Biyooooon.writeExp(context);
		} else {
			Toast.makeText(context, "失敗≡(　ε:)", Toast.LENGTH_SHORT).show();
		}
	}
}
