package com.ObleVel.biyontterpro.TweetToDatabase;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.FileReadWrite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A newest-first list of statuses that is also kept in one table of ArrayDatabaseAdapter. Each row
 * holds a serialized copy with plain text, as FileReadWrite writes its files; mention styling is
 * put back on load.
 */
public class DatabaseWithTwitterArrayList extends ArrayList<TwitterStatus> {
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_LIMIT = 200;
	/**
	 * The database opens asynchronously; a load waits for it this long at most.
	 */
	private static final long OPEN_WAIT = 5000;

	public interface OnInitData {
		void onInitData();
	}

	private final transient Context context;
	private final String tableName;
	private transient ArrayDatabaseAdapter adapter = null;
	private boolean loaded = false;
	/**
	 * Ids of the statuses that have a row, so that none is stored twice.
	 */
	private final HashSet<Long> storedIds = new HashSet<Long>();

	public DatabaseWithTwitterArrayList(Context context, String tableName) {
		this.context = context;
		this.tableName = tableName;
	}

	public void open() {
		adapter = ArrayDatabaseAdapter.getSingleton(context);
	}

	public void close() {
		if (adapter != null) {
			adapter.Close();
			adapter = null;
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void asyncInitData(OnInitData listener) {
		asyncInitData(DEFAULT_LIMIT, listener);
	}

	public void asyncInitData(final int limit, final OnInitData listener) {
		new AsyncTask<Void, Void, ArrayList<TwitterStatus>>() {
			@Override
			protected ArrayList<TwitterStatus> doInBackground(Void... params) {
				ArrayList<TwitterStatus> stored = new ArrayList<TwitterStatus>();
				ArrayDatabaseAdapter db = adapter;
				long end = System.currentTimeMillis() + OPEN_WAIT;
				while (db != null && !db.isEnabledDB() && System.currentTimeMillis() < end) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
				}
				ArrayList<ByteData> rows = db != null ? db.getData(limit, tableName) : null;
				if (rows != null) {
					FileReadWrite markUp = new FileReadWrite(context);
					// rows come oldest first; the list is newest first
					for (ByteData row : rows) {
						try {
							ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(row.getData()));
							TwitterStatus ts = (TwitterStatus) ois.readObject();
							ois.close();
							markUp.markUpTweets(ts);
							stored.add(0, ts);
						} catch (Exception e) {
							Log.v("DatabaseWithTwitterArrayList", "unreadable row of " + row.getDate());
						}
					}
				}
				return stored;
			}

			@Override
			protected void onPostExecute(ArrayList<TwitterStatus> stored) {
				synchronized (DatabaseWithTwitterArrayList.this) {
					for (TwitterStatus ts : stored) {
						storedIds.add(ts.getStatusId());
						if (indexOfStatus(ts.getStatusId()) < 0) {
							add(ts);
						}
					}
					loaded = true;
				}
				if (listener != null) {
					listener.onInitData();
				}
			}
		}.execute();
	}

	private int indexOfStatus(long statusId) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getStatusId() == statusId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the status at the top, unless the list holds it already, and stores it once.
	 */
	public synchronized void addWithDatabase(TwitterStatus status) {
		if (indexOfStatus(status.getStatusId()) < 0) {
			add(0, status);
		}
		if (adapter == null || !adapter.isEnabledDB() || !storedIds.add(status.getStatusId())) {
			return;
		}
		try {
			TwitterStatus copy = status.clone();
			copy.setText(status.getText().toString());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(copy);
			oos.close();
			adapter.insert(status.getStatusId(), bos.toByteArray(), tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
