/*
 * Switches power-related device settings from an activity. Wi-Fi and mobile data go through system
 * binder interfaces taken from ServiceManager, and Bluetooth through the default adapter. GPS is
 * changed by a broadcast to the settings widget provider, while airplane mode, brightness and
 * screen timeout are written to Settings.System. setAll applies a Setting snapshot, and getSetting
 * reads one back, converting brightness between 0–255 and percent.
 */
package com.talvirio.harassblock.util.powermgr;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.IConnectivityManager;
import android.net.Uri;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class PowerManager {
	public static final String TAG = "PowerManager";

	/**
	 * Bounds used to clamp setBacklight input (0–255 scale) and setScreenoffTime input
	 * (milliseconds).
	 */
	public static int SCREEN_BRIGHTNESS_MIN = 16;// 最小屏幕亮度
	public static int SCREEN_BRIGHTNESS_MAX = 255;// 最大屏幕亮度
	public static int SCREEN_OFF_TIME_MIN = 15000;// 最小屏幕超时 15s
	public static int SCREEN_OFF_TIME_MAX = 1800000;// 最大屏幕超时 30m

	private IPowerManager mPowerManager;
	private IWifiManager mWifiManager;
	private IConnectivityManager mConnManager;
	private BluetoothAdapter mAdapter;

	private Activity activity;

	/**
	 * The binder interfaces are looked up once here; the activity supplies the content resolver
	 * and window used by later calls.
	 */
	public PowerManager(Activity act) {
		activity = act;
		mPowerManager = IPowerManager.Stub.asInterface(ServiceManager
				.getService(Context.POWER_SERVICE));
		mWifiManager = IWifiManager.Stub.asInterface(ServiceManager
				.getService(Context.WIFI_SERVICE));
		mConnManager = IConnectivityManager.Stub.asInterface(ServiceManager
				.getService(Context.CONNECTIVITY_SERVICE));
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 打开、关闭无线
	 * 
	 * @param isChecked
	 * @return
	 */
	public boolean setWifi(boolean isChecked) {
		// True only means the remote call did not throw, not that Wi-Fi actually changed state.
		try {
			mWifiManager.setWifiEnabled(isChecked);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	/**
	 * 打开、关闭蓝牙
	 * 
	 * @param isChecked
	 * @return
	 */
	public boolean setBluetooth(boolean isChecked) {
		return isChecked ? mAdapter.enable() : mAdapter.disable();
	}

	/**
	 * 打开、关闭 mobile data
	 * 
	 * @param isChecked
	 * @return
	 */
	public boolean setMobileData(boolean isChecked) {
		try {
			mConnManager.setMobileDataEnabled(isChecked);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	/**
	 * 打开、关闭 gps
	 * 
	 * @param isChecked
	 * @return
	 */
	public boolean setGPS(boolean isChecked) {
		try {
			// The broadcast is sent only when the current GPS state differs from the requested
			// one.
			if (isGPSEnable() != isChecked) {
				Log.v("sdfd", "sdf");
				Intent intent2 = new Intent();
				intent2.setClassName("com.android.settings",
						"com.android.settings.widget.SettingsAppWidgetProvider");
				intent2.addCategory("android.intent.category.ALTERNATIVE");
				intent2.setData(Uri.parse("custom:3"));
				PendingIntent pendingIntent3 = PendingIntent.getBroadcast(
						activity, 0, intent2, 0);

				pendingIntent3.send();

			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Reads the allowed location providers list and treats it as enabled if it contains "gps"; a
	 * missing value counts as disabled.
	 */
	private boolean isGPSEnable() {
		String str = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (str != null) {
			return str.contains("gps");
		} else {
			return false;
		}

	}

	/**
	 * 打开、关闭飞行模式
	 * 
	 * @param isChecked
	 * @return
	 */
	public boolean setFlyType(boolean isChecked) {
		try {
			// Airplane mode is written only when it differs from the request, and
			// ACTION_AIRPLANE_MODE_CHANGED is broadcast after the write. A missing setting makes
			// getInt throw, which returns false.
			if (Settings.System.getInt(activity.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON) == 0 && isChecked) {
				Settings.System.putInt(activity.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 1);
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				activity.sendBroadcast(intent);
			} else if (Settings.System.getInt(activity.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON) == 1 && !isChecked) {
				Settings.System.putInt(activity.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0);
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				activity.sendBroadcast(intent);
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param value
	 * @return
	 */
	public boolean setBacklight(int value) {

		Window localWindow = activity.getWindow();
		int i = 255;
		// Clamp example: 300 becomes 255, 10 becomes 16, and 128 stays 128.
		if (value < SCREEN_BRIGHTNESS_MIN) {
			i = SCREEN_BRIGHTNESS_MIN;
		} else if (value > SCREEN_BRIGHTNESS_MAX) {
			i = SCREEN_BRIGHTNESS_MAX;
		} else {
			i = value;
		}

		// The system value persists for the device, while the window value in 0..1 (128 gives
		// about 0.502) applies to this activity at once.
		float f1 = i / 255.0F;
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, i);
		WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		localLayoutParams.screenBrightness = f1;
		localWindow.setAttributes(localLayoutParams);

		return true;
	}

	/**
	 * 设置屏幕超时
	 * 
	 * @param time
	 * @return
	 */
	public boolean setScreenoffTime(int time) {
		Window localWindow = activity.getWindow();
		// Clamp example: 5000 ms becomes 15000 ms.
		if (time < SCREEN_OFF_TIME_MIN) {
			time = SCREEN_OFF_TIME_MIN;
		} else if (time > SCREEN_OFF_TIME_MAX) {
			time = SCREEN_OFF_TIME_MAX;
		}

		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, time);

		return true;
	}

	/**
	 * 全部关闭时进入飞行模式，否则逐项设置
	 * 
	 * @param setting
	 * @return
	 */
	public boolean setAll(Setting setting) {
		boolean isSucc = true;

		// If setting is null or any radio is enabled, airplane mode is turned off and each item is
		// applied. Otherwise airplane mode is turned on and only brightness and timeout are set,
		// so the else branch never sees a null setting.
		if (setting == null
				|| setting.enableWifi
				|| setting.enableBluetooth
				|| setting.enableMobileData
				|| setting.enableGPS || setting.enable3G) {

			setFlyType(false);
			// The chain short-circuits: a null setting or the first failing setter returns false
			// and skips the rest. Brightness is a percent and the timeout is in seconds, so 50
			// becomes 127 and 30 becomes 30000 ms.
			if (setting == null
					|| !setBacklight(setting.brightness
							* SCREEN_BRIGHTNESS_MAX / 100)
					|| !setScreenoffTime( setting.screenofftime*1000 )
					|| !setWifi(setting.enableWifi)
					|| !setBluetooth(setting.enableBluetooth)
					|| !setMobileData(setting.enableMobileData) || !setGPS(setting.enableGPS)) {
				isSucc = false;
			}

		} else {

			// enable3G only affects which branch runs; no setter is called for it.
			setFlyType(true);
			setBacklight(setting.brightness * SCREEN_BRIGHTNESS_MAX / 100);
			setScreenoffTime( setting.screenofftime*1000 );

		}

		return isSucc;

	}

	/**
	 * 获取状态栏接口
	 * 
	 * @return Setting 状态栏实体
	 */
	public Setting getSetting() {
		// A Bluetooth read failure yields false, but any other failed read makes the whole result
		// null.
		Setting stg = new Setting();

		try {
			// wifi
			stg.enableWifi = WifiManager.WIFI_STATE_ENABLED == mWifiManager
					.getWifiEnabledState();

			// bluetooth
			try {
				stg.enableBluetooth = BluetoothAdapter.STATE_ON == mAdapter
						.getState();
			} catch (Exception e) {

				stg.enableBluetooth = false;
			}

			// data network
			stg.enableMobileData = mConnManager.getMobileDataEnabled();
			// gps
			stg.enableGPS = Settings.Secure.isLocationProviderEnabled(
					activity.getContentResolver(), LocationManager.GPS_PROVIDER);

			// lighting
			int light = Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			// Integer division loses precision on a round trip: 50% is written as 127 and read
			// back as 49.
			stg.brightness = light * 100 / SCREEN_BRIGHTNESS_MAX;
			// screenofftime
			stg.screenofftime = Settings.System.getInt(activity
					.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			return stg;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Non-static inner class, so it is created through a PowerManager instance. setAll reads
	 * brightness as a percent and screenofftime as seconds.
	 */
	public class Setting {
		public boolean enableBluetooth;
		public boolean enableWifi;
		public boolean enable3G;
		public boolean enableMobileData;
		public boolean enableGPS;
		public int brightness;
		public int screenofftime;
	}

}
