/*
 * Shows one row per PacketItem from the list handed to BaseUIAdapter, with the icon, name and
 * intercepted count already set on the item.
 */
package com.talvirio.harassblock.ui.adapter.notificationmgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB;
import com.talvirio.harassblock.ui.notificationmgr.NotificationInterceptor.PacketItem;

import java.util.List;

/**
 * The apps whose notifications were intercepted: icon, name and count.
 */
public class ApplicationInterceptorAdapter extends BaseUIAdapter {

	public ApplicationInterceptorAdapter(Context context, List<PacketItem> list,
			NotificationInterceptorDB database) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PacketItem item = (PacketItem) getItem(position);
		// Each call inflates a new row from notification_interceptor_item and fills it; the count
		// is turned into text because an int passed to setText would be read as a string resource
		// id.
		View row = mLI.inflate(R.layout.notification_interceptor_item, null);
		((ImageView) row.findViewById(R.id.appIcon)).setImageDrawable(item.mIcon);
		((TextView) row.findViewById(R.id.appName)).setText(item.mName);
		((TextView) row.findViewById(R.id.interceptor_number)).setText(String.valueOf(item.mCount));
		return row;
	}
}
