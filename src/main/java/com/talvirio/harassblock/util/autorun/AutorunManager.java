/*
 * Finds non-system apps other than this one whose broadcast receivers answer boot or background
 * broadcasts, and switches those receivers on or off. The constructor scans boot intents first and
 * background intents second, both merging into one map keyed by package, so a package found by
 * both scans has a single entry with two class lists. Callers read the map, count entries marked
 * enabled, and pass entries to changeAutorun. The map is built only once, in the constructor.
 */
package com.talvirio.harassblock.util.autorun;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.util.ProcessFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class AutorunManager {

    /**
     * Keyed by package name; each package appears once however many of its receivers match.
     */
    private HashMap<String, AutorunInfo> mAutorunList = new HashMap<String, AutorunInfo>();
    private PackageManager mPm;
    private Context mContext;
    private Intent[] mBootIntents = {
            new Intent(Intent.ACTION_BOOT_COMPLETED)
    };

    /**
     * Receivers matching any of these go into the background list; a receiver matching several of
     * them is listed there once.
     */
    private Intent[] mBackgroundIntents = {
            new Intent(Intent.ACTION_DATE_CHANGED),
            new Intent(Intent.ACTION_TIME_CHANGED),
            new Intent(ConnectivityManager.CONNECTIVITY_ACTION),
            new Intent(Intent.ACTION_USER_PRESENT),
            new Intent("android.intent.action.ANY_DATA_STATE"),
            new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION),
            new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION),
            new Intent(Intent.ACTION_TIMEZONE_CHANGED),

            new Intent(BluetoothDevice.ACTION_ACL_CONNECTED),
            new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED),
            new Intent(BluetoothAdapter.ACTION_STATE_CHANGED),
    };

    public AutorunManager(Context context) {
        mContext = context;
        mPm = mContext.getPackageManager();
        initAutorunList();
    }

    /**
     * The boot scan runs first, so any package it finds gets its enabled flag from a boot
     * receiver.
     */
    private void initAutorunList() {
        doBootInit();
        doBackgroundInit();
    }

    void doBootInit() {
        List<ResolveInfo> infos = null;
        String packageName = null;
        String className = null;
        AutorunInfo info = null;
        ComponentInfo ci = null;
        for (Intent intent : mBootIntents) {
            // GET_DISABLED_COMPONENTS makes disabled receivers show up too, so components switched
            // off earlier are still listed and can be re-enabled.
            infos = mPm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
            for (Iterator<ResolveInfo> iter = infos.iterator(); iter.hasNext();) {
                ResolveInfo ri = iter.next();
                // queryBroadcastReceivers reports receivers through activityInfo; serviceInfo is
                // read only when that is null.
                if (ri.activityInfo != null) {
                    ci = ri.activityInfo;
                } else {
                    ci = ri.serviceInfo;
                }
                packageName = ci.packageName;
                className = ci.name;
                // This app's own receivers are never listed, so one-key optimisation cannot
                // disable them.
                if (packageName.equals(mContext.getPackageName()))
                    continue;
                // Bitwise test of FLAG_SYSTEM: apps installed on the system image are skipped.
                if ((ci.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                    continue;
                boolean isEnabled = true;
                ComponentName componentName = new ComponentName(packageName, className);

                // Only an explicit DISABLED setting counts as off; DEFAULT, ENABLED and
                // DISABLED_USER all count as on, even for a receiver the manifest disables.
                if (mPm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    isEnabled = false;
                }
                info = null;
                // For an existing entry only the class name is added, and duplicates are skipped;
                // the flag set by the receiver that created the entry is kept. E.g. receiver A
                // disabled, then B enabled in the same package: the entry stays disabled.
                if (mAutorunList.containsKey(packageName)) {
                    info = mAutorunList.get(packageName);
                    if (!info.getBootList().contains(className))
                        info.getBootList().add(className);
                } else {
                    info = new AutorunInfo();
                    info.mPackageName = packageName;
                    info.mEnabled = isEnabled;
                    if (!info.getBootList().contains(className))
                        info.getBootList().add(className);
                    mAutorunList.put(packageName, info);
                }
            }
        }
    }

    /**
     * Same scan as doBootInit but over mBackgroundIntents, filling background lists and reusing
     * entries the boot scan created.
     */
    void doBackgroundInit() {
        List<ResolveInfo> infos = null;
        String packageName = null;
        String className = null;
        AutorunInfo info = null;
        ComponentInfo ci = null;
        for (Intent intent : mBackgroundIntents) {
            infos = mPm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
            for (Iterator<ResolveInfo> iter = infos.iterator(); iter.hasNext();) {
                ResolveInfo ri = iter.next();
                if (ri.activityInfo != null) {
                    ci = ri.activityInfo;
                } else {
                    ci = ri.serviceInfo;
                }
                packageName = ci.packageName;
                className = ci.name;
                if (packageName.equals(mContext.getPackageName()))
                    continue;
                if ((ci.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                    continue;
                boolean isEnabled = true;
                ComponentName componentName = new ComponentName(packageName, className);

                if (mPm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    isEnabled = false;
                }
                info = null;
                if (mAutorunList.containsKey(packageName)) {
                    info = mAutorunList.get(packageName);
                    if (!info.getBackgroundList().contains(className))
                        info.getBackgroundList().add(className);
                } else {
                    info = new AutorunInfo();
                    info.mPackageName = packageName;
                    info.mEnabled = isEnabled;
                    if (!info.getBackgroundList().contains(className))
                        info.getBackgroundList().add(className);
                    mAutorunList.put(packageName, info);
                }
            }
        }
    }

    public HashMap<String, AutorunInfo> getAutorunList() {
        return mAutorunList;
    }

    /**
     * Counts packages whose entry is marked enabled, that is, whose first recorded receiver was
     * not explicitly disabled.
     */
    public int getAutorunOptiCount() {
        int count = 0;
        for (Iterator<Entry<String, AutorunInfo>> iter = mAutorunList.entrySet().iterator(); iter.hasNext();) {
            Entry<String, AutorunInfo> entry = iter.next();
            AutorunInfo info = entry.getValue();
            if (info.mEnabled) {
                count++;
            }
        }
        return count;
    }

    /**
     * Disables each enabled entry whose package is not in the ProcessFilter built with
     * FLAG_KILL_IGNORE. mEnabled is not updated, so getAutorunOptiCount keeps the old count until
     * a new AutorunManager rescans.
     */
    public void oneKeyAutorunOpti() {
        String packageName = null;
        AutorunInfo info = null;
        ProcessFilter filter = new ProcessFilter(mContext, ProcessFilter.FLAG_KILL_IGNORE);
        for (Iterator<Entry<String, AutorunInfo>> iter = mAutorunList.entrySet().iterator(); iter.hasNext();) {
            Entry<String, AutorunInfo> entry = iter.next();
            packageName = entry.getKey();
            info = entry.getValue();
            if (info.mEnabled && !filter.contains(packageName)) {
                changeAutorun(info, false);
            }
        }
    }

    /**
     * Applies the same state to every boot and background class of the entry; a class in both
     * lists is switched twice.
     */
    public void changeAutorun(AutorunInfo info, boolean allowed) {

        String packageName = info.mPackageName;
        // Only release strings starting with "4." use PackageManager directly; any other, e.g.
        // "5.1" or "2.3.7", takes the pm command path.
        boolean isVersion4 = Build.VERSION.RELEASE.startsWith("4.");
        for (Iterator<String> iter = info.getBootList().iterator(); iter.hasNext();) {
            String className = iter.next();

            if (isVersion4) {
                enableComponentV4(packageName, className, allowed);
            } else {
                enableComponentV2(packageName, className, allowed);
            }
        }
        for (Iterator<String> iter = info.getBackgroundList().iterator(); iter.hasNext();) {
            String className = iter.next();

            if (isVersion4) {
                enableComponentV4(packageName, className, allowed);
            } else {
                enableComponentV2(packageName, className, allowed);
            }
        }
    }

    private void enableComponentV2(String packageName, String className, boolean status) {
        // E.g. "pm disable com.example/com.example.BootReceiver"; it runs on a new thread, so
        // changeAutorun returns before the commands finish, in no fixed order.
        final String cmd = (status ? "pm enable " : "pm disable ") + packageName + "/" + className;

        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeManager.exec(cmd, false);
            }
        }).start();
    }

    private void enableComponentV4(String packageName, String className, boolean status) {
        int setting = status ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        String cmd = packageName + "/" + className;
        // unflattenFromString splits at the slash; a class name starting with '.' is resolved
        // against the package.
        ComponentName cn = ComponentName.unflattenFromString(cmd);
        if (cn == null) {
            try {
                mPm.setApplicationEnabledSetting(packageName, setting, 0);
            } catch (Exception ex) {
            }
        } else {
            try {
                // Flags 0 leaves DONT_KILL_APP unset; any exception is swallowed so the remaining
                // classes are still processed.
                mPm.setComponentEnabledSetting(cn, setting, 0);
            } catch (Exception ex) {
            }
        }
    }

}
