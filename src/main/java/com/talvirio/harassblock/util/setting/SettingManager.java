/*
 * Stores on/off switches in a private SharedPreferences file named by preferenceName, keyed by the
 * strings "0" to "8". Construction builds a default table where keys "0" to "3" are on and the
 * rest off, and every read falls back to that default when the key was never saved. Index methods
 * map an index straight to its key, while the int "item" overloads first turn a resource id into a
 * key through DataMethod.getString and then use the name path.
 */
package com.talvirio.harassblock.util.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvirio.harassblock.util.DataMethod;

import java.util.HashMap;
import java.util.Vector;

/**
 * 设置管理类
 */
public class SettingManager {
	public static final String preferenceName = "power_setting";
	/**
	 * The position of each key is also its index for getSetting, saveSetting and
	 * getDefaultBool(int).
	 */
	private String[] itemStrings = {"0","1","2","3","4","5","6","7","8"};
	
	Context activity;
	/**
	 * One single-entry map per key, in the same order as itemStrings, holding that key's default.
	 */
	Vector<HashMap<String, Boolean>> settingData;

	private static SettingManager mInstance = null;
    
	public SettingManager(Context activity) {
		super();
		this.activity = activity;
		initData();
	}

	/**
	 * Fills settingData so that the entry at index i holds the default for itemStrings[i];
	 * getDefaultBool relies on that alignment.
	 */
	private void initData() {
		int num = itemStrings.length;
		settingData = new Vector<HashMap<String, Boolean>>();
		for (int i = 0; i < num; i++) {
			HashMap<String, Boolean> tempHashMap = new HashMap<String, Boolean>();
			String strKey = itemStrings[i];
			if (strKey.equals("0")) {
				tempHashMap.put(strKey, true);
			} else if (strKey.equals("1")) {
				tempHashMap.put(strKey, true);
			} else if (strKey.equals("3")) {
				tempHashMap.put(strKey, true);
			} else if (strKey.equals("2")) {
				tempHashMap.put(strKey, true);
			} else {
				tempHashMap.put(strKey, false);
			}
			settingData.add(tempHashMap);
		}
	}
	
	/**
	 * 获取实例
	 */
	public synchronized static SettingManager getInstance(Context context) {
		// Only the first caller's context is kept, and later calls return that instance whatever
		// context they pass.
		if (mInstance == null) {
			mInstance = new SettingManager(context);
		}
		return mInstance;
	}

	//获取功能键默认是否打开
	private Boolean getDefaultBool(String strKey){
        // Linear search of itemStrings for the key; it stays null when the key is not one of them.
        Boolean bDefault = null;
        int count = itemStrings.length;
        for (int i = 0;i < count;i++){
            HashMap<String, Boolean> tempHashMap = settingData.get(i);
            String keyStr = itemStrings[i];
            if (keyStr.equals(strKey)) {
            	bDefault = tempHashMap.get(keyStr);
            	break;
            }

        }
		return bDefault;
	}
	
	/**
	 * The index must be between 0 and 8, or the Vector and array lookups throw.
	 */
	private Boolean getDefaultBool(int index) {
		HashMap<String, Boolean> tempHashMap = settingData.get(index);
		String keyStr = itemStrings[index];
		Boolean bDefault = tempHashMap.get(keyStr);
		
		return bDefault;
	}
	
	/**
	 * 获取选项卡的
	 */
	public String[] getItem() {
		// Returns the array itself, not a copy, so changing it changes the keys every other method
		// uses.
		return itemStrings;
	}

	public SharedPreferences getPrefs() {
		return activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}
	
	/**
	 * 根据key获取到设置的值
	 */
	public boolean getSettingFromName(String keyName){
		// For example, key "2" with nothing saved yields its default true, and key "5" yields
		// false.
		boolean bDefault = getDefaultBool(keyName);
		return getPrefs().getBoolean(keyName, bDefault);
	}
	
	/**
	 * 根据id获取到设置的值
	 * @param item id
	 */
	public boolean getSettingFromName(int item){
		// The resource string must match one of the "0"–"8" keys to get a default.
		String keyName = DataMethod.getString(activity, item);
		return getSettingFromName(keyName);
	}
	
	/**
	 * Same result as getSettingFromName(itemStrings[item]), but it reads the default by position
	 * instead of searching.
	 */
	public boolean getSetting(int item) {
		String keyName = itemStrings[item];
		boolean bDefault = getDefaultBool(item);
		return getPrefs().getBoolean(keyName, bDefault);
	}

	public void saveSetting(int index, boolean value) {
		String keyName = itemStrings[index];
		saveSettingFromName(keyName, value);
	}
	
	public void saveSettingFromName(String keyName, boolean value) {
		SharedPreferences.Editor ed = getPrefs().edit();
		ed.putBoolean(keyName, value);
		// commit writes synchronously, so the new value can be read back as soon as this returns.
		ed.commit();
	}
	
	public void saveSettingFromName(int item, boolean value){
		String keyName = DataMethod.getString(activity, item);
		saveSettingFromName(keyName, value);
	}
}
