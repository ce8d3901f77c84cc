package com.talvirio.harassblock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.talvirio.harassblock.R;

/**
 * Resource, toast and network helpers used by the screens.
 */
public class DataMethod {

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getString(Context context, int resId, Object... args) {
		return context.getString(resId, args);
	}

	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	public static void showShortToast(int resId, Context context) {
		showShortToast(getString(context, resId), context);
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
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
