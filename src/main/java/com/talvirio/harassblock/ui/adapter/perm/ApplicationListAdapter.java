/*
 * Binds a list of AppItem records to rows of the perm_apks_item layout for an AdapterView. Each
 * row shows the app's icon, its name, a status text colored by its status code, and a ticked or
 * unticked checkbox image taken from bSelected. The list is held by reference, so the caller
 * changes items or their selection in it and then refreshes the view; the adapter itself never
 * modifies the data.
 */
package com.talvirio.harassblock.ui.adapter.perm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.perm.PermManager;
import com.talvirio.harassblock.util.Log;

import java.util.ArrayList;

/**
 * 选择应用列表适配器
 */
public class ApplicationListAdapter extends BaseAdapter {

    /**
     * Data for one row. mInfo must be non-null when the row is drawn, since getView loads the icon
     * from it.
     */
    public final static class AppItem {
		//是否被选择
		public boolean bSelected;
		//app名
		public String mName;
		//APK包名
    	public String mPackageName;
    	//APK状态
        public String mPackageStatus;
        //APK状态码
        public int mPackageStatusCode;
        
        public ApplicationInfo mInfo;
    }
    
	private final String TAG = "ApplicationListAdapter";

	//应用列表
	private ArrayList<AppItem> mData = null;
	//infalte
	private LayoutInflater mInflater = null;
	/**
	 * Used only to load each row's icon from its ApplicationInfo.
	 */
	private PackageManager mPm;
	
	/**
	 * data may be null; getCount then reports zero rows, so no row is requested from getView.
	 */
	public ApplicationListAdapter(Context context, ArrayList<AppItem> data){
		mInflater = LayoutInflater.from(context) ;
		mData = data;
		mPm = context.getPackageManager();
	}

	@Override
	public int getCount() {
		int cnt;
		if (mData != null) {
			cnt = mData.size();
			Log.e(TAG, "getCount " + mData.size());
		} else {
			cnt = 0;
			Log.e(TAG, "getCount 0");
		}
		
		return cnt;
	}

	@Override
	public Object getItem(int position) {
		Object item;
		if (mData != null) {
			item = mData.get(position);
			Log.e(TAG, "getItem " + position);
		} else {
			item = null;
			Log.e(TAG, "getItem null");
		}

		
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView position " + position);
		ViewHolder holder = null;
		
		// A new row is inflated and its child views looked up once. A recycled row carries its
		// ViewHolder in its tag, so findViewById is skipped for it.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.perm_apks_item, null);
			holder.mAppIcon = (ImageView)convertView.findViewById(R.id.appIcon);		
			holder.mAppName = (TextView)convertView.findViewById(R.id.appName);
			holder.mAppStatus = (TextView)convertView.findViewById(R.id.appStatus);
			holder.bSelected = (ImageView)convertView.findViewById(R.id.bSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}		
		
		// Every field is set again on each call, because a recycled view still shows the values of
		// the item it held before.
		holder.mAppIcon.setImageDrawable(mData.get(position).mInfo.loadIcon(mPm));
		holder.mAppName.setText(mData.get(position).mName);
		holder.mAppStatus.setText(mData.get(position).mPackageStatus);
		holder.mAppStatus.setTextColor(getTextColor(mData.get(position).mPackageStatusCode));
		holder.bSelected.setImageResource(getImageResId(mData.get(position).bSelected));
		return convertView;
	}

	public final class ViewHolder{
		public ImageView mAppIcon;
		public TextView mAppName;
		public TextView mAppStatus;
		//选择或未选择
		public ImageView bSelected;
	}

	/*
	 * 获取显示字体的颜色
	 */
	private int getTextColor(int statuscode) {
		int ret;

    	// Picks the status text color from the PermManager code. For example, PERM_ALLOWED gives
    	// rgb(0, 128, 0). A code that matches no case takes the default branch.
    	switch(statuscode) {
    	case PermManager.PERM_FORBID:
    		//红色
    		ret = Color.rgb(0xff, 0x00, 0x00);
    		break;
    	case PermManager.PERM_ALLOWED:
    		//绿色
    		ret = Color.rgb(0x00, 0x80, 0x00);
    		break;
    	case PermManager.PERM_NOTIFY:
    		//橙色
    		ret = Color.rgb(0xff, 0x80, 0x00);
    		break;
    	default:
    		//黑色
    		ret = Color.rgb(0x00, 0x00, 0x00);
    		break;
    	}

    	return ret;
	}

	/*
	 * 获取选择状态的图标
	 */
	private int getImageResId(boolean bPositive) {
		int ret;
		
		if (bPositive) {
			ret = R.drawable.checkbox_tick_checked;
		} else {
			ret = R.drawable.checkbox_tick_unchecked;
		}

		return ret;
	}
}
