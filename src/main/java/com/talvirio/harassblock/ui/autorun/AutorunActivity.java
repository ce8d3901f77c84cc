/*
 * Lists every app known to AutorunManager, and gives each row two checkboxes. One checkbox allows
 * or forbids the app's autorun. The other adds the app to the list that ProcessFilter keeps under
 * FLAG_KILL_IGNORE. initData builds the rows and two package-name lists from the manager's map.
 * The adapter's checkbox listeners then edit those lists in place: the lock list is saved through
 * the filter, allow changes go to AutorunManager, and the header line shows the count of allowed
 * apps. While GuardService is not alive, both checkboxes are made unclickable, and the allow
 * listener shows a warning toast instead of changing anything.
 */
package com.talvirio.harassblock.ui.autorun;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.ColorString;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.ProcessFilter;
import com.talvirio.harassblock.util.autorun.AutorunInfo;
import com.talvirio.harassblock.util.autorun.AutorunManager;
import com.talvirio.harassblock.util.checkshot.CheckshotObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutorunActivity extends Activity implements HeaderView.OnHeaderClickListener {
    /** 程序列表对象 */
    private List<AutorunItem> mAppList = new ArrayList<AutorunItem>();
    /** lock列表 */
    private List<String> mLockList = new ArrayList<String>();
    /** allowed列表 */
    private List<String> mAllowedList = new ArrayList<String>();
    
    /** 自启动管理类 */
    private AutorunManager mAm;
    /** 自启动列表 */
    private HashMap<String,AutorunInfo> mAutorunList;
    /** lock列表存储器 */
    private ProcessFilter mFilter;
    
    /** ListView 对象 */
    private ListView mListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autorun_main);
        // initData must run before initViews, because the adapter and the top bar read mAppList
        // and mAutorunList.
        initData();
        initViews();
    }
    
    private void initData() {
        mAm = new AutorunManager(this);
        mAutorunList = mAm.getAutorunList();
        
        // 根据自启动列表创建程序列表
        Iterator<Map.Entry<String, AutorunInfo>> iter = mAutorunList.entrySet().iterator();
        // Each map entry becomes one row. Entries that are already enabled seed mAllowedList,
        // which later drives the allow checkboxes and the header count.
        while (iter.hasNext()) {
            Map.Entry<String, AutorunInfo> entry = iter.next();
            AutorunInfo info = entry.getValue();
            AutorunItem item = new AutorunItem(info);
            mAppList.add(item);
            if (info.mEnabled) {
                mAllowedList.add(info.mPackageName);
            }
        }
        
        mFilter = new ProcessFilter(this, ProcessFilter.FLAG_KILL_IGNORE);
        // The list returned by the filter replaces the empty list from the field initializer. The
        // lock checkboxes later add and remove names directly in this list.
        mLockList = mFilter.get();
    }

    private void initViews() {
        HeaderView headerView = (HeaderView)this.findViewById(R.id.autorun_header);
        headerView.setOnHeaderClickListener(this);
        
        mListView = (ListView)this.findViewById(R.id.autorun_list);
        mListView.setAdapter(new AppsAdapter(this, mAppList));
        initTopBar();
    }
    
    /**
     * Counts the map entries whose isEnabled() is true and puts the number into the autorun_detail
     * format string, colored green. For example, three enabled apps give format(text, 3), with "3"
     * highlighted.
     */
    private void initTopBar() {
        TextView textView = (TextView)findViewById(R.id.top_bar_info);
        String text = this.getResources().getString(R.string.autorun_detail);
        
        int count = 0;
        Iterator<Map.Entry<String, AutorunInfo>> iter = mAutorunList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, AutorunInfo> entry = iter.next();
            AutorunInfo info = entry.getValue();
            if (info.isEnabled()) {
                count++;
            }
        }
        
        text = String.format(text, count);
        // If building the colored text throws, the exception is swallowed and the text view keeps
        // its old content.
        try {
            ColorString msp = new ColorString(text);
            msp.setColor(new ColorString.ColorStringItem(String.valueOf(count), Color.GREEN));
            textView.setText(msp.build());
        } catch (Exception e) {
        }
    }
    
    /**
     * Called after each allow toggle. It counts mAllowedList rather than the map, because the
     * toggle listeners record their changes in that list.
     */
    private void updateTopBar() {
        TextView textView = (TextView)findViewById(R.id.top_bar_info);
        String text = this.getResources().getString(R.string.autorun_detail);
        
        int count = mAllowedList.size();
        
        text = String.format(text, count);
        try {
            ColorString msp = new ColorString(text);
            msp.setColor(new ColorString.ColorStringItem(String.valueOf(count), Color.GREEN));
            textView.setText(msp.build());
        } catch (Exception e) {
        }
    }
    
    @Override
    public void OnHeaderClick(View v, int option) {
    	switch (option) {
    	case HeaderView.HEADER_BACK:
    		// Pressing back in the header reports code 4 to CheckshotObserver before the activity
    		// closes.
    		CheckshotObserver.getInstance(this).onChange(4);
			finish();
			break;
    	default:
    		break;
    	}
    }

	/**
	 * Display data for one row, built from an AutorunInfo. If the package is not found, the
	 * exception is swallowed: icon, name and packageName stay null, and autorunInfo stays empty.
	 */
	private class AutorunItem {
        private Drawable icon;
        /** 名称 */
        private CharSequence name;
        /** 包名 */
        private String packageName;
        /** 自启动信息 */
        private String autorunInfo = "";
        
        public AutorunItem(AutorunInfo info) {
            try {
                ApplicationInfo ai = AutorunActivity.this.getPackageManager().getApplicationInfo(info.getPackageName(), 0);
                icon = ai.loadIcon(AutorunActivity.this.getPackageManager());
                name = ai.loadLabel(AutorunActivity.this.getPackageManager());
                // Appends one label for each kind of trigger present, the background label first
                // and then the boot label. When both are present, the two strings are joined with
                // no separator.
                if (info.mBackgroundList.size() != 0) {
                    autorunInfo += AutorunActivity.this.getResources().getString(R.string.autorun_background);
                }
                if (info.mBootList.size() != 0) {
                    autorunInfo += AutorunActivity.this.getResources().getString(R.string.autorun_boot);
                }
                
                packageName = info.getPackageName();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
	
	private class AppsAdapter extends SimpleBaseAdapter<AutorunItem> {

        public AppsAdapter(Context context, List<AutorunItem> list) {
            super(context, list);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so the
            // listeners set below always belong to this item.
            final AutorunItem item = mList.get(position);
            
            LinearLayout layout = (LinearLayout)mLI.inflate(R.layout.autorun_main_item, null);
            ImageView iconView = (ImageView)layout.findViewById(R.id.app_icon);
            iconView.setImageDrawable(item.icon);
            
            TextView nameView = (TextView)layout.findViewById(R.id.app_name);
            nameView.setText(item.name);
            
            TextView autorunInfoView = (TextView)layout.findViewById(R.id.autorun_info);
            autorunInfoView.setText(item.autorunInfo);
            
            final CheckBox lockView = (CheckBox)layout.findViewById(R.id.app_lock_unlock);
            final CheckBox allowedView = (CheckBox)layout.findViewById(R.id.app_allow_forbid);
            
            // The two boxes limit each other. A locked app's allow box cannot be clicked, and the
            // lock box is only clickable for apps that are allowed.
            if (mLockList.contains(item.packageName)) {
                lockView.setChecked(true);
                allowedView.setClickable(false);
            } else {
                lockView.setChecked(false);
                allowedView.setClickable(true);
            }
            
            if (mAllowedList.contains(item.packageName)) {
                allowedView.setChecked(true);
                lockView.setClickable(true);
            } else {
                allowedView.setChecked(false);
                lockView.setClickable(false);
            }
            // Without the service, both boxes become read-only, which overrides the two checks
            // above.
            if (!GuardService.isServiceAlive()) {
                allowedView.setClickable(false);
                lockView.setClickable(false);
            }
            
            // The listeners are attached after setChecked, so setting the initial state does not
            // fire them. Each lock change edits mLockList in place and saves the whole list
            // through the filter.
            lockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mLockList.add(item.packageName);
                        allowedView.setClickable(false);
                    } else {
                        mLockList.remove(item.packageName);
                        allowedView.setClickable(true);
                    }
                    mFilter.save(mLockList);
                }
            });
            
            allowedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The AutorunInfo is looked up in the map by package name. The autorun change
                    // and the list update happen only while the service is alive; otherwise a
                    // warning toast is shown instead.
                    AutorunInfo autoruninfo = mAutorunList.get(item.packageName);
                    if (GuardService.isServiceAlive()) {
                        mAm.changeAutorun(autoruninfo, isChecked);
                        if (isChecked) {
                            mAllowedList.add(item.packageName);
                        } else {
                            mAllowedList.remove(item.packageName);
                        }
                        updateTopBar();
                    } else {
                        DataMethod.showShortToast(AutorunActivity.this, R.string.no_root_warning);
                    }
                }
            });
            return layout;
        }
    }
}
