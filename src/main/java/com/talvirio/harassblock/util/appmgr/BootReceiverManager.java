/*
 * Finds BOOT_COMPLETED receivers, disabled ones included, in non-system apps other than this one,
 * once in the constructor. It records each receiver in componentList and files its package as
 * allowed or blocked. Each list entry is a single-entry map, keyed true for allowed and false for
 * blocked. A package appears at most once per list, but it can be in both lists when its receivers
 * have different states. enableBootReceiver switches every recorded receiver of one package:
 * through PackageManager when the release string starts with "4.", and through a pm shell command
 * run by NativeManager otherwise. The lists are not rebuilt after a switch.
 */
package com.talvirio.harassblock.util.appmgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.talvirio.harassblock.support.NativeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BootReceiverManager {

	private PackageManager mPm;
	/**
	 * Each map holds only the key true; appForbidList holds only the key false.
	 */
	private ArrayList<HashMap<Boolean, PackageInfo>> appAutoList;
	private ArrayList<HashMap<Boolean, PackageInfo>> appForbidList;
	/**
	 * Every qualifying receiver, possibly several per package; the enable methods walk this list
	 * to find a package's components.
	 */
	private List<ComponentInfo> componentList;

	public BootReceiverManager(Context context) {

		mPm = context.getPackageManager();
		appAutoList = new ArrayList<HashMap<Boolean, PackageInfo>>();
		appForbidList = new ArrayList<HashMap<Boolean, PackageInfo>>();
		componentList = new ArrayList<ComponentInfo>();

		// Any exception, for example from getPackageInfo, stops the scan and leaves the lists
		// partly filled.
		try {
			Intent intent = new Intent("android.intent.action.BOOT_COMPLETED");
			List<ResolveInfo> lri = mPm.queryBroadcastReceivers(intent,
					PackageManager.GET_DISABLED_COMPONENTS);
			for (ResolveInfo ri : lri) {
				ComponentInfo ci;
				// receivers are reported in activityInfo
				if (ri.activityInfo != null)
					ci = ri.activityInfo;
				else
					ci = ri.serviceInfo;

				// only non-system apps
				if ((ci.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					HashMap<Boolean, PackageInfo> appStateHash = new HashMap<Boolean, PackageInfo>();
					PackageInfo appInfo = mPm.getPackageInfo(ci.packageName, 0);
					// 排除本应用
					if (appInfo.packageName.equals("com.talvirio.harassblock")) {
						continue;
					}

					componentList.add(ci);

					// Only an explicit DISABLED setting counts as blocked; the default state
					// counts as allowed.
					boolean bAllowed = true;
					ComponentName cn = new ComponentName(ci.packageName, ci.name);
					if (mPm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
						bAllowed = false;
					}

					appStateHash.put(bAllowed, appInfo);
					if (bAllowed) {
						boolean isRepeat = false;
						// The first receiver seen for a package sets its entry; later receivers of
						// the same package are not added again.
						for (int i = 0; i < appAutoList.size(); i++) {
							HashMap<Boolean, PackageInfo> tmpAppHash = appAutoList
									.get(i);
							PackageInfo tmpAppInfo = tmpAppHash.get(true);

							if (appInfo.packageName
									.equals(tmpAppInfo.packageName)) {
								isRepeat = true;
								break;
							}
						}
						if (!isRepeat) {
							appAutoList.add(appStateHash);
						}

					} else {
						boolean isRepeat = false;
						for (int i = 0; i < appForbidList.size(); i++) {
							HashMap<Boolean, PackageInfo> tmpAppHash = appForbidList
									.get(i);
							PackageInfo tmpAppInfo = tmpAppHash.get(false);

							if (appInfo.packageName
									.equals(tmpAppInfo.packageName)) {
								isRepeat = true;
								break;
							}
						}
						if (!isRepeat) {
							appForbidList.add(appStateHash);
						}
					}
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * 得到允许开机自启的应用，HashMap 的键为 true
	 */
	public ArrayList<HashMap<Boolean, PackageInfo>> getBootReceivers() {
		return appAutoList;
	}

	/**
	 * 得到被禁止接受的boot应用
	 */
	public ArrayList<HashMap<Boolean, PackageInfo>> getForbidReceivers() {
		return appForbidList;
	}

	/**
	 * Holds receivers in both states, not only allowed ones.
	 */
	public List<ComponentInfo> getBootReceiversAuto() {
		return componentList;
	}

	public void enableBootReceiver(String pkgName, boolean enable) {
		// Chosen by the release string; for example, "4.4.2" takes the PackageManager path, while
		// "5.0" or "2.3" take the shell path.
		if (Build.VERSION.RELEASE.startsWith("4.")) {
			enableBootReceiverV4(pkgName, enable);
		} else {
			enableBootReceiverV2(pkgName, enable);
		}
	}

	private void enableBootReceiverV2(String pkgName, boolean enable) {
		// Builds commands such as "pm disable" followed by package/receiverClass, one per recorded
		// receiver of the package.
		String cmdString = enable ? "pm enable " : "pm disable ";

		for (ComponentInfo ci : componentList) {
			if (pkgName.equals(ci.packageName)) {
				NativeManager.exec(cmdString + ci.packageName + "/" + ci.name,
						false);
			}
		}
	}

	private void enableBootReceiverV4(String pkgName, boolean enable) {
		// A failure on one component is swallowed, so the other components are still tried.
		int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

		for (ComponentInfo ci : componentList) {
			if (pkgName.equals(ci.packageName)) {
				try {
					String cmd = ci.packageName + "/" + ci.name;
					// If the string cannot be parsed, the enabled setting of the whole application
					// is changed instead. Flag 0 means the package may be killed when its state
					// changes.
					ComponentName cn = ComponentName.unflattenFromString(cmd);
					if (cn == null) {
						mPm.setApplicationEnabledSetting(pkgName, state, 0);
					} else {
						mPm.setComponentEnabledSetting(cn, state, 0);
					}
				} catch (Exception e) {

				}
			}
		}
	}
}
