package com.talvirio.harassblock.support;

import android.app.ActivityThread;

import com.talvirio.harassblock.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
		// Loaded once, on the first call. A failed load leaves the table empty, so every lookup
		// gives "".
		if (locations == null) {
			locations = new Properties();
			try (InputStream in = NativeManager.class.getResourceAsStream("mobile_location.properties")) {
				locations.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (number == null) {
			return "";
		}
		// Spaces and dashes are dropped, e.g. "+86 10-1234" becomes "101234" after the prefix is
		// cut.
		String digits = number.replace(" ", "").replace("-", "");
		if (digits.startsWith("+86")) {
			digits = digits.substring(3);
		} else if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		}
		// Tries "101234", then "10123", and so on down to "1". The first hit is the longest known
		// prefix.
		for (int len = digits.length(); len > 0; len--) {
			String region = locations.getProperty(digits.substring(0, len));
			if (region != null) {
				return region;
			}
		}
		return "";
	}

	/**
	 * Runs the command in a shell, as root through su when asked, and waits for it; what it
	 * prints goes to the log.
	 */
	public static void exec(String cmd, boolean root) {
		try {
			// The command goes to su or sh as one -c string with no quoting added, so it must
			// already be a complete shell line.
			Process process = new ProcessBuilder(root ? new String[] { "su", "-c", cmd }
					: new String[] { "sh", "-c", cmd }).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = out.readLine()) != null) {
				System.out.println(line);
			}
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Scans the file (an app's code) for the names listed in raw/apkfilter, one a line: 0 when
	 * one is found, 1 when none is, -1 when the file can't be read.
	 */
	public static int scanPackageCode(String path) {
		String code;
		try {
			// ISO-8859-1 maps each byte to one char, so a binary file reads whole and ASCII names
			// match byte for byte.
			code = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return -1;
		}
		try (BufferedReader names = new BufferedReader(new InputStreamReader(ActivityThread
				.currentApplication().getResources().openRawResource(R.raw.apkfilter)))) {
			String name;
			while ((name = names.readLine()) != null) {
				// Blank lines are skipped, and names are trimmed before the search.
				if (name.trim().length() > 0 && code.contains(name.trim())) {
					return 0;
				}
			}
		} catch (IOException e) {
			// A read error in the name list ends the scan with 1, as when nothing matched.
			e.printStackTrace();
		}
		return 1;
	}
}
