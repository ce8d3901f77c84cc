/*
 * Stores intercepted notifications in the "interceptor" table of the database opened by
 * ApplicationForbidDB. Each row holds a package name, a serialized RemoteViews, text, a read flag
 * and a time. RemoteViews and PendingIntent objects are turned into byte arrays with
 * Parcel.marshall and rebuilt with Parcel.unmarshall plus their CREATOR. A lazily created
 * singleton holds the shared SQLiteDatabase. The readers rebuild NotificationInfo objects by fixed
 * column index, and getPackagesInfo groups rows to count notifications per package.
 */
package com.talvirio.harassblock.database.notificationmgr;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.widget.RemoteViews;

import com.talvirio.harassblock.util.Log;

import java.util.ArrayList;

public class NotificationInterceptorDB {
	/******************************************************************************
	 * CONSTANTS
	 ******************************************************************************/
	public static final String TAG = "NotificationInterceptorDB";
	
	
	public static final String TABLE = "interceptor";
	public static final String STAT_ID = "_id";
	public static final String NAME = "package_name";
	/**
	 * The read flag is stored as 1 or 0, and readers treat only 1 as read.
	 */
	public static final String STATUS = "read";
	public static final String TIME = "time";
	public static final String CONTENT_INTENT = "contentIntent";
	public static final String CONTENT_VIEW = "contentView";
	public static final String TEXT = "contentText";
	
	private SQLiteDatabase mSQLiteDatabase;
	
	private static NotificationInterceptorDB mInstance = null;
	
	/**
	 * There is no synchronization; the context passed on the first call builds the instance, and
	 * later contexts are ignored.
	 */
	public static NotificationInterceptorDB getInstance(Context ctx) {
		if(mInstance == null) {
			mInstance = new NotificationInterceptorDB(ctx);
		}
		return mInstance;
	}
	
	private NotificationInterceptorDB (Context ctx) {
		ApplicationForbidDB forbidDB = ApplicationForbidDB.getInstance(ctx);
		mSQLiteDatabase = forbidDB.getDatabase();
	}
	
	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails. contentIntent is not written
	 * here, so rows created by this method have no PendingIntent to rebuild.
	 */
	public long insert(NotificationInfo notification) {
		ContentValues cv = new ContentValues();
		cv.put(NotificationInterceptorDB.NAME, notification.packageName);
		//序列化Parcelable对象
		Parcel parcel = Parcel.obtain();
		notification.contentView.writeToParcel(parcel, 0);	//序列化是通过writeToParcel将属性数据写到parcel容器中
		// Rewinding lets the next three reads see the start of what writeToParcel wrote; those
		// values are only logged.
		parcel.setDataPosition(0);	//设置position的位置还原到初试阶段，因为刚刚读取过，或者写入过，position已经发生变化
		//这个时候进行读取，所以需要重新设置
		String mPackage = parcel.readString();
		int mLayoutId = parcel.readInt();
		int count = parcel.readInt();
		Log.e(TAG,"insert mPackage " + mPackage + ", mLayoutId " + mLayoutId + ",count " + count);
		// marshall returns the whole parcel content regardless of the read position, so the header
		// reads above do not shorten the blob.
		cv.put(NotificationInterceptorDB.CONTENT_VIEW, parcel.marshall());	//将Parcel容器的数据内容都写入到二进制数组中。
		parcel.recycle();
		cv.put(NotificationInterceptorDB.TEXT, notification.text);
		// A Boolean is bound as 1 or 0, which matches the getInt(4) == 1 test in the readers.
		cv.put(NotificationInterceptorDB.STATUS, notification.bRead);
		// Time is stored as the Long's string form, and a null time throws NullPointerException
		// here. The readers recover the number with getLong.
		cv.put(NotificationInterceptorDB.TIME, notification.time.toString()); //注意long 转String以及String转long报错问题
		long rowId = mSQLiteDatabase.insert(TABLE, null, cv);
		Log.e(TAG, "row "+rowId);
		return rowId;
	}
	
	/**
	 * 根据包名更新该通知
	 */
	public int update(NotificationInfo notification) {
		ContentValues cv = new ContentValues();
		cv.put(NotificationInterceptorDB.NAME, notification.packageName);
		//序列化Parcelable对象
		Parcel parcel = Parcel.obtain();
		notification.contentView.writeToParcel(parcel, 0);	//序列化是通过writeToParcel将属性数据写到parcel容器中
		parcel.setDataPosition(0);	//设置position的位置还原到初试阶段，因为刚刚读取过，或者写入过，position已经发生变化
		cv.put(NotificationInterceptorDB.CONTENT_VIEW, parcel.marshall());	//将Parcel容器的数据内容都写入到二进制数组中。
		parcel.recycle();
		cv.put(NotificationInterceptorDB.STATUS, notification.bRead);
		cv.put(NotificationInterceptorDB.TIME, notification.time);
		String where = NotificationInterceptorDB.NAME + " =? ";
		String[] selectionArgs = new String[]{notification.packageName};
		Log.e(TAG, "update TABLE interceptor, package :"+notification.packageName);
		return mSQLiteDatabase.update(TABLE, cv, where, selectionArgs);
	}
	
