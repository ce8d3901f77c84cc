/*
 * Reports whether SIM-change listening is on, reading the isSimSetting boolean from the shared
 * preferences managed by SharedpreferenceManager; a missing key reads as false.
 */
package com.talvirio.harassblock.util;

import android.content.Context;

public class WhetherOpenListenSimCard {
	// 检测是否打开监听SIM卡变化
    private boolean simCardListenStatus = false;
    private Context context;
	
	public WhetherOpenListenSimCard(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 
	* 函数名称: isSimCardSetting
	* 函数描述: 查询是否打开了监听SIM卡功能
	* 参数说明: []
	* 返回类型: Boolean
	 */
	public Boolean isSimCardSetting() {
		// Each call rereads the preference and stores the result in the field before returning it.
		simCardListenStatus = new SharedpreferenceManager(context)
				.getSharedpreferencesBooleanValue("isSimSetting");
		return simCardListenStatus;
	}

}
