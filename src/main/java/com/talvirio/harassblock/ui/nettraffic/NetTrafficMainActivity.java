/*
 * Entry screen for the traffic feature, showing a fixed two-row menu built in initView. Only the
 * row at position NETTRAFFIC_MANAGER starts anything, opening InternetManager. A tap on the
 * NETTRAFFIC row creates no intent and does nothing. Rows line up with the position constants
 * because the items are added in the same order as the constants' values.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.main.BaseActivity;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class NetTrafficMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private static final int NETTRAFFIC = 0;
	private static final int NETTRAFFIC_MANAGER = 1;
	/**
	 * The insertion order of these entries fixes the list positions that onItemClick switches on.
	 */
	private List<NetTrafficListItem> mSettingList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.nettraffic_main);
	    initView();
	    
	}
		
	private void initView() {
		mSettingList = new ArrayList<NetTrafficListItem>();
		
		mSettingList.add(new NetTrafficListItem(R.drawable.nettraffic_main_graph, getString(R.string.nettraffic), getString(R.string.nettraffic_main_graph_detail)));
		mSettingList.add(new NetTrafficListItem(R.drawable.nettraffic_main_internet, getString(R.string.nettraffic_manager), getString(R.string.nettraffic_main_manager_detail)));
		
		mListView = (ListView) findViewById(R.id.nettraffic_main_list);
		mListView.setAdapter(new NetTrafficListAdapter(this, mSettingList));
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = null;
		
		// Position 0 (NETTRAFFIC) has no case, so intent stays null and nothing starts.
		switch (position) {
		case NETTRAFFIC_MANAGER:
			intent = new Intent(this, InternetManager.class);
			break;
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only redraws the rows, because mSettingList is not changed after initView.
		mListView.invalidateViews();
	}
	
	private class NetTrafficListAdapter extends SimpleBaseAdapter<NetTrafficListItem> {
		
		public NetTrafficListAdapter(Context context, List<NetTrafficListItem> list) {
			super(context, list);		
		}	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			// Reads the outer mSettingList directly rather than through getItem. This is the same
			// list passed to the constructor.
			NetTrafficListItem item = mSettingList.get(position);
			// A new row is inflated on every call and convertView is ignored.
			LinearLayout layout = (LinearLayout) mLI.inflate(R.layout.nettraffic_main_item, null);
			ImageView icon = (ImageView) layout.findViewById(R.id.nettraffic_main_item_icon);
			icon.setImageResource(item.mIcon);
			
			TextView title = (TextView) layout.findViewById(R.id.nettraffic_main_item_title);
			title.setText(item.mTitle);

			TextView detail = (TextView) layout.findViewById(R.id.nettraffic_main_item_detail);
			detail.setText(item.mDetail);
		
			return layout;
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity. It pairs a drawable resource id with a
	 * title and a detail string that were resolved from resources when the item was created.
	 */
	private static class NetTrafficListItem {
		int mIcon;
		String mTitle;
		String mDetail;
		
		public NetTrafficListItem(int icon, String title, String detail) {
			mIcon = icon;
			mTitle = title;
			mDetail = detail;
		}
	}
	
}
