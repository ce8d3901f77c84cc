package com.talvirio.harassblock.util;

/**
 * The program's log calls, handed on to android.util.Log.
 */
public class Log {

	/**
	 * Every call is passed on; nothing is filtered here.
	 */
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
