/*
 * Builds a vertical list with one TextView per permission the package requests, asking the
 * PackageManager for each permission's label.
 */
package com.talvirio.harassblock.util.appmgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The permissions an app requests, as a list of their labels.
 */
public class AppSecurityPermissions {

	private final Context mContext;
	private final String mPackageName;

	public AppSecurityPermissions(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	public LinearLayout getPermissionsView() {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		PackageManager pm = mContext.getPackageManager();
		try {
			// Without GET_PERMISSIONS, requestedPermissions would not be filled in.
			PackageInfo info = pm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
			// The field is null when the app requests nothing, which leaves the view empty.
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					TextView line = new TextView(mContext);
					try {
						PermissionInfo pi = pm.getPermissionInfo(permission, 0);
						line.setText(pi.loadLabel(pm));
					} catch (PackageManager.NameNotFoundException e) {
						// A permission the device does not define is shown by its raw name.
						line.setText(permission);
					}
					view.addView(line);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// For a package that isn't installed, the empty layout is returned.
			e.printStackTrace();
		}
		return view;
	}
}
