package com.talvirio.harassblock.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.talvirio.harassblock.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Resource, toast and network helpers used by the screens.
 */
public class DataMethod {

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getString(Context context, int resId, Object... args) {
		// The array is passed as the format arguments.
		return context.getString(resId, args);
	}

	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	public static void showShortToast(int resId, Context context) {
		showShortToast(getString(context, resId), context);
	}

	/**
	 * The same toast with the arguments swapped, so either order compiles.
	 */
	public static void showShortToast(Context context, int resId) {
		showShortToast(resId, context);
	}

	public static void showShortToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the resource formatted with the given text, e.g. "No %s yet" with "blacklist". */
	public static void showShortToast(int resId, String arg, Context context) {
		showShortToast(getString(context, resId, arg), context);
	}

	/** Whether a network is connected; tells the user when none is. */
	public static boolean isNetAvailable(Context context) {
		boolean available = isNetAvailableNotips(context);
		if (!available) {
			showShortToast(R.string.no_network, context);
		}
		return available;
	}

	public static boolean isNetAvailableNotips(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the app is on the forbid list that AppListHttp keeps as JSON under "applist" (the
	 * shipped R.array.forbid_list until one is stored), by package name or by label.
	 */
	public static boolean isForbidApp(PackageInfo info, Context context, PackageManager pm) {
		// A stored list replaces the shipped one outright; the two are never merged.
		String stored = SharedPreferenceUtil.getStringPref(context, "applist", null);
		String[] list = getStringArray(context, R.array.forbid_list);
		// If the stored text isn't a JSON array, the shipped list stays in use.
		if (stored != null) {
			try {
				JSONArray json = new JSONArray(stored);
				list = new String[json.length()];
				for (int i = 0; i < list.length; i++) {
					list[i] = json.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An app without applicationInfo can match only by package name.
		String label = info.applicationInfo == null ? null
				: String.valueOf(info.applicationInfo.loadLabel(pm));
		// Both matches are exact and case-sensitive.
		return Arrays.asList(list).contains(info.packageName) || Arrays.asList(list).contains(label);
	}
}
