/*
 * Wraps the default SharedPreferences, looked up afresh on each call, with typed getters and
 * setters; each setter writes one key and commits it at once.
 */
package com.talvirio.harassblock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the program's default preferences.
 */
public class SharedPreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getIntPref(Context context, String key, int defValue) {
		// Returns defValue when the key is absent; a key stored with another type makes getInt
		// throw ClassCastException.
		return prefs(context).getInt(key, defValue);
	}

	public static void setIntPref(Context context, String key, int value) {
		// commit writes synchronously on the calling thread; its success result is discarded.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBooleanPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringPref(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setStringPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
