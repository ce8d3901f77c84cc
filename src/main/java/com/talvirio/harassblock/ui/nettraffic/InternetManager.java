/*
 * Tab screen with two tabs, each hosting its own activity: Firewall and NetTrafficAppList.
 * initViews creates one tab per label in mTabItemTextId and pairs it by index with mTabItemClass,
 * so both arrays must keep the same length and order. The header's back option finishes the
 * activity.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;

public class InternetManager extends TabActivity implements HeaderView.OnHeaderClickListener {
	
	private int[] mTabItemTextId = {
			R.string.nettraffic_firewall, 
			R.string.nettraffic_list
			};

	private Class[] mTabItemClass = {
			Firewall.class, 
			NetTrafficAppList.class
			};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nettraffic_manager);
		initViews();
	}

	private void initViews() {
		HeaderView header = (HeaderView) findViewById(R.id.nettraffic_manager_header);
		header.setOnHeaderClickListener(this);
		
		TabHost tab = getTabHost();
		for (int i = 0; i < mTabItemTextId.length; i++) {
			// The localized label string doubles as the tab's tag, and the tab content is an
			// intent for the matching activity.
			TabHost.TabSpec tabSpec = tab.newTabSpec(getString(mTabItemTextId[i]))
					.setIndicator(getTabItemView(i)).setContent(getTabItemIntent(i));
			tab.addTab(tabSpec);
			// Tabs are added in order, so child i of the tab widget is the indicator that was just
			// added.
			tab.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
		}

	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
		TextView textView = (TextView) view.findViewById(R.id.tab_label);
		textView.setText(mTabItemTextId[index]);
		return view;
	}

	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this, mTabItemClass[index]);
		return intent;
	}

	@Override
	public void OnHeaderClick(View view, int option) {
		switch (option) {
		case HeaderView.HEADER_BACK:
			finish();
			break;
		default:
			break;
		}
	}
}
