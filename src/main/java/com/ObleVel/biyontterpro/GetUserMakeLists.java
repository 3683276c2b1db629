/*
 * Fetches the lists that targetUserId owns through the given account while a spinner dialog is
 * shown. On success it appends each list to the caller's ArrayList and adds one named row per list
 * to the dialog adapter, if an adapter was given.
 */
package com.ObleVel.biyontterpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import twitter4j.ResponseList;
import twitter4j.UserList;

public class GetUserMakeLists extends AsyncTask<Void, Void, ResponseList<UserList>>
{

	/**
	 * The constructor replaces this with the caller's list, so onPostExecute adds to that same
	 * list.
	 */
	private ArrayList<UserList> userArrayList = new ArrayList<UserList>();
	private ProgressDialog waitDialog;
	private Context context;
	private final DialogAdapter adapter;
	private final TwitterUser twitterUser;
	private final long targetUserId;
	
	public GetUserMakeLists(Context context, TwitterUser user, DialogAdapter adapter, ArrayList<UserList> userList, long targetUserId){
		super();
		this.userArrayList = userList;
		this.context = context;
		this.adapter = adapter;
		this.twitterUser = user;
		this.targetUserId = targetUserId;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("Loading...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
    	}

	@Override
	protected ResponseList<UserList> doInBackground(Void... josn){
		twitter4j.ResponseList<UserList> userList = null;
		
		try {
			// On any exception the stack trace is printed and null is returned, so nothing is
			// added but the dialog still closes.
			userList = twitterUser.twitter.getUserLists(targetUserId);
		}catch (Exception e) {e.printStackTrace();}
    	
		return userList;
	}
	
	@Override
	protected void onPostExecute(twitter4j.ResponseList<UserList> userList){
		if(userList != null) {
        	for(int i = 0 ; i < userList.size(); ++i) {
    			userArrayList.add(userList.get(i));
    		}
        	
        	if(adapter != null){
        		for(int i = 0 ; i < userList.size(); ++i) {
        			// Each row takes the user icon and the list's name, with 0 as its last value.
        			adapter.add(new DialogStatus(R.drawable.user, userList.get(i).getName(), 0 ));
        		}
        		adapter.notifyDataSetChanged();
        	}
		}
    	waitDialog.dismiss();
    	waitDialog = null;
	}
}
