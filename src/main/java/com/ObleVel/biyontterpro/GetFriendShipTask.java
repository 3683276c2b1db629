/*
 * Fills in follow state for users on a page whose state has not been looked up yet. onPreExecute
 * saves the title, raises the shared static flag and collects every item whose isfollow is null.
 * doInBackground sends all their ids in one lookupFriendships call. onPostExecute writes each
 * match's followed-by and following values back into the same UserStatus objects, refreshes the
 * page adapter, restores the title and clears the flag.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Window;

import java.util.ArrayList;

import twitter4j.Friendship;
import twitter4j.ResponseList;
import twitter4j.Twitter;

public final class GetFriendShipTask extends AsyncTask<Long, Integer, ResponseList<Friendship>>
{
	private final Activity activity;
	private final Twitter twitter;
	private final PageView<UserStatus, UserAdapter> userPage;
	private CharSequence titleName;
	/**
	 * Static, so getFlag reports whether any instance is between onPreExecute and onPostExecute.
	 */
	private static boolean getFlag = false;
	/**
	 * Built on the UI thread before doInBackground reads it, and updated in place afterwards.
	 */
	private ArrayList<UserStatus> list = null;

	public GetFriendShipTask(
		Activity activity,
		Twitter twitter,
		PageView<UserStatus,UserAdapter> userPage)
	{
		this.activity = activity;
		this.twitter = twitter;
		this.userPage = userPage;
	}
	
	public static boolean getFlag(){
		return getFlag;
	}

	@Override
	protected void onProgressUpdate(Integer... values){
		super.onProgressUpdate(values);
		activity.setProgress((Integer)values[0]*100);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		titleName = activity.getTitle();
		activity.setTitle("Loading≡(　ε:)...");
		getFlag = true;
		list = new ArrayList<UserStatus>();
		for(int i = 0 ; i < userPage.getItemSize() ; i++){
			if(userPage.getItem(i).getIsfollow() == null){
				list.add(userPage.getItem(i));
			}
		}
	}
	
	@Override
	protected ResponseList<Friendship> doInBackground(Long... params)
	{
		ResponseList<Friendship> friendList = null;
		try 
		{
			long[] ids = new long[list.size()];
			for(int i = 0 ; i < list.size() ; i++)
				ids[i] = list.get(i).getUser().getId();
			// One lookup for every id. Results are later matched to list items by user id.
			friendList = twitter.lookupFriendships(ids);
		} 
		catch (Exception e) 
		{
		}
		// Any failure is swallowed and leaves null, which onPostExecute treats as nothing to
		// update.
		return friendList;
	}

	@Override
	protected void onPostExecute(ResponseList<Friendship> result)
	{
		activity.setTitle(titleName);
		activity.setProgress(Window.PROGRESS_END);
		if(result == null || list == null){
			;
		}
		else
		{
			for(int j = 0 ; j < list.size() ; j++)
			{
				Friendship f = GetUserList.findFriendship(result, list.get(j).getUser().getId());
				// Users with no matching friendship keep a null isfollow and are collected again
				// by the next run.
				if(f == null)
					continue;
				list.get(j).setIsfollow(f.isFollowedBy());
				list.get(j).setMyfollow(f.isFollowing());
			}
			userPage.adapter.notifyDataSetChanged();
		}
		getFlag = false;
	}
	@Override
	protected void onCancelled(){
		super.onCancelled();
	}
}
