/*
 * Stores, per package, a permission string in which the character at index t is the setting for
 * permission type t: 'a' allowed, 'f' forbidden, 'n' notify or 't' trusted. The constructor loads
 * every row of the "forbid" table into permMap. Reads then come from the map, and each write goes
 * to the map and to ApplicationForbidDB, and from setPermission also to FoxGuardSync. A fixed set
 * of package names is always reported as trusted, whatever is stored. The singleton is created on
 * the first getInstance call.
 */
package com.talvirio.harassblock.ui.perm;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.database.notificationmgr.ApplicationForbidDB;
import com.talvirio.harassblock.database.notificationmgr.FoxGuardSync;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.util.checkshot.CheckshotObserver;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PermManager {
	/**
	 * These single-character codes are the values kept at each index of a package's permission
	 * string.
	 */
	public static final char PERM_ALLOWED = 'a';
	public static final char PERM_FORBID = 'f';
	public static final char PERM_TRUST = 't';
	public static final char PERM_NOTIFY = 'n';

	//range
	public static final int TYPE_MIN = -1;
	/**
	 * Both bounds are exclusive in setPermission, so the types it accepts are 0 through 6.
	 */
	public static final int TYPE_MAX = 7;
	
	public static final int TYPE_NOTIFICATION = 0;
	public static final int TYPE_SMS = 1;
	public static final int TYPE_CONTACTS = 2;
	public static final int TYPE_CALL = 3;
	public static final int TYPE_LOCAL_NUMBER = 4;
	public static final int TYPE_LOCATION = 5;
	public static final int TYPE_SEND_SMS = 6;
	
	/**
	 * Each default has eight characters, one per type index. DEFAULT_USER_PERM allows
	 * notifications (index 0) and sets notify for indices 1 to 7.
	 */
	public static final String DEFAULT_TRUST_PERM = "tttttttt";
	public static final String DEFAULT_USER_PERM = "annnnnnn";
	public static final String DEFAULT_SYS_PERM = "taaaaaaa";

	private static PermManager instance;
	private static HashSet<String> trustApps;
	private ApplicationForbidDB mApplicationForbidDB;
	private Context context;
	private HashMap<String, String> permMap = new HashMap<String, String>();

	public static PermManager getInstance(Context context) {
		if (instance == null) {
			instance = new PermManager(context);
		}
		return instance;
	}
	
	private PermManager(Context context) {
		mApplicationForbidDB = ApplicationForbidDB.getInstance(context);
		this.context = context;
		init();
	}

	public void checkSync() {
		ContentResolver resolver = context.getContentResolver();
		ContentProviderClient client = null;
		// A provider client is requested only when the database reports pending changes, and it is
		// released at once, since it serves only to test that the remote provider is available.
		if (mApplicationForbidDB.checkNeedSync() && null != (client = resolver.acquireContentProviderClient(FoxGuardSync.CONTENT_URI_FORBID))) {
			client.release();
			// 如果数据库有数据变化且远程数据库可用，则上传同步所有数据
			new Thread(new RequestSyncRunnable()).start();
			// The flag is cleared as soon as the thread starts, without waiting for the query to
			// finish.
			mApplicationForbidDB.setNeedSync(false);
		}
	}
	
	class RequestSyncRunnable implements Runnable {

		@Override
		public void run() {
			// Running the query is the sync request itself; the cursor is closed without being
			// read.
			Cursor cursor = context.getContentResolver().query(FoxGuardSync.CONTENT_URI_SYNC_REQUEST, null, null, null, null);
			if (cursor != null) {
				cursor.close();
			}
		}	
	}

	private void init() {
		SQLiteDatabase database = mApplicationForbidDB.getDatabase();
		String[] selectString = new String[] { "package", "perm" };
		Cursor cursor = database.query("forbid", selectString, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String packageNameString = cursor.getString(0);
					String perm = cursor.getString(1);
					// Rows with a null package or null permission string are skipped.
					if (packageNameString != null && perm != null) {
						permMap.put(packageNameString, perm);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	public boolean hasPackage(String pkg) {
		return permMap.get(pkg) != null;
	}
	
	/**
	 * Strips dotted segments from the end until a stored package matches. For example,
	 * "com.example.app.service" checks itself, then "com.example.app", then "com.example", then
	 * "com", and stops when no dot remains; with no match, the process name itself is returned.
	 */
	public String getPackageByProcessName(String processName){
		if (processName != null){
			String temp = processName;
			int index;
			do {
				if(permMap.get(temp) != null) {
					return temp;
				}
				index = temp.lastIndexOf('.');
				if(index > 0) {
					temp = temp.substring(0, index);	
				}
			} while (index > 0);
			// no known package prefix: fall back to the process name itself
			return processName;
		}
		return null;
	}
	
	/**
	 * Trusted apps win first, then the stored character at index type; unknown packages or an
	 * index outside the string give PERM_ALLOWED. For example, the stored value "annnnnnn" with
	 * TYPE_SMS (1) gives 'n'.
	 */
	public char getPermission(String pkg, int type){
		char ret = PERM_ALLOWED; // 默认允许
		if(isTrustApp(pkg)){
			ret = PERM_TRUST;
		} else {
			String permString = permMap.get(pkg);
			if(permString != null){
				if(type >= 0 && type < permString.length()){
					ret = permString.charAt(type);
				}
			}
		}
		return ret;
	}
	
	public void setPermission(String packageName, int type, char perm){
		// A package with nothing stored starts from DEFAULT_USER_PERM. For example, setting
		// TYPE_SMS to 'f' on such a package stores "afnnnnnn".
		if (type > PermManager.TYPE_MIN && type < PermManager.TYPE_MAX) {
			String permString = permMap.get(packageName);
			if(permString == null) {
				permString = DEFAULT_USER_PERM;	
			}
			char[] permCharArray = permString.toCharArray();
			permCharArray[type] = perm;
			String newPermString = String.valueOf(permCharArray);
			permMap.put(packageName, newPermString);
			mApplicationForbidDB.set(packageName, newPermString);
			FoxGuardSync.update(context, packageName, newPermString);
		}
	}
	
	protected void addPermission(String pkg, String permString) {
		// Trusted packages are never stored through this path.
		if (pkg != null && permString != null && !isTrustApp(pkg)) {
			permMap.put(pkg, permString);
			mApplicationForbidDB.set(pkg, permString);
		}
	}
	
	protected void removePermission(String pkg){
		permMap.remove(pkg);
		mApplicationForbidDB.delete(pkg);
	}
	
	/**
	 * The string is stored exactly as received, into the map and the local database only;
	 * FoxGuardSync.update is not called.
	 */
	public void setPermissionByRemoteSync(String packageName, String permString){
		if(packageName != null && permString != null){
			permMap.put(packageName, permString);
			mApplicationForbidDB.set(packageName, permString);
		}
	}
	
	public static boolean isTrustApp(String app){
		// The trusted set is built on first use and reused afterwards.
		if(trustApps == null) {
			trustApps = new HashSet<String>();
			trustApps.add("android");
			trustApps.add("system_server");
			trustApps.add("com.android.mms");
			trustApps.add("com.android.phone");
			trustApps.add("com.android.contacts");
			trustApps.add("com.android.settings");
			trustApps.add("com.android.providers.settings");
			trustApps.add("com.android.systemui");
			trustApps.add("com.talvirio.perm");
			trustApps.add("com.talvirio.harassblock");
		}
		return trustApps.contains(app);
	}
	
	public static class PackageInstallerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PermManager apm = PermManager.getInstance(context);
			// For package broadcasts the URI's scheme-specific part is the package name.
			String pkg = intent.getData().getSchemeSpecificPart();
			// An update sends removed and added with EXTRA_REPLACING; the stored row stays.
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				if(pkg != null && pkg.length() > 0 && !isTrustApp(pkg) && !replacing) {
					apm.addPermission(pkg, DEFAULT_USER_PERM);
				}
				if(pkg.equals("com.talvirio.perm")){
					FoxGuardSync.setEnabled(true);
				}
			} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
				if(pkg != null && pkg.length() > 0) {
					if(!isTrustApp(pkg) && !replacing) {
						apm.removePermission(pkg);
					}
					if(pkg.equals("com.talvirio.perm")){
						FoxGuardSync.setEnabled(false);
					}
					CheckshotObserver.getInstance(context).onChange(3);
					CheckshotObserver.getInstance(context).onChange(6);
					CheckshotObserver.getInstance(context).onChange(4);
				}
			}
		}
	}
	
	public String getPermSummary(Context context) {
		String summary = null;
		if (!GuardService.isServiceAlive()) {
			summary = context.getString(R.string.perm_no_root);	
		} else if (SettingManager.getInstance(context).getSettingFromName("2")) {
			int monitorNum = 0;
			String perm;
			Collection<String> permSet = permMap.values();
			for (Iterator<String> it = permSet.iterator(); it.hasNext();) {
				perm = it.next();
				// substring(1, 7) looks at indices 1 to 6, so the notification type is ignored.
				// "annnnnnn" counts as one monitored app, "aaaaaaaa" counts as none.
				if (perm.substring(1, 7).indexOf(PermManager.PERM_NOTIFY) >= 0) {
					monitorNum += 1;
				}
			}			
			String str = context.getString(R.string.perm_summary);
			summary = String.format(str, monitorNum);
		} else {
			summary = context.getString(R.string.perm_closed);
		}
		return summary;
	}
	
	public String getNotificationSummary(Context context) {
		String summary = null;
		if (!GuardService.isServiceAlive()) {
			summary = context.getString(R.string.perm_notification_no_root);	
		} else {
			int num = NotificationInterceptorDB.getInstance(context).getCount();	
			String str = context.getString(R.string.perm_notification_summary);
			summary = String.format(str, num);
		}
		return summary;
	}
}
