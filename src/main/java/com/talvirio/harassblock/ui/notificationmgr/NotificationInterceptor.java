/*
 * Lists the apps whose notifications have been intercepted, each with its icon, label and count,
 * plus a total for all apps. Each time the screen starts, the database singleton is fetched and
 * its package records are turned into PacketItem rows through PackageManager. The list adapter and
 * the total text are then built from those rows. On creation, a dialog is shown when GuardService
 * is not alive, and its OK button finishes the activity. Tapping a row opens InterceptorMgr with
 * that row's package name, and the header's back option finishes the activity.
 */
package com.talvirio.harassblock.ui.notificationmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.ui.adapter.notificationmgr.ApplicationInterceptorAdapter;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.notificationmgr.TitleBar;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.Log;
import com.talvirio.harassblock.util.checkshot.CheckshotObserver;

import java.util.ArrayList;

public class NotificationInterceptor extends Activity implements
		AdapterView.OnItemClickListener {
	
	private static final String INJECT_SERVICE = "techfaith";
	private final String TAG = "NotificationInterceptor";

	private ListView listView;
	private ApplicationInterceptorAdapter adapter = null;
	private ArrayList<PacketItem> mData = null;
	private TitleBar mTitle = null;
	private LinearLayout mParent = null;
	private TextView mCount = null;
	private NotificationInterceptorDB mDatabase = null;

	/**
	 * Extra key under which onItemClick passes the chosen package name to InterceptorMgr.
	 */
	private final String NAME = "package_name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_interceptor_layout);
		
		// Runs once per creation rather than per start, so the warning is not shown again when the
		// user returns from InterceptorMgr.
		checkService();
	}
	
	private void checkService()
	{
		if (!GuardService.isServiceAlive()) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(R.string.no_root_title)
					.setMessage(getString(R.string.notification_no_root_warning))
					.setPositiveButton(DataMethod.getString(this, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
			Dialog dialog = customBuilder.create();
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from InterceptorMgr reads the database again and
		// rebuilds the adapter and the count.
		init();
	}

	private void init() {
		mDatabase = NotificationInterceptorDB.getInstance(this);
		// Must come before initView, because the adapter and the total are both built from mData.
		getAllPackagesInfo();
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.notification_interceptor_list);
		adapter = new ApplicationInterceptorAdapter(this, mData, mDatabase);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		mParent = (LinearLayout) findViewById(R.id.list_ll);

		mCount = (TextView) findViewById(R.id.text_count);
		String data = getResources()
				.getString(R.string.intercepted_info);
		// intercepted_info is a format pattern; for example, rows with counts 3 and 5 put 8 into
		// it.
		data = String.format(data, getInterceptedCount());
		mCount.setText(data);


		HeaderView headerView = (HeaderView)findViewById(R.id.title);
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener(){

			@Override
			public void OnHeaderClick(View v, int option) {
				switch (option) {
				case HeaderView.HEADER_BACK:  //finish this UI
					  finish();
                      CheckshotObserver.getInstance(NotificationInterceptor.this).onChange(7);
					break;
				default:

					break;

				}
			}
			
		});
	}

	/**
	 * Sums mCount over every row; if mData is null, the result is 0.
	 */
	private int getInterceptedCount() {
		int count = 0;
		if (mData != null) {
			for (PacketItem i : mData) {
				count += i.mCount;
			}
			return count;
		} else {
			return count;
		}
	}
	

	private void getAllPackagesInfo() {
		if(mData!=null){
			mData.clear();
		}
		
		ArrayList<NotificationInterceptorDB.PackageInfo> datas = mDatabase.getPackagesInfo();
		// When the database returns null, only an error is logged, and mData keeps whatever it
		// held before (empty after the clear, or null).
		if(datas == null){
		    Log.e(TAG, "no packagesInfo!!!!");
		}else{
		// The try is inside the loop, so an uninstalled package is left out and later packages stay.
			PackageManager packageManager = this.getPackageManager();
			
			mData = new ArrayList<PacketItem>();
		    for(NotificationInterceptorDB.PackageInfo info : datas)
		    {
		    try {
		    	PacketItem item = new PacketItem();
				// Throws NameNotFoundException when the package is not installed on the device.
				ApplicationInfo app = packageManager.getApplicationInfo(info.packageName, 0);
				item.mIcon = app.loadIcon(packageManager);
				item.mPackageName = info.packageName;
				item.mCount = info.count;
				CharSequence label = app.loadLabel(packageManager);
				// Uses the package name as the display name when the app has no label.
				item.mName = label!=null?label.toString():info.packageName;
				mData.add(item);
		    } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		    }
		    }
	  }
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, InterceptorMgr.class);
		Bundle bundle = new Bundle();
		// The position indexes mData directly, which relies on the list rows being shown in mData
		// order.
		bundle.putString(NAME, mData.get(position).mPackageName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * One row of the list; mTime is never filled in here.
	 */
	public final class PacketItem {
		public Drawable mIcon;
		public String mName;
		public int mCount;
		public String mTime;
		public String mPackageName;
	}
}
