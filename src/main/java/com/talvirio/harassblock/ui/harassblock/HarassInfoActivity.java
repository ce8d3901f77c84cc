/*
 * Hosts two tabs, SMS and call blocking records, and each tab starts its own activity. initData
 * builds the tab titles from stored unread counts and picks the starting tab from the "type"
 * extra. initViews then creates the tabs, using each title as the tab tag. After the first
 * selection, onTabChanged matches the selected tag against the plain titles and restores the other
 * tab's title without its count.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.harassblock.CursorManager;

/**
 * 短信和电话拦截的记录
 */
public class HarassInfoActivity extends TabActivity implements HeaderView.OnHeaderClickListener,  TabHost.OnTabChangeListener{
    /**
     * Each value is used as a tab position, as the type passed to getNoReadCount and as the value
     * of the "type" extra.
     */
    private static final int SMS = 0;
    private static final int CALL = 1;
    /**
     * The order must match the SMS and CALL indexes, because getTabItemIntent looks up entries by
     * tab position.
     */
    private Class[] mTabItemClass = {
        SmsActivity.class,
        CallActivity.class
    };
    private String[] mTabItemTextId;
    /**
     * These plain titles, with no count, are used by onTabChanged both to match tags and to reset
     * titles.
     */
    private String originalSmsTitle;
    private String originalCallTitle;
    
    /**
     * This defaults to 0, so the SMS tab opens unless the extra asks for CALL.
     */
    int currentTab;
    int callcount;
    int smscount;
    Bundle bundle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	bundle = this.getIntent().getExtras();
        // initData must run before initViews, because initViews reads mTabItemTextId and
        // currentTab.
        initData();
        setContentView(R.layout.harass_info);
        initViews(); 
    }
    /**
     * 初始化数据
     */
    private void initData(){
    	//从xml文件中取出字符串
    	originalSmsTitle = DataMethod.getString(this, R.string.harass_sms);
    	originalCallTitle = DataMethod.getString(this, R.string.harass_call);
    	// 从数据库中取出短信或者电话未读的数据
    	  CursorManager cursorManager = CursorManager.getInstance(this); 
          callcount = cursorManager.getReadCountSPre().getNoReadCount(CALL);
          smscount = cursorManager.getReadCountSPre().getNoReadCount(SMS);
      String smsStr = originalSmsTitle;
      String callStr = originalCallTitle;
      //如果未读的数量不为0，就把标题换成带数量的字符串
      	if(smscount != 0){
      		smsStr = DataMethod.getString(this, R.string.harass_sms_count,smscount);
      	}
      	if(callcount != 0){
      		callStr = DataMethod.getString(this, R.string.harass_call_count,callcount);
      	}
         
    	mTabItemTextId = new String[] {
                smsStr,
                callStr
            };
    	// getInt returns 0 for a missing key, and values other than 0 or 1 leave currentTab
    	// unchanged, so both cases open the SMS tab.
    	if(bundle != null){
    		int typeEntrance = bundle.getInt("type");
        	//type为0时打开短信拦截记录，为1时打开电话拦截记录
        	if(typeEntrance == SMS){
        		currentTab = SMS;
        		 
        	}else if(typeEntrance == CALL){
        		currentTab = CALL;
        	}
    	}
    	
    }

    private void initViews() {
        HeaderView headerView = (HeaderView)findViewById(R.id.info_header);
        headerView.setOnHeaderClickListener(this);

        TabHost tab = getTabHost();
       
        
        for (int i=0; i<mTabItemTextId.length; i++) {

            // The title doubles as the tab tag, and onTabChanged receives and matches on this tag.
            TabHost.TabSpec spec = tab.newTabSpec(mTabItemTextId[i])
                .setIndicator(getTabItemView(i))
                .setContent(getTabItemIntent(i));
            
            tab.addTab(spec);
            tab.getTabWidget().getChildAt(i)
                .setBackgroundResource(R.drawable.tab_selector);
        }
        /**
         * 根据传过来的值，跳到相应的tab页
         */
        tab.setCurrentTab(currentTab);
        
        // The listener is registered only after the starting tab is set, so that first selection
        // does not reset any title.
        tab.setOnTabChangedListener(this);
    }
    
    private View getTabItemView(int index) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.layout_tab_item, null);
        TextView textView = (TextView)v.findViewById(R.id.tab_label);
        textView.setText(mTabItemTextId[index]);
        return v;
    }

    private void setTabItemView(int index,String title) {
    	TabWidget tabWidget = getTabHost().getTabWidget();
	      
    	View v = tabWidget.getChildAt(index); 
	      TextView textView = (TextView) v.findViewById(R.id.tab_label);
	      //设置tab显示的标题
		  textView.setText(title);
    }
    
    private Intent getTabItemIntent(int index) {
        Intent intent = new Intent(this,  mTabItemClass[index]);
          
        return intent;
    }
    
    @Override
    public void OnHeaderClick(View v, int option) {
        switch (option) {            
        case HeaderView.HEADER_BACK:
        	finishAndSave();
            break;
            
        case HeaderView.HEADER_SETTING:
            Intent intent = new Intent(this, HarassSetting.class);//拦截设置页面
            HarassInfoActivity.this.startActivity(intent);
            break;
        }
        
    }
    
    /**
     * 返回事件
     */
    private void finishAndSave(){
    	finish();
    }

	@Override
	public void onTabChanged(String tabId) {
		//根据tab的ID来设置tab名字
		
        if(tabId.contains(originalSmsTitle)){
        	// Selecting the SMS tab resets the call tab title to plain text, and selecting the
        	// call tab resets the SMS title. A tag only matches if it contains the plain title; if
        	// neither matches, no title changes.
        	setTabItemView(1, originalCallTitle);
        }else if(tabId.contains(originalCallTitle)){
        	setTabItemView(0, originalSmsTitle );
        }
		
	}
}
