/*
 * Runs the white list screen on ListMgrBase with uri "whitelist" and type 1. The add area opens
 * the ADD popup menu: its DIY_ADD item opens the manual entry dialog, the other items start
 * HarassAddContacts, and those picks come back through onActivityResult.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvirio.harassblock.R;

public class WhiteList extends ListMgrBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_whitelist);

		countDes = getString(R.string.whitelist_des);
		listView = (ListView) findViewById(R.id.whitelist);
		initCommonData("whitelist", 1);
		initCommonView(listView);

		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.addlayout);
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAddMenu(R.array.privacy_contacts_add_menu, R.string.whitelist_add, ADD);
			}
		});
		allSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSelect(allSelectButton, R.string.whitelist_add);
			}
		});
		resumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resumeContacts("whitelist", R.string.whitelist_add);
			}
		});
	}

	@Override
	public void OnPopupMenuClick(View arg0, int groupId, int itemId) {
		super.OnPopupMenuClick(arg0, groupId, itemId);
		// The base call already starts HarassAddContacts for CONTACT_ADD, CALL_ADD and MSG_ADD;
		// only DIY_ADD is handled here.
		if (groupId == ADD) {
			switch (itemId) {
			case DIY_ADD:
				showDiyDialog(R.string.whitelist_add, "whitelist", R.string.whitelist);
				break;

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// addData runs for every request and result code; a null data intent adds nothing.
		addData(data, "whitelist", R.string.whitelist);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
