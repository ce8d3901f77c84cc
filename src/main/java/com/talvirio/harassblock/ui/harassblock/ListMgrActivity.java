/*
 * Hosts the black list, white list and keyword list screens as three tabs, each tab running its
 * own activity. A header sits above the tabs: its back button closes the screen and its settings
 * button opens HarassSetting.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;

public class ListMgrActivity extends TabActivity implements HeaderView.OnHeaderClickListener{
	/**
	 * tab 标签
	 */
	private int[] mTabItemTextId = { R.string.blacklist,
			R.string.whitelist, R.string.keyword};
	/**
	 * Parallel with mTabItemTextId: index i of both arrays describes one tab, so they must keep
	 * the same length and order; the loop in initViews runs over the label array's length.
	 */
	private Class[] mTabItemClass = { BlackList.class, WhiteList.class, KeywordList.class };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.harass_listmgr);
		
		initViews();
		
	}
	
	private void initViews() {
		
		HeaderView headerView = (HeaderView)findViewById(R.id.listmgr_header);
		headerView.setOnHeaderClickListener(this);
		
		TabHost tab = getTabHost();
		for (int i = 0; i < mTabItemTextId.length; i++) {
			TabHost.TabSpec tabSpec = tab
					.newTabSpec(getString(mTabItemTextId[i]))
					.setIndicator(getTabItemView(i))
					.setContent(getTabItemIntent(i));
			tab.addTab(tabSpec);
			
			// The indicator view at index i exists only after addTab, so the selector background
			// is set after the tab is added.
			tab.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
		}
	}
	/**
	 * 设置每个tab的样式
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item,null);
		TextView textView = (TextView) view.findViewById(R.id.tab_label);
		textView.setText(mTabItemTextId[index]);
		return view;
	}
	/**
	 * 每个tab的内容
	 * @param index
	 * @return
	 */
	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this, mTabItemClass[index]);
		return intent;
	}
	
	@Override
	public void OnHeaderClick(View arg0, int option) {
		switch(option) {
		case HeaderView.HEADER_BACK:
			finish();
			break;
		case HeaderView.HEADER_SETTING:
			startActivity(new Intent(ListMgrActivity.this, HarassSetting.class));
			break;
		default:
			break;
		}
		
	}
	
}
