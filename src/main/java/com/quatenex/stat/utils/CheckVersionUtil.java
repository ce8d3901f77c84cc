package com.quatenex.stat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.StatUpdateUtil;

/**
 * Asks the update server for a newer version off the main thread and tells the user the answer:
 * a newer version is offered for download, or the user learns there is none.
 */
public class CheckVersionUtil {

	private final Context mContext;
	private final Dialog mWaiting;
	/**
	 * Answers are posted here so the dialog and the toast are shown on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public CheckVersionUtil(Context context) {
		this(context, null);
	}

	/** The caller's waiting dialog, if any, is closed when the answer comes. */
	public CheckVersionUtil(Context context, Dialog waiting) {
		mContext = context;
		mWaiting = waiting;
	}

	public void checkVersion() {
		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread. The application context is passed so no activity is
				// handed to the singleton.
				final boolean canUpdate = StatUpdateUtil.getInstance(
						mContext.getApplicationContext()).canUpdate();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The waiting dialog is closed first, even when the activity is already
						// finishing.
						if (mWaiting != null) {
							mWaiting.dismiss();
						}
						// A finishing activity must not get a new dialog, so the answer is
						// dropped, toast included.
						if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
							return;
						}
						if (canUpdate) {
							askUpdate();
						} else {
							DataMethod.showShortToast(R.string.update_noversion, mContext);
						}
					}
				});
			}
		}.start();
	}

	private void askUpdate() {
		new CustomDialog.Builder(mContext)
				.setTitle(R.string.update_notice)
				.setMessage(R.string.updated_message)
				.setNegativeButton(DataMethod.getString(mContext, R.string.update_no), null)
				.setPositiveButton(DataMethod.getString(mContext, R.string.update_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								download();
							}
						}).create().show();
	}

	/** Downloads the apk and hands it to the installer; the browser takes over if that fails. */
	private void download() {
		new Thread() {
			@Override
			public void run() {
				final StatUpdateUtil util = StatUpdateUtil.getInstance(mContext.getApplicationContext());
				// On false the download goes through startDownload below.
				final boolean saved = util.download(StatUpdateUtil.apkFileURL,
						StatUpdateUtil.UPDATE_APK_NAME);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							// Back on the main thread, since the installer is started with the
							// caller's context.
							util.update(mContext, StatUpdateUtil.UPDATE_APK_NAME);
						} else {
							util.startDownload(mContext);
						}
					}
				});
			}
		}.start();
	}
}
