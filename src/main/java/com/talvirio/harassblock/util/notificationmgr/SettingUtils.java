/*
 * Reads and writes one flag, notify_on, in the caller's "Settings" SharedPreferences. The flag
 * controls whether the status-bar icon is shown, and reading it returns false until it has been
 * set.
 */
package com.talvirio.harassblock.util.notificationmgr;

import android.content.Context;
import android.content.SharedPreferences;

/**設定管理util
 * 
 */
public class SettingUtils {
	private static final String NOTIFY_ON = "notify_on";
	/**
	 * Kept for the lifetime of the instance; each call reopens the preferences through it.
	 */
	private Context mCtx = null;
	private static final String PREFS_NAME = "Settings";
	
	/**
	 * 初始化
	 * @param ctx　呼叫類別的Context
	 */
	public SettingUtils(Context ctx){
		mCtx = ctx;
	}
	
	/**取得狀態列圖示顯示狀態
	 * @return true:顯示false:否
	 */
	public boolean getNotifySettingOnOFF(){
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(NOTIFY_ON, false);
	}
	
	/**設定狀態列圖示顯示狀態
	 * @param onoff ture:顯示false:否
	 */
	public void setNotifySettingOnOFF(boolean onoff){
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NOTIFY_ON, onoff);
		editor.commit();
		
	}

}
