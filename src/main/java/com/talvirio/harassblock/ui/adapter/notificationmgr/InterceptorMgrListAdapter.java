/*
 * Each row replays a stored RemoteViews into its Content frame and shows the time as month-day
 * hour:minute. Deleting removes the package's rows from the database, empties the shown list and
 * then calls each registered listener, so screens that show counts can refresh.
 */
package com.talvirio.harassblock.ui.adapter.notificationmgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB.NotificationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One package's stored notifications: the notification's own view and its time. Deleting them
 * tells the registered listeners.
 */
public class InterceptorMgrListAdapter extends BaseUIAdapter {

	/**
	 * Called after each deleteAllNotifications; its return value is not looked at here.
	 */
	public interface OnDataChangedListener {
		boolean onDataChangedAction();
	}

	private final List<OnDataChangedListener> mListeners = new ArrayList<OnDataChangedListener>();

	public InterceptorMgrListAdapter(Context context, List<NotificationInfo> list) {
		super(context, list);
	}

	public void registerDataChangedListener(OnDataChangedListener listener) {
		// A listener already registered is not added again, so it is called once per deletion.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterDataChangedListener(OnDataChangedListener listener) {
		mListeners.remove(listener);
	}

	/** Deletes every stored notification of the package. */
	public void deleteAllNotifications(String packageName) {
		NotificationInterceptorDB.getInstance(mContext).deleteAllAdvertisingsByName(packageName);
		mList.clear();
		notifyDataSetChanged();
		// Iterates over a copy, so a listener may unregister itself in its callback without a
		// ConcurrentModificationException.
		for (OnDataChangedListener listener : new ArrayList<OnDataChangedListener>(mListeners)) {
			listener.onDataChangedAction();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationInfo info = (NotificationInfo) getItem(position);
		View row = mLI.inflate(R.layout.interceptor_mgr_item, null);
		FrameLayout content = (FrameLayout) row.findViewById(R.id.Content);
		if (info.contentView != null) {
			// apply builds the stored notification view with this context and it becomes the
			// frame's child; a null view leaves the frame empty.
			content.addView(info.contentView.apply(mContext, content));
		}
		((TextView) row.findViewById(R.id.Time)).setText(info.time == null ? ""
				: new SimpleDateFormat("MM-dd HH:mm").format(new Date(info.time)));
		return row;
	}
}
