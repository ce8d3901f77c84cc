/*
 * Lists flagged apps in two collapsible lists, privacy and permission. onCreate unwraps the
 * package lists from the "permission" extra, addData turns each PackageInfo into a row map of
 * label, version text and scaled icon, and DangerAdapter binds those maps to rows. Tapping a row
 * opens DangerContentActivity with that package and its position. When that screen returns result
 * 1, onActivityResult passes the position to removeData, which deletes a privacy row or marks a
 * permission row as uninstalled. Tapping a header hides or shows its list and rotates its arrow
 * image.
 */
package com.talvirio.harassblock.ui.checkshot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.AnimationRunable;
import com.talvirio.harassblock.util.CanvasMethod;
import com.talvirio.harassblock.util.DataMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 危险软件检测类
 */
public class DangerAppActivity extends CheckResultBaseActivity {
	
	/**
	 * Result code from DangerContentActivity that leads to removeData.
	 */
	private static final int UNINSTALL = 1;
	private ListView listViewPrivacy, listViewPermission;
	/**
	 * Row maps with keys "text1" (label), "text2" (version text) and "img" (icon), kept in the
	 * same order as privateList and permissionList.
	 */
	private List<Map<String, Object>> listPrivacy, listPermission;// ListView数据
	private DangerAdapter adapterPrivacy, adapterPermission;

	List<PackageInfo> permissionList;
	List<PackageInfo> privateList;
	ArrayList<List<PackageInfo>> permissionArrayList;

	/**
	 * Request codes for the detail screen; they come back in onActivityResult and tell removeData
	 * which list to change.
	 */
	private static final int PRIVACY = 1;
	private static final int PERMISSION = 2;
	
