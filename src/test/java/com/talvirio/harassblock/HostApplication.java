package com.talvirio.harassblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.talvirio.harassblock.service.GuardService;

/**
 * The host's part for the program's service (robolectric.properties): on a phone, binding the
 * GuardService hands over its binder; Robolectric hands a null binder unless told which, so this
 * application tells it, before the program's provider binds at start-up. TestSupport then creates
 * that same service, as the system does for a binding.
 */
public class HostApplication extends Application {

	static GuardService guard;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		guard = new GuardService();
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, GuardService.class), guard.onBind(null));
	}
}
