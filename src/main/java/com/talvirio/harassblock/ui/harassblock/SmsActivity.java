/*
 * Lists logged messages from "msglog" with type 0, using the HarassInfoBase helpers for select
 * all, restore and delete. On pause it calls changeHasRead, and the result decides whether the
 * list is reloaded on the next resume.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talvirio.harassblock.R;

public class SmsActivity extends HarassInfoBase{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_info_sms);
		
		countDes = getString(R.string.harass_count_des);
		modeDes = getString(R.string.harass_mode_des);
		listView = (ListView)findViewById(R.id.smslist);
		initCommonData("msglog",0);
		initCommonView(listView);
		
		allSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSelect(allSelectButton, R.string.harass_sms);
			}
		});
		
		resumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resumeDataInfo("msglog", R.string.harass_sms);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteDataInfo("msglog", R.string.whitelist_add, R.string.delete_sms);
			}
		});
	}

	@Override
	public void OnPopupMenuClick(View arg0, int groupId, int itemId) {
		super.OnPopupMenuClick(arg0, groupId, itemId);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is kept in isChange for onResume, so the refresh there depends on what
		// changeHasRead returned at the last pause.
		isChange=cursorManager.changeHasRead("msglog",0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isChange) {
			refreshViewUG("msglog");
		}
	}
}
