/*
 * Lists running apps with their private dirty memory and kills the background processes of the
 * ticked ones. initData pre-ticks every running package that is not in the kill-ignore filter, the
 * same filter edited by ProcessClearWhiteListActivity. initViews binds the list and fills the top
 * bar with the running-app count and available memory. onClick walks mMemList rather than
 * mAppList, so only packages with a MemInfo entry are counted and killed.
 */
package com.talvirio.harassblock.ui.sysclear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.ByteUtil;
import com.talvirio.harassblock.util.ColorString;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.ProcessFilter;
import com.talvirio.harassblock.util.appmgr.AppManagerUtil;
import com.talvirio.harassblock.util.appmgr.ApplicationManager;
import com.talvirio.harassblock.util.checkshot.CheckshotObserver;
import com.talvirio.harassblock.util.sysclear.MemInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessClearActivity extends Activity implements
		HeaderView.OnHeaderClickListener, AdapterView.OnItemClickListener, View.OnClickListener  {
	private ListView mListView;
	/**
	 * Package names to kill; starts as every running app not on the ignore list and is then
	 * toggled by taps.
	 */
	private List<String> mCheckList = new ArrayList<String>();
	private List<PackageInfo> mAppList;
	private List<MemInfo> mMemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_clear);
		initData();
		initViews();
	}

	/**
	 * 功能描述：初始化数据
	 */
	private void initData() {
		mAppList = AppManagerUtil.getRunningApps(this);
		mMemList = AppManagerUtil.getMemoryInfo(this);
		// Packages in the FLAG_KILL_IGNORE filter start unticked.
		ProcessFilter filter = new ProcessFilter(this, ProcessFilter.FLAG_KILL_IGNORE);
		for (PackageInfo info : mAppList) {
			if (!filter.contains(info.packageName)) {
				mCheckList.add(info.packageName);
			}
		}
	}

	/**
	 * initial views of this activity.
	 */
	void initViews() {
		HeaderView header = (HeaderView) findViewById(R.id.process_clear_header);
		header.setOnHeaderClickListener(this);
		mListView = (ListView) findViewById(R.id.process_clear_list);
		mListView.setAdapter(new AppsAdapter(this, mAppList));
		mListView.setOnItemClickListener(this);
		Button btn = (Button) findViewById(R.id.process_clear_all);
		btn.setOnClickListener(this);
		initTopBar();
	}

	/**
	 * initial the top of this activity.
	 */
	void initTopBar() {
		// The count is fetched separately and is not derived from mAppList.
		int count = AppManagerUtil.getRunningAppsCount(this);
		String availMem = ByteUtil.formatToMb(AppManagerUtil.getAvailMem(this));
		TextView detail = (TextView) findViewById(R.id.top_bar_info);
		String meminfo = getResources().getString(R.string.process_clear_detail);
		meminfo = String.format(meminfo, count, availMem);
		ColorString msp = new ColorString(meminfo);
		msp.setColor(new ColorString.ColorStringItem(String.valueOf(count), Color.GREEN));
		msp.setColor(new ColorString.ColorStringItem(availMem, Color.GREEN));
		try {
			detail.setText(msp.build());
		} catch (Exception e) {
		}
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.HEADER_BACK:
			finish();
			// Only the back path notifies CheckshotObserver, passing 1, after calling finish.
			CheckshotObserver.getInstance(this).onChange(1);
			break;
		case HeaderView.HEADER_SETTING:
			// Opens the whitelist editor; the ticks here are not rebuilt on return, because
			// initData runs only in onCreate.
			startActivity(new Intent(this, ProcessClearWhiteListActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBoxView check = (CheckBoxView) view.findViewById(R.id.app_check);
		check.setChecked(!check.isChecked());
		PackageInfo pi = (PackageInfo) parent.getAdapter().getItem(position);
		if (check.isChecked()) {
			mCheckList.add(pi.packageName);
		} else {
			mCheckList.remove(pi.packageName);
		}
	}

	@Override
	public void onClick(View v) {
		int appCount = 0;
		long memSize = 0;
		// For example, two ticked entries with private dirty values of 4096 and 6144 give appCount
		// 2 and memSize 10240 before formatting; a package with several MemInfo entries is counted
		// once per entry.
		for (MemInfo info : mMemList) {
			if (mCheckList.contains(info.packageName)) {
				appCount++;
				memSize += info.getPrivateDirty();
				doKillApp(info.getPackageName(),info.getPid());
			}
		}
		String str = getResources().getString(R.string.process_clear_show);
		DataMethod
				.showShortToast(String.format(str, appCount,
						ByteUtil.format(memSize)), this);
		// The whole list is hidden rather than refreshed, and the toast is shown even when
		// appCount is 0.
		mListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a new ApplicationManager on each call and asks it to kill the package's background
	 * processes by name.
	 */
	private void doKillApp(String packageName, int pid) {
		new ApplicationManager(this, null).killBackgroundProcesses(packageName);
	}
	
	private class AppsAdapter extends SimpleBaseAdapter<PackageInfo> {

		private PackageManager pm;

		public AppsAdapter(Context context, List<PackageInfo> list) {
			super(context, list);
			pm = mContext.getPackageManager();
		}

		@Override
		public View getView(int position, View v, ViewGroup l) {
			PackageInfo item = mList.get(position);
			LinearLayout ll = (LinearLayout) mLI.inflate(R.layout.process_clear_item, null);
			ImageView icon = (ImageView) ll.findViewById(R.id.app_icon);
			icon.setImageDrawable(item.applicationInfo.loadIcon(pm));
			TextView name = (TextView) ll.findViewById(R.id.app_name);
			name.setText(item.applicationInfo.loadLabel(pm));
			CheckBoxView check = (CheckBoxView) ll.findViewById(R.id.app_check);
			// Only ticked packages are set, and every row is freshly inflated, so no tick carries
			// over from a recycled view.
			if (mCheckList.contains(item.packageName))
				check.setChecked(true);
			TextView meminfo = (TextView) ll.findViewById(R.id.app_meminfo);
			// Linear search for the first MemInfo with this package; if none matches, the memory
			// text stays as the layout left it.
			for (MemInfo info : mMemList) {
				if (info.getPackageName().equals(item.packageName)) {
					String str = mContext.getResources().getString(
							R.string.process_clear_meminfo);
					str = String.format(str,
							ByteUtil.format(info.getPrivateDirty()));
					meminfo.setText(str);
					break;
				}
			}
			return ll;
		}

	}

}
