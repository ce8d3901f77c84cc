/*
 * Keeps a per-app permission string in the SQLite table forbid of applicationforbid.db, one row
 * per package name, behind a process-wide instance. On first use, the inner helper creates the
 * forbid table and an interceptor table. It then seeds forbid with a default permission for each
 * installed app that has uid 10000 or above and is not a trusted app, and it sets bNeedSync.
 * Upgrades from version 1 rebuild both tables, while upgrades from version 2 add four characters
 * to each stored string. set and delete both work by package name.
 */
package com.talvirio.harassblock.database.notificationmgr;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvirio.harassblock.ui.perm.PermManager;

import java.util.List;

public class ApplicationForbidDB   {
	public static final String DATABASE_NAME = "applicationforbid.db";
	public static final String TABLE = "forbid";

	public static final String STAT_ID = "_id";
	public static final String PACKAGE = "package";
	public static final String PERM = "perm";

	public static final int DATABASE_VERSION = 3;
	
	/**
	 * Created on the first getInstance call with that call's context; contexts passed in later
	 * calls are ignored.
	 */
	private static ApplicationForbidDB mInstance = null ; 
	/**
	 * Only onCreate sets this to true, and onCreate runs inside the constructor's
	 * getWritableDatabase, after field initializers. So on a newly created database it is already
	 * true when getInstance returns.
	 */
	protected boolean bNeedSync = false;
    public boolean checkNeedSync(){
        return bNeedSync;
    }
    public void setNeedSync(boolean bNeed){
        bNeedSync = bNeed;
    }
    
	private SQLiteDatabase mSQLiteDatabase;
	private ForbidDatabaseHelper mDatabaseHelper ;
	private ApplicationForbidDB(Context context) {
		mDatabaseHelper = new ForbidDatabaseHelper(context);
		// Opening the writable database here runs onCreate or onUpgrade when needed, so table
		// creation, seeding and conversion all happen inside the constructor.
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}
	
	public static ApplicationForbidDB getInstance(Context context){
		if ( mInstance == null )
			mInstance = new ApplicationForbidDB(context);
		
		return mInstance ; 
	}
	
	private long insert(String packageName, String perm){
	    ContentValues cv = new ContentValues();
	    cv.put(ApplicationForbidDB.PACKAGE, packageName);
	    cv.put(ApplicationForbidDB.PERM, perm);
	    long row = mSQLiteDatabase.insert(ApplicationForbidDB.TABLE, null, cv);
	    return row;
	}

	/**
	 * Only the package column is fetched, because any matching row is enough to return true.
	 */
	private boolean isItemExist(String packageName){
	 	boolean res = false;
	    String selection = ApplicationForbidDB.PACKAGE + "=?";
	    String columns[] = new String[] {ApplicationForbidDB.PACKAGE};
	    Cursor c = mSQLiteDatabase.query(ApplicationForbidDB.TABLE, columns, selection,new String[]{packageName},null,null,null);
	    if(c != null){
	        if(c.moveToFirst()){
	        	res = true;
	        }
	        c.close();
	    }
	    return res;
	}
	
