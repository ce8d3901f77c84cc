/*
 * Keeps two unread counters in shared preferences, SMS under type 0 and calls under type 1.
 * CursorManager increments them when it logs an entry and resets them when entries are marked
 * read. Every method ignores any other type, and getNoReadCount returns 0 for it.
 */
package com.talvirio.harassblock.util.harassblock;

import android.content.Context;

import com.talvirio.harassblock.util.CommDefs;
import com.talvirio.harassblock.util.SharedPreferenceUtil;

public class ReadCountSPre {

	private Context context;
	private static ReadCountSPre mInstance;

	public ReadCountSPre(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the Context from the first call; later arguments are ignored.
	 */
	public static ReadCountSPre getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ReadCountSPre(context);
		}
		return mInstance;
	}

	public void addNoReadCount(int tableType) {
		if (tableType == 0) {
			// The count is read, incremented and written back in separate steps, starting from 0
			// when nothing has been stored yet.
			int i = SharedPreferenceUtil.getIntPref(context,CommDefs.SMS_NOREAD, 0);
			SharedPreferenceUtil.setIntPref(context,CommDefs.SMS_NOREAD, ++i);
		} else if (tableType == 1) {
			int i = SharedPreferenceUtil.getIntPref(context,CommDefs.CALL_NOREAD, 0);
			SharedPreferenceUtil.setIntPref(context,CommDefs.CALL_NOREAD, ++i);
		}

	}

	public int getNoReadCount(int tableType) {
		int i = 0;
		if (tableType == 0) {
			i = SharedPreferenceUtil.getIntPref(context,CommDefs.SMS_NOREAD, 0);

		} else if (tableType == 1) {
			i = SharedPreferenceUtil.getIntPref(context,CommDefs.CALL_NOREAD, 0);
		}
		return i;

	}

	public void resetNoReadCount(int tableType) {
		if (tableType == 0) {
			SharedPreferenceUtil.setIntPref(context,CommDefs.SMS_NOREAD, 0);

		} else if (tableType == 1) {
			SharedPreferenceUtil.setIntPref(context,CommDefs.CALL_NOREAD, 0);
		}
	}
	
}
