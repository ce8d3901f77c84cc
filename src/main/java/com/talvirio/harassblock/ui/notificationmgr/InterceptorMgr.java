/*
 * Shows the notifications stored for one package, named by the package_name extra, with a count
 * line and a popup menu that deletes them all. The list is read from NotificationInterceptorDB
 * when the screen is created. On the adapter's data-changed callback, onDataChangedAction builds a
 * new adapter over mData, registers this listener on it and rewrites the count. The menu key
 * toggles the popup, and the back key closes an open popup before it can leave the screen.
 */
package com.talvirio.harassblock.ui.notificationmgr;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB;
import com.talvirio.harassblock.ui.adapter.notificationmgr.InterceptorMgrListAdapter;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.Log;

import java.util.ArrayList;

public class InterceptorMgr extends Activity implements InterceptorMgrListAdapter.OnDataChangedListener, AdapterView.OnItemClickListener {
	private final String TAG = "InterceptorMgr";
	
	private InterceptorMgrListAdapter adapter = null;
	private ArrayList<NotificationInterceptorDB.NotificationInfo> mData = null;
	private ListView listView;
	private NotificationInterceptorDB mDatabase = null;
	private String mPackageName = null;
	/**
	 * Extra key holding the package whose notifications are shown.
	 */
	private final String NAME = "package_name";
	private TextView mCount = null;
	
	//菜单按钮
	private PopupWindow menu = null;
	private LinearLayout menu_layout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interceptor_mgr_layout);
		
		mPackageName = getIntent().getExtras().getString(NAME);
		Log.e(TAG, "mPackageName " + mPackageName);
		init();
	}
	
	@Override
	protected void onStart() {
		// Registered in onStart and removed in onStop.
		adapter.registerDataChangedListener(this);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.e(TAG, "onStop unregisterDataChangedListener ");
		adapter.unregisterDataChangedListener(this);

		super.onStop();
	}
	
	/**
	 * getNotifications must run before initView, since the adapter and the count line are built
	 * from mData.
	 */
	private void init() {
		mDatabase = NotificationInterceptorDB.getInstance(this);
		
		getNotifications();
		initView();
		initMenu();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.app_notification_list);

		adapter = new InterceptorMgrListAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setOnItemClickListener(this);
		
		mCount = (TextView)findViewById(R.id.text_count);
		String data = getResources().getString(R.string.intercepted_info);	   
		// The intercepted_info string takes the number of entries as its format argument.
		data = String.format(data, mData.size());
		mCount.setText(data);
		
		HeaderView header = (HeaderView) findViewById(R.id.title);
		header.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

			@Override
			public void OnHeaderClick(View v, int option) {
				switch(option) {
				case HeaderView.HEADER_BACK:
					finish();
					break;
				}				
			}			
		});		
	}
	//获得通知所有的后台数据
	private void getNotifications() {
		mData = mDatabase.getNotificationInfo(mPackageName);
	}
	
	private void initMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		menu_layout = (LinearLayout) inflater.inflate(R.layout.menu, null);
		// Full width and as tall as its content; it only appears when show() is called.
		menu = new PopupWindow(menu_layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//菜单的操作
		menu_layout.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				Log.e(TAG, "MENU_DELETE selected! ");
				adapter.deleteAllNotifications(mPackageName);
				menu.dismiss(); 
			} 
			 
         }); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks the key as handled; only the cases passed to super report what the activity
		// itself does.
		boolean result = true;

		Log.e(TAG, "onKeyDown " + keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: // 菜单
				if (!menu.isShowing()) {
					show();
				} else {
					menu.dismiss();
				}
				
				break;

			case KeyEvent.KEYCODE_BACK: // 返回
				// With the popup open, back only closes it and the key is consumed.
				if (menu.isShowing()) {
					menu.dismiss();
					Log.e(TAG, "back key return true");
				} else {
					Log.e(TAG, "back key return false");
					result = super.onKeyDown(keyCode, event);
				}
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}

	private void show() { 
        // Anchors the popup at the bottom centre of the root view.
        menu.showAtLocation((View) findViewById(R.id.interceptar_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	/**
	 * Replaces the adapter instead of refreshing the old one, so the new adapter has to register
	 * this listener itself before it is set on the list.
	 */
	@Override
	public boolean onDataChangedAction() {
		adapter = new InterceptorMgrListAdapter(this, mData);
		adapter.registerDataChangedListener(this);
		
		listView.setAdapter(adapter);
		
		Log.e(TAG, "onDataChangedAction " + mData.size());
		
		adapter.notifyDataSetChanged();
		String data = getResources().getString(R.string.intercepted_info);	   
		data = String.format(data, mData.size());
		mCount.setText(data);
		
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "onItemClick");
	} 
	
	public class NotificationDetails {
		public String mName;
		public String mPackageName;
		public String mTime;
		public String mContent;
		public Drawable mIcon;
	}
}
