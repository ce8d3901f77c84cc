package com.talvirio.harassblock.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCardUtil {

	/**
	 * These values equal TelephonyManager's SIM state numbers, so callers may compare results with
	 * TelephonyManager constants.
	 */
	private final int SIM_STATE_UNKNOWN = 0;
	private final int SIM_STATE_ABSENT = 1;
	private final int SIM_STATE_PINREQUIRED = 2;
	private final int SIM_STATE_PUK_REQUIRED = 3;
	private final int SIM_STATE_NETWORK_LOCKED = 4;
	private final int SIM_STATE_READY = 5;
	/**
	 * Returned for any state not listed below. It cannot collide with 0 to 5.
	 */
	private final int NULL = 0x000927c0;

	private Context context;

	private TelephonyManager tm; // TelephonyManager的引用

	/**
	 * 这是一个SimCardUtil的构造方法
	 */
	public SimCardUtil(Context context) {
		this.context = context;
		tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 
	 * 函数名称: getSimCardInfo 函数描述: 获取SIM卡信息 参数说明: [] 返回类型: String
	 */
	public String getSimCardInfo() {
		// This can return null or empty when the SIM does not hold a number, and it needs
		// phone-state permission.
		return tm.getLine1Number();
	}

	/**
	 * 
	 * 函数名称: getSimSerialNumber 函数描述: 获取SIM卡标识 参数说明: [] 返回类型: String
	 */
	public String getSimSerialNumber() {
		return tm.getSimSerialNumber();
	}

	/**
	 * 
	 * 函数名称: getSimCountryID 函数描述: 获取SIM卡所在国家 参数说明: [] 返回类型: String
	 */
	public String getSimCountryID() {
		return tm.getSimCountryIso();
	}

	/**
	 * 
	 * 函数名称: getSimSPN 函数描述: 获取SIM卡的手机运营商 参数说明: [] 返回类型: String
	 */
	public String getSimSPN() {
		return tm.getSimOperatorName();
	}

	/**
	 * 
	 * 函数名称: getSimState 函数描述: 检测SIM卡状态 参数说明: [] 返回类型: int
	 */
	public int getSimState() {
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			return SIM_STATE_UNKNOWN;
		case TelephonyManager.SIM_STATE_ABSENT:
			return SIM_STATE_ABSENT;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return SIM_STATE_PUK_REQUIRED;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return SIM_STATE_PINREQUIRED;
		case TelephonyManager.SIM_STATE_READY:
			return SIM_STATE_READY;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return SIM_STATE_NETWORK_LOCKED;
		default:
			// Unlisted states, such as newer platform states, all map to this value.
			return NULL;
		}
	}

}
