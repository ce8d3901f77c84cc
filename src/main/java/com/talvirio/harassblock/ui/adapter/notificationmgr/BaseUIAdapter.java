package com.talvirio.harassblock.ui.adapter.notificationmgr;

import android.content.Context;

import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;

import java.util.List;

/**
 * A list adapter of the notification manager over the caller's own list.
 */
public abstract class BaseUIAdapter extends SimpleBaseAdapter<Object> {

	@SuppressWarnings("unchecked")
	public BaseUIAdapter(Context context, List<?> list) {
		// The cast only changes the static type. Subclasses cast each item back to the type they
		// were built with.
		super(context, (List<Object>) list);
	}
}
