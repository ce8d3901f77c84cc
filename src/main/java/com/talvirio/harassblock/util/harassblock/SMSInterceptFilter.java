/*
 * Builds one regular expression from the comma-separated keywords in the msgfilter raw resource
 * and tests SMS text against it. Each check rebuilds the pattern: the resource is read as GBK,
 * every keyword becomes a loose alternative, and the builder is then passed twice through
 * CursorManager.getKeyWord, once for "keyword" and once for "keywordweb". The builder returned by
 * each pass is kept.
 */
package com.talvirio.harassblock.util.harassblock;

import android.content.Context;

import com.talvirio.harassblock.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SMSInterceptFilter{
	private static StringBuilder smsFilter = null;
	
	/**
	 * The pattern is rebuilt on every call, so changes to the resource or to the keyword sources
	 * take effect immediately. String.matches must match the whole text, which is why each
	 * alternative is wrapped in ".*".
	 */
	public static boolean isSMSSpam(Context context, String sms) {
		loadFilter(context);
		return sms.matches(smsFilter.toString());
	}

	private static void loadFilter(Context context) {
		try {
			InputStream input = context.getResources().openRawResource(R.raw.msgfilter);
			BufferedReader br = new BufferedReader(new InputStreamReader(input, "GBK"));
			String line;
			String temp;
			String[] defaultFilter;
			smsFilter = new StringBuilder();
			while ((line = br.readLine()) != null) {
				defaultFilter = line.split(",");
				for (int j = 0; j < defaultFilter.length; j++){
					temp = defaultFilter[j];
					// allow up to two arbitrary characters between the keyword's characters
					smsFilter.append(".*");
					for (int i = 0; i < temp.length() - 1; i++){
						// Keyword "abc" becomes ".*a.{0,2}b.{0,2}c.*|", so text such as "xa-b--c"
						// still matches.
						smsFilter.append(temp.charAt(i) + ".{0,2}");
					}
					smsFilter.append(temp.charAt(temp.length() - 1));
					smsFilter.append(".*|");
				}
			}
			br.close();
			input.close();
			CursorManager cursorManager = CursorManager.getInstance(context);
			smsFilter = cursorManager.getKeyWord(smsFilter, "keyword");
			smsFilter = cursorManager.getKeyWord(smsFilter, "keywordweb");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
