package com.talvirio.harassblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.service.NetTrafficService;

/**
 * The host's part for the program's services (robolectric.properties): on a phone, binding the
 * GuardService or the NetTrafficService hands over its binder; Robolectric hands a null binder
 * unless told which, so this application tells it, before the program's provider binds at
 * start-up. TestSupport then creates that same GuardService, as the system does for a binding.
 */
public class HostApplication extends Application {

	static GuardService guard;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Kept static so TestSupport can create this same instance later.
		guard = new GuardService();
		// The binder is taken before the service's own onCreate has run.
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, GuardService.class),
				new ComponentName(this, GuardService.class), guard.onBind(null));
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, NetTrafficService.class),
				new ComponentName(this, NetTrafficService.class), new NetTrafficService().onBind(null));
	}
}
