/*
 * Fetches the API rate limit status for one stored account and shows it in a dialog. The
 * constructor resolves the shared TwitterHolder data, and onPreExecute shows a spinner.
 * doInBackground asks the account at position for its limits. onPostExecute builds the dialog if
 * that succeeded and then dismisses the spinner. showRateLimitData maps ten endpoint keys to short
 * labels and lists one row per endpoint found.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ListView;

import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.Map;

import twitter4j.RateLimitStatus;

public class GetLateLimits extends AsyncTask<Void, Void, Map<String, RateLimitStatus>>
{
	private final Activity activity;
	private final MyTwitterData mdata;
	/**
	 * Index into the holder's account array, used both for the request and for the screen name in
	 * the dialog title.
	 */
	private final int position;
	private ProgressDialog waitDialog;

	public GetLateLimits(Activity activity,int position)
	{
		this.position = position;
		this.activity = activity;
		mdata = TwitterHolder.getInstance(activity);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		waitDialog = new ProgressDialog(activity);
		waitDialog.setMessage("Loading...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
	}

	@Override
	protected Map<String, RateLimitStatus> doInBackground(Void... params)
	{
		Map<String, RateLimitStatus> ratelimit = null;
		try
		{
			// Any failure is printed and leaves null, so no dialog appears and only the spinner is
			// dismissed.
			ratelimit = mdata.twitterArray.getIndexTwitter(position).getRateLimitStatus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ratelimit;
	}

	@Override
	protected void onPostExecute(Map<String, RateLimitStatus> result)
	{
		if(result != null)
			showRateLimitData(result,mdata.twitterArray.getIndexScreenName(position));
		
		if (waitDialog != null)
			waitDialog.dismiss();
		waitDialog = null;
	}

	private void showRateLimitData(Map<String, RateLimitStatus> result,String screenName)
	{
		final MyAlertDialog mdialog = new MyAlertDialog(activity);
		mdialog.setTitle(screenName + ":API残数");
		
		ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		RateLimitStatus limit = null;
		String str = null;
		// Each pass sets limit and str afresh from the case for i, so one endpoint's values never
		// carry into the next row.
		for (int i = 0; i < 10; i++)
		{
			switch (i)
			{
			case 0:
				limit = result.get("/statuses/user_timeline");
				str = "UserTL";
				break;
			case 1:
				limit = result.get("/statuses/mentions_timeline");
				str = "MentionTL";
				break;
			case 2:
				limit = result.get("/statuses/home_timeline");
				str = "HomeTL";
				break;
			case 3:
				limit = result.get("/lists/statuses");
				str = "ListTL";
				break;
			case 4:				
				limit = result.get("/trends/place");
				str = "Trends";				
				break;
			case 5:
				limit = result.get("/users/search");
	    		str = "UserSearch";	
	    		break;
			case 6:
				limit = result.get("/users/suggestions");
	    		str = "UserSuggestions";	
				break;
			case 7:
				limit = result.get("/search/tweets");
	    		str = "TweetsSearch";	
	    		break;
			case 8:
				limit = result.get("/statuses/show/:id");
	    		str = "Tweet";	
	    		break;
			case 9:
				limit = result.get("/direct_messages");
	    		str = "DirectMessages";	
	    		break;
			}
			try{
				// A key absent from the map leaves limit null, the calls throw and the empty catch
				// drops that row. Example: 14 remaining of 15 with 600 seconds to reset gives a
				// HomeTL row showing 14/15 on its first line and 600 on its second.
				str = String.format("%s:残数→%d/%d\nリセット時間→%d秒", 
						str,
						limit.getRemaining(), limit.getLimit(),
						limit.getSecondsUntilReset());
				list.add(new DialogStatus(R.drawable.twitter_birds, str, 11));
			}
			catch(Exception e){}
		}
		
		DialogAdapter adapter =new DialogAdapter(activity,list,R.layout.dialog_row);
		ListView listView = new ListView(activity);

		//フリックで一覧がなくならないようにする
		listView.setScrollingCacheEnabled(false);
		//表示する内容と結びつける
		listView.setAdapter(adapter);
		mdialog.setView(listView);
		mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener)null);
		mdialog.show();
	}
}
