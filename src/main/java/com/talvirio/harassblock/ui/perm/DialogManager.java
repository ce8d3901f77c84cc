/*
 * Binds once to GuardService and forwards permission prompts to it. The first getInstance call
 * builds the single instance, and its constructor starts the bind. The connection callback then
 * fills the static mService asynchronously, so any showDialogForResult call made before
 * onServiceConnected, or after a disconnect, gets the fallback result instead of a dialog.
 */
package com.talvirio.harassblock.ui.perm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.util.Log;

public class DialogManager {
	private static GuardService mService = null;
	private static DialogManager instance = null;
	
	private DialogManager(Context context) {
		Intent mServiceIntent = new Intent(context, GuardService.class);
		// BIND_AUTO_CREATE starts GuardService if it is not already running.
		context.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	public static DialogManager getInstance(Context context) {
		if (instance == null) {
			instance = new DialogManager(context);
		}
		return instance;
	}
	
	public PermDialog.Result showDialogForResult(String packageName, int permissionType) {
		PermDialog.Result result;
		if(mService != null) {
			result = mService.showDialog(packageName, permissionType);
			Log.d("fuchaohong", "showDialogForResult yes=" + result.bYes + " save=" + result.bSave);
		} else {
			// The Result constructor takes bSave first, then bYes, so this fallback means deny and
			// do not remember.
			result = new PermDialog.Result(false, false);
		}
		return result;
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
	        mService = ((GuardService.InjectBinder)service).getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
}
