/*
 * Hosts one tab for user apps and one for system apps, each running PermListActivity for the same
 * permission type. The type arrives in the "permType" extra, is passed unchanged to both tabs, and
 * picks the header title. Tab i uses index i of the two parallel arrays below, so they must keep
 * the same length and order.
 */
package com.talvirio.harassblock.ui.perm;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;

public class PermActivity extends TabActivity implements HeaderView.OnHeaderClickListener {
	/**
	 * Index i of mTabItemText and mAppType describe the same tab: label and app-type extra.
	 */
	private int[] mTabItemText = { R.string.perm_userapp, R.string.perm_sysapp };
	private int[] mAppType = { PermListActivity.USERAPP, PermListActivity.SYSAPP };

	private int mPermType;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is TYPE_NOTIFICATION; the header then shows the generic
        // privacy title.
        mPermType = getIntent().getIntExtra("permType", 0);
        setContentView(R.layout.appmgr_apks_main);
        initViews();
    }
    
    private void initViews() {
    	HeaderView headerView = (HeaderView)findViewById(R.id.appmgr_apks_header);
    	headerView.setOnHeaderClickListener(this);
    	headerView.setHeaderTitle(getHeaderTitle());

    	TabHost tab = getTabHost();
    	for(int i=0; i < mTabItemText.length; i++) {
	    	TabHost.TabSpec apks = tab.newTabSpec(getString(mTabItemText[i]))
	    					  .setIndicator(getTabItemView(getString(mTabItemText[i])))
	    					  .setContent(getTabItemIntent(i));
	    	tab.addTab(apks);
	    	// getChildAt(i) only exists once addTab has run, so styling the tab must follow it.
	    	tab.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
    	}
    }
    
	private View getTabItemView(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
		TextView tabLabel = (TextView) view.findViewById(R.id.tab_label);
		tabLabel.setText(text);
		return view;
	}
	
	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this, PermListActivity.class);
		intent.putExtra("appType", mAppType[index]);
		intent.putExtra("permType", mPermType);
		return intent;
	}
	
	private String getHeaderTitle() {
		String title = getString(R.string.perm_privacy);
		
		// TYPE_NOTIFICATION and any unmatched value keep the perm_privacy title set above.
		switch(mPermType) {
		case PermManager.TYPE_SMS:
			title = getString(R.string.perm_sms);
			break;
		case PermManager.TYPE_CALL:
			title = getString(R.string.perm_call);
			break;
		case PermManager.TYPE_CONTACTS:
			title = getString(R.string.perm_contacts);
			break;
		case PermManager.TYPE_LOCATION:
			title = getString(R.string.perm_location);
			break;
		case PermManager.TYPE_LOCAL_NUMBER:
			title = getString(R.string.perm_local_number);
			break;
		case PermManager.TYPE_SEND_SMS:
			title = getString(R.string.perm_send_sms);
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		// Only the back option is handled, and it closes the activity.
		switch (option) {
		case HeaderView.HEADER_BACK:
			finish();
			break;
		default:
			break;
		}
	}
}
