package com.talvirio.harassblock.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Phone-side helpers of the program.
 */
public class NativeManager {

	/** Number prefix to region, from the shipped mobile_location.properties. */
	private static Properties locations;

	/**
	 * The region of a phone number by its longest known prefix ("+86" and a leading "0086" are
	 * dropped); "" when no prefix is known.
	 */
	public static synchronized String getMobileLocation(String number) {
		if (locations == null) {
			locations = new Properties();
			try (InputStream in = NativeManager.class.getResourceAsStream("mobile_location.properties")) {
				locations.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException | NullPointerException e) {
				e.printStackTrace();
			}
		}
		if (number == null) {
			return "";
		}
		String digits = number.replace(" ", "").replace("-", "");
		if (digits.startsWith("+86")) {
			digits = digits.substring(3);
		} else if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		}
		for (int len = digits.length(); len > 0; len--) {
			String region = locations.getProperty(digits.substring(0, len));
			if (region != null) {
				return region;
			}
		}
		return "";
	}
}
