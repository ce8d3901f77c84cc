/*
 * On each broadcast, posts a usage ping to StatUpdateUtil.STATPATH on a background thread. The
 * ping carries StatUpdateUtil's common parameters plus the current hour. onReceive stores the
 * context before starting the thread, because the thread reads it.
 */
package com.talvirio.harassblock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvirio.harassblock.http.HttpClient;
import com.talvirio.harassblock.http.HttpException;
import com.talvirio.harassblock.util.StatUpdateUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

public class AlermReceiver extends BroadcastReceiver {
	
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.mContext = context;
		
		serverstat();
		
	}
		
	private Thread httpsend = new Thread() {

		@Override
		public void run() {
			HttpClient hc = new HttpClient();
			
			StatUpdateUtil suu = StatUpdateUtil.getInstance(mContext.getApplicationContext());
			
			ArrayList<BasicNameValuePair> params = suu.getCommonParams();
			
			Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
	        @SuppressWarnings("deprecation")
			int hour = c.getTime().getHours();
			
			// getHours uses the default time zone and gives 0 to 23; at 14:30 timekey is "14".
			params.add(new BasicNameValuePair("timekey", Integer.toString(hour)));
			
			try {
				// A failed post only prints the trace; it is not retried.
				hc.post(StatUpdateUtil.STATPATH, params);
			} catch (HttpException e) {
				
				e.printStackTrace();
				
			}

		}
	};
	
	private void serverstat() {
		httpsend.start();
		
	}
}
