/*
 * Shows per-app traffic totals for internet apps. On every resume it reads uid, rx and tx rows
 * from the nettrafficapp provider into a map keyed by uid. It then keeps only the internet apps
 * whose uid appears in that map, attaching each app's icon and label. The adapter holds the same
 * mAppList object, which is refilled in place, so invalidateViews redraws the rows from the new
 * contents.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.appmgr.AppManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetTrafficAppList extends Activity {

	private static final Uri NET_TRAFFIC_APP = Uri
			.parse("content://com.talvirio.harassblock/nettrafficapp");

	private ListView mListView;

	private ArrayList<NetTrafficListInfo> mAppList = new ArrayList<NetTrafficListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nettraffic_app_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared in place rather than reassigned because the adapter created in
		// initViews keeps this exact object.
		mAppList.clear();
		ArrayList<ApplicationInfo> applist = AppManagerUtil
				.getInternetApps(this);
		HashMap<Integer, NetTrafficListInfo> map = new HashMap<Integer, NetTrafficListInfo>();

		Cursor cursor = getContentResolver().query(NET_TRAFFIC_APP, null, null,
				null, null);

		// If the provider returns the same uid twice, map.put keeps the later row.
		while (cursor.moveToNext()) {
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			long rx = cursor.getLong(cursor.getColumnIndex("rx"));
			long tx = cursor.getLong(cursor.getColumnIndex("tx"));

			NetTrafficListInfo value = new NetTrafficListInfo();
			value.rx = rx;
			value.tx = tx;
			map.put(uid, value);
		}

		cursor.close();

		// Apps with no provider row are left out. Apps that share a uid get the same
		// NetTrafficListInfo object, so the last of them sets its icon and label.
		for (ApplicationInfo info : applist) {
			if (map.containsKey(info.uid)) {
				NetTrafficListInfo value = map.get(info.uid);
				value.icon = info.loadIcon(getPackageManager());
				value.label = info.loadLabel(getPackageManager()).toString();
				mAppList.add(value);
			}
		}

		mListView.invalidateViews();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.nettraffic_list);
		mListView.setAdapter(new NetTrafficListAdapter(this, mAppList));
	}

	/**
	 * Filled in two stages: rx and tx come from the provider, and icon and label come from the
	 * package manager.
	 */
	private class NetTrafficListInfo {
		Drawable icon;
		String label;
		long rx;
		long tx;
	}

	private class NetTrafficListAdapter<T> extends SimpleBaseAdapter<T> {

		public NetTrafficListAdapter(Context context, List<T> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetTrafficListInfo info = (NetTrafficListInfo) getItem(position);

			LinearLayout layout = (LinearLayout) mLI.inflate(
					R.layout.nettraffic_app_list_item, null);
			ImageView icon = (ImageView) layout
					.findViewById(R.id.nettraffic_list_item_icon);
			icon.setBackgroundDrawable(info.icon);

			TextView name = (TextView) layout
					.findViewById(R.id.nettraffic_list_item_name);
			name.setText(info.label);

			TextView total = (TextView) layout
					.findViewById(R.id.nettraffic_list_item_totle);
			// The total is rx + tx in bytes; for example, 1,000,000 + 500,000 gives 1,500,000,
			// which Formatter turns into a short size string.
			total.setText(Formatter.formatShortFileSize(mContext, info.rx
					+ info.tx));

			TextView downloaded = (TextView) layout
					.findViewById(R.id.nettraffic_list_item_rx);
			downloaded.setText(Formatter.formatShortFileSize(mContext, info.rx));

			TextView uploaded = (TextView) layout
					.findViewById(R.id.nettraffic_list_item_tx);
			uploaded.setText(Formatter.formatShortFileSize(mContext, info.tx));

			return layout;
		}
	}
}
