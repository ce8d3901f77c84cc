package com.talvirio.harassblock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvirio.harassblock.R;

/**
 * 类名称：SharedpreferenceManager
 * 类描述：Shared preference管理器
 */
public class SharedpreferenceManager {

	private Context context; //Context引用
	
	/**
	 * SharedpreferenceManger的构造方法
	 * @param context Context引用
	 */
	public SharedpreferenceManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 
	* 函数名称: editSharedpre
	* 函数描述: 获取Shared preference的Editor对象
	* 参数说明: []
	* 返回类型: Editor
	 */
	public SharedPreferences.Editor editSharedpre()
	{
		 
		// Each call returns a new editor, and nothing is saved until the caller commits it.
		return getSharedpreference().edit();
		
	}
	
	/**
	 * 
	* 函数名称: editSharedpreferenceString
	* 函数描述: 添加字符串到Shared preference
	* 参数说明: [@param key 键
	* 			 @param value 值]
	* 返回类型: void
	 */
	public void editSharedpreferenceString(String key,String value)
	{
		// commit writes synchronously, so it blocks the calling thread until the write is done.
		SharedPreferences.Editor edit = editSharedpre();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**
	 * 
	* 函数名称: editSharedpreferenceBoolean
	* 函数描述: 添加Boolean值到Shared preference
	* 参数说明: [@param key 键
	* 			 @param value 值]
	* 返回类型: void
	 */
	public void editSharedpreferenceBoolean(String key,Boolean value)
	{
		SharedPreferences.Editor edit = editSharedpre();
		edit.putBoolean(key, value);
		edit.commit();
	}


	/**
	 * 
	* 函数名称: getSharedpreferencesBooleanValue
	* 函数描述: 从Shared preference获取Boolean值
	* 参数说明: [@param key 键]
	* 返回类型: Boolean
	 */
	public Boolean getSharedpreferencesBooleanValue(String key)
	{
		// A missing key reads as false.
		return getSharedpreference().getBoolean(key, false);
	}
	
	/**
	 * 
	* 函数名称: getSharedpreferencesStringValue
	* 函数描述: 从Shared preference获取字符串
	* 参数说明: [@param key 键]
	* 返回类型: String
	 */
	public String getSharedpreferencesStringValue(String key)
	{
		// A missing key reads as an empty string.
		return getSharedpreference().getString(key, "");
	}
	
	/**
	 * 
	* 函数名称: getSharedpreference
	* 函数描述: 获取Shared preference对象
	* 参数说明: []
	* 返回类型: SharedPreferences
	 */
	public SharedPreferences getSharedpreference()
	{
		// Every value handled by this class lives in the private "safty_data" file.
		return context.getSharedPreferences("safty_data", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取防盗保护状态的描述文字
	 */
	public String getPreventsteal() {
		String preventStealStatus;
		// sim_open is shown when OpenSecurity is true. sim_on is shown when it is false or unset.
		if (getSharedpreferencesBooleanValue("OpenSecurity"))
			preventStealStatus = context.getResources().getString(
					R.string.sim_open);
		else
			preventStealStatus = context.getResources().getString(
					R.string.sim_on);
		return preventStealStatus;
	}
}
