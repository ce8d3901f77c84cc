/*
 * Stores path names in a table named filter and answers whether a given path is listed, through a
 * lazily created shared instance. It opens the same database file name as ApplicationForbidDB, but
 * through its own helper. Its onCreate and onUpgrade create nothing and only log. tableExist looks
 * the filter table up in sqlite_master, and getCount returns the row count, falling back to 0 on
 * any error.
 */
package com.talvirio.harassblock.database.notificationmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvirio.harassblock.util.Log;

public class FilterAppDB extends SQLiteOpenHelper {
	/**
	 * When true, constructor and lifecycle messages are logged at debug level; insert and lookup
	 * results are logged at error level regardless of this flag.
	 */
	private final boolean DEBUG = true;
	private static final String TAG = "ApplicationForbidDB";
	private static final String DATABASE_NAME = "applicationforbid.db";
	private final String table_name = "filter";

	private static final int DATABASE_VERSION = 1;

	private final String  STAT_ID = "_id";
	private final String  PATH_NAME = "path_name";

	private static FilterAppDB mInstance = null;

	public FilterAppDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		if(DEBUG) Log.d(TAG, " ApplicationForbidDB ctor");
	}
	
	public FilterAppDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if(DEBUG) Log.d(TAG, "ApplicationForbidDB");
	}

	/**
	 * Both this method and getInstance test mInstance, so the context from the first call is kept
	 * and later contexts are ignored.
	 */
	private static FilterAppDB newInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FilterAppDB(context);
		}
		return mInstance;
	}

	public static FilterAppDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = newInstance(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(DEBUG) Log.d(TAG, "onCreate");
	
	}

	/**
	 * 只插入路径名
	 * 
	 */
	public long insert(String package_name) {
		// Stores the argument in the path_name column. SQLiteDatabase.insert returns the new row
		// id, or -1 when the insert fails.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(PATH_NAME, package_name);
		long row = db.insert(table_name, null, cv);
		Log.e(TAG, "insert " + row + " : " + package_name);
		return row;
	}

	/**
	 * 判断，是否在该数据库，是的话返回true
	 * 
	 * @param pathName
	 * @return
	 */
	public boolean getFilterApplication(String pathName) {
		boolean res = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String selection = PATH_NAME + " =? ";
		String columns[] = new String[] { PATH_NAME };

		// Matches path_name exactly using a bound argument; any matching row makes the result
		// true.
		Cursor c = db.query(table_name, columns, selection, new String[] { pathName }, null, null, null);
		if (c == null) {
			Log.e(TAG, "not find table_name " + table_name + ", pathName " + pathName);
			res = false;
		} else {
			Log.e(TAG, "getForbidInfo count: " + c.getCount());
			if (c.moveToFirst()) {
				Log.e(TAG, "find app " + pathName);
				res = true;
				if(c != null)
					c.close();
			}else{
				if(c != null)
					c.close();
				Log.e(TAG, "not find");
				res = false;
			}
		}
		return res;
	}

	public boolean tableExist() {
		boolean isExist = false;
		SQLiteDatabase db = this.getWritableDatabase();
		if(DEBUG) Log.d(TAG, "table_name " + table_name +", isItemExist ");
		try{
			// Counts the sqlite_master entries of type table named filter, and a count above 0
			// means the table exists. Any exception is swallowed and leaves the result false.
			String sql ="select count(*) as c from sqlite_master where type ='table' and name ='"+table_name.trim()+"' " ;
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor!=null){
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if(count>0){
						isExist = true;
						if(cursor != null)
							cursor.close();
					}	
				}
				if(cursor != null)
					cursor.close();
			}
		}catch(Exception e){}
		return isExist;
	}

	public int getCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;
		try{
			// Counts every row in filter. Errors, such as a missing table, are swallowed and the
			// method returns 0.
			String sql = "select count(*) as c from " + table_name ;
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				if(cursor != null)
					cursor.close();
			}
		}catch(Exception e){}
		return count;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade");
	}
}
