/*
 * Intercepted-call screen built on HarassInfoBase that binds the shared list, select-all, restore
 * and delete buttons to the "calllog" data with type 1. On pause, changeHasRead reports whether
 * entries changed, and the result is stored in isChange. On resume, the view is refreshed only
 * when that flag is set, so onPause must run first for a reload to happen.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talvirio.harassblock.R;

/**
 * 电话截获
 * 
 */
public class CallActivity extends HarassInfoBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_info_call);
		countDes = getString(R.string.harass_count_des);
		modeDes = getString(R.string.harass_mode_des);
		listView = (ListView) findViewById(R.id.calllist);

		initCommonData("calllog", 1);

		initCommonView(listView);

		allSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelect(allSelectButton, R.string.harass_call);
			}

		});
		resumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resumeDataInfo("calllog", R.string.harass_call);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDataInfo("calllog", R.string.whitelist_add,
						R.string.delete_call);
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag set here is read by the next onResume; the first resume sees whatever value the
		// base class gave it.
		isChange = cursorManager.changeHasRead("calllog", 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isChange) {
			refreshViewUG("calllog");
		}
	}
}
