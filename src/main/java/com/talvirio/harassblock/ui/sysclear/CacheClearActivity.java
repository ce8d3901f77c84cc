/*
 * Shows apps that hold cached data, with their sizes, and clears those caches when the button is
 * pressed. initData loads the cache list from SysClearManager and starts a cache scan whose
 * updates redraw the list and the top bar. initViews then binds that same list to the adapter.
 * When hasRoot is true, rows can be ticked into mClearList and only those packages are cleared.
 * Otherwise the checkboxes are hidden and a one-key clear is used.
 */
package com.talvirio.harassblock.ui.sysclear;

import android.app.Activity;
import android.content.Context;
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
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.ByteUtil;
import com.talvirio.harassblock.util.ColorString;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.sysclear.AppCacheInfo;
import com.talvirio.harassblock.util.sysclear.CacheInfoObserver;
import com.talvirio.harassblock.util.sysclear.SysClearManager;

import java.util.ArrayList;
import java.util.List;

public class CacheClearActivity extends Activity implements HeaderView.OnHeaderClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * List returned by the manager and handed to the adapter as is, so rows and updateTopBar read
	 * the same entries.
	 */
	private List<AppCacheInfo> mAppCacheList;
	/**
	 * Package names picked for clearing; only filled when hasRoot is true, and kept free of
	 * duplicates by onItemClick.
	 */
	private List<String> mClearList = new ArrayList<String>();
	private ListView mListView;
	/**
	 * 缓存内存总大小
	 */
	private long totalSize = 0;

	/**
	 * 是否手机已经root
	 */
	private boolean hasRoot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_clear);
		initData();
		initViews();
	}

	/*
	 * 功能描述：初始化数据
	 */
	private void initData() {
		// The flag comes from whether GuardService is alive, and it decides between selective and
		// one-key clearing and whether checkboxes are shown.
		hasRoot = GuardService.isServiceAlive();
		// The manager is initialised with the application context before getInstance is used
		// below.
		SysClearManager.init(getApplicationContext());
		SysClearManager sysClearManager = SysClearManager.getInstance();
		mAppCacheList = sysClearManager.getAppCacheInfoList();
		// Each onUpdate report redraws the visible rows and recomputes the totals; the percent
		// value is ignored, and onClear and onCompletion do nothing.
		sysClearManager.getAppCacheInfo(new CacheInfoObserver() {
			public void onUpdate(AppCacheInfo info, int percent) {
				mListView.invalidateViews();
				updateTopBar();
			}
			public void onClear(int size) {
			}
			public void onCompletion() {
			}
		});
	}

	/*
	 * 功能描述：初始化 initial views of this activity.
	 */
	private void initViews() {
		HeaderView header = (HeaderView) findViewById(R.id.cache_clear_header);
		header.setOnHeaderClickListener(this);
		mListView = (ListView) findViewById(R.id.cache_clear_list);
		mListView.setAdapter(new AppCacheAdapter(this, mAppCacheList));
		mListView.setOnItemClickListener(this);
		Button btn = (Button) findViewById(R.id.cache_clear_all);
		btn.setOnClickListener(this);
		updateTopBar();
	}

	/*
	 * 功能描述：更新headerbar中显示信息
	 */
	private void updateTopBar() {
		TextView detail = (TextView) findViewById(R.id.top_bar_info);
		String meminfo = getResources().getString(R.string.cache_clear_detail);
		// The count is the number of listed entries, not the number ticked.
		int clearAppsCount = mAppCacheList.size();
		// Reset before summing so repeated calls do not add to the old total; for example, entries
		// of 1024 and 2048 bytes give a count of 2 and a total of 3072 before formatting.
		totalSize = 0;
		for (AppCacheInfo info : mAppCacheList)
			totalSize += info.mSize;
		meminfo = String.format(meminfo, clearAppsCount,
				ByteUtil.format(totalSize));
		ColorString msp = new ColorString(meminfo);
		// Highlights the count text and the formatted total text in green within the composed
		// string.
		msp.setColor(new ColorString.ColorStringItem(String.valueOf(clearAppsCount),
				Color.GREEN));
		msp.setColor(new ColorString.ColorStringItem(ByteUtil.format(totalSize),
				Color.GREEN));
		// Any exception from building the coloured text is swallowed, leaving the previous text in
		// place.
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
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without the flag, taps change nothing, since the checkboxes are hidden in that mode.
		if (hasRoot) {
			CheckBoxView check = (CheckBoxView) view.findViewById(R.id.app_check);
			boolean status = !check.isChecked();
			check.setChecked(status);
			AppCacheInfo ci = (AppCacheInfo) parent.getAdapter().getItem(
					position);
			if (status) {
				// The contains check prevents a package from being added twice.
				if (!mClearList.contains(ci.mPackageName))
					mClearList.add(ci.mPackageName);
			} else
				mClearList.remove(ci.mPackageName);
		}

	}

	@Override
	public void onClick(View view) {
		long size = 0;
		SysClearManager sysClear = SysClearManager.getInstance();
		// Only the ticked packages are cleared; an empty mClearList is passed as it is.
		if (hasRoot) {
			size = sysClear.cacheClear(mClearList);
		} else {
			size = sysClear.oneKeyCacheClear();
		}
		// The list, the toast and the top bar refresh only when a positive size was cleared, so a
		// zero result gives no feedback.
		if (size > 0) {
			mListView.invalidateViews();
			String show = getResources().getString(R.string.cache_clear_show);
			DataMethod.showShortToast(String.format(show, ByteUtil.format(size)),
					this);
			updateTopBar();
		}
	}

	/*
	 * 功能描述：应用缓存清理适配器
	 */
	private class AppCacheAdapter extends SimpleBaseAdapter<AppCacheInfo> {

		public AppCacheAdapter(Context context, List<AppCacheInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View v, ViewGroup l) {
			AppCacheInfo item = mList.get(position);
			// Inflates a new row on every call instead of reusing the recycled view v.
			LinearLayout ll = (LinearLayout) mLI.inflate(R.layout.cache_clear_item, null);
			ImageView icon = (ImageView) ll.findViewById(R.id.app_icon);
			icon.setImageDrawable(item.mIcon);
			TextView name = (TextView) ll.findViewById(R.id.app_name);
			name.setText(item.mName);
			TextView meminfo = (TextView) ll.findViewById(R.id.app_info);
			meminfo.setText(ByteUtil.format(item.mSize));
			CheckBoxView check = (CheckBoxView) ll.findViewById(R.id.app_check);
			// The tick is rebuilt from mClearList, so selections survive redraws triggered by scan
			// updates.
			if (hasRoot) {
				check.setChecked(mClearList.contains(item.getPackageName()));
			} else {
				check.setVisibility(View.INVISIBLE);
			}
			return ll;
		}
	}
}
