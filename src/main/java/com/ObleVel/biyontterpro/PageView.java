/*
 * Gathers the parts of one list page: its ListView, adapter, footer, stream, PageData and
 * ListStatus, plus a bounded map of checked items keyed by id. The int constants are the mode
 * codes passed to setMode and kept by ListStatus. Item access and removal go through the adapter
 * when it is an ArrayAdapter, and fall back to the PageData list otherwise.
 */
package com.ObleVel.biyontterpro;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ObleVel.biyontterpro.widget.ConcurrentLRUCache;

public class PageView<T, V> {

	public static final int HOME = 30;
	public static final int LIST = 10;
	public static final int MENTION = 20;
	public static final int USER = 40;
	public static final int FAVO = 60;
	public static final int SEARCH = 70;
	public static final int HISTORY = 80;

	public static final int RETWEET = 50;
	public static final int COMV = 90;

	/**
	 * Capacity of checkedmap, the rows selected at one time.
	 */
	public static final int CHECKEDMAP_SIZE = 15;
	public ListView listView = null;
	public V adapter = null;
	public View footer = null;
	public ConcurrentLRUCache<Long, T> checkedmap = new ConcurrentLRUCache<Long, T>(CHECKEDMAP_SIZE);

	public ListStatus listStatus = null;
	public Stream stream = null;
	public PageData<T> pageData = null;
	private boolean isFirstLoading = false;
	public Bitmap userIcon = null;

	public PageView() {
		this.listStatus = new ListStatus();
		this.pageData = new PageData<>();
		this.checkedmap = new ConcurrentLRUCache<Long, T>(CHECKEDMAP_SIZE);
	}

	public PageView(PageData<T> pageData, ListStatus listStatus) {
		this.listStatus = listStatus;
		this.pageData = pageData;
		this.checkedmap = new ConcurrentLRUCache<Long, T>(CHECKEDMAP_SIZE);

	}

	/**
	 * For example, with no adapter yet the count comes from pageData, and with neither present it
	 * is 0.
	 */
	public int getItemSize() {
		return (adapter != null && adapter instanceof ArrayAdapter<?>)
				? ((ArrayAdapter<?>) (adapter)).getCount()
				: (pageData != null ?  pageData.getListSize():0);
	}

	@SuppressWarnings("unchecked")
	public T getItem(int index) {
		return (adapter != null && adapter instanceof ArrayAdapter<?>)
				? ((T) (((ArrayAdapter<?>) (adapter)).getItem(index)))
				: (pageData != null ?  pageData.getListItem(index):null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void removeItem(int index) {
		// TwitterAdapter is tested first, so its own removeList is used rather than the generic
		// ArrayAdapter remove.
		if (adapter != null && adapter instanceof TwitterAdapter) {
			((TwitterAdapter)adapter).removeList(index);
		} else if (adapter != null && adapter instanceof ArrayAdapter<?>) {
			((ArrayAdapter) (adapter)).remove(((ArrayAdapter) (adapter))
					.getItem(index));
		} else if (pageData != null) {
			 pageData.removeListItem(index);
		}
	}

	public boolean setMode(int mode) {
		// 30, 10 and 60 are HOME, LIST and FAVO. Only these modes turn auto-loading on, and
		// nothing here turns it off.
		if (mode == 30 || mode == 10 || mode == 60) {
			listStatus.setAutoLoading(true);
		}
		return listStatus.setMode(mode);
	}

	public int getMode() {
		return listStatus.getMode();
	}

	public boolean getIsLoadTimeline() {
		return this.isFirstLoading;
	}

	public void setTimelineLoadFinished(boolean isLoaded) {
		// The list is refreshed only when loading finished and an ArrayAdapter is attached. The
		// flag is stored either way.
		if(isLoaded &&  listView != null && listView.getAdapter() != null){
			if(listView.getAdapter() instanceof ArrayAdapter<?>){
				((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
			}
		}
		this.isFirstLoading = isLoaded;
	}
}
