/*
 * Keeps one process-wide handle on the SQLite table of stored accounts and wraps its insert,
 * update, read and delete statements. getSingleton creates the adapter, whose constructor starts
 * OpenDataBaseTask; db stays null until that task's onPostExecute stores it. Until then insert,
 * update, getAllData and deleteUserData return early, doing nothing or returning null or -1. Each
 * of these runs in its own transaction, marked successful only after the statement returns, so an
 * exception rolls the work back. Close releases the handle and clears the singleton, so the next
 * getSingleton builds a fresh adapter and opens the file again.
 */
package com.ObleVel.biyontterpro.userDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.RegexUtil;

import java.util.ArrayList;

/**
 * ユーザーデータベースを管理するクラス
 */

public final class UserDatabaseAdapter {

    /** ファイル名 **/
    private static final String INDB_NAME = "user_data.db";
    /** テーブル名 **/
    private static final String TABLE_NAME = "UserList";

    /**
     * Shared instance; OpenDataBaseTask compares against it to learn whether its adapter was
     * closed or replaced before the open finished.
     */
    private static UserDatabaseAdapter userAdapter = null;

    /**
     * number and user_id are both UNIQUE, so SQLite rejects a second row for the same account or
     * the same number; created_at and updated_at hold System.currentTimeMillis() values.
     */
    private static final String CREATE_TABLE = "create table if not exists "
            + TABLE_NAME
            + " (_id integer primary key autoincrement not null, "
            + "number integer UNIQUE not null, "
            + "user_id integer UNIQUE not null, "
            + "screen_name text not null, "
            + "user_name text, "
            + "access_token text not null, "
            + "access_secret text not null, "
            + "consumer_token text not null, "
            + "consumer_secret text not null, "
            + "is_select integer, "
            + "created_at integer not null, "
            + "updated_at integer not null);";

    /**
     * Assigned only in onPostExecute on the main thread; it is null before the open completes and
     * stays null after a failed open.
     */
    private SQLiteDatabase db = null;
    private DatabaseHelper dbHelper = null;

    private final Context context;

    /**
     * Private so instances come only from getSingleton; the open only starts here, so calls made
     * right after construction still find db null.
     */
    private UserDatabaseAdapter(final Context context) {
        this.context = context;
        readDB();
    }

    private void readDB() {
        new OpenDataBaseTask().execute();
    }

