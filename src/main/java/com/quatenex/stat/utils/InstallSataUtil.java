package com.quatenex.stat.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvirio.harassblock.http.HttpClient;
import com.talvirio.harassblock.http.HttpException;
import com.talvirio.harassblock.util.SharedPreferenceUtil;
import com.talvirio.harassblock.util.StatUpdateUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

/**
 * Install, start and hourly statistics, posted to the statistics server off the main thread.
 */
public class InstallSataUtil {

	private static final String INSTALLED = "stat_installed";

	private final Context mContext;

	public InstallSataUtil(Context context) {
		// Only the application context is kept, because the alarm and the worker threads may
		// outlive the caller.
		mContext = context.getApplicationContext();
	}

	/** Posts the install count on the first start only, and the start count on every start. */
	public void serverStat() {
		// Read on the calling thread. The flag is set only after the install post succeeds, so a
		// failed post is tried again on the next start.
		final boolean first = !SharedPreferenceUtil.getBooleanPref(mContext, INSTALLED, false);
		new Thread() {
			@Override
			public void run() {
				if (first && post(StatUpdateUtil.INSTALLCOUNT, null)) {
					SharedPreferenceUtil.setBooleanPref(mContext, INSTALLED, true);
				}
				// Posted whether or not the install post succeeded.
				post(StatUpdateUtil.STARTCOUNT, null);
			}
		}.start();
	}

	/** Sets the repeating alarm that makes AlermReceiver post the hourly statistics. */
	public void startTimerRecord() {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent give the same PendingIntent, so a second call replaces
		// the alarm rather than adding one.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
				new Intent(mContext, AlermReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		// RTC does not wake the device. The first alarm is one hour from now.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, pi);
	}

	/** Posts the current hour as timekey. */
	public void timerServerStat() {
		// 0 to 23 in the default time zone, e.g. "14" at 2:35 pm. It is taken when called, not
		// when the post runs.
		final String hour = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		new Thread() {
			@Override
			public void run() {
				post(StatUpdateUtil.STATPATH, new BasicNameValuePair("timekey", hour));
			}
		}.start();
	}

	private boolean post(String url, BasicNameValuePair extra) {
		ArrayList<BasicNameValuePair> params = StatUpdateUtil.getInstance(mContext).getCommonParams();
		if (extra != null) {
			params.add(extra);
		}
		try {
			new HttpClient().post(url, params);
			return true;
		} catch (HttpException e) {
			e.printStackTrace();
			return false;
		}
	}
}
