/*
 * Lists installed apps of one kind, user or system, that hold the Android permission matching one
 * permission type, shows each app's stored status, and lets the user pick rows and apply allow,
 * notify or forbid to all of them at once. A background ScanTask walks the installed packages,
 * filters them, builds list items and publishes them one at a time. Each published item is added
 * to mData on the UI thread, the list the adapter displays. Button presses write the chosen code
 * through PermManager for every selected row and clear the selection.
 */
package com.talvirio.harassblock.ui.perm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.adapter.perm.ApplicationListAdapter;
import com.talvirio.harassblock.ui.adapter.perm.ApplicationListAdapter.AppItem;

import java.util.ArrayList;
import java.util.List;

public class PermListActivity extends Activity implements OnItemClickListener {
	public static final int USERAPP = 1;
	public static final int SYSAPP = 2;

	private PackageManager mPm;
	private ArrayList<AppItem> mData;
	private ListView listView;
	private ApplicationListAdapter adapter;

	private int appType;
	private int permType;
	private String textAllowed;
	private String textForbid;
	private String textNotify;
	private PermManager mPermChecker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without an "appType" extra the list shows system apps.
		appType = intent.getIntExtra("appType", SYSAPP);
		permType = intent.getIntExtra("permType", 0);
		setContentView(R.layout.perm_apks_list);
		// Read by getStatusString on the scan thread that init() starts, so they are set first.
		textAllowed = getString(R.string.perm_request_allowed);
		textNotify = getString(R.string.perm_request_nofity);
		textForbid = getString(R.string.perm_request_forbid);
		// init() starts the scan before the adapter exists. onProgressUpdate runs on the main
		// thread, which is busy with this onCreate, so no item can arrive before initView has set
		// the adapter.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		listView.invalidateViews();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void init() {
		mPermChecker = PermManager.getInstance(this);
		mPm = getPackageManager();
		mData = new ArrayList<AppItem>();
		initData();
		initView();
	}

	private void initData() {
		new ScanTask().execute();
	}

	private boolean filterPackage(ApplicationInfo info) {
		boolean result = false;
		char perm = mPermChecker.getPermission(info.packageName, permType);
		// Trusted apps, for which getPermission returns PERM_TRUST, and apps lacking the matching
		// Android permission are left out. The rest are kept when their system or user kind
		// matches this tab.
		if(PermManager.PERM_TRUST != perm && hasPermission(info.packageName)){
			boolean isSysApp = isSystemApp(info);
			if (appType == SYSAPP) {
				result = isSysApp;
			} else {
				result = !isSysApp;
			}
		}	
		return result;
	}
	
	private boolean hasPermission(String pkgname) {
		boolean result = true;
		// Types with no case here, such as TYPE_NOTIFICATION, keep true, so every app passes this
		// check.
		switch(permType) {
		case PermManager.TYPE_SMS:
			if(mPm.checkPermission(Manifest.permission.READ_SMS, pkgname) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			} 
			break;
		case PermManager.TYPE_LOCATION:
			// An app counts for location if it holds any one of the three permissions.
			if(mPm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkgname) != PackageManager.PERMISSION_GRANTED &&
			   mPm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkgname) != PackageManager.PERMISSION_GRANTED &&
			   mPm.checkPermission(Manifest.permission.INSTALL_LOCATION_PROVIDER, pkgname) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
			break;
		case PermManager.TYPE_SEND_SMS:
			if(mPm.checkPermission(Manifest.permission.SEND_SMS, pkgname) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
			break;
		case PermManager.TYPE_LOCAL_NUMBER:
			if(mPm.checkPermission(Manifest.permission.READ_PHONE_STATE, pkgname) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
			break;
		case PermManager.TYPE_CONTACTS:
			if(mPm.checkPermission(Manifest.permission.READ_CONTACTS, pkgname) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
			break;
		case PermManager.TYPE_CALL:
			if(mPm.checkPermission(Manifest.permission.READ_CALL_LOG, pkgname) != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
			break;
		}
		return result;
	}
	
	private boolean isSystemApp(ApplicationInfo info) {
		// An app counts as a system app when its public source path begins with "/system".
		return info.publicSourceDir.startsWith("/system");
	}

	private String getStatusString(int status) {
		String statusString = null;
		// Codes without a case here, including PERM_TRUST, give null.
		switch(status) {
		case PermManager.PERM_ALLOWED:
			statusString = textAllowed;
			break;
		case PermManager.PERM_FORBID:
			statusString = textForbid;
			break;
		case PermManager.PERM_NOTIFY:
			statusString = textNotify;
			break;
		}
		return statusString;
	}
	
	class ScanTask extends AsyncTask<Void, AppItem, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			AppItem item = null;
			// Flag 0 asks for the basic ApplicationInfo of every installed application.
			List<ApplicationInfo> packages = mPm.getInstalledApplications(0);
			for (ApplicationInfo info : packages) {
				if (filterPackage(info)) {
					item = new AppItem();
					CharSequence name = info.loadLabel(mPm);
					item.mInfo = info;
					// The label falls back to the package name when loadLabel returns null.
					item.mName = name != null ? name.toString() : info.packageName;
					item.mPackageName = info.packageName;
					item.bSelected = false;
					item.mPackageStatusCode = mPermChecker.getPermission(item.mPackageName, permType);
					item.mPackageStatus = getStatusString(item.mPackageStatusCode);
					// Each match is handed to the UI thread on its own, so the list fills in while
					// the scan runs.
					publishProgress(item);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(AppItem... item) {
			super.onProgressUpdate(item);
			// mData is changed only here and in doAction, both on the UI thread.
			mData.add(item[0]);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.appmgr_apks_list);
		adapter = new ApplicationListAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setOnItemClickListener(this);
		initButtons();
	}

	private void initButtons() {
		Button button = (Button) findViewById(R.id.perm_apks_trust);
		button.setOnClickListener(new TrustButtonClickListener(PermManager.PERM_ALLOWED));
		
		button = (Button) findViewById(R.id.perm_apks_monitor);
		button.setOnClickListener(new TrustButtonClickListener(PermManager.PERM_NOTIFY));
		
		button = (Button) findViewById(R.id.perm_apks_forbid);
		button.setOnClickListener(new TrustButtonClickListener(PermManager.PERM_FORBID));
	}

	class TrustButtonClickListener implements OnClickListener {
		private char buttonAction;
		TrustButtonClickListener(char action) {
			buttonAction = action;
		}
		
		@Override
		public void onClick(View v) {
			doAction(buttonAction);
			listView.invalidateViews();
		}
	}
	
	/**
	 * Each selected row is saved through PermManager, which updates its map and the database. Then
	 * the row's status text and code are refreshed and its selection is cleared, so the next
	 * button press starts with nothing selected.
	 */
	private void doAction(char action) {
		for (AppItem item : mData) {
			if (item.bSelected) {
				mPermChecker.setPermission(item.mPackageName, permType, action);
				item.mPackageStatus = getStatusString(action);
				item.mPackageStatusCode = action;
				item.bSelected = false;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row toggles its selection; the action buttons act on it later.
		mData.get(position).bSelected = !mData.get(position).bSelected;
		listView.invalidateViews();
	}
}
