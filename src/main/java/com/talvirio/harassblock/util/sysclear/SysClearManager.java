/*
 * Scans installed apps for cache size, clears caches and reports memory use through one shared
 * instance that init must create first. getAppCacheInfo asks PackageManager for each app's size.
 * Each reply, or each failed request, goes as a GET_PKG_SIZE message to mHandler, which counts the
 * checked apps, keeps entries with a non-zero size in mAppCacheList and reports progress to the
 * observer. The clear methods then read and trim that same list and report the amount through
 * onClear. The scan counters and the list are touched from the handler thread and from callers.
 */
package com.talvirio.harassblock.util.sysclear;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.util.ProcessFilter;
import com.talvirio.harassblock.util.appmgr.AppManagerUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统清理管理器，用于内存加速与缓存清理的管理
 */
public class SysClearManager {
	private final static int GET_PKG_SIZE = 0;
	/**
	 * Shell command template; %s becomes an app's cache directory path.
	 */
	private final static String RM_CMD = "rm -r %s";
	
	private static SysClearManager sInstance;

	private Context mContext;
	private ActivityManager mAm;
	private PackageManager mPm;
	
	
	private List<AppCacheInfo> mAppCacheList = new ArrayList<AppCacheInfo>();
	
	private CacheInfoObserver mCacheObserver;
	
	/**
	 * mAppCount is the number of apps requested in the current scan, and mAppCheck is how many
	 * replies the handler has processed.
	 */
	private int mAppCount = 0;
	private int mAppCheck = 0;
	

	private SysClearManager(Context context){
		mContext = context;
		mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		mPm = context.getPackageManager();
		
	}
	
	/**
	 * Returns null until init has run.
	 */
	public static SysClearManager getInstance(){
		return sInstance;
	}
	
	/**
	 * The mHandler field is created during this construction, so its messages are handled on this
	 * thread's Looper.
	 */
	public static void init(Context context){
		if(sInstance == null){
			sInstance = new SysClearManager(context);
		}
	}
	
	public List<AppCacheInfo> getAppCacheInfoList(){
		return mAppCacheList;
	}
	
	/**
	 * Resets the counters and the list, then fires one asynchronous size request per installed
	 * app; results arrive later through mHandler, not by the time this returns.
	 */
	public void getAppCacheInfo(CacheInfoObserver observer){
		mAppCheck = 0;
		mAppCacheList.clear();
		mCacheObserver = observer;
		List<ApplicationInfo> list = AppManagerUtil.getInstalledApps(mContext);
		mAppCount = list.size();
		
		for(ApplicationInfo info : list){
			try {
				// Called by reflection because getPackageSizeInfo is not public API; an app that
				// fails counts as checked, with no cache.
				Method method = mPm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				method.invoke(mPm, new Object[]{info.packageName, new PkgSizeObserver(mPm,info)});
			} catch (Exception e) {
				mHandler.sendMessage(mHandler.obtainMessage(GET_PKG_SIZE, new AppCacheInfo().setPackageName(info.packageName)));
			}
		}
	}
	
	/**
	 * 获取当前内存使用的百分比
	 */
	public int getMemUsedPercent(){
		long totalMem = getTotalMemory();
		long availMem = getAvailMemory();
		// Example: 4294967296 bytes total and 1073741824 available give (3221225472 / 4294967296)
		// × 100 = 75.
		int percent = (int)((totalMem - availMem)/(double)totalMem * 100);
		return percent;
	}
	
	/**
	 * 获取可用内存
	 */
	public long getAvailMemory(){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mAm.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * 获取总内存
	 */
	public long getTotalMemory(){
		String file = "/proc/meminfo";
		long mem = 0;
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			String[] mems = text.split("\\s+");
			// Reads only the first line of /proc/meminfo, taking its second token as kilobytes;
			// for example "MemTotal: 2048000 kB" gives 2097152000 bytes, and a read error leaves
			// 0.
			mem = Long.valueOf(mems[1]) * 1024;
			fr.close();
			br.close();
		} catch (IOException e) {
		}
		return mem;
	}
	
