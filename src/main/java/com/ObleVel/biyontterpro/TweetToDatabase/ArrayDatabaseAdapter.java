/*
 * Keeps one shared SQLite database of tweets stored as byte blobs, in a history table, a temp
 * table and any tables that callers subscribe by name. The constructor, reached through
 * getSingleton, opens the database on a background task. Internal storage is used when
 * getInternalUseableMem reports more than 30; otherwise external storage is used when it is
 * writable and reports more than 30, falling back to internal if that open fails. Rows older than
 * seven days are purged on open. db is only set on the main thread after subscribed tables are
 * created, so until then insert logs and returns, and getData returns an empty list.
 */
package com.ObleVel.biyontterpro.TweetToDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.RegexUtil;

import java.io.File;
import java.util.ArrayList;

public final class ArrayDatabaseAdapter {
	private final Context context;
	private static ArrayDatabaseAdapter mArrayDatabaseAdapter =null;

	private static final String INDB_NAME = "tweet.db";
	/**
	 * Built once at class load from the external storage root.
	 */
	private static final String DB_DIRECTORY=Environment.getExternalStorageDirectory() + "/TwitterBiyoon/";
	private static final String DB_NAME     = DB_DIRECTORY + INDB_NAME;
	public static final String HISTORY_TABLE = "history";
	public static final String TEMP_TABLE = "temp";
	private static final String HISTORY_CREATE_TABLE = "create table if not exists history (id integer primary key autoincrement, StatusId integer, Date integer, Data blob);";
	private static final String TWEET_CREATE_TABLE = "create table if not exists %s (id integer primary key autoincrement, StatusId integer, Date integer, Data blob);";
	private static final String TEMP_CREATE_TABLE = "create table if not exists temp (id integer primary key autoincrement, StatusId integer, Date integer, Data blob);";
	@NonNull
	private String getTweetsCreateTableQueryString(@NonNull final String tableName) {
		return String.format(TWEET_CREATE_TABLE, tableName);
	}

	/**
	 * Guarded by its own monitor in subscribeTable, the open task and onPostExecute, so a table
	 * subscribed while the database is opening is still created.
	 */
	private ArrayList<String> subscribeTableList = new ArrayList<>(2);

	/**
	 * Creates the table at once if the database is open; otherwise onPostExecute creates it when
	 * it sets db.
	 */
	public void subscribeTable(final String tableName) {
		synchronized (subscribeTableList) {
			subscribeTableList.add(tableName);
			if (db != null) {
				createTable(db, tableName);
			}
		}
	}

