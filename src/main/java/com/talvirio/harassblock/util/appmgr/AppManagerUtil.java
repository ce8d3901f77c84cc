/*
 * Static helpers that ask PackageManager and ActivityManager about installed apps, running
 * processes and memory. App lists are filtered either by flags or by an APK path under /system.
 * Running apps are found by looking up each running process name as a package name. The methods
 * keep no state; each call queries the system again.
 */
package com.talvirio.harassblock.util.appmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.talvirio.harassblock.util.sysclear.MemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManagerUtil {

	/**
	 * Drops only system apps that were never updated. For example, FLAG_SYSTEM with
	 * FLAG_UPDATED_SYSTEM_APP is kept, FLAG_SYSTEM alone is dropped, and no FLAG_SYSTEM is kept.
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
	 * Keeps apps granted INTERNET and then reduces them to one per uid.
	 */
	public static ArrayList<ApplicationInfo> getInternetApps(Context context){
		
		PackageManager localPackageManager = context.getPackageManager();
	    List<ApplicationInfo> installedAppList = localPackageManager.getInstalledApplications(0);
	    HashMap<Integer, ApplicationInfo> map = new HashMap<Integer, ApplicationInfo>();
	    ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
	    for(ApplicationInfo info : installedAppList){
	    	if(PackageManager.PERMISSION_GRANTED == localPackageManager.checkPermission("android.permission.INTERNET", info.packageName)){
	    		appList.add(info);
	    	}
	    }
	    // 按 uid 去重
	    for(ApplicationInfo entry : appList){
	    	// put overwrites, so apps sharing a uid end with the last one seen, and the final
	    	// order follows the HashMap, not the install list.
	    	map.put(entry.uid, entry);
	    }
	    appList.clear();
	    appList.addAll(map.values());
	    
	    return appList;
	    
	    
	}
	/**
	 * Unfiltered, so system apps are included.
	 */
	public static List<ApplicationInfo> getAllApps(Context context) {
		List<ApplicationInfo> installedAppList = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		return installedAppList;

	}

	/**
	 * Reads an APK file's package information.
	 */
	public static PackageInfo getPackageInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
	}

	
	/**
	 * Counts through getRunningApps, so system apps and this app are not counted.
	 */
	public static int getRunningAppsCount(Context context) {
		List<PackageInfo> appList = getRunningApps(context);
		return appList.size();
	}
	
	/**
	 * availMem is in bytes.
	 */
	public static long getAvailMem(Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	/**
	 * Builds one MemInfo per running process, skipping a process named exactly as this app's
	 * package.
	 */
	public static List<MemInfo> getMemoryInfo(Context context) {

		List<MemInfo> memInfoList = new ArrayList<MemInfo>();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = mActivityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {

			if (info.processName.equals(context.getPackageName())) {

				continue;

			}

			MemInfo tempInfo = new MemInfo();

			tempInfo.packageName = info.processName;
			tempInfo.pid = info.pid;

			int[] myMempid = new int[] { info.pid };
			Debug.MemoryInfo memoryInfo[] = mActivityManager
					.getProcessMemoryInfo(myMempid);

			// getTotalPss is in kilobytes, so multiplying by 1024 stores bytes; for example, 2048
			// KB becomes 2097152. The field name aside, the value is total PSS.
			tempInfo.dalvikPrivateDirty = memoryInfo[0].getTotalPss() * 1024;

			memInfoList.add(tempInfo);

		}

		return memInfoList;
	}

	/**
	 * Each process name is looked up as a package name. A name that is not a package, such as one
	 * with a suffix after a colon, throws NameNotFoundException and is skipped.
	 */
	public static List<PackageInfo> getRunningApps(Context context) {

		List<PackageInfo> pkgInfoList = new ArrayList<PackageInfo>();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager mPackageManager = context.getPackageManager();

		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = mActivityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {

			try {
				PackageInfo pkgInfo = mPackageManager.getPackageInfo(
						info.processName, 0);

				if (pkgInfo == null || isSystemApp(pkgInfo)
						|| pkgInfo.packageName.equals(context.getPackageName())) {
					continue;
				}

				pkgInfoList.add(pkgInfo);

			} catch (PackageManager.NameNotFoundException e) {
				e.toString();
			}

		}

		return pkgInfoList;
	}

	/**
	 * An app counts as system only if its APK path starts with /system; a null package gives
	 * false.
	 */
	public static boolean isSystemApp(PackageInfo pkgInfo) {

		return (pkgInfo != null)
				&& pkgInfo.applicationInfo.sourceDir.startsWith("/system");

	}

	public static long getProcessMemoryInfo(Context context, int pid) {

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		int[] myMempid = new int[] { pid };
		Debug.MemoryInfo memoryInfo[] = mActivityManager
				.getProcessMemoryInfo(myMempid);

		// Returns the Dalvik private dirty figure in kilobytes, not scaled to bytes as in
		// getMemoryInfo.
		return memoryInfo[0].dalvikPrivateDirty;

	}

	/**
	 * Total bytes of the /data and /system filesystems added together.
	 */
	public static long getPhoneMemTotal() {
		File path1 = new File("/data");
		File path2 = new File("/system");

		long total1 = path1.getTotalSpace();
		long total2 = path2.getTotalSpace();

		long total = total1 + total2;

		return total;

	}

	/**
	 * Free bytes on /data only.
	 */
	public static long getPhoneMemFree() {

		File path1 = new File("/data");
		long free1 = path1.getFreeSpace();

		return free1;
	}
}
