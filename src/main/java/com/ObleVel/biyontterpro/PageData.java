/*
 * Holds what one list page shows: its item list and the account, search text, user id and target
 * user that define it, and it can be written to a Parcel. Only the fields are parcelled, not the
 * list. A null account is written as a blank TwitterUser and null strings as empty strings, and
 * the reading constructor turns both back into null. So reads must keep the same order as the
 * writes.
 */
package com.ObleVel.biyontterpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageData<T> implements Parcelable{
	private ArrayList<T> list = null;

	public String searchString =null;
	public long userId = -1L;
	public TwitterUser listTwitter = null;
	public String targetName = null;
	public long targetId = -1L;

	/**
	 * The element type is lost in a Parcel, so restored instances are PageData<Object>.
	 */
	public static final Parcelable.Creator<PageData<?>> CREATOR = new Parcelable.Creator<PageData<?>>() {
		@Override
		public PageData<?> createFromParcel(Parcel in) {
			return new PageData<Object>(in);
		}

		@Override
		public PageData<?>[] newArray(int size) {
			return new PageData[size];
		}
	};

	public PageData() {
		this.list = new ArrayList<T>();
	}

	/**
	 * If reading fails partway, fields already read are kept and the list is a fresh empty one.
	 */
	private <E> PageData(Parcel in) {

		try {
			this.list = new ArrayList<T>();

			listTwitter = (TwitterUser) in.readSerializable();
			// A TwitterUser with no twitter set is the blank written for a null account.
			if (listTwitter.twitter == null) {
				listTwitter = null;
			}
			searchString = in.readString();
			if (searchString.length() == 0) {
				searchString = null;
			}
			targetName = in.readString();
			if (targetName.length() == 0) {
				targetName = null;
			}
			userId = in.readLong();
			targetId = in.readLong();
		} catch (Exception e) {
			list = new ArrayList<T>();
			e.printStackTrace();
		}
	}


	public void setArrayList(ArrayList<T> list) {
		this.list = list;
	}

	public int getListSize() {
		// A list set to null through setArrayList counts as empty. get and remove still throw on
		// an index out of range.
		return list != null ?  list.size():0;
	}

	public T getListItem(int index) {
		return list != null ?  list.get(index):null;
	}

	public T removeListItem(int index) {
		return list != null ?  list.remove(index):null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			if (listTwitter == null) {
				out.writeSerializable(new TwitterUser());
			} else {
				out.writeSerializable(this.listTwitter);
			}
			if (searchString == null) {
				out.writeString(new String());
			} else {
				out.writeString(searchString);
			}
			if (targetName == null) {
				out.writeString(new String());
			} else {
				out.writeString(targetName);
			}
			out.writeLong(userId);
			out.writeLong(targetId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<T> getList() {
		return list;
	}
}
