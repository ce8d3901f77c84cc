/*
 * Keeps one SQLiteOpenHelper per process for report.db at schema version 1; the table is created
 * the first time the database is opened, and insert adds one row.
 */
package com.talvirio.harassblock.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SMS the user has reported (report.db): name, phone_number, date, body, read and the
 * inbox id of each.
 */
public class ReportDao extends SQLiteOpenHelper {

	private static ReportDao sInstance;

	private ReportDao(Context context) {
		super(context, "report.db", null, 1);
	}

	public static synchronized ReportDao getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept so the singleton holds no Activity.
			sInstance = new ReportDao(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the row key; the id column holds the inbox id as text.
		db.execSQL("CREATE TABLE report (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
				+ " phone_number TEXT, date TEXT, body TEXT, read INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(ContentValues values) {
		// getWritableDatabase opens the database on first use, which runs onCreate; the result is
		// the new row id, or -1 on failure.
		return getWritableDatabase().insert("report", null, values);
	}
}
