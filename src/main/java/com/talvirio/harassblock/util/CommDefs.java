package com.talvirio.harassblock.util;

/**
 * Preference keys shared by several screens.
 */
public class CommDefs {
	/** Unread count of blocked SMS. */
	public static final String SMS_NOREAD = "sms_noread";
	/** Unread count of blocked calls. */
	public static final String CALL_NOREAD = "call_noread";
}