	private void createTable(final SQLiteDatabase db, @NonNull final String tableName) {
		try {
			db.execSQL(getTweetsCreateTableQueryString(tableName));
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private SQLiteDatabase db = null;
	private DatabaseHelper dbHelper = null;

	private void readDB() {
		new OpenDataBaseTask().execute();
	}

	private class OpenDataBaseTask extends AsyncTask<Void, Void, SQLiteDatabase> {

		@Override
		protected SQLiteDatabase doInBackground(final Void... params) {
			SQLiteDatabase db = null;
			// If internal space is 30 or less and external storage cannot be used, db stays null
			// and onPostExecute shows the error toast.
			if (RegexUtil.getInternalUseableMem() > 30) {
				db = getDatabase_Storage();
			} else if (isSdCanWrite() && (RegexUtil.getExternalUseableMem() > 30)) {
				db = getDatabase_SD();
				if (db == null) {
					db = getDatabase_Storage();
				}
			}
			// The purge runs off the main thread, before the database is handed to the instance.
			if (db != null) {
				deleteOldData(db, HISTORY_TABLE);
				deleteOldData(db, TEMP_TABLE);
				synchronized (subscribeTableList) {
					for (String table : subscribeTableList) {
						deleteOldData(db, table);
					}
				}
			}
			return db;
		}

		@Override
		protected void onPostExecute(final SQLiteDatabase result) {
			if (result == null) {
				errorMessage();
			} else if (mArrayDatabaseAdapter != ArrayDatabaseAdapter.this) {
				result.close();
				dbHelper.close();
			} else {
				synchronized (subscribeTableList) {
					for (String table : subscribeTableList) {
						createTable(result, table);
					}
					// Set inside the lock after the tables are created, so subscribeTable either
					// sees db and creates its table or is added to the list before this loop.
					ArrayDatabaseAdapter.this.db = result;
				}
			}
		}
	}

	public boolean isEnabledDB() {
		return db != null;
	}

	private void errorMessage(){
		Toast.makeText(context, "ストレージにエラーがあるか容量が足りないためデータベースを読み込めませんでした。ファイルを消去して再度起動してください。", Toast.LENGTH_LONG).show();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * onUpgrade only re-runs the create-if-not-exists statements, so existing rows survive a
		 * version change.
		 */
		private static final int DB_VERSION = 4;
		public DatabaseHelper(final Context context, @NonNull final String db_name) {
			super(context, db_name, null, DB_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(HISTORY_CREATE_TABLE);
			db.execSQL(TEMP_CREATE_TABLE);
			Log.v("DatabaseHelper", "Create Table");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			onCreate(db);
		}
	}

	private SQLiteDatabase getDatabase_SD(){
		SQLiteDatabase db=null;
		try{
			Log.v("OpenDBHelper","SDCard");
			// Each attempt replaces dbHelper, so it refers to the helper for the last location
			// tried.
			dbHelper = new DatabaseHelper(context, DB_NAME);
			db = dbHelper.getWritableDatabase();
		}catch(SQLiteException e){
			// An open failure becomes null so the caller can fall back or report an error.
			db=null;
		}
		return db;
	}

	private SQLiteDatabase getDatabase_Storage(){
		SQLiteDatabase db=null;
		try{
			Log.v("OpenDBHelper","Storage");
			dbHelper = new DatabaseHelper(context, INDB_NAME);
			db = dbHelper.getWritableDatabase();
		}catch(SQLiteException e){
			db=null;
		}
		return db;
	}

	private ArrayDatabaseAdapter(final Context context){
		this.context=context;
		readDB();
	}

	/**
	 * Only the first caller's context is kept; later contexts are ignored while the instance
	 * exists.
	 */
	public static synchronized ArrayDatabaseAdapter getSingleton(final Context context){
		if(mArrayDatabaseAdapter==null){
			mArrayDatabaseAdapter = new ArrayDatabaseAdapter(context);
		}
		return mArrayDatabaseAdapter;
	}

	/**
	 * Clears the singleton, so the next getSingleton builds a new instance and opens the database
	 * again in the background.
	 */
	public void Close() {
		try{
			if(mArrayDatabaseAdapter!=null){
				if(db!=null){
					db.close();
					dbHelper.close();
				}
				Log.v("temp","Closed!");
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		mArrayDatabaseAdapter=null;
	}

	public boolean isSdCanWrite() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;

		}
		File file = Environment.getExternalStorageDirectory();
		if (!file.canWrite()) {
			return false;
		}
		return true;
	}

	/**
	 * Date is stamped with the insert time, which getData sorts on and deleteOldData expires by.
	 */
	public synchronized void insert(long statusId, byte[] data,
			@NonNull final String tableName) {
		if (db == null) {
			Log.v("newdata", "DB is Null");
		} else {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("StatusId", statusId);
				values.put("Date", System.currentTimeMillis());
				values.put("Data", data);
				db.insert(tableName, null, values);
				db.setTransactionSuccessful();
				Log.v("newdata", Long.toString(System.currentTimeMillis()));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns up to limit of the newest rows, ordered oldest first. It returns an empty list when
	 * db is not open and null when reading fails.
	 */
	public ArrayList<ByteData> getData(int limit, @NonNull final String tableName) {
		ArrayList<ByteData> list = new ArrayList<ByteData>();
		if (db == null){
			Log.v("ArrayDatabase","db is null");
		}else{
			try {
				db.beginTransaction();
				Cursor c = db.rawQuery("select * from " + tableName + " ORDER BY Date DESC limit " + limit + " ;", null);
				Log.v("ArrayDatabase","count : " + c.getCount());
				try{
					if (c.moveToFirst()) {
						do {
							long readDate = c.getLong(c.getColumnIndex("Date"));
							byte[] readStatus = c.getBlob(c.getColumnIndex("Data"));
							int id = c.getInt(c.getColumnIndex("id"));
							// newest rows come first, so prepend to keep the list oldest-first
							list.add(0, new ByteData(id,readDate, readStatus));

						} while (c.moveToNext());
					}
				}catch (Exception e) {
					e.printStackTrace();
					list=null;
				} finally {
					if(c!=null && !c.isClosed()){
						c.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				list=null;
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return list;
	}

	public void deleteOldData(final SQLiteDatabase db, @NonNull final String tableName) {
		// 1000*60*60*24*7 = 604,800,000 ms, which still fits the int range the product is computed
		// in.
		long dTime = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);
		if(db!=null){
			try {
				db.beginTransaction();
				db.execSQL("delete from " + tableName + " where date < " + dTime + ";");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
