/*
 * Holds the action string used to broadcast that a setting changed.
 */
package com.talvirio.harassblock.util.notificationmgr;

public class IntentUtil {
	/** 設定值被改變action*/
	public static final String SETTING_CHANGED = "com.talvirio.harassblock.SETTING_CHANGED";
}
