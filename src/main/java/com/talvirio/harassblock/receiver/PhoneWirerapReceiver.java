/*
 * Handles phone-state and outgoing-call broadcasts. It first hands each intent to
 * InOutCallReceiver for blocking. Then, when setting "0" is on, it kills media apps and shows a
 * translucent overlay with the number's location. The overlay and WindowManager fields are shared
 * between showFloatWindow and removeFloatView, and a background thread removes the overlay after
 * the delay.
 */
package com.talvirio.harassblock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.ui.view.FloatWindowLayout;
import com.talvirio.harassblock.ui.view.FloatWindowView;
import com.talvirio.harassblock.util.appmgr.ApplicationManager;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.util.List;

public class PhoneWirerapReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";
	/**
	 * Overlay lifetime in milliseconds, used by the sleep in beginWiretap.
	 */
	private static final int time = 5000;
	FloatWindowLayout floatView;
	private WindowManager wm = null;
	// 来电标识
	private static boolean incomingFlag = false;
	// 来电号码
	private static String incoming_number = null;
	String phoneNumber = "";
	boolean isWirerap;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwarded first, so a blocked call is ended before the overlay logic runs.
		InOutCallReceiver.getInstance().onReceive(context, this, intent);
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			}
		}
		// Any other action falls to the else branch, which acts only when TelephonyManager reports
		// the phone ringing.
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 如果是去电
			incomingFlag = false;
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			isWiretap(context);
		} else {
			// 如果是来电
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 铃响
				incomingFlag = true;// 标识当前为来电
				if(incomingFlag){

					// 号码显示
					isWiretap(context);
				}
				break;
			default:
				
			}

		}

	}
	
	private void setWiretap() {
		
	}


	private void isWiretap(Context context) {
		if(getWiretap(context)) {
			// Removes an overlay still shown from an earlier call, so a second call does not stack
			// a second view.
			if(floatView != null && floatView.isShown() ) {
				wm.removeView(floatView);
			}
			beginWiretap(context);
		}
	}
	
	private boolean getWiretap(Context context) {
	
		return SettingManager.getInstance(context).getSettingFromName("0");
		
	}
	
	private void beginWiretap(Context context) {
		killMediaApp(context);
		showFloatWindow(context);
		// Sleeps off the main thread, then removes the overlay; an interrupt prints the trace and
		// leaves the overlay in place.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					removeFloatView();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/** 显示悬浮框 **/
	private void showFloatWindow(Context context) {

		Rect frame = new Rect();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// This is the shared static object from FloatWindowView, changed in place, so these
		// settings also apply wherever else it is used.
		WindowManager.LayoutParams params = FloatWindowView.params;
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// FLAG_NOT_FOCUSABLE悬浮窗口较小时，后面的应用图标由不可长按变为可长按
		// FLAG_NOT_TOUCH_MODAL不在此区域内的点击事件交给Home键盘响应
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 0.6f;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		floatView = new FloatWindowLayout(context);

		if(phoneNumber != null && !phoneNumber.equals("")) {
			floatView.setText(NativeManager.getMobileLocation(phoneNumber));
		}
		
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});

		floatView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				floatView.isMove = true;
				return false;
			}
		});

		int x = wm.getDefaultDisplay().getWidth(); // 宽度
		int y = wm.getDefaultDisplay().getHeight(); // 高度
		// Places the overlay near the top right. On a 1080-pixel-wide screen with a 300-pixel
		// view, x = 1080 - 300 - 10 = 770, and y is 20.
		params.x = x - floatView.getWidthLength() - 10;
		params.y = 20;
		if (floatView != null && !floatView.isShown()) {
			wm.addView(floatView, params);
		}
	}

	/** 移除悬浮框 **/
	public void removeFloatView() {
		if (floatView != null && floatView.isShown()) {
			wm.removeView(floatView);
			// Nulled after removal, so a later call skips removal until showFloatWindow fetches
			// the WindowManager again.
			wm = null;
		}
	}
	
	/**
	 * Passes each running package to ApplicationManager.killMediaApp, which decides for each
	 * package what to stop.
	 */
	public void killMediaApp(Context context) {
		ApplicationManager runManager = new ApplicationManager(context, null);
		List<PackageInfo> appList = runManager.getRunningApps();
		int size = appList.size();
		for (int i = 0; i < size; i++) {
			runManager.killMediaApp(appList.get(i));
		}
	}

}
