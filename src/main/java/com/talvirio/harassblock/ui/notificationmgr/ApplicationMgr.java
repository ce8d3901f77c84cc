/*
 * Lists apps whose notification permission is set to allowed or forbidden and lets the user flip
 * that permission with a tap. On create it maps each installed app's public source path to its
 * package name. If the guard service is running it starts a background thread that asks
 * NativeManager to scan each app's dalvik-cache dex file; otherwise it shows a dialog that
 * finishes the activity. Each path whose scan returns 0 is resolved back through the map to a
 * package. Apps with a notification setting are built on the scan thread and posted to mHandler,
 * which adds them to mData on the main thread and redraws the list.
 */
package com.talvirio.harassblock.ui.notificationmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.ui.adapter.notificationmgr.ApplicationMgrListAdapter;
import com.talvirio.harassblock.ui.perm.PermManager;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationMgr extends Activity implements
		AdapterView.OnItemClickListener
{
	private final String TAG = "ApplicationMgr";

	private ListView listView;
	private ApplicationMgrListAdapter adapter = null;
	
	private ArrayList<ApplicationMgrListAdapter.AppItem> mData = new ArrayList<ApplicationMgrListAdapter.AppItem>();

	/**
	 * The only message code mHandler handles; its obj carries a ready AppItem.
	 */
	private static final int UPDATE_LISTVIEW = 1;
	
	private PermManager mPermChecker = null;
	
	private PackageManager mPm;

	/**
	 * 安装包路径到包名的映射
	 */
	private HashMap<String, String> mAppPathPackageName = new HashMap<String, String>();
	
	/**
	 * Created during construction on the main thread, so it handles messages there; mData and the
	 * list view are updated on that thread while the scan thread only posts items.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPDATE_LISTVIEW:
				{
					ApplicationMgrListAdapter.AppItem info = (ApplicationMgrListAdapter.AppItem) msg.obj;
					mData.add(info);
					listView.invalidateViews();
				}
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_mgr_layout);

		init();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Interrupts the scan thread when the screen is hidden; calling interrupt on a thread that
		// was never started, as in the no-service case, throws nothing.
		scanThread.interrupt();
	}


	/**
	 * mAppPathPackageName must be filled before the scan starts, because handleScanResult looks
	 * up package names in it.
	 */
	private void init()
	{
		mPm = getPackageManager();
		initInstalledApplications();
		
		mPermChecker = PermManager.getInstance(this);

		initView();
		
		/*
		 * 守护服务未运行时直接给出提示，否则开始扫描
		 */
		if (!GuardService.isServiceAlive()) {
			doNoRoot();
		} else {
			scanThread.start();
		}
	}

    /**
     * Created with the activity but started only from init; a Thread can be started once, so the
     * scan runs at most one time per activity instance.
     */
    Thread scanThread = new Thread() {
		public void run() {
			getAllApplicationInfo();
		}
	};
	
	private void initView()
	{
		listView = (ListView) findViewById(R.id.app_notification_list);

		adapter = new ApplicationMgrListAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setOnItemClickListener(this);
		
		HeaderView header = (HeaderView) findViewById(R.id.title);
		header.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener(){

			@Override
			public void OnHeaderClick(View v, int option)
			{
				switch(option)
				{
				case HeaderView.HEADER_BACK:
					finish();
					break;
				}			
			}
		});
	}


	private void initInstalledApplications()
	{
		// Maps each public source path to its package name, including disabled and not fully
		// installed apps. The scan later uses this map to turn a path back into a package.
		List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS|PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo info : apps)
		{
			mAppPathPackageName.put(info.publicSourceDir, info.packageName);
		}

	}

	private void getAllApplicationInfo()
	{
		if (mData != null)
		{
			mData.clear();
		}
		/**
		 * 获取所有应用（包括未完全安装的），逐个扫描其在 dalvik-cache 中的 dex 文件
		 */
		List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		String codeBaseFormat = "/data/dalvik-cache/%s@classes.dex";
		for (ApplicationInfo appInfo : installedAppList)
		{
			String codeBase = appInfo.publicSourceDir.substring(1).replaceAll("/", "@");
			Log.d("devtrace", "codeBase = " + codeBase);
			Log.d("devtrace", "String.format(codeBaseFormat, codeBase) = " + String.format(codeBaseFormat, codeBase));			
			// Only a return of 0 sends the app on to handleScanResult; any other value skips it.
			if (NativeManager.scanPackageCode(String.format(codeBaseFormat, codeBase)) == 0) {
				handleScanResult(appInfo.publicSourceDir);
			}
		}
	}
	
	/**
	 * Shown when the guard service is not alive; OK ends the activity, so the scan is never
	 * started.
	 */
	private void doNoRoot() {
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(R.string.no_root_title)
				.setMessage(getString(R.string.notification_no_root_warning))
				.setPositiveButton(DataMethod.getString(this, R.string.ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
				});

		Dialog d = customBuilder.create();
		d.show();
	}
	

	/**
	 * 扫描之后的处理
	 * 
	 * <li>扫描到的路径结果，在{@link #mAppPathPackageName}中保存过，这个集合中的路径都是可以正常通过
	 * {@link PackageManager#getInstalledApplications(int)}获取到{@link ApplicationInfo}的
	 * <li>如果此处获取不到{@link #mAppPathPackageName}对应的{@link ApplicationInfo}
	 * ，不做处理
	 */
	private void handleScanResult(String path)
	{
		try
		{
			Log.e("devtrace" , "handleScanResult  " + path);
			// A null path rebuilds the adapter over the current mData and refreshes it instead of
			// adding an item.
			if (path == null)
			{
				adapter = new ApplicationMgrListAdapter(this, mData);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			else
			{
				PackageManager packageManager = getPackageManager();
				ApplicationMgrListAdapter.AppItem app = new ApplicationMgrListAdapter.AppItem();
				// Looks the package up by path in the map filled by initInstalledApplications; a
				// NameNotFoundException from getApplicationInfo is caught below and only its stack
				// trace is printed.
				String packageName = mAppPathPackageName.get(path);
				ApplicationInfo info = packageManager.getApplicationInfo(packageName,0);

				char perm = mPermChecker.getPermission(info.packageName, PermManager.TYPE_NOTIFICATION);
				// Apps whose notification permission is neither allowed nor forbidden are left out
				// of the list.
				if (PermManager.PERM_ALLOWED == perm || PermManager.PERM_FORBID == perm)// 只显示有权限设置的应用程序
				{
					Log.e(TAG, "info " + info);					                                                          
					CharSequence temp = info.loadLabel(packageManager);
					// Falls back to the package name when loadLabel returns null.
					app.mName = (temp != null) ? temp.toString() : info.packageName;
					app.mPackageName = info.packageName;
					if (PermManager.PERM_ALLOWED == perm)
						app.bAllowed = true;
					else
						app.bAllowed = false;
					app.mIcon = info.loadIcon(packageManager);
					
					// The item is built off the UI thread and handed to mHandler, which appends it
					// to mData.
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_LISTVIEW;
					message.obj = app;
					mHandler.sendMessage(message);
				}
				

			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * 过滤掉非法应用程序，比如jar类型的
	 */
	boolean filterApp(String codePath)
	{
		boolean result = false;
		if (codePath != null)
		{
			int sidx = codePath.lastIndexOf(".");
			int len = codePath.length();
			
			if (sidx == -1)
			{
				sidx = codePath.length();
			}
			else if (sidx == 0)
			{
				Log.e(TAG, " Invalid code path, " + codePath + " Not a valid apk name");
				return result;
			}
			
			// 后缀包含开头的点
			String suffix = codePath.substring(sidx, len);
			if (!suffix.equals(".jar"))
			{
				result = true;
			}
		}
		
		return result;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		boolean allow;
		//当前数据权限
		allow = !mData.get(position).bAllowed;
		char perm;
	
		if ( allow) {
			perm = PermManager.PERM_ALLOWED;// 允许
		} else {
			perm = PermManager.PERM_FORBID;// 禁止
		}
		// Stores the new permission first, then sets the tapped row's icon directly and updates
		// the model last, so the row shows the change without a list redraw.
		mPermChecker.setPermission(mData.get(position).mPackageName, PermManager.TYPE_NOTIFICATION, perm);
		
		ImageView allowView = (ImageView) view.findViewById(R.id.bAllow);
		if ( allow) {
			allowView.setImageResource(R.drawable.checkbox_allow);
		} else {
			allowView.setImageResource(R.drawable.checkbox_forbid);
		}		
		
		mData.get(position).bAllowed = allow;
	}
}
