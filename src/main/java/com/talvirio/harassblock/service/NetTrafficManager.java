package com.talvirio.harassblock.service;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.net.Uri;

/**
 * The program's net traffic data, kept in GuardProvider's nettraffic and nettrafficapp tables.
 */
public class NetTrafficManager {

	private static final NetTrafficManager sInstance = new NetTrafficManager();

	public static NetTrafficManager getInstance() {
		return sInstance;
	}

	/** Empties the traffic data. */
	public void clearData() {
		// The process's Application supplies the resolver, so callers pass no context.
		ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
		resolver.delete(Uri.parse("content://com.talvirio.harassblock/nettraffic"), null, null);
		// The two tables are emptied one after the other. The second delete runs even when the
		// first removes nothing.
		resolver.delete(Uri.parse("content://com.talvirio.harassblock/nettrafficapp"), null, null);
	}
}
