/*
 * Joins every line of the apkfilter raw resource into one cached string, loaded on first use, and
 * answers whether a given name occurs anywhere in it.
 */
package com.talvirio.harassblock.util.notificationmgr;

import android.content.Context;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ApkFilter {
	private static final String TAG = "ApkFilter";
	private static StringBuilder apkFilter;

	/**
	 * This is a substring test, not a per-entry match, so a part of a name or an empty name also
	 * returns true.
	 */
	public static boolean isApk(Context context, String name){
		if(apkFilter == null){
			loadFilter(context);
		}
		Log.e(TAG, " apkFilter.toString() " + apkFilter.toString());
		return apkFilter.toString().contains(name);
	}

	private static void loadFilter(Context context){
		try{
			InputStream input = context.getResources().openRawResource(R.raw.apkfilter);
			BufferedReader br = new BufferedReader(new InputStreamReader(input));
			String line;
			apkFilter = new StringBuilder();
			while((line = br.readLine()) != null){
				// Lines are joined with no separator, so lines "ab" and "cd" give "abcd", and "bc"
				// would then match.
				apkFilter.append(line.toCharArray());
			}
			br.close();
			input.close();
		}catch(Exception e){
			System.out.println("FileNotFoundException");
		}
	}

}
