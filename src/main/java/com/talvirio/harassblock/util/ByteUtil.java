package com.talvirio.harassblock.util;

import java.text.DecimalFormat;

/**
 * Sizes in bytes written for people.
 */
public class ByteUtil {

	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/** e.g. 512 gives "512 B", 1536 gives "1.50 KB", 3145728 gives "3.00 MB". */
	public static String format(long bytes) {
		// Formats with the default locale, so the decimal mark may be a comma.
		DecimalFormat df = new DecimalFormat("0.00");
		if (bytes >= GB) {
			return df.format(bytes / (double) GB) + " GB";
		} else if (bytes >= MB) {
			return df.format(bytes / (double) MB) + " MB";
		} else if (bytes >= KB) {
			return df.format(bytes / (double) KB) + " KB";
		}
		// Below 1 KB, whole bytes with no decimals; a negative count also lands here.
		return bytes + " B";
	}

	/** Always in megabytes, e.g. 1572864 gives "1.50 MB". */
	public static String formatToMb(long bytes) {
		// Even small sizes stay in MB, e.g. 1024 gives "0.00 MB".
		return new DecimalFormat("0.00").format(bytes / (double) MB) + " MB";
	}
}