	RelativeLayout layoutPrivacy;
	RelativeLayout layoutPermission;
	ImageView imgPrivacy;
	ImageView imgPermission;
	
	
	/**
	 * The Down runnables rotate an arrow from 0 to 90 degrees when its list opens, and the Right
	 * ones rotate it back from 90 to 0 when it closes. The PY pair drives imgPrivacy and the PS
	 * pair drives imgPermission.
	 */
	AnimationRunable animPYDown;
	AnimationRunable animPYRight;
	AnimationRunable animPSDown;
	AnimationRunable animPSRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.checkshot_danger);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// 获取传递过来的参数
			ArrayList<ArrayList<List<PackageInfo>>> alist = (ArrayList<ArrayList<List<PackageInfo>>>) bundle
					.getSerializable("permission");
			// The first element holds the lists addData reads: index 0 holds the permission apps
			// and index 1 the privacy apps.
			permissionArrayList = alist.get(0);
		}
		listPrivacy = new ArrayList<Map<String, Object>>();
		listPermission = new ArrayList<Map<String, Object>>();
		listViewPrivacy = (ListView) findViewById(R.id.listview1);
		listViewPermission = (ListView) findViewById(R.id.listview2);
		
		imgPrivacy=(ImageView) findViewById(R.id.img_privacy);
		imgPermission=(ImageView) findViewById(R.id.img_permission);
		
		animPYDown=new AnimationRunable(this, imgPrivacy, 0.0F, 90.0F);
		animPSDown=new AnimationRunable(this, imgPermission, 0.0F, 90.0F);
		animPYRight=new AnimationRunable(this, imgPrivacy, 90.0F, 0.0F);
		animPSRight=new AnimationRunable(this, imgPermission, 90.0F, 0.0F);
		
		// addData fills the row lists the adapters wrap and creates indexPrivacy and
		// indexPermission, which the click listeners read.
		addData();

		adapterPrivacy = new DangerAdapter(this, listPrivacy,
				R.layout.checkshot_danger_item, new String[] { "text1",
						"text2", "img" }, new int[] { R.id.text1, R.id.text2,
						R.id.img }, this);
		adapterPermission = new DangerAdapter(this, listPermission,
				R.layout.checkshot_danger_item, new String[] { "text1",
						"text2", "img" }, new int[] { R.id.text1, R.id.text2,
						R.id.img }, this);
		listViewPrivacy.setAdapter(adapterPrivacy);
		listViewPermission.setAdapter(adapterPermission);
		listViewPrivacy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row position doubles as the index into privateList, because rows are built
				// in the same order. A row flagged 1 does nothing.
				if (indexPrivacy[position] != 1) {
					Bundle bundle = new Bundle();
					ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
					list.add(privateList.get(position));
					bundle.putParcelableArrayList("info", list);
					bundle.putInt("position", position);
					Intent intent = new Intent(DangerAppActivity.this,DangerContentActivity.class);
					intent.putExtras(bundle);
					// The position is sent along and returned so that removeData knows which row
					// to change.
					startActivityForResult(intent, PRIVACY);
				}
			}
		});
		listViewPermission.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// removeData sets a permission row's flag to 1 after an uninstall, so that row no
				// longer opens the detail screen.
				if (indexPermission[position] != 1) {

					Bundle bundle = new Bundle();
					ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
					list.add(permissionList.get(position));
					bundle.putParcelableArrayList("info", list);
					bundle.putInt("position", position);
					Intent intent = new Intent(DangerAppActivity.this,
							DangerContentActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, PERMISSION);

				}
			}

		});
		
		layoutPrivacy=(RelativeLayout) findViewById(R.id.layout1);
		layoutPrivacy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// isShown also checks the ancestors' visibility. Each tap flips the list and posts
				// the matching arrow rotation to run after the visibility change.
				if(listViewPrivacy.isShown()){
					listViewPrivacy.setVisibility(View.GONE);
					layoutPrivacy.post(animPYRight);
				}else{
					listViewPrivacy.setVisibility(View.VISIBLE);
					layoutPrivacy.post(animPYDown);
				}
			}
		});
		
		layoutPermission=(RelativeLayout) findViewById(R.id.layout2);
		layoutPermission.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listViewPermission.isShown()){
					listViewPermission.setVisibility(View.GONE);
					layoutPermission.post(animPSRight);
				}else{
					listViewPermission.setVisibility(View.VISIBLE);
					layoutPermission.post(animPSDown);
				}
			}
		});
	}

	/**
	 * Binds each widget ID to the map value under the key at the same index in flagMapKey,
	 * handling only the text1, text2 and img IDs. getView inflates a fresh row on every call
	 * instead of using convertView.
	 */
	class DangerAdapter extends BaseAdapter {
		@SuppressWarnings("rawtypes")
		public DangerAdapter(Context context,
				List<Map<String, Object>> listData, int layoutID,
				String[] flagMapKey, int[] widgetIDs, DangerAppActivity form) {
			mInflater = LayoutInflater.from(context);
			this.listData = listData;
			this.layoutID = layoutID;
			this.flagMapKey = flagMapKey;
			this.widgetIDs = widgetIDs;
			this.context = context;
			this.form = form;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			// getItem and getItemId return 0 for every position, so callers work from the position
			// itself.
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			view = mInflater.inflate(layoutID, null);
			
			for (int i = 0; i < flagMapKey.length; i++) {
				
				if (widgetIDs[i] == R.id.text1) {
					TextView tv = (TextView) view.findViewById(widgetIDs[i]);
					@SuppressWarnings("unchecked")
					String s = (String) listData
							.get(position).get(flagMapKey[i]);
					tv.setText(s);
				}
				if (widgetIDs[i] == R.id.text2) {
					TextView tv = (TextView) view.findViewById(widgetIDs[i]);
					tv.setText((String) listData.get(position).get(
							flagMapKey[i]));
				}
				if (widgetIDs[i] == R.id.img) {

					Drawable ico = (Drawable) listData.get(position).get(
							flagMapKey[i]);
					// A null icon leaves the layout's own image in the ImageView.
					if (ico != null) {
						ImageView iv = (ImageView) view
								.findViewById(widgetIDs[i]);
						iv.setBackgroundDrawable(ico);

					}
				}

			}
			return view;
		}

		public List<Map<String, Object>> getListData() {
			return listData;
		} 

		private LayoutInflater mInflater;
		private List<Map<String, Object>> listData;
		private int layoutID;
		private String[] flagMapKey;
		private int[] widgetIDs;
		Context context;
		@SuppressWarnings("unused")
		DangerAppActivity form;

	}

    class ViewHolder{
    	ImageView iv;
    	TextView nameTV;
    	TextView versionTV;
    }
    
	/**
	 * Per-row flags that run parallel to the row lists: 1 marks a row whose clicks are ignored,
	 * and the default 0 leaves it clickable.
	 */
	int[] indexPrivacy, indexPermission;

	/**
	 * 插入数据
	 */
	public void addData() {

		// Throws if permissionArrayList is null, which happens when no extras arrived.
		permissionList = permissionArrayList.get(0);
		privateList = permissionArrayList.get(1);

		int permissionSize = permissionList.size();
		int privacySize = privateList.size();

		indexPrivacy = new int[privacySize];
		indexPermission = new int[permissionSize];

		int i;
		// Walking from the end and inserting at index 0 keeps the rows in source order. For [A, B,
		// C] the loop inserts C, then B before it, then A, giving [A, B, C].
		for (i = privacySize - 1; i >= 0; i--) {

			Map<String, Object> mapPrivacy;
			PackageInfo info = privateList.get(i);
			mapPrivacy = new HashMap<String, Object>();
			mapPrivacy.put("text1", info.applicationInfo.loadLabel(getPackageManager()).toString());
			mapPrivacy.put("text2", DataMethod.getString(this,R.string.version_name, info.versionName));
			mapPrivacy.put("img", CanvasMethod.scaleDrawable(info.applicationInfo.loadIcon(getPackageManager())));
			listPrivacy.add(0, mapPrivacy);

		}

		for (i = permissionSize - 1; i >= 0; i--) {
			PackageInfo info = permissionList.get(i);

			Map<String, Object> mapPermission;
			mapPermission = new HashMap<String, Object>();
			mapPermission.put("text1", info.applicationInfo.loadLabel(
					getPackageManager()).toString());
			mapPermission.put("text2", DataMethod.getString(this,
					R.string.version_name, info.versionName));
			mapPermission.put("img", CanvasMethod.scaleDrawable(info.applicationInfo.loadIcon(getPackageManager())));

			listPermission.add(0, mapPermission);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private void removeData(int position,int i) {
		// 隐私
		if(i==PRIVACY){
			listPrivacy.remove(position);
			privateList.remove(position);
			adapterPrivacy.notifyDataSetChanged();
		}
		// 权限
		else if(i==PERMISSION){
			Map<String, Object> map = listPermission.get(position);
			String appName = map.get("text1").toString();
			DataMethod.showShortToast(R.string.dangersoft_uninstall_success, appName, this);
			map.put("text1", appName + DataMethod.getString(this, R.string.dangersoft_uninstalled));
			listPermission.set(position, map);
			adapterPermission.notifyDataSetChanged();
			indexPermission[position]=1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only result code 1 reads the returned position. The request code then picks the list
		// removeData changes, and other result codes leave both lists as they are.
		if (resultCode == 1) {
			if (resultCode == UNINSTALL || resultCode == 2) {
				Bundle b = intent.getExtras();
				int position = b.getInt("position");
				removeData(position,requestCode);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
