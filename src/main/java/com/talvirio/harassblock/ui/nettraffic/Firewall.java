/*
 * Lists the apps that use the internet and lets the user block or unblock network access per uid.
 * onCreate binds NetTrafficService, loads the app list and the blocked uids from the firewall
 * provider, and builds the list and the two counters. A tap is acted on only while GuardService
 * reports alive. It flips the row's check box and calls forbid or allow, which update the remote
 * service, the in-memory mDisabledList and the provider in one step. The adapter reads
 * mDisabledList to tick blocked rows.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.service.INetTrafficService;
import com.talvirio.harassblock.service.NetTrafficService;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.CustomToast;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.appmgr.AppManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class Firewall extends Activity implements AdapterView.OnItemClickListener {

	private static final Uri CONTENT_URI_FIREWALL = Uri
			.parse("content://com.talvirio.harassblock/firewall");

	private TextView mTotalTV;
	private TextView mDisabledTV;
	private ListView mAppListView;

	/**
	 * Set from the binder in onServiceConnected and cleared again in onServiceDisconnected.
	 */
	private INetTrafficService mService;

	/**
	 * Blocked uids, boxed as Integers. It drives both the disabled counter and the checked state
	 * of each row.
	 */
	private List<Integer> mDisabledList = new ArrayList<Integer>();
	private ArrayList<ApplicationInfo> mAppList = new ArrayList<ApplicationInfo>();

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = INetTrafficService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nettraffic_firewall);
		// Binding completes asynchronously, so mService is still unset while the following calls
		// run.
		bindService(new Intent(this, NetTrafficService.class), serviceConnection, BIND_AUTO_CREATE);
		// initList must run before initViews because it replaces mAppList, and the adapter keeps
		// whichever list object it is given.
		initList();
		initViews();
		updateTotal();
		updateDisabled();
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private void initList() {
		mAppList = AppManagerUtil.getInternetApps(this);

		Cursor cursor = getContentResolver().query(CONTENT_URI_FIREWALL, null,
				null, null, null);
		// Each provider row contributes only its "uid" column.
		while (cursor.moveToNext()) {
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			mDisabledList.add(uid);
		}

		cursor.close();
	}

	private void initViews() {

		mTotalTV = (TextView) findViewById(R.id.nettraffic_firewall_total);
		mDisabledTV = (TextView) findViewById(R.id.nettraffic_firewall_disabled);

		mAppListView = (ListView) findViewById(R.id.nettraffic_app_list);
		mAppListView.setAdapter(new FirewallAdapter(Firewall.this, mAppList));
		mAppListView.setOnItemClickListener(this);
	}

	private void updateTotal() {
		String format = getString(R.string.nettraffic_firewall_total);
		mTotalTV.setText(String.format(format, mAppList.size()));
	}

	private void updateDisabled() {
		String format = getString(R.string.nettraffic_firewall_disabled);
		mDisabledTV.setText(String.format(format, mDisabledList.size()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 检查手机权限,SU 
		if (!GuardService.isServiceAlive()) {
			// Without the guard service, only a warning is shown and the check box keeps its
			// state.
			CustomToast toast = new CustomToast(this);
			toast.makeCustomText(this, getString(R.string.no_root_warning),
					Toast.LENGTH_SHORT);
		} else {
			// position indexes mAppList directly, which is the list the adapter displays in the
			// same order.
			ApplicationInfo info = mAppList.get(position);
			CheckBoxView checkbox = (CheckBoxView) view
					.findViewById(R.id.nettraffic_firewall_item_check);
			// The box is flipped first, so its new state picks the action: checked means forbid,
			// unchecked means allow.
			checkbox.setChecked(!checkbox.isChecked());
			if (checkbox.isChecked()) {
				forbid(info);
			} else {
				allow(info);
			}

			updateDisabled();
		}
	}

	/**
	 * A RemoteException is swallowed, so the list and provider are updated even when the service
	 * call failed. mService is null until onServiceConnected runs.
	 */
	private void allow(ApplicationInfo info) {

		try {
			mService.firewallAllow(info.uid);
		} catch (RemoteException e) {

		}
		// The Integer cast makes this remove(Object), so the uid value is removed and not the
		// element at index uid.
		mDisabledList.remove((Integer) info.uid);

		// The selection string embeds the int uid, and every provider row with that uid is
		// deleted.
		getContentResolver().delete(CONTENT_URI_FIREWALL, "uid = " + info.uid,
				null);

	}

	private void forbid(ApplicationInfo info) {
		try {
			mService.firewallForbid(info.uid);
		} catch (RemoteException e) {

		}
		mDisabledList.add(info.uid);

		// The inserted row holds only the uid column, which is the same column initList reads
		// back.
		ContentValues value = new ContentValues();
		value.put("uid", info.uid);
		getContentResolver().insert(CONTENT_URI_FIREWALL, value);

	}

	/**
	 * Each call inflates a fresh row and ignores convertView. Only rows whose uid is in
	 * mDisabledList are set to checked; all others keep the layout's default state.
	 */
	private class FirewallAdapter<T> extends SimpleBaseAdapter<T> {

		public FirewallAdapter(Context context, List<T> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplicationInfo info = (ApplicationInfo) getItem(position);
			PackageManager pm = mContext.getPackageManager();

			LinearLayout layout = (LinearLayout) mLI.inflate(
					R.layout.nettraffic_firewall_item, null);
			ImageView icon = (ImageView) layout
					.findViewById(R.id.nettraffic_firewall_item_icon);
			icon.setBackgroundDrawable(info.loadIcon(pm));

			TextView name = (TextView) layout
					.findViewById(R.id.nettraffic_firewall_item_name);
			name.setText(info.loadLabel(pm));

			CheckBoxView check = (CheckBoxView) layout
					.findViewById(R.id.nettraffic_firewall_item_check);
			// The int is autoboxed, so contains compares uids by value.
			if (mDisabledList.contains(info.uid)) {
				check.setChecked(true);
			}

			return layout;
		}
	}
}
