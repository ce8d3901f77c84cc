/*
 * Wraps an SQLite database file named privacy.db, at schema version 1, with two single-column text
 * tables: app, which holds package names, and version, which holds id strings. Callers share one
 * helper through getInstance. Writes go through checkOpen(true) and reads through
 * checkOpen(false). Every public method catches its own exceptions. Failed inserts do nothing,
 * failed reads return null and a failed delete returns false, so callers never see database
 * errors. Listener objects can be kept in a static list that lives apart from any instance.
 */
package com.talvirio.harassblock.util.applist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AppListDB extends SQLiteOpenHelper {
	// The Singleton Pattern
	private static AppListDB mInstance = null;
	protected final static String SQL_Create_Table_APP = "CREATE TABLE "
			+ "app" + "(" + "packagename TEXT" + ")";
	protected final static String SQL_Create_Table_VERSION = "CREATE TABLE "
			+ "version" + "(" + "id TEXT" + ")";
	/**
	 * Static, so registrations outlive any helper instance and are shared by all of them.
	 */
	private static List<OnTableCreatedListener> mListeners = new ArrayList<OnTableCreatedListener>();

	public static interface OnTableCreatedListener {
		public abstract void onTableCreatedAction();
	}

	/**
	 * Only the context from the first call is used; later calls return the stored helper and
	 * ignore their argument.
	 */
	public static AppListDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppListDB(context);
		}
		return mInstance;
	}

	public AppListDB(Context context) {
		super(context, "privacy.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTables(sqLiteDatabase);
	}

	private void createTables(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(SQL_Create_Table_APP);
		sqLiteDatabase.execSQL(SQL_Create_Table_VERSION);
	}

	/**
	 * true opens the writable database and false the readable one; a null handle becomes an
	 * SQLiteException, so callers can rely on a non-null result.
	 */
	private SQLiteDatabase checkOpen(boolean mode) throws SQLiteException {
		SQLiteDatabase db = null;

		if (mode) {
			db = this.getWritableDatabase();
		} else {
			db = this.getReadableDatabase();
		}
		if (db == null) {
			throw new SQLiteException("database not opened!");
		}
		return db;
	}

	/**
	 * Any exception from opening or executing is swallowed, so a failed insert is silent and
	 * nothing is reported.
	 */
	public void insertAppEntity(AppEntity ae) {
		String sql = null;
		String[] initialValues = null;

		if (ae != null) {
			sql = "insert into app(packagename) values(?)";
			initialValues = new String[] { ae.packageName };
		}
		try {
			checkOpen(true).execSQL(sql, initialValues);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the rows in query order, or null when the table is empty or any error occurs;
	 * callers must test for null, since an empty Vector is never returned.
	 */
	public Vector<AppEntity> getAllAppEntity() {
		String sql;
		Cursor cursor;
		Vector<AppEntity> appVector;

		try {
			sql = "select * from app";
			cursor = checkOpen(false).rawQuery(sql, null);
			if (cursor.getCount() >= 1) {
				cursor.moveToFirst();
				int i, ct;
				ct = cursor.getCount();
				appVector = new Vector<AppEntity>();
				AppEntity ae;
				// 遍历每一行
				for (i = 0; i < ct && !cursor.isAfterLast(); i++) {
					ae = new AppEntity();

					// Column 0 is packagename, the table's only column.
					ae.packageName = cursor.getString(0);
					appVector.addElement(ae);
					cursor.moveToNext();
				}
				cursor.close();
				return appVector;
			} else {
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			appVector = null;
			return null;
		}

	}

	public void insertVersion(String version) {
		String sql = null;
		String[] initialValues = null;

		if (version != null) {
			sql = "insert into version(id) values(?)";
			initialValues = new String[] { version };
		}
		try {
			checkOpen(true).execSQL(sql, initialValues);
		} catch (Exception e) {

		}
	}

	/**
	 * Every row is visited and the last one overwrites result; for example, rows "1" then "2"
	 * return "2". An empty table or an error gives null.
	 */
	public String getVersion() {
		String sql;
		Cursor cursor;

		try {
			sql = "select * from version";
			cursor = checkOpen(false).rawQuery(sql, null);

			if (cursor.getCount() >= 1) {
				cursor.moveToFirst();
				int i, ct;
				ct = cursor.getCount();
				String result = "";
				// 遍历有每一行
				for (i = 0; i < ct && !cursor.isAfterLast(); i++) {
					result=cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
				return result;
			} else {
				cursor.close();
				return null;
			}
		} catch (Exception e) {

			return null;
		}

	}

	/**
	 * Empties only the app table; rows in version are left in place.
	 */
	public boolean deleteAllEntity() {
		String sql;
		try {
			sql = "delete from app";
			checkOpen(true).execSQL(sql);
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Runs only when the version passed to the constructor is raised above 1; it reruns the CREATE
	 * statements without dropping anything first.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
		createTables(sqLiteDatabase);
	}

	public static void registerTableCreatedListener(OnTableCreatedListener lis) {
		mListeners.add(lis);
	}

	public static void unregisterTableCreatedListener(Context context) {
		mListeners.remove(context);
	}
}
