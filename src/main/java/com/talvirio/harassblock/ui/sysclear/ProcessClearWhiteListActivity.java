/*
 * Lets the user mark installed apps whose processes the cleaner should leave alone. onCreate loads
 * the saved kill-ignore entries into mCheckList, taps toggle entries, and onStop writes the whole
 * list back through the ProcessFilter. ProcessClearActivity reads the same FLAG_KILL_IGNORE filter
 * to decide which running apps start unticked.
 */
package com.talvirio.harassblock.ui.sysclear;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.ProcessFilter;
import com.talvirio.harassblock.util.appmgr.AppManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ProcessClearWhiteListActivity extends Activity implements
HeaderView.OnHeaderClickListener,AdapterView.OnItemClickListener{
	private ListView mList;
	private ProcessFilter mFilter;
	private List<String> mCheckList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_clear_white_list);
		// The adapter reads mCheckList only when rows are drawn after onCreate returns, so filling
		// it after initViews still shows the saved ticks.
		initViews();
		mFilter = new ProcessFilter(this, ProcessFilter.FLAG_KILL_IGNORE);
		// A local copy of the saved entries is edited, and the filter is changed only when onStop
		// saves it.
		mCheckList.addAll(mFilter.get());
	}

	private void initViews() {
		HeaderView header = (HeaderView) findViewById(R.id.process_clear_white_list_header);
		header.setOnHeaderClickListener(this);
		mList = (ListView) findViewById(R.id.process_clear_white_list);
		mList.setAdapter(new AppsAdapter(this,AppManagerUtil.getInstalledApps(this)));
		mList.setOnItemClickListener(this);
		initTopBar();
	}

	private void initTopBar() {
		TextView info = (TextView) findViewById(R.id.top_bar_info);
		info.setText(R.string.process_clear_white_list_detail);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBoxView check = (CheckBoxView) view.findViewById(R.id.app_check);
		check.setChecked(!check.isChecked());
		ApplicationInfo ai = (ApplicationInfo) parent.getAdapter().getItem(
				position);
		if (check.isChecked()) {
			// Added without a contains check, unlike the cache screen.
			mCheckList.add(ai.packageName);
		} else {
			mCheckList.remove(ai.packageName);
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
	protected void onStop() {
		// Saving in onStop keeps changes whether the screen is left by back or by switching away;
		// there is no separate save action.
		super.onStop();
		mFilter.save(mCheckList);
	}

	private class AppsAdapter extends SimpleBaseAdapter<ApplicationInfo> {

		private PackageManager pm;

		public AppsAdapter(Context context, List<ApplicationInfo> list) {
			super(context, list);
			pm = mContext.getPackageManager();
		}

		@Override
		public View getView(int position, View v, ViewGroup l) {
			ApplicationInfo item = mList.get(position);
			LinearLayout ll = (LinearLayout) mLI.inflate(R.layout.process_clear_white_list_item,
					null);
			ImageView icon = (ImageView) ll.findViewById(R.id.app_icon);
			icon.setImageDrawable(item.loadIcon(pm));
			TextView name = (TextView) ll.findViewById(R.id.app_name);
			name.setText(item.loadLabel(pm));
			CheckBoxView check = (CheckBoxView) ll
					.findViewById(R.id.app_check);
			// Only saved or tapped packages are ticked; each row is newly inflated, so untouched
			// rows start in the layout's default state.
			if (mCheckList.contains(item.packageName))
				check.setChecked(true);
			return ll;
		}

	}
}
