/*
 * Creating the service does two steps in order: it first stores the per-uid byte counters, then
 * checks the mobile limit once. Firewall calls arrive only through the binder that onBind returns,
 * and each one runs a single iptables command as root.
 */
package com.talvirio.harassblock.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.IBinder;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.ui.nettraffic.NetTrafficWarn;
import com.talvirio.harassblock.util.SharedPreferenceUtil;
import com.talvirio.harassblock.util.appmgr.AppManagerUtil;

/**
 * The net traffic service: applies the firewall rule for an app's uid through the root shell,
 * records each internet app's received and sent bytes into nettrafficapp when it starts, and
 * warns when the warning switch is on and the mobile data used passes the daily or monthly limit
 * (in MB) that NetTrafficSetting keeps.
 */
public class NetTrafficService extends Service {

	private static final Uri NET_TRAFFIC_APP = Uri.parse("content://com.talvirio.harassblock/nettrafficapp");
	/**
	 * The format takes the iptables action and the uid: "-A" appends a REJECT rule for that uid's
	 * outgoing packets and "-D" deletes the matching rule, so a forbid then an allow for uid 10050
	 * adds and removes the same rule.
	 */
	private static final String RULE = "iptables %s OUTPUT -m owner --uid-owner %d -j REJECT";
	/**
	 * Bytes per megabyte, used to turn the stored MB limits into bytes.
	 */
	private static final long MB = 1024 * 1024;

	private final INetTrafficService.Stub mBinder = new INetTrafficService.Stub() {
		@Override
		public void firewallAllow(int uid) {
			NativeManager.exec(String.format(RULE, "-D", uid), true);
		}

		@Override
		public void firewallForbid(int uid) {
			NativeManager.exec(String.format(RULE, "-A", uid), true);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		recordAppTraffic();
		warnOverLimit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void recordAppTraffic() {
		ContentResolver resolver = getContentResolver();
		for (ApplicationInfo app : AppManagerUtil.getInternetApps(this)) {
			ContentValues values = new ContentValues();
			values.put("rx", TrafficStats.getUidRxBytes(app.uid));
			values.put("tx", TrafficStats.getUidTxBytes(app.uid));
			String[] uid = { Integer.toString(app.uid) };
			// Update first, keyed on uid; only when no row matched is the uid added and a row
			// inserted, so each uid keeps one row whose counters are overwritten at every start.
			if (resolver.update(NET_TRAFFIC_APP, values, "uid=?", uid) == 0) {
				values.put("uid", app.uid);
				resolver.insert(NET_TRAFFIC_APP, values);
			}
		}
	}

	private void warnOverLimit() {
		if (!SharedPreferenceUtil.getBooleanPref(this, "warning_OnOff", false)) {
			return;
		}
		long used = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		// -1 stands for a limit that was never set, and the checks below skip it.
		int day = SharedPreferenceUtil.getIntPref(this, "warning_day", -1);
		int month = SharedPreferenceUtil.getIntPref(this, "warning_month", -1);
		String message = null;
		// The daily limit is checked first and wins when both are passed: with day 50 and month
		// 1000, 60 MB used gives the day warning; with day unset, 1200 MB gives the month warning.
		if (day >= 0 && used > day * MB) {
			message = getString(R.string.dialog_day_warning);
		} else if (month >= 0 && used > month * MB) {
			message = getString(R.string.dialog_month_warning);
		}
		if (message != null) {
			// A service has no task of its own, so the warning activity needs
			// FLAG_ACTIVITY_NEW_TASK to start.
			startActivity(new Intent(this, NetTrafficWarn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("title", getString(R.string.traffic_warn)).putExtra("message", message));
		}
	}
}
