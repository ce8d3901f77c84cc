package com.talvirio.harassblock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB;
import com.talvirio.harassblock.ui.perm.PermDialog;
import com.talvirio.harassblock.util.notificationmgr.IntentUtil;
import com.talvirio.harassblock.util.notificationmgr.SettingUtils;

/**
 * The guard service: while it runs, the notification manager and the permission prompts work
 * (isServiceAlive is their gate). It shows the ongoing status-bar notice with the count of
 * intercepted notifications when the notification setting is on, follows SETTING_CHANGED, and
 * asks the user about a permission through PermDialog.
 */
public class GuardService extends Service {

	/**
	 * With a single id, each enable replaces the same notice and disable removes it.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * volatile because other threads read it through isServiceAlive.
	 */
	private static volatile boolean sAlive;

	private final InjectBinder mBinder = new InjectBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public class InjectBinder extends Binder {
		public GuardService getService() {
			return GuardService.this;
		}
	}

	private final BroadcastReceiver mSettingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as off and removes the notice.
			if (intent.getBooleanExtra("notification", false)) {
				enableNotificationView();
			} else {
				disableNotificationView();
			}
		}
	};

	public static boolean isServiceAlive() {
		return sAlive;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first here and cleared first in onDestroy, so the gate closes as soon as teardown
		// starts.
		sAlive = true;
		registerReceiver(mSettingReceiver, new IntentFilter(IntentUtil.SETTING_CHANGED));
		if (getNotifySettingOnOFF()) {
			enableNotificationView();
		}
	}

	@Override
	public void onDestroy() {
		sAlive = false;
		// The receiver registered in onCreate has to be unregistered before the service goes.
		unregisterReceiver(mSettingReceiver);
		disableNotificationView();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public int getInterceptorCount() {
		return NotificationInterceptorDB.getInstance(this).getCount();
	}

	public boolean getNotifySettingOnOFF() {
		return new SettingUtils(this).getNotifySettingOnOFF();
	}

	/** Posts the ongoing notice (layout status_bar_ongoing_event) with the intercepted count. */
	public void enableNotificationView() {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_bar_ongoing_event);
		// The count is read once per call. The notice changes only when this method runs again.
		views.setTextViewText(R.id.text, getString(R.string.intercepted_info, getInterceptorCount()));
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.harassblock_icon)
				.setContent(views)
				.setOngoing(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	public void disableNotificationView() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	/**
	 * Asks the user on the main thread whether the app may use the permission, and waits for the
	 * answer; the dialog's own countdown closes it without telling, so the wait ends after the
	 * countdown at the latest and the dialog's result (deny, not saved) stands.
	 */
	public PermDialog.Result showDialog(final String pkg, final int permType) {
		final PermDialog[] dialog = new PermDialog[1];
		final Object shown = new Object();
		// Must not be called on the main thread, or the posted runnable never runs and this waits
		// forever. The lock is held before posting, so the main thread's notify cannot come before
		// this thread waits.
		synchronized (shown) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					PermDialog d = new PermDialog(GuardService.this, pkg, permType);
					d.setHandler(mHandler);
					d.show();
					synchronized (shown) {
						dialog[0] = d;
						shown.notify();
					}
				}
			});
			try {
				// The loop guards against spurious wakeups.
				while (dialog[0] == null) {
					shown.wait();
				}
				synchronized (dialog[0]) {
					// TIMEOUT is taken in seconds plus one, e.g. a TIMEOUT of 10 waits at most
					// 11000 ms.
					dialog[0].wait((PermDialog.TIMEOUT + 1) * 1000L);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag. The result is then whatever the dialog holds.
				Thread.currentThread().interrupt();
			}
		}
		// dialog[0] is null only when the wait was interrupted before the dialog was shown. The
		// answer is then deny, not saved.
		return dialog[0] == null ? new PermDialog.Result(false, false) : dialog[0].getResult();
	}
}
