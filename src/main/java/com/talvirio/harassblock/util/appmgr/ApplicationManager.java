/*
 * Wraps ActivityManager and PackageManager calls for one Context. It sorts user apps by their
 * requested permissions, using PermissionManager, lists running non-system apps while totalling
 * their memory, and kills background processes of apps that request a RECORD permission.
 * getRunningApps fills memoryReleaseAll and getMemoryRelease formats it, so the first must be
 * called before the second gives a meaningful value. A package counts as system here when its APK
 * path starts with /system.
 */
package com.talvirio.harassblock.util.appmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;

import com.talvirio.harassblock.util.DataMethod;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ApplicationManager {
	
	private ActivityManager mActivityManager = null;
	private PackageManager mPackageManager = null;
	private IPackageDataObserver mClearDataObserver = null;
	private Handler handler;
	private Vector<Integer> memoryList;
	/**
	 * Sum in kilobytes of dalvikPrivateDirty over the processes kept by the last getRunningApps
	 * call.
	 */
	private int memoryReleaseAll;
	private Context context;

	
	
	public ApplicationManager(Context context, Handler handler){
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mPackageManager = context.getPackageManager();
		this.handler = handler;
		this.context = context;
	}
	
	public boolean clearUserData(String name)
    {
    	boolean result = false;
    	
    	return result;
    }
    
    /*
     * 得到申请某一权限的所有应用
     * return : 装有特定权限应用信息的二维数组，
     * 			返回数组有两个维度：[类型][应用]
     * 			第一维度：[0]证券相关权限[1]隐私相关
     * 			第二维度中存着属于该权限类型的应用信息
     */
    public ArrayList<List<PackageInfo>> getPermissionAppList() {
        ArrayList<List<PackageInfo>> permissionList = new ArrayList<List<PackageInfo>>();
        List<PackageInfo> securityList = new ArrayList<PackageInfo>();
        List<PackageInfo> privateList = new ArrayList<PackageInfo>();
        List<PackageInfo> appAll = getUserPackages();// 得到需要显示的所有应用 进行解析权限

        // getUserPackages loads packages without GET_PERMISSIONS, so each one is fetched again
        // below to read requestedPermissions.
        int size = appAll.size();
        int value = PermissionManager.NORMAL_PERMISSION;
        for (int i = 0; i < size; i++) {
            try {
                PackageInfo info;

                // Skips this app's own package and any package that DataMethod.isForbidApp reports
                // as true.
                info = mPackageManager.getPackageInfo(
                            appAll.get(i).packageName, PackageManager.GET_PERMISSIONS);
                    // 获得权限
                    if (info != null
                                    && info.requestedPermissions != null
                                    && !info.packageName.equalsIgnoreCase("com.talvirio.harassblock")
                                    && (!DataMethod.isForbidApp(info, context, mPackageManager))) {

                        // 遍历所有权限
                        for (String strPerName : info.requestedPermissions) {
                            // 对每个权限分类
                            value = PermissionManager.getInstance().getPermissionType(strPerName);

                            // 对一个应用只存储一次
                            if (value != PermissionManager.NORMAL_PERMISSION)
                                break;
                        }

                        // 1 and 2 match SECURITY_RELATED_PERMISSION and
                        // PRIVACY_RELATED_PERMISSION.
                        switch (value) {
                        // value is the type of the first requested permission that is not normal.
                        // For example, [INTERNET, SEND_SMS, READ_SMS] gives 1 and goes only to
                        // securityList; an app with only normal permissions goes to neither list.
                        case 1:
                            securityList.add(info);
                            break;
                        case 2:
                            privateList.add(info);
                            break;
                        }
                    }
                
               
            } catch (PackageManager.NameNotFoundException e) {
                // 获取权限错误
                // do nothing
            }
        }

        // Index 0 is the security list and index 1 the privacy list.
        permissionList.add(securityList);
        permissionList.add(privateList);

        return permissionList;
    }
    
    /**
     * Each call recounts memoryReleaseAll from zero.
     */
    public List<PackageInfo> getRunningApps() {
		memoryReleaseAll = 0;

		List<PackageInfo> pkgInfoList = new ArrayList<PackageInfo>();
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = mActivityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {

			try {
				PackageInfo pkgInfo = mPackageManager.getPackageInfo(
						info.processName, 0);

				if (pkgInfo == null || isSystemApp(pkgInfo)
						|| pkgInfo.packageName.equals("com.talvirio.harassblock")) {
					continue;
				}
				// Memory is added only for kept processes; a package whose process name differs
				// from its package name falls into the catch and adds nothing.
				pkgInfoList.add(pkgInfo);
				int[] myMempid = new int[] { info.pid };             
				Debug.MemoryInfo memoryInfo[] = mActivityManager.getProcessMemoryInfo(myMempid);
				int memSize = memoryInfo[0].dalvikPrivateDirty;
				memoryReleaseAll+=memSize;
			} catch (PackageManager.NameNotFoundException e) {
				e.toString();
			}
		}

		return pkgInfoList;
	}
    
    /**
     * 对录音应用进行终止
     * @param mediaInfo
     */
    public void killMediaApp(PackageInfo mediaInfo) {
		// Kills once for each requested permission whose name contains "RECORD", such as
		// RECORD_AUDIO, so an app with two such permissions is killed twice; system apps are never
		// killed.
		String[] sharedPkgList = getAppPermission(mediaInfo.packageName);
		if (sharedPkgList != null) {
			for (int i = 0; i < sharedPkgList.length; i++) {
				if (sharedPkgList[i].contains("RECORD")) {
					if (!isSystemApp(mediaInfo)) {
						killBackgroundProcesses(mediaInfo.packageName);
					}
				}
			}
		}
	}
    
    public void killBackgroundProcesses(String pkg) {
		
    	// Affects only the package's background processes, and the caller needs the
    	// KILL_BACKGROUND_PROCESSES permission.
    	mActivityManager.killBackgroundProcesses(pkg);
	}
    
    public String getMemoryRelease(){
    	
    	// Kilobytes to megabytes with two decimals; for example, 5120 gives "5.00". DecimalFormat
    	// follows the default locale, so the separator may be a comma.
    	float memoryFloat = memoryReleaseAll / 1024f;
    	
    	DecimalFormat df = new DecimalFormat("0.00");
    	return df.format(memoryFloat);
    	
    }
    
    /**
	 * 得到应用的Permission
	 * @param pkgName 应用的包名
	 * @return
	 */
	public String[] getAppPermission(String pkgName) {
		// Returns null for an unknown package, and also when the package requests no permissions,
		// since requestedPermissions is then null.
		try {
			PackageInfo pkgInfo = mPackageManager.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
			if (pkgInfo != null)
				return pkgInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		return null;
	}
      
    
    /**
	 * 得到不是系统的应用
	 * @return
	 */
	public List<PackageInfo> getUserPackages() {
		// Never returns null: if the installed list is null, an empty list comes back.
		List<PackageInfo> userList = new ArrayList<PackageInfo>();

		List<PackageInfo> allList = mPackageManager.getInstalledPackages(0);
		if (allList != null) {
			for (PackageInfo info : allList) {
				if (!isSystemApp(info)) {
					userList.add(info);
				}
			}
			return userList;
		}

		return userList;
	}
	
	private boolean isSystemApp(PackageInfo pkgInfo) {
		return (pkgInfo != null) && pkgInfo.applicationInfo.sourceDir.startsWith("/system");
	}
    
	/**
	 * Keeps every app without FLAG_SYSTEM plus system apps that have been updated.
	 */
	public static List<ApplicationInfo> getInstalledApps(Context context) {
		List<ApplicationInfo> installedAppList = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo appInfo : installedAppList) {
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {

			} else {
				appList.add(appInfo);
			}
		}
		return appList;
	}
	
	/**
	 * Parses the APK at the path without installing it; PackageManager returns null if the file
	 * cannot be parsed.
	 */
	public static PackageInfo getPackageInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
	}
	
}
