/*
 * Shows a permission prompt as a system-alert overlay window with the requesting app's label and
 * icon, the request text, Allow and Forbid buttons, and a remember checkbox. The caller must call
 * setHandler before show, because show and the countdown post to mHandler. A button press records
 * bYes, closes the window and calls notify on this dialog, so a thread waiting on its monitor
 * wakes up. The Forbid button counts down from TIMEOUT once per second and closes the window at
 * zero. getResult returns the same Result object the clicks change.
 */
package com.talvirio.harassblock.ui.perm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.Log;

public class PermDialog {	
	public static class Result {
		public boolean bSave;
		public boolean bYes;
		/**
		 * The order is bSave then bYes, the reverse of the field order.
		 */
		public Result(boolean bSave, boolean bYes) { this.bSave = bSave; this.bYes = bYes;	}
	}
	
	/**
	 * Countdown length in seconds: the button first shows 15s, and the 15th one-second tick takes
	 * count to 0 and closes the window.
	 */
	public static final int TIMEOUT = 15;
	
	private Context mContext;
	private View dialogView;
	private ImageView checkBox;
	private Button yesButton;
	private Button noButton;
	private int count;
	private String forbidText;
	private WindowManager mWindowManager;
	private PackageManager mPackageManager;
	private Handler mHandler;
	private String packageName;
	private int permissionType;
	/**
	 * It starts as deny and don't save, which is what a timeout leaves unless the checkbox was
	 * toggled.
	 */
	private Result result = new Result(false, false);

	public PermDialog(Context context, String packageName, int permissionType) {
		mContext = context;
		this.packageName = packageName;
		this.permissionType = permissionType;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mPackageManager = context.getPackageManager();
		count = TIMEOUT;
		initView();
	}

	public void setHandler(Handler h) {
		mHandler = h;
	}

	private void initView() {
		dialogView = View.inflate(mContext, R.layout.perm_dialog_activity, null);
		TextView titleView = (TextView)dialogView.findViewById(R.id.apptitle);
		TextView contentView = (TextView)dialogView.findViewById(R.id.appcontent);
		ImageView appIcon = (ImageView)dialogView.findViewById(R.id.appIcon);
		forbidText = mContext.getString(R.string.perm_forbid);
		String titleString = null;
		Drawable iconDrawable = null;
		try {
			ApplicationInfo ai = mPackageManager.getApplicationInfo(packageName, 0);
			if (ai != null) {
				titleString = ai.loadLabel(mPackageManager).toString();
				iconDrawable = ai.loadIcon(mPackageManager);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package lookup fails or yields no label, the raw package name is shown and the
		// icon stays null.
		if(titleString == null) {
			titleString = packageName;
		}
		titleView.setText(titleString);
		// The request template's format placeholder is filled with the notice text for this
		// permission type.
		contentView.setText(String.format(mContext.getString(R.string.perm_action_request),	getRequestTypeText(permissionType)));
		appIcon.setImageDrawable(iconDrawable);

		yesButton = (Button)dialogView.findViewById(R.id.yesButton);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.bYes = true;
				finishResult();
			}
		});

		noButton = (Button)dialogView.findViewById(R.id.noButton);
		// This must come after noButton is assigned, because updateCountDownText writes its label.
		updateCountDownText();
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.bYes = false;
				finishResult();
			}
		});

		checkBox = (ImageView)dialogView.findViewById(R.id.checkBox);
		// The checkbox image starts in line with result.bSave before any click.
		updateCheckBox();
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.bSave = !result.bSave;
				updateCheckBox();
			}
		});	
	}

	private String getRequestTypeText(int permissionType) {
		int textId = R.string.perm_privacy_notice;
		
		// TYPE_NOTIFICATION and any unmatched type keep the generic privacy notice.
		switch (permissionType) {
		case PermManager.TYPE_CALL:
			textId = R.string.perm_call_notice;
			break;
		case PermManager.TYPE_CONTACTS:
			textId = R.string.perm_contacts_notice;
			break;
		case PermManager.TYPE_LOCATION:
			textId = R.string.perm_location_notice;
			break;
		case PermManager.TYPE_LOCAL_NUMBER:
			textId = R.string.perm_local_number_notice;
			break;
		case PermManager.TYPE_SEND_SMS:
			textId = R.string.perm_send_sms_notice;
			break;
		case PermManager.TYPE_SMS:
			textId = R.string.perm_sms_notice;
			break;
		}
		return mContext.getString(textId);	
	}
	
	private void updateCheckBox() {
		if (result.bSave) {
			checkBox.setImageResource(R.drawable.checkbox_tick_checked);
		} else {
			checkBox.setImageResource(R.drawable.checkbox_tick_unchecked);
		}
	}

	private void updateCountDownText() {
		String text = forbidText + "(" + count + "s)";
		noButton.setText(text);
		noButton.invalidate();
	}

	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing pending copies first keeps at most one tick queued, even if the runnable
			// was posted twice.
			mHandler.removeCallbacks(this);
			countdown();
			// close() clears dialogView, and a closed dialog ticks no more.
			if (dialogView != null) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private void countdown() {
		// The count is decremented before the test, so going from 1 to 0 closes the window; from
		// 15, the label shows 14 after the first tick.
		if (--count < 1) {
			close();
		} else {
			updateCountDownText();
		}
	}
	
	private void finishResult() {
		Log.d("fuchaohong", "endDialog");
		close();
		// notify must be called while holding this object's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (this) {
			notify();
		}
	}

	public void show() {
		// TYPE_SYSTEM_ALERT puts the window above other apps; FLAG_DIM_BEHIND with dimAmount 0.4
		// darkens what is underneath.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_SYSTEM_ALERT,
				LayoutParams.FLAG_DIM_BEHIND, PixelFormat.OPAQUE);
		params.dimAmount = 0.4f;
		params.gravity = Gravity.CENTER;
		mWindowManager.addView(dialogView, params);
		// The first tick comes one second after the window appears.
		mHandler.postDelayed(countDownRunnable, 1000);
	}
	
	public void close() {
		// Setting dialogView to null makes later calls no-ops, so the timeout and a button press cannot
		// remove the view twice.
		if (mWindowManager != null && dialogView != null) {
			mHandler.removeCallbacks(countDownRunnable);
			mWindowManager.removeView(dialogView);
			dialogView = null;
		}
	}

	public Result getResult() {
		return result;
	}
}
