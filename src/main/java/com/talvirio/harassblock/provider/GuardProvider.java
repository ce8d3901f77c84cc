/*
 * Exposes the SQLite database guard.db through a ContentProvider and uses the first path segment
 * of each URI directly as the table name. The static UriMatcher decides which URIs are accepted.
 * Each CRUD method checks that match, runs its operation on the table named by the segment, and,
 * except for query, notifies observers. DatabaseHelper builds the tables on first open and, on any
 * version change, drops and rebuilds them. The helper is created in onCreate, so every other
 * method depends on onCreate having run first.
 */
package com.talvirio.harassblock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class GuardProvider extends ContentProvider {
	
	/**
	 * Match codes returned by sURLMatcher; the case labels in getType and in each CRUD switch rely
	 * on these values being distinct.
	 */
	private static final int PRIVACY_MSGLOG = 1;
	
	private static final int PRIVACY_CONTACTS = 2;
	
	private static final int PRIVACY_CALLLOG = 3;
	
	private static final int NET_TRAFFIC = 4;
	
	private static final int NET_TRAFFIC_APP = 5;

	private static final int FIREWALL = 6;
	
	private static final int HARASSBLACK = 7;
	
	private static final int HARASSWHITE = 8;
	
	private static final int HARASSKEYWORD = 9;
	
	private static final int HARASSSMS = 10;
		
	private static final int HARASSCALL = 11;
	
	/**
	 * Any URI not added below matches as NO_MATCH (-1), which falls to the default branch and
	 * throws IllegalArgumentException in every method.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	static {
		// Only the bare table path is registered, so a row URI such as primsglog/5 does not match
		// and is rejected.
		sURLMatcher.addURI("com.talvirio.harassblock", 
				"primsglog", PRIVACY_MSGLOG);
		
		sURLMatcher.addURI("com.talvirio.harassblock", 
				"pricontacts", PRIVACY_CONTACTS);
		
		sURLMatcher.addURI("com.talvirio.harassblock", 
				"pricalllog", PRIVACY_CALLLOG);
		
		sURLMatcher.addURI("com.talvirio.harassblock", 
				"nettraffic", NET_TRAFFIC);
		
		sURLMatcher.addURI("com.talvirio.harassblock", 
				"nettrafficapp", NET_TRAFFIC_APP);
		
		sURLMatcher.addURI("com.talvirio.harassblock", "firewall", FIREWALL);
		
	}
	
          /**
           * Set in onCreate and shared by all CRUD calls; SQLiteOpenHelper opens or creates the
           * file lazily on the first getWritableDatabase call.
           */
          private SQLiteOpenHelper mOpenHelper;

        /**
         * Owns the schema; raising DATABASE_VERSION makes the framework call onUpgrade the next
         * time an older file is opened.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper {

                private static final String DATABASE_NAME = "guard.db";
                private static final int DATABASE_VERSION = 5;

                public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
                }

                /**
                 * Runs only when guard.db does not exist yet, inside the framework's transaction
                 * for the first open.
                 */
                @Override
                public void onCreate(SQLiteDatabase db) {
                        createPrivacyMsgLog(db);
			createPrivacyContacts(db);
			createPrivacyCallLog(db);
			createNetTraffic(db);
			createNetTrafficApp(db);
			createFirewall(db);
                }
		
		private void createPrivacyMsgLog(SQLiteDatabase db) {
			// SQLite gives varchar(20) TEXT affinity and does not enforce the length, so a longer
			// address or body is stored in full.
			String sql = "CREATE TABLE primsglog (id integer primary key autoincrement," +
		    "address varchar(20)," +
		    "date long," +
		    "subject varchar(20)," +
		    "body varchar(20)," +
		    "read integer DEFAULT 0," +
		    "rule integer," +
		    "pipeline integer," +
		    "type integer)";
                        db.execSQL(sql);
		}
		
		private void createPrivacyContacts(SQLiteDatabase db) {
			// number is the primary key, so inserting a number already present fails and db.insert
			// returns -1.
			String sql = "CREATE TABLE pricontacts (number varchar(20) primary key ," +
		    "name varchar(20))";
			db.execSQL(sql);
		}
		
		private void createPrivacyCallLog(SQLiteDatabase db) {
			String sql = "CREATE TABLE pricalllog (id integer primary key autoincrement," +
		    "number varchar(20)," +
		    "type int," +
		    "date long)";
                        db.execSQL(sql);
		}
		
		private void createNetTraffic(SQLiteDatabase db) {
			// date is text here, unlike the long dates in primsglog and pricalllog, so ordering by
			// it follows string order.
			String sql = "CREATE TABLE nettraffic (id integer primary key autoincrement," +
		    "type varchar(20)," +
		    "rx long," +
		    "tx long," +
		    "date varchar(20))";
                        db.execSQL(sql);
		}
		
		private void createNetTrafficApp(SQLiteDatabase db) {
			String sql = "CREATE TABLE nettrafficapp (id integer primary key autoincrement," +
		    "uid int," +
		    "rx long," +
		    "tx long)";
                        db.execSQL(sql);
		}
		
		private void createFirewall(SQLiteDatabase db) {
			String sql = "CREATE TABLE firewall (id integer primary key autoincrement," +
		    "uid int)";
                        db.execSQL(sql);
		}
		
		private void createHarassBlack(SQLiteDatabase db) {
			// Same shape as pricontacts, with the number as the primary key, so each number is
			// held at most once.
			String sql = "CREATE TABLE harassblack (number varchar(20) primary key ," +
		    "name varchar(20))";
			db.execSQL(sql);
		}
		
		private void createHarassWhite(SQLiteDatabase db) {
			String sql = "CREATE TABLE harasswhite (number varchar(20) primary key ," +
		    "name varchar(20))";
			db.execSQL(sql);
		}
		
		private void createHarassKeyword(SQLiteDatabase db) {
			// The keyword itself is the primary key, so a repeated keyword is rejected rather than
			// stored twice.
			String sql = "CREATE TABLE harasskeyword (name varchar(20) primary key)";
			db.execSQL(sql);
		}
		
		private void createHarassSms(SQLiteDatabase db) {
			String sql = "CREATE TABLE harasssms (id integer primary key autoincrement," +
		    "number varchar(20)," +
		    "date varchar(20)," +
		    "subject varchar(20)," +
		    "body varchar(20)," +
		    "read integer DEFAULT 0," +
		    "rule integer," +
		    "pipeline integer," +
		    "type integer)";
                        db.execSQL(sql);
		}
		
		private void createHarassCall(SQLiteDatabase db) {
			String sql = "CREATE TABLE harasscall (id integer primary key autoincrement," +
		    "number varchar(20)," +
		    "date varchar(20)," +
		    "lable varchar(20)," +
		    "remarks varchar(20)," +
		    "read integer," +
		    "type integer," +
		    "rule integer," +
		    "pipeline integer)";
                        db.execSQL(sql);
		}

                /**
                 * oldVersion and newVersion are not consulted. Every version change drops the
                 * tables and rebuilds them through onCreate, so all stored rows are lost; for
                 * example, opening a version 4 file empties primsglog.
                 */
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
                        // Also removes a table named guard, which onCreate does not recreate.
                        db.execSQL("DROP TABLE IF EXISTS guard");
                        // Drop the tables that onCreate recreates
                        db.execSQL("DROP TABLE IF EXISTS primsglog");
                        db.execSQL("DROP TABLE IF EXISTS pricontacts");
                        db.execSQL("DROP TABLE IF EXISTS pricalllog");
                        db.execSQL("DROP TABLE IF EXISTS nettraffic");
                        db.execSQL("DROP TABLE IF EXISTS nettrafficapp");
                        db.execSQL("DROP TABLE IF EXISTS firewall");
                        onCreate(db);
                }
        }

	/**
	 * Returning true reports a successful load; the database itself is not opened until the first
	 * CRUD call.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Maps each match code to a fixed string of the form authority/table; an unmatched URI throws
	 * instead of returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (sURLMatcher.match(uri)) {
                case PRIVACY_MSGLOG:
                	type = "com.talvirio.harassblock/primsglog";
                	break;
                case PRIVACY_CONTACTS:
                	type = "com.talvirio.harassblock/pricontacts";
                	break;
                case PRIVACY_CALLLOG:
                	type = "com.talvirio.harassblock/pricalllog";
                	break;
                case NET_TRAFFIC:
                	type = "com.talvirio.harassblock/nettraffic";
                	break;
                case NET_TRAFFIC_APP:
                	type = "com.talvirio.harassblock/nettrafficapp";
                	break;
                case FIREWALL:
                	type = "com.talvirio.harassblock/firewall";
                	break;
                case HARASSBLACK:
                	type = "com.talvirio.harassblock/harassblack";
                	break;
                case HARASSWHITE:
                	type = "com.talvirio.harassblock/harasswhite";
                	break;
                case HARASSKEYWORD:
                	type = "com.talvirio.harassblock/harasskeyword";
                	break;
                case HARASSSMS:
                	type = "com.talvirio.harassblock/harasssms";
                	break;
                case HARASSCALL:
                	type = "com.talvirio.harassblock/harasscall";
                	break;
                default:
                        throw new IllegalArgumentException("Unknown URL");
                }

                return type;
	}

        @Override
        public Uri insert(Uri url, ContentValues initialValues) {

                SQLiteDatabase db = mOpenHelper.getWritableDatabase();

                switch (sURLMatcher.match(url)) {
                case PRIVACY_MSGLOG:
                case PRIVACY_CONTACTS:
                case PRIVACY_CALLLOG:
                case NET_TRAFFIC:
                case NET_TRAFFIC_APP:
                case FIREWALL:
                case HARASSBLACK:
                case HARASSWHITE:
                case HARASSKEYWORD:
                case HARASSSMS:
                case HARASSCALL:
                	// Insert into the database.
                	long rowID = db.insert(url.getPathSegments().get(0), null,
				initialValues);

                	// Create a URL for the newly-inserted row.
                	Uri newUrl = ContentUris.withAppendedId(url, rowID);

                	// Notify any observers of the change in the data set.
                	getContext().getContentResolver().notifyChange(newUrl, null);
                	// SQLiteDatabase.insert returns -1 on failure, for example on a duplicate
                	// number in pricontacts. That -1 is still appended to the returned URI and
                	// still notified.
                	return newUrl;
                default:
                	throw new IllegalArgumentException("Unknown URL");
                }
        }

        /**
         * where and whereArgs pass straight to SQLite; a null where deletes every row in the table
         * and returns how many were removed.
         */
        @Override
        public int delete(Uri url, String where, String[] whereArgs) {

                SQLiteDatabase db = mOpenHelper.getWritableDatabase();

                switch (sURLMatcher.match(url)) {
                case PRIVACY_MSGLOG:
                case PRIVACY_CONTACTS:
                case PRIVACY_CALLLOG:
                case NET_TRAFFIC:
                case NET_TRAFFIC_APP:
                case FIREWALL:
                case HARASSBLACK:
                case HARASSWHITE:
                case HARASSKEYWORD:
                case HARASSSMS:
                case HARASSCALL:
                	int count = db.delete(url.getPathSegments().get(0), where,
				whereArgs);
                	// Observers are notified even when count is 0.
                	getContext().getContentResolver().notifyChange(url, null);
                	return count;
                default:
                	throw new IllegalArgumentException("Unknown URL");
                }
        }

        @Override
        public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

                // The cursor is returned open to the caller, who owns it and must close it.
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();

                switch (sURLMatcher.match(url)) {
                case PRIVACY_MSGLOG:
                case PRIVACY_CONTACTS:
                case PRIVACY_CALLLOG:
                case NET_TRAFFIC:
                case NET_TRAFFIC_APP:
                case FIREWALL:
                case HARASSBLACK:
                case HARASSWHITE:
                case HARASSKEYWORD:
                case HARASSSMS:
                case HARASSCALL:
                	Cursor c = db.query(url.getPathSegments().get(
				0), null, selection, selectionArgs, null, null, sortOrder);
                	return c;
                default:
	            throw new IllegalArgumentException("Unknown URL");
                }
        }

        /**
         * Returns the number of rows changed; notification goes to the table URI, not to
         * individual row URIs.
         */
        @Override
        public int update(final Uri url, ContentValues values, String selection,
			String[] selectionArgs) {

                SQLiteDatabase db = mOpenHelper.getWritableDatabase();

                switch (sURLMatcher.match(url)) {
                case PRIVACY_MSGLOG:
                case PRIVACY_CONTACTS:
                case PRIVACY_CALLLOG:
                case NET_TRAFFIC:
                case NET_TRAFFIC_APP:
                case FIREWALL:
                case HARASSBLACK:
                case HARASSWHITE:
                case HARASSKEYWORD:
                case HARASSSMS:
                case HARASSCALL:
                	int count = db.update(url.getPathSegments().get(0), values,
				selection, selectionArgs);
                	getContext().getContentResolver().notifyChange(url, null);
                	return count;
                default:
                	throw new IllegalArgumentException("Unknown URL");
                }
        }
}
