/*
 * Handles a broadcast, such as a scheduled alarm, by passing the receiving context to
 * InstallSataUtil and running its timed server report.
 */
package com.quatenex.stat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlermReceiver extends BroadcastReceiver {
	private static final String TAG = "AlermReceiver";
	private Context mContext = null ;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context ;
		
		new InstallSataUtil(mContext).timerServerStat() ;
	
	}

}