	/**
	 * 清除应用的缓存
	 */
	public int cacheClear(List<String> list){
		// Only entries from the last scan whose package name is in the list are cleared; other
		// names are ignored.
		int amount = 0;
		List<AppCacheInfo> tmpList = new ArrayList<AppCacheInfo>();
		for(AppCacheInfo info : mAppCacheList){
			if(list.contains(info.mPackageName)){
				amount += info.mSize;
				final String cacheDir = "/data/data/" + info.mPackageName + "/cache";
				final String cmd = String.format(RM_CMD, cacheDir);
				Log.d("fordev", cmd);
				(new Thread(new Runnable() {
					@Override
					public void run() {
						NativeManager.exec(cmd, false);
					}
				})).start();
				tmpList.add(info);
			}
		}
		// Removed after the loop so that mAppCacheList is not modified while it is being iterated.
		mAppCacheList.removeAll(tmpList);
		if(mCacheObserver != null){
			mCacheObserver.onClear(amount);
		}
		return amount;
	}
	
	/**
	 * 一键清除应用缓存
	 */
	public int oneKeyCacheClear(){
		// Long.MAX_VALUE asks the system to free as much cache as it can, with no observer; the
		// amount returned is the sum recorded by the last scan, not a measured figure.
		mPm.freeStorageAndNotify(Long.MAX_VALUE, null);
		
		int amount = 0;
		for(AppCacheInfo info : mAppCacheList){
			amount += info.mSize;
		}
		
		mAppCacheList.clear();
		
		if(mCacheObserver != null){
			mCacheObserver.onClear(amount);
		}
		return amount;
	}
	
	/**
	 * 一键清理进程
	 */
	public void oneKeyProcessClear(){
		// Each running process whose package is not in the kill-ignore filter is passed to
		// doKillApp.
		List<MemInfo> list = AppManagerUtil.getMemoryInfo(mContext);
		ProcessFilter pf = new ProcessFilter(mContext, ProcessFilter.FLAG_KILL_IGNORE);
		for(MemInfo mem : list){
			if(!pf.contains(mem.packageName)){
				doKillApp(mem.packageName, mem.pid);	
			}
		}
	}
	
	private void doKillApp(String packageName, int pid){
	}
	
	private class PkgSizeObserver extends IPackageStatsObserver.Stub {
		private PackageManager mPm;
		private ApplicationInfo mInfo;
		public PkgSizeObserver(PackageManager pm,ApplicationInfo info){
			mPm = pm;
			mInfo = info;
		}
		
		/**
		 * Runs outside the handler thread, so it only builds the record and posts it instead of
		 * touching the shared list.
		 */
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			Drawable icon = mInfo.loadIcon(mPm);
			String name = mInfo.loadLabel(mPm).toString();
			// When the reported cache size is negative, no message is posted for this app.
			if(pStats.cacheSize >= 0){
				AppCacheInfo info = new AppCacheInfo()
					.setIcon(icon)
					.setName(name)
					.setSize(pStats.cacheSize)
					.setPackageName(mInfo.packageName);
				
				Message msg = mHandler.obtainMessage(GET_PKG_SIZE);
				msg.obj = info;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Processing every result here keeps mAppCheck and mAppCacheList updates on one thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case GET_PKG_SIZE:
				AppCacheInfo info = (AppCacheInfo)msg.obj;
				mAppCheck++;
				// A zero-size result still counts as checked but is not listed; the failure path
				// always lands here with size 0.
				if(info.mSize != 0){
					mAppCacheList.add(info);
				}
				if(mCacheObserver != null){
					// Example: 39 of 40 apps gives 97 after truncation, so 100 is reached only
					// when mAppCheck equals mAppCount.
					int percent = (int)(mAppCheck/(double)mAppCount * 100);
					mCacheObserver.onUpdate(info, percent);
					// Completion is reported right after the last app's progress update.
					if(percent == 100){
						mCacheObserver.onCompletion();
					}
				}
				break;
			}
		}
	};
}
