/*
 * Starts GuardService and binds to it from an activity, remembering each connection under the
 * context wrapper it was bound through so the returned token can unbind it later. While connected,
 * the static sService and mService fields point to the service; they are cleared on disconnect or
 * when the last binding is removed. The forwarding helpers work only after onServiceConnected has
 * run and otherwise return fallback values.
 */
package com.talvirio.harassblock.util.notificationmgr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.util.Log;

import java.util.HashMap;

public class InjectServiceUtils {
	private static final String TAG = "harassdev InjectServiceUtils";
	
	/**
	 * Every bind creates a new ContextWrapper, so each token maps to exactly one entry here.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap =
		new HashMap<Context, ServiceBinder>();
	
	/**
	 * Set and cleared together with mService; the helpers below read one or the other.
	 */
	public static GuardService sService=null;
	
	private static GuardService mService = null;

	public static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	public static ServiceToken bindToService(Activity context) {
		return bindToService(context, null);
	}

	/**
	 * The parent activity is used when there is one, so the binding belongs to the top-level
	 * activity. startService runs first because bindService is called with flags 0, which connects
	 * without creating the service. Returns null when binding fails.
	 */
	public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		ContextWrapper cw = new ContextWrapper(realActivity);
		Log.e(TAG, " startService-s- ");
		cw.startService(new Intent(cw, GuardService.class));
		Log.e(TAG, " startService -e- ");
		ServiceBinder sb = new ServiceBinder(callback);
		ServiceToken token = null;
		Log.e(TAG, " bindService -s- ");
		if (cw.bindService((new Intent()).setClass(cw, GuardService.class), sb, 0)) {
			sConnectionMap.put(cw, sb);
			Log.e(TAG, " bindService -e- ");
			token = new ServiceToken(cw);
		} else {
			Log.e(TAG, "Failed to bind to service");
		}
		return token;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			Log.e(TAG, "Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		// Removing the entry before unbinding makes a second unbind with the same token only log
		// and return.
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(sb);
		// The service references are dropped only when no other binding remains.
		if (sConnectionMap.isEmpty()) {
			sService = mService = null;
		}
	}

	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;
		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		/**
		 * Publishes the service in both static fields first, so the caller's callback can already
		 * use the helpers.
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is assumed to be a GuardService.InjectBinder; the calls read sService.
			sService = mService = ((GuardService.InjectBinder)service).getService();
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			sService = mService = null;
		}
	};

	/**
	 * Returns 0 while not bound.
	 */
	public static int getInterceptorCount(){
		int count=0;
		if(sService!=null){
			count=sService.getInterceptorCount();
		}
		return count;
	}

	public static void enableNotificationView(){
		Log.d("harassdev","enableNotificationView sService = " + sService);
		if(sService != null){
			sService.enableNotificationView();
		}
	}

	public static void disableNotificationView(){
		Log.d("harassdev","disableNotificationView sService = " + sService);
		if(sService != null){
			sService.disableNotificationView();
		}
	}

	/**
	 * Returns true while not bound.
	 */
	public static boolean getNotifySettingOnOFF(){
		if(mService != null){
			return mService.getNotifySettingOnOFF();
		}
		return true;
	}
}
