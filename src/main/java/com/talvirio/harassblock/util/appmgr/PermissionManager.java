/*
 * Sorts permission names into three types: 0 normal, 1 security-related and 2 privacy-related, by
 * looking them up in two fixed sets. The security set is checked first, so a name in both sets
 * would be 1. One shared instance is created on first use.
 */
package com.talvirio.harassblock.util.appmgr;

import java.util.HashSet;

public class PermissionManager {

	private static PermissionManager instance;

	// 普通权限 ， 证券相关权限 ， 隐私相关权限
	public static int NORMAL_PERMISSION = 0,
			SECURITY_RELATED_PERMISSION = 1, PRIVACY_RELATED_PERMISSION = 2;

	// 涉及到金钱的权限
	private final HashSet<String> securePermSet = new HashSet<String>();
	// 个人隐私权限
	private final HashSet<String> privatePermSet;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static PermissionManager getInstance() {
		if (instance == null) {
			instance = new PermissionManager();
		}
		return instance;
	}

	private PermissionManager() {
		/* 权限add
		如果你增加了一个新的权限 可以判断是否是证券相关权限还是隐私相关权限
		证券相关权限 需要在securePermSet内加入
		隐私相关权限 需要在privatePermSet内加入
		 */
		 securePermSet.add("android.permission.CALL_PHONE");
		 securePermSet.add("android.permission.SEND_SMS");
		 // RECORD_AUDIO is counted with the money-related permissions, not the privacy ones.
		 securePermSet.add("android.permission.RECORD_AUDIO");

		privatePermSet = new HashSet<String>();
		privatePermSet.add("android.permission.READ_CONTACTS");
		privatePermSet.add("android.permission.READ_SMS");
	}

	/**
	 * 对每个权限分类
	 * @param permName
	 * @return
	 */
	public int getPermissionType(String permName) {
		// Names must match exactly; for example, "android.permission.READ_SMS" gives 2, while
		// "android.permission.INTERNET" or a lowercase variant gives 0.
		return securePermSet.contains(permName) ? SECURITY_RELATED_PERMISSION
				: privatePermSet.contains(permName) ? PRIVACY_RELATED_PERMISSION
						: NORMAL_PERMISSION;
	}
}
