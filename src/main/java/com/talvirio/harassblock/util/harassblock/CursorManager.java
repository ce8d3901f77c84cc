/*
 * Stores blocked and allowed numbers, filter keywords, and logs of intercepted SMS and calls in a
 * local SQLite database, and copies entries to and from the system call log and SMS inbox. Every
 * query gets its database handle from checkOpen. Callers choose behaviour with small integer codes
 * such as tableType and flag, and what each code means differs from method to method. Logging a
 * call or SMS bumps an unread counter in ReadCountSPre and then notifies the static
 * OnHarassListener. changeHasRead later resets that counter.
 */
package com.talvirio.harassblock.util.harassblock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.util.DataMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CursorManager extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and kept for the life of the process, along with the Context
	 * passed on that first call.
	 */
	private static CursorManager mInstance = null;
	private Context context;
	/**
	 * Unread counters that addCALL and addSMS increment and changeHasRead resets; callers reach
	 * the same object through getReadCountSPre.
	 */
	private ReadCountSPre countManager;

	/**
	 * The blacklist and whitelist tables have the same layout. The keyword and keywordweb tables
	 * keep the keyword text in a column named phone_number, so all keyword code reads and writes
	 * that column.
	 */
	protected static final String SQL_Create_Table_BLACK = "CREATE TABLE IF NOT EXISTS "
			+ "blacklist("
			+ "id integer primary key autoincrement,"
			+ "type integer,"
			+ "name varchar(20),"
			+ "phone_number varchar(20)" + ")";

	protected static final String SQL_Create_Table_WHITE = "CREATE TABLE IF NOT EXISTS "
			+ "whitelist("
			+ "id integer primary key autoincrement,"
			+ "type integer,"
			+ "name varchar(20),"
			+ "phone_number varchar(20)" + ")";

	protected static final String SQL_Create_Table_KEYWORD = "CREATE TABLE IF NOT EXISTS "
			+ "keyword(" + "id integer primary key autoincrement,"
			+ "phone_number varchar(20)" + ")";

	protected static final String SQL_Create_Table_KEYWORD_WEB = "CREATE TABLE IF NOT EXISTS "
			+ "keywordweb(" + "id integer primary key autoincrement,"
			+ "phone_number varchar(20)" + ")";

	/**
	 * Column positions matter here: getDataInfo reads msglog by index, taking id, phone_number,
	 * date, body and read from positions 0, 1, 2, 4 and 5.
	 */
	protected static final String SQL_Create_Table_SMS = "CREATE TABLE IF NOT EXISTS "
			+ "msglog(" + "id integer primary key autoincrement,"
			+ "phone_number varchar(20)," + "date varchar(20),"
			+ "subject varchar(20)," + "body varchar(20)," + "read integer,"
			+ "rule integer," + "pipeline integer," + "type integer" + ")";

	/**
	 * calllog also keeps read at position 5, which getDataInfo copies into the entry's state.
	 */
	protected static final String SQL_Create_Table_CALL = "CREATE TABLE IF NOT EXISTS "
			+ "calllog(" + "id integer primary key autoincrement,"
			+ "phone_number varchar(20)," + "date varchar(20),"
			+ "lable varchar(20)," + "remarks varchar(20)," + "read integer,"
			+ "rule integer," + "pipeline integer" + ")";

	public CursorManager(Context context) {
		// Every version bump goes to onUpgrade, which runs the same CREATE TABLE IF NOT EXISTS
		// statements as onCreate.
		super(context, "msgphone.db", null, 54);
		this.context = context;
		countManager = ReadCountSPre.getInstance(context);
	}

	/**
	 * Later calls return the same instance and ignore their Context argument.
	 */
	public static CursorManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CursorManager(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Because every statement uses IF NOT EXISTS, running this against an existing database only
	 * adds the tables that are missing.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL(SQL_Create_Table_BLACK);
		db.execSQL(SQL_Create_Table_WHITE);
		db.execSQL(SQL_Create_Table_KEYWORD);
		db.execSQL(SQL_Create_Table_KEYWORD_WEB);
		db.execSQL(SQL_Create_Table_SMS);
		db.execSQL(SQL_Create_Table_CALL);
	}

	/**
	 * Opening the database may run onCreate or onUpgrade first. A null handle is turned into an
	 * SQLiteException, and every caller in this class catches it in its own try block.
	 */
	private SQLiteDatabase checkOpen(boolean isWritable)
			throws SQLiteException {

		SQLiteDatabase database;
		if (isWritable)
			database = this.getWritableDatabase();
		else
			database = this.getReadableDatabase();

		if (database == null) {
			throw new SQLiteException("database not opened!");
		}
		return database;
	}

	// 获取数据库的值
	public List<ContentValues> getDataContact(String tableName,
			int tableType) {
		String sql = null;
		Cursor cursor;
		List<ContentValues> beanlist = null;
		try {
			// Returns null both for an empty table and on any exception; otherwise it returns one
			// ContentValues per row, in cursor order.
			sql = "select * from " + tableName;
			cursor = checkOpen(false).rawQuery(sql, null);
			if (cursor.getCount() < 1) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			beanlist = new ArrayList<ContentValues>();
			// 类型 2 为关键字表，只有号码列
			if (tableType == 2) {
				// The isAfterLast check ends the loop early if the cursor runs out before
				// cursorCount rows have been read.
				for (int k = 0; k < cursorCount; k++) {
					if (cursor.isAfterLast()) {
						break;
					}
					String number = cursor.getString(cursor
							.getColumnIndex("phone_number"));

					ContentValues cv = new ContentValues();
					cv.put("phone_number", number);
					beanlist.add(cv);
					cursor.moveToNext();
				}
			} else {
				// For the blacklist and whitelist layout, only name and phone_number are copied;
				// the id and type columns are dropped.
				for (int k = 0; k < cursorCount; k++) {
					if (cursor.isAfterLast()) {
						break;
					}
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String number = cursor.getString(cursor
							.getColumnIndex("phone_number"));

					ContentValues cv = new ContentValues();
					cv.put("name", name);
					cv.put("phone_number", number);
					beanlist.add(cv);
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {
			e.toString();
			return null;
		}

		return beanlist;
	}

	/**
	 * 批量添加数据到相应表
	 */
	public boolean addDataContact(ArrayList<ContentValues> harassContent,
			String tableName, int tableType, int addType) {
		boolean hasAddData = false;
		String sql = null;
		Cursor cursor;
		try {
			String numberKey;
			// With addType 0 the number is read from the phone_number key; with any other value it
			// is read from a key named number.
			if (addType == 0) {
				numberKey = "phone_number";
			} else {
				numberKey = "number";
			}
			for (ContentValues cv : harassContent) {
				// Dashes are removed before the lookup and the insert, so 12-34 and 1234 count as
				// the same number. If the chosen key is missing, replace throws, and the whole
				// batch returns false even when earlier rows were already inserted.
				String number = cv.getAsString(numberKey).replace("-", "");
				String name = cv.getAsString("name");
				// A missing or empty name is stored as the localized noname string.
				if (name == null || name.equals("")) {
					name = DataMethod.getString(context, R.string.noname);
				}
				// A number that is already in the opposite list is skipped, and nothing reports
				// this to the caller.
				boolean inOtherList = hasNumberInOtherList(tableType, number);
				if (!inOtherList) {
					sql = "select * from " + tableName
							+ " where phone_number = ?";
					cursor = checkOpen(false).rawQuery(sql,
							new String[] { number });
					// A row is inserted only when this table has no row with the same number.
					// hasAddData becomes true once at least one row has been added.
					if (cursor.getCount() == 0) {
						ContentValues cValues = new ContentValues();
						cValues.put("name", name);
						cValues.put("phone_number", number);
						checkOpen(true).insert(tableName, null, cValues);
						hasAddData = true;
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.toString();
			return false;
		}
		return hasAddData;
	}

	// 添加单个联系人：返回 1 表示本表已有该号码，2 表示另一名单已有该号码
	public int addDataContact(ContentValues harassContent, String tableName,
			int tableType) {
		// 0 means the row was inserted. It is also the value returned when an exception is caught,
		// for example when the phone_number key is missing.
		int result = 0;
		Cursor cursor;
		String sql = null;
		try {
			String number = harassContent.getAsString("phone_number").replace(
					"-", "");
			String name = harassContent.getAsString("name");
			if (name == null || name.equals("")) {
				name = DataMethod.getString(context, R.string.noname);
			}
			boolean inOtherList = hasNumberInOtherList(tableType, number);
			if (!inOtherList) {
				sql = "select * from " + tableName
						+ " where phone_number = ?";
				cursor = checkOpen(false).rawQuery(sql,
						new String[] { number });
				if (cursor.getCount() == 0) {
					ContentValues cv = new ContentValues();
					cv.put("name", name);
					cv.put("phone_number", number);
					checkOpen(true).insert(tableName, null, cv);
				} else {
					result = 1;
				}
				cursor.close();
			} else {
				result = 2;
			}
		} catch (Exception e) {
			e.toString();
		}
		return result;
	}

	public boolean hasNumberInOtherList(int tableType, String phoneNumber) {
		Cursor c;
		boolean ret = false;
		String sql = "";
		try {

			// tableType 0 looks in the whitelist and 1 looks in the blacklist, so the add methods
			// refuse a number that is already on the other list.
			if (tableType == 0) {
				sql = "select * from whitelist"
						+ " where phone_number = ?";
			} else if (tableType == 1) {
				sql = "select * from blacklist" + " where phone_number = ?";
			}
			c = checkOpen(false).rawQuery(sql,
					new String[] { phoneNumber });
			// Any matching row gives true. A failed query leaves the result false.
			if (c.getCount() != 0) {

				ret = true;
			}
			c.close();

		} catch (Exception e) {
			e.toString();
		}

		return ret;
	}

	public boolean addDataKeyword(String keyword, String tableName) {
		String sql = null;
		Cursor cursor;
		boolean ret = false;
		try {
			// Exact match, like the checks on contact lists, so only identical keyword
			// strings count as duplicates.
			sql = "select * from keyword where phone_number=?";
			String[] args = { keyword };
			cursor = checkOpen(false).rawQuery(sql, args);
			// If the keyword already exists, ret stays false, which lets callers tell whether a
			// new row was added.
			if (cursor.getCount() > 0) {
				cursor.close();
			} else {
				ContentValues cValues = new ContentValues();
				cValues.put("phone_number", keyword);
				// Always inserts into "keyword"; the tableName argument is not used.
				checkOpen(true).insert("keyword", null, cValues);
				ret = true;
			}
		} catch (Exception e) {
			e.toString();
		}

		return ret;
	}

	public void resumeContact(String tableName, ContentValues values, int flag) {
		String sql = null;
		try {
			// Flags 0 and 1 run a raw DELETE, while flag 2 calls SQLiteDatabase.delete. Both
			// remove every row of tableName whose phone_number equals the given value exactly,
			// without stripping dashes. Any other flag does nothing.
			switch (flag) {
			// 黑白名单表
			case 0:
			case 1:

				sql = "delete from " + tableName + " where phone_number=? ";
				String[] args = { values.getAsString("phone_number") };
				checkOpen(true).execSQL(sql, args);
				return;

			// 关键字表
			case 2:
				String keyword = values.getAsString("phone_number");
				checkOpen(true).delete(tableName, "phone_number=?",
						new String[] { keyword });
				return;

			}
		} catch (Exception e) {
			e.toString();
		}
	}

	public void deleteContent(String tableName, ContentValues values, int flag) {
		String sql = null;
		Cursor cursor;
		try {
			switch (flag) {
			case 0:
			case 1:

				// Unlike resumeContact, this path removes dashes from the number before matching.
				String number = values.getAsString("phone_number").replace(
						"-", "");

				sql = "delete from " + tableName + " where phone_number=? ";
				String[] selectionArgs = { number };
				cursor = checkOpen(false).rawQuery(sql, selectionArgs);
				if (cursor.getCount() != 0) {
					String rawId = cursor.getString(cursor
							.getColumnIndex("_id"));
					String where = "_id =?";
					String[] s = { rawId };
					context.getContentResolver().delete(
							ContactsContract.RawContacts.CONTENT_URI, where, s);
				}
				cursor.close();
				return;

			// Flag 2 deletes a keyword by its exact text, the same way resumeContact does.
			case 2:

				sql = "delete from " + tableName + " where phone_number=? ";
				String[] args = { values.getAsString("phone_number") };
				checkOpen(true).execSQL(sql, args);
				return;

			}
		} catch (Exception e) {
			e.toString();
		}

	}

	// 查询白名单或者黑名单表是否有对应的号码
	public boolean hasNumber(int tableType, String phoneNumber) {

		Cursor c = null;
		boolean ret = false;
		String sql = "";
		try {

			// Only a +86 prefix is removed here, not dashes, so an incoming 12-34 does not match a
			// stored 1234.
			String phoneNum = phoneNumber.replace("+86", "");

			// Note the mapping is the reverse of hasNumberInOtherList: 0 checks the blacklist and 1 the
			// whitelist.
			if (tableType == 0) {
				sql = "select * from blacklist where phone_number=?";
			} else if (tableType == 1) {
				sql = "select * from whitelist where phone_number=?";
			}

			String[] selectionArgs = { phoneNum };
			c = checkOpen(false).rawQuery(sql, selectionArgs);
			if (c.getCount() != 0) {
				ret = true;
				c.close();
			} else {
				c.close();
			}
		} catch (Exception e) {
			e.toString();
		}

		return ret;
	}

	/**
	 * The row count comes from the size of a select-all cursor. If the query fails, the result is
	 * 0.
	 */
	public int getCount(String tableName, int type) {
		Cursor cursor = null;
		String sql = null;
		int ret = 0;
		try {
			sql = "select * from " + tableName;
			cursor = checkOpen(false).rawQuery(sql, null);
			if (cursor != null) {
				ret = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();

		}
		return ret;

	}

	/**
	 * Returns the id of the last row the cursor holds; addCALL and addSMS add one to it to get the
	 * next id. On an empty table moveToLast fails, getInt throws, and the catch leaves 0, so the
	 * first id becomes 1.
	 */
	public int getID(String tableName, int type) {
		Cursor cursor = null;
		String sql = null;
		int ret = 0;
		try {
			sql = "select * from " + tableName;
			cursor = checkOpen(false).rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToLast();
				ret = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();
			if (cursor != null) {
				cursor.close();
			}

		}
		return ret;
	}

	/**
	 * Counts the rows whose read flag is 1 by selecting them all and taking the cursor size. A
	 * failed query yields 0.
	 */
	public Integer getCountNotRead(String tableName, int tableType) {
		String sql = null;
		Cursor cursor;
		int notReadCount = 0;
		try {
			// New entries are stored with read 1 until they are seen.
			sql = "select * from " + tableName + " where read = 1";
			cursor = checkOpen(false).rawQuery(sql, null);
			if (cursor != null) {
				notReadCount = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();
		}
		return notReadCount;
	}

	public ReadCountSPre getReadCountSPre() {
		return countManager;
	}

	public boolean changeHasRead(String tableName, int tableType) {

		String sql = null;
		Cursor cursor;

		boolean ret = false;

		// When the stored counter for tableType is 0, the method does nothing and returns false.
		int noread_count = countManager.getNoReadCount(tableType);
		if (noread_count != 0) {
			try {
				sql = "select * from " + tableName;
				cursor = checkOpen(false).rawQuery(sql, null);
				if (cursor.getCount() < 1) {
					cursor.close();
				} else {
					cursor.moveToLast();
					int cursorCount = cursor.getCount();
					// The loop runs at most noread_count times, walking back from the last row.
					// For example, 10 rows and a counter of 3 run it three times. isBeforeFirst
					// stops it early when the counter is larger than the row count.
					for (int k = cursorCount; k > cursorCount - noread_count; k--) {
						if (cursor.isBeforeFirst()) {
							break;
						}
						ContentValues cValues = new ContentValues();
						cValues.put("read", 0);
						checkOpen(true).update(tableName, cValues, null, null);
						cursor.moveToPrevious();
					}
					cursor.close();
				}
				// The counter is reset and the listener notified even when the table is empty, and
				// the method then returns true.
				countManager.resetNoReadCount(tableType);
				onChange();
				ret = true;
			} catch (Exception e) {
				e.toString();
			}
		}

		return ret;
	}

	public void addCALL(String number) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					null,
					android.provider.CallLog.Calls.NUMBER + " LIKE ?",
					new String[] { "%" + number + "%" }, null);
			cursor.moveToLast();
			// The date is stored as text in yyyy.MM.dd-HH:mm form to the minute, taken from the
			// device clock when this method runs.
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
			long time = System.currentTimeMillis();
			String callDate = format.format(time);
			// The id is the last row's id plus one, or 1 for an empty table, and it is set
			// explicitly instead of being left to autoincrement.
			int id = getID("calllog", 1) + 1;
			ContentValues insert = new ContentValues();
			insert.put("date", callDate);
			insert.put("phone_number", number);
			insert.put("id", id);
			// read 1 marks the entry as unseen, which is what getCountNotRead counts.
			insert.put("read", 1);

			checkOpen(true).insert("calllog", null, insert);
			cursor.close();
			// 从系统通话记录中删除该号码的记录
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					android.provider.CallLog.Calls.NUMBER + " = ?",
					new String[] { String.valueOf(number) });
			// Type 1 is the call counter. Everything runs in one try block, so a failure in the
			// system call log delete skips this increment and the notification, even though the
			// local row was already inserted.
			countManager.addNoReadCount(1);
			onChange();
		} catch (Exception e) {
			e.toString();
		}

	}

	public void addSMS(SmsMessage smsMessage) {
		try {
			// Only the +86 prefix is removed from the sender. The body is stored in full even
			// though the column is declared varchar(20), because SQLite does not enforce declared
			// lengths.
			String originatingAddress = smsMessage.getDisplayOriginatingAddress()
					.replace("+86", "");
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
			long time = System.currentTimeMillis();
			String smsDate = format.format(time);
			int id = getID("msglog", 0) + 1;
			ContentValues vals = new ContentValues();
			vals.put("body", smsMessage.getDisplayMessageBody());
			vals.put("phone_number", originatingAddress);
			vals.put("date", smsDate);
			vals.put("id", id);
			vals.put("read", 1);
			checkOpen(true).insert("msglog", null, vals);
			// Type 0 is the SMS counter in ReadCountSPre.
			countManager.addNoReadCount(0);
			onChange();
		} catch (Exception e) {
			e.toString();
		}
	}

	public List<InfoEntity> getDataInfo(String tableName, int tableType) {
		String sql = null;
		Cursor cursor;
		List<InfoEntity> beanlist = null;
		try {
			// Returns null for an empty table or on any exception. Otherwise the entries come
			// newest-first, because the loop starts at the last row and moves backwards.
			beanlist = new ArrayList<InfoEntity>();
			sql = "select * from " + tableName;
			cursor = checkOpen(false).rawQuery(sql, null);
			if (cursor.getCount() < 1) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			// Any tableType other than 0 or 1 yields an empty list, not null.
			if (tableType == 0) {
				cursor.moveToLast();
				for (int k = cursorCount; k > 0; k--) {
					if (cursor.isBeforeFirst()) {
						break;
					}
					InfoEntity listbean = new InfoEntity();
					listbean.id = cursor.getInt(0);
					listbean.number = cursor.getString(1);

					listbean.date = cursor.getString(2);
					listbean.name = "";
					listbean.other = cursor.getString(4);
					listbean.type = "";
					listbean.state = cursor.getInt(5);
					beanlist.add(listbean);
					cursor.moveToPrevious();
				}
			} else if (tableType == 1) {
				// Call entries take other from NativeManager.getMobileLocation for the number and
				// take type from the soundstime string, instead of reading either from stored
				// columns.
				cursor.moveToLast();
				for (int k = cursorCount; k > 0; k--) {
					if (cursor.isBeforeFirst()) {
						break;
					}
					InfoEntity listbean = new InfoEntity();
					listbean.id = cursor.getInt(0);
					listbean.number = cursor.getString(1);

					listbean.date = cursor.getString(2);
					listbean.name = "";
					listbean.other = NativeManager.getMobileLocation(listbean.number);
					listbean.type = context.getResources().getString(
							R.string.soundstime);
					listbean.state = cursor.getInt(5);
					beanlist.add(listbean);
					cursor.moveToPrevious();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();
			return null;
		}

		return beanlist;
	}

	public void resumeDataInfo(String tableName, InfoEntity infoEntity,
			int infoType) {
		// The local row is deleted first, and a copy is then written to the system provider. Only
		// the number, plus the body for SMS, is restored, not the stored date. Errors from these
		// provider inserts are not caught and reach the caller.
		deleteDataInfo(tableName, infoEntity, infoType);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values;
		switch (infoType) {
		// 添加到短信表
		case 0:
			Uri smsuri = Uri.parse("content://sms/inbox");
			values = new ContentValues();
			values.put("address", infoEntity.number);
			values.put("body", infoEntity.other);
			resolver.insert(smsuri, values);
			break;

		case 1:
			Uri calluri = CallLog.Calls.CONTENT_URI;
			values = new ContentValues();
			values.put(android.provider.CallLog.Calls.NUMBER, infoEntity.number);
			resolver.insert(calluri, values);
			break;
		}
	}

	public void deleteDataInfo(String tableName, InfoEntity infoEntity,
			int infoType) {
		String sql = null;
		String[] args = null;

		try {
			// Matches on the local id column, so infoEntity.id has to hold the id that getDataInfo
			// read.
			sql = "delete from " + tableName + " where id=? ";
			args = new String[] { Integer.toString(infoEntity.id) };
			checkOpen(true).execSQL(sql, args);
		} catch (Exception e) {
			e.toString();

		}
	}

	// 关键字
	public StringBuilder getKeyWord(StringBuilder filter, String tableName) {
		Cursor cursor;
		String sql = null;
		try {
			sql = "select * from " + tableName;
			cursor = checkOpen(false).rawQuery(sql, null);
			// The given builder is appended to in place and returned. An empty table or a failed
			// query leaves it as it was, apart from anything appended before the failure.
			if (cursor.getCount() < 1) {
				cursor.close();
				return filter;
			}

			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			for (int k = 0; k < cursorCount; k++) {
				if (cursor.isAfterLast()) {
					break;
				}
				String number = cursor.getString(cursor
						.getColumnIndex("phone_number"));

				// Each keyword becomes a pattern that allows up to two characters between its
				// letters, each quoted, e.g. "ab" gives ".*\Qa\E.{0,2}\Qb\E.*|".
				filter.append(".*");

				// Every character except the last is followed by .{0,2}, and the last character
				// gets no gap. A one-character keyword x therefore gives .*\Qx\E.*|.
				for (int i = 0; i < number.length() - 1; i++) {
					filter.append(Pattern.quote(String.valueOf(number.charAt(i))));
					filter.append(".{0,2}");
				}
				// An empty keyword makes this charAt throw, and the catch returns whatever has
				// been appended so far. Each entry ends with |, so the finished builder ends with
				// a separator.
				filter.append(Pattern.quote(String.valueOf(number.charAt(number.length() - 1))));
				filter.append(".*|");

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

			e.toString();
			return filter;
		}
		return filter;

	}

	/**
	 * Removes every row of tableName. Errors are swallowed without any report.
	 */
	public void deleteAll(String tableName) {
		String sql = null;

		try {

			sql = "delete from " + tableName;
			checkOpen(true).execSQL(sql);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates the tables that are missing; existing ones keep their rows.
		createTables(db);
	}
	
	
	/**
	 * One static listener shared by all instances. Registering replaces any earlier listener.
	 */
	private static OnHarassListener mListeners;

	public interface OnHarassListener {
		public void onHarassChangeListener();
	}

	public static void registerHarassListener(
			OnHarassListener lis) {
		mListeners = lis;
	}

	public static void unregisterHarassListener() {
		mListeners = null;
	}

	/**
	 * Runs the listener synchronously on the calling thread, after addCALL, addSMS and
	 * changeHasRead have done their work.
	 */
	private void onChange() {
		if (mListeners != null)
			mListeners.onHarassChangeListener();
	}

}
