/*
 * Shows the stored keyword entries in a selectable list and lets the user add one through a dialog
 * or delete the selected ones. It builds on the shared list state and helpers of ListMgrBase,
 * loading entries under the "keyword" uri with type 2. Text typed in the add dialog is checked in
 * saveKeywordData, which reloads the list after a successful add.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.DataMethod;

public class KeywordList extends ListMgrBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_keywordlist);

		// countDes and listView must be set before initCommonView, because the refreshView it
		// calls formats countDes and sets the adapter on the listView field, not on the argument.
		countDes = getString(R.string.keywordlist_des);
		listView = (ListView) findViewById(R.id.keyword);
		initCommonData("keyword", 2);
		initCommonView(listView);

		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.addlayout);
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showKeywordDialog(R.string.keyword_add,
						"keyword", R.string.keyword);
			}
		});
		// The three buttons are looked up inside initCommonView, so their listeners can only be
		// attached after that call.
		allSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSelect(allSelectButton, R.string.keyword_add);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteContacts("keyword", R.string.keyword_add, R.string.delete_des_keyword);
			}
		});
	}
	
	//对话框添加数据
	public void showKeywordDialog(int titleRes, final String uri, final int toastRes) {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.harass_addkeyword, null);
		dialog.setContentView(view);

		TextView headerTV = (TextView) view.findViewById(R.id.title);
		headerTV.setText(titleRes);

		final EditText nameET = (EditText) view.findViewById(R.id.name);

		final Button okBtn = (Button) view.findViewById(R.id.ok);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes only when saveKeywordData returns true; on a blank or too long
				// keyword it stays open for correction.
				if (saveKeywordData(nameET, uri, toastRes)) {
					dialog.dismiss();
				}
				
			}
			
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();
	}
	
	private boolean saveKeywordData(EditText nameET, String uri, int toastRes) {
		boolean flag = false;
		String name = nameET.getText().toString().trim();
		if(name != null && !name.equals("")) {
			// Length is checked after trimming, so "  spam  " is stored as "spam" (4 characters),
			// while a 9 character keyword is refused.
			if(name.length() > 8) {
				DataMethod.showShortToast(R.string.keyword_limit, this);
			}else {
				if(!cursorManager.addDataKeyword(name,"keyword")) {
					DataMethod.showShortToast(R.string.harass_has_add, DataMethod.getString(this, toastRes), this);
				} else {
					refreshView(uri, DataMethod.getString(this, R.string.harass_add_success, DataMethod.getString(this, toastRes)));
				}
				// Set to true once an add was attempted, even when addDataKeyword returns false
				// and only the harass_has_add toast appears, so the dialog closes in both cases.
				flag = true;
			}
		}else {
			DataMethod.showShortToast(R.string.keyword_not_null, this);
		}
		return flag;
	}
}