	/**
	 * 根据id删除通知
	 */
	public int delete(int id) {
		// The id is an int, so only digits are concatenated into the clause; the method returns
		// the number of rows removed.
		String where = STAT_ID+" = "+id;		//根据id删除，但是该字段需要设置成主键autoincrement
		return mSQLiteDatabase.delete(TABLE, where, null);
	}
	
	/**
	 * 根据id 获取该通知
	 */
	public NotificationInfo getNotificationInfo(int id) {
		String where = STAT_ID+" = "+ id;
		String[] columns = new String[]{
				NotificationInterceptorDB.STAT_ID,
				NotificationInterceptorDB.NAME,
				NotificationInterceptorDB.CONTENT_INTENT,
				NotificationInterceptorDB.CONTENT_VIEW,
				NotificationInterceptorDB.STATUS,
				NotificationInterceptorDB.TIME,
				NotificationInterceptorDB.TEXT
		};
		Cursor cursor = mSQLiteDatabase.query(TABLE, columns, where, null, null, null, null);
		if (cursor == null) {
			Log.e(TAG, "not find TABLE interceptor, id "+id);
			return null;
		}else {
			System.out.println("getNotificationInfo count: "+cursor.getCount());
			if (cursor.moveToFirst()) {
				Log.e(TAG, "find id "+id);
				NotificationInfo info = new NotificationInfo();
				info.id = cursor.getInt(0);
				info.packageName = cursor.getString(1);
				//反序列化PendingIntent对象
				byte[] blob = cursor.getBlob(2);
				if (blob != null) {
					Parcel parcel = Parcel.obtain();
					parcel.unmarshall(blob, 0, blob.length);
					parcel.setDataPosition(0);	//设置position的位置还原到初试阶段，因为刚刚读取过，或者写入过，position已经发生变化
					info.contentIntent = PendingIntent.CREATOR.createFromParcel(parcel);
					parcel.recycle();
				}
				//反序列化RemoteViews
				blob = cursor.getBlob(3);
				if (blob != null) {
					Parcel parcel = Parcel.obtain();
					//反序列化
					parcel.unmarshall(blob, 0, blob.length);
					parcel.setDataPosition(0);	//设置position的位置还原到初试阶段，因为刚刚读取过，或者写入过，position已经发生变化
					
					String mPackage = parcel.readString();
					int mLayoutId = parcel.readInt();
					int count = parcel.readInt();
					Log.e(NotificationInterceptorDB.TAG,"getNotificationInfo mPackage " + mPackage + ", mLayoutId " + mLayoutId + ",count " + count);
					// Rewinding again is required after the logged header reads, otherwise
					// RemoteViews.CREATOR would start reading mid-stream.
					parcel.setDataPosition(0);
					info.contentView = RemoteViews.CREATOR.createFromParcel(parcel);
					parcel.recycle();
				}
				// Any stored value other than 1, including 0 or null, counts as unread.
				if (cursor.getInt(4) == 1) {
					info.bRead = true;
				}else {
					info.bRead = false;
				}
				info.time = cursor.getLong(5);
				info.text = cursor.getString(6);
				// The cursor is closed on both the found and the not-found paths.
				cursor.close();
				return info;
			}else {
				cursor.close();
				return null;
			}
		}
	}
	
	/**
	 * Removes every notification of the package and returns how many rows went.
	 */
	public int deleteAllAdvertisingsByName(String packageName) {
		String where = NotificationInterceptorDB.NAME + " =? ";
		return mSQLiteDatabase.delete(TABLE, where, new String[]{packageName});
	}
	
