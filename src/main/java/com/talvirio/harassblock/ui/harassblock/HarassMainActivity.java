/*
 * Entry screen that links to the settings, record and list-management screens, runs a version
 * check and usage statistics at start, and asks before closing on Back. onKeyDown and exit work
 * together: the dialog's OK button is the only place here that calls finish().
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quatenex.stat.utils.CheckVersionUtil;
import com.quatenex.stat.utils.InstallSataUtil;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.main.BaseActivity;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.DataMethod;

public class HarassMainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_main);
		headerView = (HeaderView) findViewById(R.id.setting_header);

		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

			@Override
			public void OnHeaderClick(View v, int option) {
				// Only the settings option of the header is handled; other options do nothing.
				switch (option) {
				case HeaderView.HEADER_SETTING:
					Intent intent = new Intent(HarassMainActivity.this,
							HarassSettingActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
		
		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.harassinfo);
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HarassMainActivity.this,HarassInfoActivity.class));
			}	
		});
		
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.listmgr);
		listLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HarassMainActivity.this,ListMgrActivity.class));
			}	
		});
		
		// The version check and both statistics calls run on each creation of this activity.
		new CheckVersionUtil(HarassMainActivity.this).checkVersion();
		
		new InstallSataUtil(HarassMainActivity.this).serverStat();
		new InstallSataUtil(HarassMainActivity.this).startTimerRecord();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event opens the dialog; auto-repeat events are skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit(DataMethod.getString(HarassMainActivity.this, R.string.exit),
			DataMethod.getString(HarassMainActivity.this, R.string.exit_des));
		}

		// Returns true for every key, so no key reaches the default handling, including Back
		// itself, which would otherwise close the activity.
		return true;
	}
	
	public void exit(String title, String content) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(title)
				.setMessage(content)
				.setNegativeButton(
						DataMethod.getString(this, R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(DataMethod.getString(this, R.string.ok),
						new DialogInterface.OnClickListener() {
							// OK closes this activity; the Cancel listener does nothing.
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.show();
	}
}
