/*
 * Reads the bundled asset config.xml as a Java XML properties file and copies nine entries into
 * public static strings that other code reads. These statics stay empty strings until
 * getProperties has run once with a context.
 */
package com.quatenex.stat.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
	public static String update_server = "";
	public static String update_json = "";
	public static String update_apk = "";
	public static String update_package = "";

	public static String channle_id = "";
	
	public static String stat_install = "";
	public static String stat_start = "";
	public static String stat_alarm = "";
	
	public static String comments = "";

	private Context mContext;

	public PropertyUtil(Context context) {
		this.mContext = context;
	}

	public void getProperties() {
		try {
			InputStream is = mContext.getResources().getAssets()
					.open("config.xml");
			// Order matters because values are read back by index. For example, keys[2]
			// "update_file" lands in update_apk and keys[3] "update_packagename" lands in
			// update_package.
			String[] keys = new String[] { "update_server", "update_json","update_file","update_packagename","channle_id", "stat_install","stat_start","stat_alarm", "comments" };

			String[] values = getPropertiesFromXML(is, keys);
			
			update_server = values[0];
			update_json = values[1];
			update_apk = values[2];
			update_package = values[3];

			channle_id = values[4];

			stat_install = values[5];
			stat_start = values[6];
			stat_alarm = values[7];
			
			comments = values[8];

			is.close();

		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	private String[] getPropertiesFromXML(InputStream is, String[] keys)
			throws Exception {
		Properties prop = new Properties();
		prop.loadFromXML(is);

		for (int i = 0; i < keys.length; i++) {
			// Overwrites each key in place with its value, or with "" when the key is absent, so
			// the returned array is the same array that was passed in.
			keys[i] = prop.getProperty(keys[i], "");
		}

		is.close();

		return keys;

	}

}
