/*
 * Mirrors the local "forbid" table of package and permission pairs into a remote content provider
 * at CONTENT_URI_FORBID. It also forwards single inserts, deletes and updates to that provider.
 * check lazily stores a ContentResolver on its first call and sets bEnabled according to whether a
 * provider for that URI could be acquired. insert, delete and update all go through check and do
 * nothing when it returns false. doSync reads every local row through ApplicationForbidDB and
 * pushes each one through update. The resolver and the flag are static, so all callers share them.
 */
package com.talvirio.harassblock.database.notificationmgr;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class FoxGuardSync {
	
	/******************************************************************************
	 * CONSTANTS
	 ******************************************************************************/
	public static final String SYNC_APK_NAME = "com.talvirio.perm";
	public static final Uri CONTENT_URI_FORBID = Uri.parse("content://com.talvirio.perm.sbarinterp/forbid");
	public static final String SYNC_REQUEST_ID = "sync-request";
	public static final Uri CONTENT_URI_SYNC_REQUEST = Uri.parse("content://com.talvirio.perm.sbarinterp/sync-request");
	
	/******************************************************************************
	 * FIELDS
	 ******************************************************************************/
	private static ContentResolver resolver;
	/**
	 * Stays false until check finds the provider or setEnabled sets it.
	 */
	private static boolean bEnabled = false;
	
	/**
	 * A value set before the first check call is overwritten there, because that call sets the
	 * flag from the provider lookup. After that first call, the value set here stands.
	 */
	public static void setEnabled(boolean bEnable){
		Log.d("fuchaohong", "FoxGuardSync setEnabled() value=" + bEnable);
		FoxGuardSync.bEnabled = bEnable;
	}
	
	/**
	 * Sends each local row as an update keyed by package, never as an insert. Whether a package
	 * missing remotely gets added is therefore up to the provider.
	 */
	public static void doSync(Context ctx) {
	    ApplicationForbidDB forbidDB = ApplicationForbidDB.getInstance(ctx);
		SQLiteDatabase db = forbidDB.getDatabase();
		
		String []selectString = {
		       "package",
		       "perm"
		};//查询该列
		// There is no selection, so every row is read; index 0 is package and index 1 is perm,
		// matching selectString.
		Cursor cursor = db.query("forbid", selectString, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				
				do {
					String pkg = cursor.getString(0);
					String perm = cursor.getString(1);
					// Rows with a null package or perm are skipped rather than sent.
					if (null!=pkg&&null!=perm) {
					    FoxGuardSync.update(ctx, pkg, perm);
				    }
				}while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
	
	/******************************************************************************
	 * INTERNAL METHODS
	 ******************************************************************************/
	/**
	 * bEnabled = true => FoxGuard module enabled
	 * bEnabled = false => FoxGuard module disabled
	 * if bEnabled == false this class is disabled and won't do anything.
	 * The provider is only looked up once, on the first call.
	 */
	public static boolean check(Context ctx){
	    Log.d("fuchaohong", "FoxGuardSync check() enter");
		// A non-null resolver marks that the lookup already ran, so a provider that appears later
		// is not detected.
		if (null == resolver){
			Log.d("fuchaohong", "FoxGuardSync check() run for the first time");
			resolver = ctx.getContentResolver();
			
			// acquireProvider yields null when no provider is registered for the URI's authority,
			// which disables syncing.
			if (null == resolver.acquireProvider(CONTENT_URI_FORBID)){
				bEnabled = false;
				Log.d("fuchaohong", "FoxGuardSync check() disabled");
			}else{
				bEnabled = true;
				Log.d("fuchaohong", "FoxGuardSync check() enabled");
			}
		}
		
		return bEnabled;
	}
	
	/******************************************************************************
	 * INSERT
	 ******************************************************************************/
	public static void insert(Context ctx, String pkg, String perm){
	    Log.d("fuchaohong", "FoxGuardSync insert() enter");
		if (check(ctx)){
			Log.d("fuchaohong", "FoxGuardSync insert() ok");
			ContentValues cv = new ContentValues();
			cv.put("package", pkg);
			cv.put("perm", perm);
			// The returned row URI is ignored.
			resolver.insert(CONTENT_URI_FORBID, cv);
		}
	}
	
	/******************************************************************************
	 * DELETE
	 ******************************************************************************/
	public static void delete(Context ctx, String pkg){
	    Log.d("fuchaohong", "FoxGuardSync delete() enter");
		if (check(ctx)){
		    Log.d("fuchaohong", "FoxGuardSync delete() ok");
			// Removes every remote row for the package, whatever its perm.
			String where = "package=?";
			String[] selectionArgs = new String[]{pkg};
			resolver.delete(CONTENT_URI_FORBID, where, selectionArgs);
		}
	}
	
	/******************************************************************************
	 * UPDATE
	 ******************************************************************************/
	public static void update(Context ctx, String pkg, String perm){
	    Log.d("fuchaohong", "FoxGuardSync update() enter");
		if (check(ctx)){
		    Log.d("fuchaohong", "FoxGuardSync update() ok");
			ContentValues cv = new ContentValues();
			cv.put("package", pkg);
			cv.put("perm", perm);
			// Matching is by package only, so every remote row of that package receives the new
			// perm.
			String where = "package=?";
			String[] selectionArgs = new String[]{pkg};
			resolver.update(CONTENT_URI_FORBID, cv, where, selectionArgs);
		}
	}
}
