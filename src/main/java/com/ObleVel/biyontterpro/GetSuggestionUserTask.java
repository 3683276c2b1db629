package com.ObleVel.biyontterpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import twitter4j.Category;
import twitter4j.Friendship;
import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Loads the suggested users of one category together with how the account relates to each.
 * doInBackground fetches the users for the category slug, looks up friendships for all their ids
 * in a second request and pairs each user with its match. onPostExecute adds the pairs to the
 * UserAdapter, and a shared static flag and a spinner span onPreExecute to onPostExecute.
 */
public class GetSuggestionUserTask extends AsyncTask<Integer, Void, ArrayList<UserStatus>>
{
	private final Context context;
	private final UserAdapter adapter;
	private final TwitterUser twitter;
	private final Category category;
	/**
	 * Static, so getflag reports whether any instance is running; it is separate from the category
	 * task's flag.
	 */
	private static boolean getnow = false;
	private ProgressDialog waitDialog = null;

	public GetSuggestionUserTask(Context context,UserAdapter adapter,
			TwitterUser twitter,Category category)
	{
		this.context = context;
		this.adapter = adapter;
		this.twitter = twitter;
		this.category = category;
	}
	
	public static boolean getflag(){
		return getnow;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		getnow = true;
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("Loading...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
	}

	@Override
	protected ArrayList<UserStatus> doInBackground(Integer... params)
	{
		// Returned as is, possibly empty, when there is no account or a caught exception stops the
		// requests.
		ArrayList<UserStatus> list = new ArrayList<UserStatus>();

		try
		{
			if(twitter == null)
				return list;
			ResponseList<User> rlist = twitter.twitter.getUserSuggestions(category.getSlug());
			long[] ids = new long[rlist.size()];
			for(int i =0 ; i < rlist.size() ; i++)
				ids[i] = rlist.get(i).getId();
			// Second request. Each user is paired with the friendship that has the same id,
			// whatever order the friendships come back in.
			ResponseList<Friendship> friendList = twitter.twitter.lookupFriendships(ids);
			for(int i =0 ; i < rlist.size() ; i++)
			{
				Friendship f = GetUserList.findFriendship(friendList, rlist.get(i).getId());
				// Users the friendship lookup did not return are left out of the result.
				if(f != null)
					list.add(new UserStatus(rlist.get(i),f));
			}
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			Log.v("GetSuggestionUserTask", "GetSuggestionUserTask:TwitterException");
		}
		catch(NullPointerException e){
			e.printStackTrace();
			Log.v("GetSuggestionUserTask", "GetSuggestionUserTask:NullPointerException");
			
		}
		catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			Log.v("GetSuggestionUserTask", "GetSuggestionUserTask:IndexOutOfBoundsException");
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<UserStatus> result)
	{
		// A null adapter still lets the spinner be dismissed and the flag cleared.
		if(adapter != null){
			for(UserStatus us : result)
				adapter.add(us);
		}
		
		if(waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
		getnow = false;
	}
}
