package com.talvirio.harassblock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's own SMS, call-log and contacts providers, which the device supplies, and the
 * companion permission app's provider: one table per provider with the columns the program
 * reads and writes, whatever the path but a row's id at its end.
 */
public class DeviceProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the SMS, call-log and contacts providers for this test. */
	public static void install() {
		// Each registration makes its own provider instance, so each authority has its own table.
		for (String authority : new String[] { "sms", "call_log", "com.android.contacts" }) {
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}
	}

	/** Registers the companion permission app's provider, which FoxGuardSync pushes to. */
	public static DeviceProvider installCompanion() {
		return Robolectric.setupContentProvider(DeviceProvider.class, "com.talvirio.perm.sbarinterp");
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, emptied with each new provider.
		db = SQLiteDatabase.create(null);
		// One table carries the columns of every provider; read defaults to 0 and type to 1.
		db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
				+ " date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, number TEXT,"
				+ " name TEXT, duration INTEGER, display_name TEXT, data1 TEXT, package TEXT, perm TEXT)");
		return true;
	}

	/** A numeric last segment, as in content://sms/5, names that row alone; else null. */
	private static String id(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	private static String where(Uri uri, String selection) {
		// The row id is ANDed onto the caller's selection, not put in its place.
		return id(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
	}

	private static String[] args(Uri uri, String[] args) {
		// The id goes after the caller's arguments, matching the "_id = ?" added last to the
		// selection.
		return id(uri) == null ? args : DatabaseUtils.appendSelectionArgs(args, new String[] { id(uri) });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("t", projection, where(uri, selection), args(uri, args), null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert gives -1, so the returned uri ends in /-1.
		return ContentUris.withAppendedId(uri, db.insert("t", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("t", where(uri, selection), args(uri, args));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("t", values, where(uri, selection), args(uri, args));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
