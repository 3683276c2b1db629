/*
 * Loads the account's suggested user categories and shows each one as a row in a DialogAdapter.
 * onPreExecute raises the shared static flag and shows a spinner, and doInBackground appends the
 * categories to the caller's list. onPostExecute adds a row for every category in that list,
 * dismisses the spinner and clears the flag.
 */
package com.ObleVel.biyontterpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import twitter4j.Category;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

public class GetSuggestionCategoryTask extends AsyncTask<Integer, Void, ArrayList<Category>>
{
	private final Context context;
	/**
	 * The caller's list, filled on the background thread and returned as the result, so entries
	 * already in it also get rows.
	 */
	private final ArrayList<Category> list;
	private final DialogAdapter adapter;
	private final TwitterUser twitter;
	private static boolean getnow = false;
	private ProgressDialog waitDialog = null;
	
	public GetSuggestionCategoryTask(Context context,ArrayList<Category> list,
			DialogAdapter adapter,TwitterUser twitter)
	{
		this.context = context;
		this.adapter = adapter;
		this.twitter = twitter;
		this.list = list;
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
	protected ArrayList<Category> doInBackground(Integer... params)
	{
		try
		{
			if(twitter == null)
				return list;
			ResponseList<Category> rlist = twitter.twitter.getSuggestedUserCategories();
			list.addAll(rlist);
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
		// Also returned after a caught failure; only the three listed exception types are caught
		// here.
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Category> result)
	{
		if(adapter != null){
			for(Category us : result)
				adapter.add(new DialogStatus(R.drawable.url, us.getName(), context.getResources().getColor(R.color.basic_blue3)));
		}
		
		if(waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
		getnow = false;
	}
}
