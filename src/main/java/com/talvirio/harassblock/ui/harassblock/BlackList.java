/*
 * Black list screen built on ListMgrBase. After setting the layout, it points the shared count
 * text and list at the "blacklist" data and wires the select-all and restore buttons. It also
 * wires the add area to a popup menu whose custom-entry item opens an input dialog for the same
 * data. Results coming back from other activities are handed to addData for "blacklist".
 */
package com.talvirio.harassblock.ui.harassblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvirio.harassblock.R;

/**
 * 黑名单界面
 * 
 */
public class BlackList extends ListMgrBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_blacklist);
		countDes = getString(R.string.bleacklist_des);
		listView = (ListView) findViewById(R.id.blacklist);
		// 通用构造
		initCommonData("blacklist", 0);
		initCommonView(listView);

		RelativeLayout addLayout = ((RelativeLayout) findViewById(R.id.addlayout));
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAddMenu(R.array.privacy_contacts_add_menu,
						R.string.blacklist_add,
						ADD);
			}

		});
		allSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelect(allSelectButton, R.string.blacklist_add);
			}

		});
		resumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resumeContacts("blacklist", R.string.blacklist_add);
			}

		});
	}

	@Override
	public void OnPopupMenuClick(View v, int groupId, int itemId) {
		super.OnPopupMenuClick(v, groupId, itemId);
		switch (groupId) {
		case ADD:
			switch (itemId) {
			case DIY_ADD:
				showDiyDialog(R.string.blacklist_add, "blacklist",
						R.string.blacklist);
				break;
			// CONTACT_ADD gets no handling beyond what super.OnPopupMenuClick already did at the
			// top.
			case CONTACT_ADD:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// addData runs for every returned result, whatever its requestCode or resultCode, and
		// before the superclass handling.
		addData(data, "blacklist", R.string.blacklist);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