	/**
	 * 根据包名 获取该包的通知，按时间倒序
	 */
	public ArrayList<NotificationInfo> getNotificationInfo(String packageName) {
		// The ORDER BY clause is placed inside the selection string. It lands right after WHERE
		// because orderBy is passed as null, and the single ? still binds to packageName.
		String where = NotificationInterceptorDB.NAME + " =? " + "order by " + NotificationInterceptorDB.TIME + " desc";
		String[] columns = new String[]{
				NotificationInterceptorDB.STAT_ID,
				NotificationInterceptorDB.NAME,
				NotificationInterceptorDB.CONTENT_INTENT,
				NotificationInterceptorDB.CONTENT_VIEW,
				NotificationInterceptorDB.STATUS,
				NotificationInterceptorDB.TIME,
				NotificationInterceptorDB.TEXT
		};
		Cursor cursor = mSQLiteDatabase.query(TABLE, columns, where, new String[]{packageName}, null, null, null);
		if (cursor != null) {
			System.out.println("getNotificationInfo count: "+cursor.getCount());
			ArrayList<NotificationInfo> arrays = new ArrayList<NotificationInfo>();
			// Starting from before the first row, moveToNext visits every row. A package with no
			// rows yields an empty list, not null.
			while (cursor.moveToNext()) {
				Log.e(TAG, "find package_name "+packageName);
				NotificationInfo info = new NotificationInfo();
				info.id = cursor.getInt(0);
				info.packageName = cursor.getString(1);
				//反序列化PendingIntent对象
				byte[] blob = cursor.getBlob(2);
				if (blob != null) {
					Parcel parcel = Parcel.obtain();
					parcel.unmarshall(blob, 0, blob.length);
					parcel.setDataPosition(0);	//设置position的位置还原到初试阶段，因为刚刚读取过，或者写入过，position已经发生变化
					info.contentIntent = PendingIntent.CREATOR.createFromParcel(parcel);
					parcel.recycle();
				}
				//反序列化RemoteViews
				blob = cursor.getBlob(3);
				if (blob != null) {
					Parcel parcel = Parcel.obtain();
					//反序列化
					parcel.unmarshall(blob, 0, blob.length);
					parcel.setDataPosition(0);	//设置position的位置还原到初试阶段，因为刚刚读取过，或者写入过，position已经发生变化
					info.contentView = RemoteViews.CREATOR.createFromParcel(parcel);
					parcel.recycle();
				}
				if (cursor.getInt(4) == 1) {
					info.bRead = true;
				}else {
					info.bRead = false;
				}
				info.time = cursor.getLong(5);
				info.text = cursor.getString(6);
				arrays.add(info);
			}
			cursor.close();
			return arrays;
		}else {
			Log.e(TAG, "not find TABLE interceptor, package_name "+packageName);
			return null;
		}
	}
	
	
	/**
	 * This is an inner class, so instances hold a reference to the enclosing database object; its
	 * fields mirror the seven queried columns.
	 */
	public class NotificationInfo {
		public int id;
		public String packageName;
		public boolean bRead;
		public RemoteViews contentView;
		public PendingIntent contentIntent;
		public String text;
		public Long time;
	}
	
	/**
	 * 包的通知信息
	 */
	public class PackageInfo {
		public String packageName;
		/**
		 * Number of rows for the package, taken from count(_id) in getPackagesInfo.
		 */
		public int count;
		public int[] ids;
	}
	
	/**
	 * 获取各包的通知数量集合
	 */
	public ArrayList<PackageInfo> getPackagesInfo() {
		// Returns one row per package, with its row count under the alias num at index 1.
		final String sql_query = "select package_name, count(_id) num from interceptor group by package_name order by time desc";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql_query, null);
		if (cursor == null) {
			Log.e(TAG, "not find TABLE interceptor");
			return null;
		}else {
			Log.d(TAG, "getPackagesInfo count: "+cursor.getCount());
			// Returns null, not an empty list, when the table has no rows.
			if (cursor.getCount() != 0) {
				ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>();
				while (cursor.moveToNext()) {
					PackageInfo info = new PackageInfo();
					info.packageName = cursor.getString(0);
					info.count = cursor.getInt(1);
					Log.e(TAG, "packageName "+info.packageName+", info.count "+info.count);
					packages.add(info);
				}
				cursor.close();
				return packages;
			}else {
				cursor.close();
				return null;
			}
		}
	}
	
	/**
	 * Returns 0 both for an empty table and when the query throws, for example because the table
	 * is missing.
	 */
	public int getCount() {
		int count = 0;   
		try{
			String sql_query = "select count(*) as c from interceptor";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql_query, null);    
			if(cursor != null){   
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();   
			}    
		}catch(Exception e){   
			//表不存在   
		}   
		return count;   
	}   
	
	/**
	 * 判断某张表是否存在 
	 */  
	public boolean tableExist() {   
		boolean exists = false;   
		try{   
			// Counts sqlite_master entries of type table named "interceptor"; only a count above 0
			// sets exists, and any exception leaves it false.
			String sql_query = "select count(*) as c from sqlite_master where type ='table' and name ='"+TABLE.trim()+"' ";   
			Cursor cursor = mSQLiteDatabase.rawQuery(sql_query, null);    
			if(cursor != null){   
				if (cursor.moveToNext() && cursor.getInt(0) > 0) {
					exists = true;
					cursor.close();   
				}else {
					cursor.close();   
				}
			}    
		}catch(Exception e){   
			//表不存在   
		}   
		return exists;   
	}
}
