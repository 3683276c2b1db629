/*
 * Keeps downloaded images across restarts in one SQLite table, one row per URL. Every read and
 * write first goes through getDatabase, which opens the connection only while it is still closed.
 * All of them lock the instance, so one thread at a time uses the connection. When the database
 * can't be opened, reads give null and writes are dropped. Close ends the connection and also
 * drops the singleton, so the next getSingleton builds a new one.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.ByteArrayOutputStream;

/**
 * A process-wide singleton around the icon database: PNG images keyed by their URL. The database
 * is opened by the first read or write, which run off the UI thread, and rows older than
 * MySettings.isImageCacheTime hours are deleted then.
 */
public final class ImageDatabaseAdapter {
	private static final String INDB_NAME = "image.db";
	private static final String TABLE_NAME = "images";
	/**
	 * url as primary key keeps one row per URL; insert replaces that row along with its Date.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ " (url text primary key, Date integer, Data blob);";
	/**
	 * Milliseconds per hour; a setting of 24 deletes rows older than 86,400,000 ms.
	 */
	private static final long HOUR = 3600000;

	private static ImageDatabaseAdapter mImageDatabaseAdapter = null;

	private final Context context;
	private SQLiteDatabase db = null;
	private DatabaseHelper dbHelper = null;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DB_VERSION = 1;

		public DatabaseHelper(final Context context) {
			super(context, INDB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			onCreate(db);
		}
	}

	private ImageDatabaseAdapter(final Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	/**
	 * A null context is allowed; the first non-null one is kept.
	 */
	public static synchronized ImageDatabaseAdapter getSingleton(final Context context) {
		// An instance made with a null context can never open the database, so it is replaced as
		// soon as a context arrives.
		if (mImageDatabaseAdapter == null || (mImageDatabaseAdapter.context == null && context != null)) {
			mImageDatabaseAdapter = new ImageDatabaseAdapter(context);
		}
		return mImageDatabaseAdapter;
	}

	private synchronized SQLiteDatabase getDatabase() {
		// While db stays null, every call tries to open it again; with no context or too little
		// free internal memory the result is null.
		if (db == null && context != null && RegexUtil.getInternalUseableMem() > 30) {
			try {
				dbHelper = new DatabaseHelper(context);
				db = dbHelper.getWritableDatabase();
				// Pruning runs once per opened connection, not on each call.
				long limit = System.currentTimeMillis() - MySettings.isImageCacheTime(context) * HOUR;
				db.delete(TABLE_NAME, "Date < ?", new String[] { Long.toString(limit) });
			} catch (SQLiteException e) {
				Log.v("ImageDatabaseAdapter", "can't open: " + e);
				db = null;
			}
		}
		return db;
	}

	/**
	 * Returns null when the URL has no row.
	 */
	public synchronized Bitmap getData(String url) {
		SQLiteDatabase database = getDatabase();
		if (database == null || url == null) {
			return null;
		}
		Cursor c = database.query(TABLE_NAME, new String[] { "Data" }, "url = ?", new String[] { url }, null, null, null);
		try {
			if (c.moveToFirst()) {
				byte[] data = c.getBlob(0);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} finally {
			c.close();
		}
		return null;
	}

	public synchronized void insert(String url, Bitmap image) {
		SQLiteDatabase database = getDatabase();
		if (database == null || url == null || image == null) {
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, bos);
		ContentValues values = new ContentValues();
		values.put("url", url);
		// Date is the insert time that the pruning in getDatabase compares against.
		values.put("Date", System.currentTimeMillis());
		values.put("Data", bos.toByteArray());
		database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void Close() {
		try {
			if (db != null) {
				db.close();
				dbHelper.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		db = null;
		// The lock is taken on the class, as static synchronized getSingleton does. Only the
		// current instance is unset, so closing a replaced instance leaves its successor in place.
		synchronized (ImageDatabaseAdapter.class) {
			if (mImageDatabaseAdapter == this) {
				mImageDatabaseAdapter = null;
			}
		}
	}
}
