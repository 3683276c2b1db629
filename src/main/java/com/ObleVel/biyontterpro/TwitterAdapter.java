/*
 * Wraps a list of TwitterStatus rows in an ArrayAdapter, keeping its own reference to the same
 * list it passes to super, and leaves row building to a TwitterRowViewMaker. The add and remove
 * helpers change that list directly without calling notifyDataSetChanged, so callers must notify
 * the adapter afterward.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TwitterAdapter extends ArrayAdapter<TwitterStatus>
{
	private final TwitterRowViewMaker viewMaker;
	private final ArrayList<TwitterStatus> items;
	/**
	 * This is passed inverted to the view maker. The first constructor sets it to true.
	 */
	private final boolean isIncludeStatus;
	
	public final static int MINE = 0x2900FF00;
	public final static int RETWEET = 0x29FF0000;
	public final static int MYREPLAY = 0x290000FF;
	public final static int REPLAY = 0x2900FFFF;

	public TwitterAdapter(final Activity activity,
			final int textViewResourceId,final ArrayList<TwitterStatus> items, 
			TwitterArray twitterArray, PageView<TwitterStatus, TwitterAdapter> userPage)
	{
		super(activity, textViewResourceId, items);
		this.items = items;
		this.viewMaker =  new TwitterRowViewMaker(activity, twitterArray, userPage);
		this.isIncludeStatus = true;
	}

	public TwitterAdapter(final Activity activity,
			final int textViewResourceId,final ArrayList<TwitterStatus> items, 
			TwitterArray twitterArray, PageView<TwitterStatus, TwitterAdapter> userPage, boolean isIncludeStatus)
	{
		super(activity, textViewResourceId, items);
		this.items = items;
		this.viewMaker =  new TwitterRowViewMaker(activity, twitterArray, userPage);
		this.isIncludeStatus = isIncludeStatus;
	}

	public void addList(TwitterStatus index)
	{
		this.items.add(0, index);
	}

	public void addListLast(TwitterStatus index)
	{
		this.items.add(index);
	}

	public TwitterStatus removeListLast()
	{
		// On an empty list this asks ArrayList for index -1 and throws IndexOutOfBoundsException.
		return this.items.remove(this.items.size() - 1);
	}
	
	public TwitterStatus removeList(int index)
	{
		return this.items.remove(index);
	}

	/**
	 * Marks the status at index as checked or unchecked. An out-of-range index is silently ignored
	 * because the exception is swallowed.
	 */
	public void setChecked(int index, boolean checked){
		try {
			TwitterStatus ts = this.items.get(index);
			ts.setIsChecked(checked);
			this.items.set(index, ts);
		} catch(Exception e){}
	}

	// EndView生成関数
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return this.viewMaker.getView(convertView, this.items.get(position), !this.isIncludeStatus);
	}

}