	/**
	 * Updates every row for the package if one exists, otherwise inserts a row. Calling set("a.b",
	 * "x") twice therefore leaves one row with perm "x".
	 */
	public void set(String packageName, String perm){

		if(isItemExist(packageName)){
	        ContentValues cv = new ContentValues();
	        cv.put(ApplicationForbidDB.PACKAGE, packageName);
	        cv.put(ApplicationForbidDB.PERM, perm);
	        String whereClause = ApplicationForbidDB.PACKAGE + "=?";
	        String[] whereArgs = new String[] { packageName };
	        
	        mSQLiteDatabase.update(ApplicationForbidDB.TABLE, cv, whereClause, whereArgs);
	    }
	    else
	    	insert(packageName, perm);
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when the package had no row.
	 */
	public int delete(String packageName){
	    String whereClause = ApplicationForbidDB.PACKAGE + "=?";
	    String[] whereArgs = new String[] { packageName };
	    return mSQLiteDatabase.delete(ApplicationForbidDB.TABLE, whereClause, whereArgs);
	}
	
	/**
	 * Exposes the shared writable database so other code can run queries directly.
	 */
	public SQLiteDatabase getDatabase()
	{
		return mSQLiteDatabase ; 
	}
	
	private class ForbidDatabaseHelper extends SQLiteOpenHelper {

		public ForbidDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context ;
		}
		/**
		 * Used only by createTable to list the installed applications.
		 */
		private Context mContext ; 
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db) ;
			setNeedSync(true);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version 1 database is dropped and rebuilt with fresh defaults, so its stored
			// permissions are lost; a version 2 database keeps its rows and converts them.
			if ( oldVersion < 2 )
			{
				db.execSQL("DROP TABLE IF EXISTS " + TABLE) ;
				db.execSQL("DROP TABLE IF EXISTS interceptor") ;
				createTable(db) ;
			}else if( oldVersion==2 ) {
				// 2 --> 3
				upgradeToVersion3(db);
			}
		}
		
		private void upgradeToVersion3(SQLiteDatabase db)
        {
			// 2 --> 3
			Cursor cursor = db.rawQuery("SELECT "+STAT_ID+","+PERM+" FROM " + TABLE , null);
	        if (cursor != null)
	        {
	        	while (cursor.moveToNext()) {
	        		long id = cursor.getLong(0);
	        		String oldPerm = cursor.getString(1);
	        		String newPerm;
	        		// Only the first character is tested. A string that starts with
	        		// PermManager.PERM_TRUST gets four 'a' characters, any other string gets four
	        		// 'n', and so every row grows by exactly four characters.
	        		if (oldPerm.charAt(0) == PermManager.PERM_TRUST) {
	        			newPerm = oldPerm + "aaaa";//allow for all
	        		} else {
	        			newPerm = oldPerm + "nnnn";//deny for all
	        		}
	        		// Each row is addressed by _id, so duplicate rows for one package are each
	        		// converted on their own.
	        		db.execSQL("UPDATE " + TABLE + " SET " + PERM + "='" + newPerm + "' WHERE " + STAT_ID + "=" + id);
	        	}
	        	cursor.close();
	        }
        }
		
		private void createTable(SQLiteDatabase db) {
			String sqlForbidTable = "CREATE TABLE "+TABLE+" (" + STAT_ID
					+ " integer primary key autoincrement, " + PACKAGE
					+ " text not null, " + PERM + " text not null ); ";
			// This table is created alongside forbid, but this class has no methods that read or
			// write it.
			String sqlInterceptorTable = "CREATE TABLE interceptor (" + STAT_ID
				+ " integer primary key autoincrement, " + "package_name"
				+ " text not null, " + "contentIntent" + " blob , "
				+ "contentView" + " blob not null , "
				+ "read" + " integer, "
				+ "time" + " data not null , "
				+ "contentText" + " text ); "; 
			
			db.execSQL(sqlForbidTable);
			db.execSQL(sqlInterceptorTable);
			
			PackageManager mPm = mContext.getPackageManager() ;
			
			if ( mPm != null )
			{
				List<ApplicationInfo> mAppList = mPm.getInstalledApplications(0) ; 
				for ( ApplicationInfo appinfo : mAppList )
				{
					String pkg = appinfo.packageName;

					// 10000 is Android's first application uid, so apps running under system-level
					// uids get no row, and neither do apps that PermManager treats as trusted.
					if (appinfo.uid < 10000 || PermManager.isTrustApp(appinfo.packageName))
						continue;	//we can not control these app, skip them

					String perm;
					// The default depends only on whether publicSourceDir starts with /system.
					if (appinfo.publicSourceDir.startsWith("/system")) {
						perm = PermManager.DEFAULT_SYS_PERM;//allow by default
					} else {
						perm = PermManager.DEFAULT_USER_PERM;//deny by default
					}
					// Seeding runs inside onCreate, and therefore within the helper's creation
					// transaction, before any caller can use the instance.
					db.execSQL("INSERT INTO " + TABLE +" ("+PACKAGE+","+PERM+") VALUES ('"+pkg+"','"+perm+"');");
				}
			}
		}
	}
}