    /**
     * Shown when the open gave no handle, either because too little storage was reported or
     * because SQLite could not open the file.
     */
    private void errorMessage() {
        Toast.makeText(context, "ストレージにエラーがあるか容量が足りないためデータベースを読み込めませんでした。ファイルを消去して再度起動してください。", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the background thread; it keeps the helper in dbHelper so Close and onPostExecute
     * can release it, and turns an SQLiteException from opening into a null result. On a new file,
     * getWritableDatabase runs onCreate, which creates the table.
     */
    private SQLiteDatabase getDatabase_Storage() {
        SQLiteDatabase db = null;
        try {
            Log.v("OpenUserDBHelper", "UserStorage");
            dbHelper = new DatabaseHelper(context, INDB_NAME);
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException se) {
            return null;
        }
        return db;
    }

    /**
     * synchronized so concurrent first calls build a single adapter; the first caller's context is
     * kept and later contexts are ignored.
     */
    public synchronized static UserDatabaseAdapter getSingleton(final Context context) {
        if (userAdapter == null) {
            userAdapter = new UserDatabaseAdapter(context);
        }
        return userAdapter;
    }

    /**
     * Closes the handle and helper only while a singleton exists, and any error while doing so is
     * printed and ignored. It then clears the singleton so the next getSingleton opens the
     * database again.
     */
    public void Close() {
        try {
            if (userAdapter != null) {
                db.close();
                dbHelper.close();
                Log.v("UserDataBase", "Closed!");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        userAdapter = null;
    }

    /**
     * count(*) always yields exactly one row, so moving to the last row lands on it.
     */
    public long getRecordCount() {
        final String sql = "select count(*) from " + TABLE_NAME;
        final Cursor c = db.rawQuery(sql, null);
        c.moveToLast();
        final long count = c.getLong(0);
        c.close();
        return count;
    }

    private long getMaxNumber() {
        // ifnull turns the NULL that max gives on an empty table into 0, so the first row inserted
        // gets number 1.
        final Cursor c = db.rawQuery("select ifnull(max(number), 0) from " + TABLE_NAME, null);
        c.moveToFirst();
        final long max = c.getLong(0);
        c.close();
        return max;
    }

    public void insert(final long user_id,
                       final String screen_name,
                       final String user_name,
                       final String access_token,
                       final String access_secret,
                       final String consumer_token,
                       final String consumer_secret,
                       final boolean is_select) {
        // SQLiteDatabase.insert returns -1 rather than throwing on a UNIQUE conflict, so a
        // duplicate user_id commits with no row added and the caller is not told.
        if (db == null) return;
        try {
            db.beginTransaction();
            // number is the highest stored number plus one, read inside the same transaction.
            // Example: with numbers 1 and 3 stored, the new row gets number 4.
            final long recordCount = getMaxNumber();
            final ContentValues values = new ContentValues();
            values.put("number", recordCount + 1);
            values.put("user_id", user_id);
            values.put("screen_name", screen_name);
            values.put("user_name", user_name);
            values.put("access_token", access_token);
            values.put("access_secret", access_secret);
            values.put("consumer_token", consumer_token);
            values.put("consumer_secret", consumer_secret);
            values.put("is_select", (is_select ? 1 : 0));
            values.put("created_at", System.currentTimeMillis());
            values.put("updated_at", System.currentTimeMillis());

            db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
            Log.v("NewUser", screen_name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same as the field-by-field insert. data.getNumber() is ignored and number is recomputed from
     * the highest stored number.
     */
    public void insert(final DatabaseUserData data) {
        // As with the other overload, a duplicate user_id adds no row and nothing is reported.
        if (db == null) return;
        try {
            db.beginTransaction();
            final long recordCount = getMaxNumber();
            final ContentValues values = new ContentValues();
            values.put("number", recordCount + 1);
            values.put("user_id", data.getUserId());
            values.put("screen_name", data.getScreenName());
            values.put("user_name", data.getUserName());
            values.put("access_token", data.getAccessToken());
            values.put("access_secret", data.getAccessSecret());
            values.put("consumer_token", data.getConsumerToken());
            values.put("consumer_secret", data.getConsumerSecret());
            values.put("is_select", (data.isSelect() ? 1 : 0));
            values.put("created_at", System.currentTimeMillis());
            values.put("updated_at", System.currentTimeMillis());

            db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
            Log.v("NewUser", data.getScreenName());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column except created_at on the row whose user_id equals target_user_id,
     * number and user_id included. The holder's number must not collide with another row's, or the
     * UNIQUE check fails and the change is rolled back. If no row matches, nothing changes and no
     * error is raised.
     */
    public void update(final long target_user_id, final DatabaseUserData userData) {
        if (db == null) return;
        try {
            db.beginTransaction();
            final ContentValues values = new ContentValues();
            values.put("number", userData.getNumber());
            values.put("user_id", userData.getUserId());
            values.put("screen_name", userData.getScreenName());
            values.put("user_name", userData.getUserName());
            values.put("access_token", userData.getAccessToken());
            values.put("access_secret", userData.getAccessSecret());
            values.put("consumer_token", userData.getConsumerToken());
            values.put("consumer_secret", userData.getConsumerSecret());
            values.put("is_select", (userData.isSelect() ? 1 : 0));
            values.put("updated_at", System.currentTimeMillis());

            // target_user_id is a long appended as a number, so the condition compares
            // numerically; the count of changed rows is not used.
            db.update(TABLE_NAME, values, "user_id = " + target_user_id, null);
            db.setTransactionSuccessful();
            Log.v("UpdateUser", userData.getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Partial update: a null argument leaves its column as it is, while updated_at is refreshed
     * every time. For example, passing only user_name changes that column and the timestamp.
     * Consumer token and secret cannot be changed through this overload.
     */
    public void update(final long target_user_id,
                       final Long number,
                       final Long user_id,
                       final String screen_name,
                       final String user_name,
                       final String access_token,
                       final String access_secret,
                       final Boolean is_select) {
        if (db == null) return;
        try {
            db.beginTransaction();
            final ContentValues values = new ContentValues();
            if (number != null) values.put("number", number);
            if (user_id != null) values.put("user_id", user_id);
            if (screen_name != null) values.put("screen_name", screen_name);
            if (user_name != null) values.put("user_name", user_name);
            if (access_token != null) values.put("access_token", access_token);
            if (access_secret != null) values.put("access_secret", access_secret);
            if (is_select != null) values.put("is_select", (is_select ? 1 : 0));
            values.put("updated_at", System.currentTimeMillis());

            db.update(TABLE_NAME, values, "user_id = " + target_user_id, null);
            db.setTransactionSuccessful();
            Log.v("NewUser", screen_name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public DatabaseUserData[] getAllData() {
        final ArrayList<DatabaseUserData> result = new ArrayList<DatabaseUserData>();
        // Returns null when db is not open yet or the query itself fails, and an empty array when
        // the table has no rows.
        if (db == null) return null;
        try {
            db.beginTransaction();
            final Cursor c = db.rawQuery("select * from " + TABLE_NAME + ";", null);
            // An error while reading rows is printed and the rows read before it are still
            // returned.
            try {
                while (c.moveToNext()) {
                    final long number = c.getLong(c.getColumnIndex("number"));
                    final long user_id = c.getLong(c.getColumnIndex("user_id"));
                    final String screen_name = c.getString(c.getColumnIndex("screen_name"));
                    final String user_name = c.getString(c.getColumnIndex("user_name"));
                    final String access_token = c.getString(c.getColumnIndex("access_token"));
                    final String access_secret = c.getString(c.getColumnIndex("access_secret"));
                    final String consumer_token = c.getString(c.getColumnIndex("consumer_token"));
                    final String consumer_secret = c.getString(c.getColumnIndex("consumer_secret"));
                    // Only a stored 1 means selected; any other value gives false.
                    final boolean is_select = c.getInt(c.getColumnIndex("is_select")) == 1;

                    final DatabaseUserData userData =
                            new DatabaseUserData(number, user_id, screen_name, user_name, access_token, access_secret, consumer_token, consumer_secret, is_select);

                    result.add(userData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) c.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return null;
        } finally {
            db.endTransaction();
        }
        return result.toArray(new DatabaseUserData[result.size()]);
    }

    /**
     * Returns -1 when db is not open or the delete throws; otherwise the number of rows removed,
     * which is 0 when no row has that screen name. The name is bound as a parameter rather than
     * joined into the SQL.
     */
    public int deleteUserData(final String screen_name) {
        if (db == null) return -1;
        int count = -1;
        try {
            db.beginTransaction();
            final String[] queries = new String[]{screen_name};
            count = db.delete(TABLE_NAME, "screen_name = ?", queries);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return count;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Same contract as the screen-name overload but matching user_id; since that column is UNIQUE
     * the count is 0 or 1.
     */
    public int deleteUserData(final long user_id) {
        if (db == null) return -1;
        int count = -1;
        try {
            db.beginTransaction();
            final String[] queries = new String[]{Long.toString(user_id)};
            count = db.delete(TABLE_NAME, "user_id = ?", queries);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return count;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Version 1 helper. onUpgrade only reruns the create-if-not-exists statement, so an existing
     * table and its rows are kept unchanged.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final static int DB_VERSION = 1;

        public DatabaseHelper(final Context context, final String db_name) {
            super(context, db_name, null, DB_VERSION);
        }

        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Opens the database off the main thread and hands it over in onPostExecute, which runs on the
     * main thread.
     */
    private class OpenDataBaseTask extends AsyncTask<Void, Void, SQLiteDatabase> {

        @Override
        protected SQLiteDatabase doInBackground(Void... args) {
            SQLiteDatabase db = null;
            // The file is opened only when RegexUtil.getInternalUseableMem() reports more than 30;
            // otherwise null is returned and the error toast follows.
            if (RegexUtil.getInternalUseableMem() > 30) {
                db = getDatabase_Storage();
            }
            return db;
        }

        @Override
        protected void onPostExecute(SQLiteDatabase result) {
            if (result == null) {
                errorMessage();
            } else if (userAdapter != UserDatabaseAdapter.this) {
                result.close();
                dbHelper.close();
            } else {
                db = result;
            }
        }

    }
}
