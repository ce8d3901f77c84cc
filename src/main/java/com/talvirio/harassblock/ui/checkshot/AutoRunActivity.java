/*
 * Shows the result of an autorun check as two collapsible lists: apps allowed to start
 * automatically and apps that are forbidden. Both lists arrive as serialized extras in the
 * launching Intent. Tapping a row's toggle moves that app to the other list. changeData picks the
 * direction from the adapter that fired, and BootReceiverManager enables or disables the package's
 * boot receiver. The display map and the PackageInfo entry then move between the lists, taken from
 * the same position, and both adapters refresh. Without GuardService alive, the toggles cannot be
 * clicked and a dialog explains that root is needed, shown once.
 */
package com.talvirio.harassblock.ui.checkshot;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.util.AnimationRunable;
import com.talvirio.harassblock.util.CanvasMethod;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.appmgr.BootReceiverManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoRunActivity extends CheckResultBaseActivity {
	List<ComponentInfo> componentList;
	/**
	 * Each entry maps a single boolean key to a package: true in appAutoList, false in
	 * appForbidList. Every lookup below depends on that key.
	 */
	ArrayList<HashMap<Boolean, PackageInfo>> appForbidList;
	ArrayList<HashMap<Boolean, PackageInfo>> appAutoList;

	/**
	 * Display rows for the first list, as maps with "text" and "img" keys, kept index-aligned with
	 * appAutoList. listData2 is aligned with appForbidList in the same way.
	 */
	private List<Map<String, Object>> listData1;
	AutoAdapter adapter1;
	private ListView listView1;

	private List<Map<String, Object>> listData2;
	AutoAdapter adapter2;
	private ListView listView2;
	RelativeLayout layout1;
	RelativeLayout layout2;
	
	/**
	 * Runnables for the two header arrows. The Down ones run from 0f to 90f and are used when a
	 * list opens; the Right ones run from 90f to 0f and are used when it closes.
	 */
	AnimationRunable animODown;
	AnimationRunable animORight;
	AnimationRunable animFDown;
	AnimationRunable animFRight;
	
	
	ImageView imgOpti;
	ImageView imgForbid;

	TextView textView1;
	TextView textView2;
	
	BootReceiverManager bootManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkshot_autorun);
		
		bootManager=new BootReceiverManager(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras, all three lists stay null, and addData then adds no rows.
		if (bundle != null) {
			@SuppressWarnings("unchecked")
			ArrayList<List<ComponentInfo>> list=(ArrayList<List<ComponentInfo>>) bundle
					.getSerializable("compoent");
			// Only the first component list in the extra is kept.
			componentList=list.get(0);
			appAutoList = (ArrayList<HashMap<Boolean, PackageInfo>>) bundle
					.getSerializable("auto");
			
			appForbidList = (ArrayList<HashMap<Boolean, PackageInfo>>) bundle
					.getSerializable("auto_forbid");
		}
		listData1 = new ArrayList<Map<String, Object>>();
		listData2 = new ArrayList<Map<String, Object>>();
		listView1 = (ListView) findViewById(R.id.listview1);
		listView2 = (ListView) findViewById(R.id.listview2);
		
		imgOpti=(ImageView) findViewById(R.id.img_optimize);
		imgForbid=(ImageView) findViewById(R.id.img_fobid);
		
		animODown=new AnimationRunable(this,imgOpti, 0f, 90f);
		animFDown=new AnimationRunable(this,imgForbid, 0f, 90f);
		
		animORight=new AnimationRunable(this,imgOpti, 90f, 0f);
		animFRight=new AnimationRunable(this,imgForbid, 90f, 0f);
		
				
		// addData must fill listData1 and listData2 before the adapters wrap them, because each
		// adapter keeps the list reference it is given.
		addData();
		// The last argument tells each adapter which list it serves: 1 for the allowed list, 2 for
		// the forbidden list. changeData and getView both branch on it.
		adapter1 = new AutoAdapter(this, listData1,
				R.layout.checkshot_autorun_item, new String[] { "text", "img" },
				new int[] { R.id.text, R.id.img },this,1);
		adapter2 = new AutoAdapter(this, listData2,
				R.layout.checkshot_autorun_item, new String[] { "text", "img" },
				new int[] { R.id.text, R.id.img },this,2);// 创建适配器
	
		
		listView1.setAdapter(adapter1);
		listView2.setAdapter(adapter2);

		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a header hides or shows its list, then posts the matching arrow
				// animation to run on the UI thread after the click.
				if (listView1.isShown()) {
					listView1.setVisibility(View.GONE);
					
					layout1.post(animORight);
				} else {
					listView1.setVisibility(View.VISIBLE);
				    layout1.post(animODown); 
				}
			}
		});

		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView2.isShown()) {
					listView2.setVisibility(View.GONE);
					
					layout2.post(animFRight);
				} else {
					listView2.setVisibility(View.VISIBLE);
					
					layout2.post(animFDown);
				}
			}
		});

		// Read once here. The rows are bound during layout, after onCreate returns, so getView
		// sees this value.
		isRoot = GuardService.isServiceAlive();
	}

	public void addData() {


		if (appAutoList != null) {
			int listSize = appAutoList.size();

			for (int i = 0; i < listSize; i++) {

				// Each entry in the allowed list must hold its package under the key true; the
				// forbidden list below uses the key false.
				PackageInfo pi = appAutoList.get(i).get(true);
				String txt = pi.applicationInfo.loadLabel(getPackageManager())
						.toString();

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", txt);
				// Icons are scaled through CanvasMethod before they are stored for display.
				map.put("img", CanvasMethod.scaleDrawable(
						pi.applicationInfo.loadIcon(getPackageManager())));
				listData1.add(map);
			}
		}

		if (appForbidList != null) {
			int listSize = appForbidList.size();

			for (int i = 0; i < listSize; i++) {
				PackageInfo pi = appForbidList.get(i).get(false);
				String txt = pi.applicationInfo.loadLabel(getPackageManager())
						.toString();

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", txt);
				map.put("img", CanvasMethod.scaleDrawable(
						pi.applicationInfo.loadIcon(getPackageManager())));
				listData2.add(map);
			}
		}
	}

	/**
	 * num 1 moves a row from the allowed list to the forbidden list and disables the package's
	 * boot receiver; any other num moves a row back and enables the receiver. For example,
	 * position 2 in list 1: listData1[2] goes to the end of listData2, and appAutoList[2] is
	 * re-added to the end of appForbidList as a {false: pi} entry.
	 */
	public void changeData(int position, List<Map<String, Object>> list, int num) {
		listData1 = adapter1.getListData();
		listData2 = adapter2.getListData();
		if (num == 1) {
			changeDataDetail(listData1, listData2, appAutoList, appForbidList,
					position, false, DataMethod.getString(this,
							R.string.hasfobid));
		} 
		else {
			changeDataDetail(listData2, listData1, appForbidList, appAutoList,
					position, true, DataMethod.getString(this, R.string.haswork));
		}

		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}

	public void showShortToast(String txt) {
		DataMethod.showShortToast(txt, this);
	}

	boolean isRoot;
	boolean showRoot;

	/**
	 * The parameter names serve both directions: listData1 and appAutoList are the source,
	 * listData2 and appForbidList the target. The size check only guards against an empty source.
	 * The row is appended to the target before it is removed from the source.
	 */
	public void changeDataDetail(List<Map<String, Object>> listData1,
			List<Map<String, Object>> listData2,
			ArrayList<HashMap<Boolean, PackageInfo>> appAutoList,
			ArrayList<HashMap<Boolean, PackageInfo>> appForbidList,
			int position, boolean isOpen, String txt) {
		int size = listData1.size();
		if (size > 0) {

			listData2.add(listData1.get(position));

			listData1.remove(position);

			// The receiver change comes before the source entry is removed, because
			// enableBootReceiver reads the package at the same position.
			enableBootReceiver(appAutoList,position, isOpen);
			HashMap<Boolean, PackageInfo> map = new HashMap<Boolean, PackageInfo>();
			// The source entry holds its package under !isOpen. The target entry is keyed under
			// isOpen, which keeps the true/false key rule of the two lists.
			PackageInfo pi = appAutoList.get(position).get(!isOpen);
			map.put(isOpen, pi);
			appForbidList.add(map);

			appAutoList.remove(position);

			showShortToast(pi.applicationInfo.loadLabel(getPackageManager())
					.toString()
					+ txt + "!");
		}
	}

	/**
	 * Makes the same receiver change and shows the same toast as changeDataDetail, but leaves both
	 * lists unchanged.
	 */
	public void changeDataDetailForNotMove(List<Map<String, Object>> listData1,
			ArrayList<HashMap<Boolean, PackageInfo>> appAutoList, int position,
			boolean isOpen, String txt) {
		int size = listData1.size();
		if (size > 0) {
			enableBootReceiver(appAutoList,position, isOpen);

			HashMap<Boolean, PackageInfo> map = new HashMap<Boolean, PackageInfo>();
			PackageInfo pi = appAutoList.get(position).get(!isOpen);
			map.put(isOpen, pi);

			showShortToast(pi.applicationInfo.loadLabel(getPackageManager())
					.toString()
					+ txt + "!");
		}
	}
	
	/**
	 * Looks up the package under the key !isOpen, then enables its boot receiver when isOpen is
	 * true and disables it when isOpen is false.
	 */
	private void enableBootReceiver(ArrayList<HashMap<Boolean, PackageInfo>> appAutoList, int position,
			boolean isOpen){
		PackageInfo pi = appAutoList.get(position).get(!isOpen);
		bootManager.enableBootReceiver(pi.packageName, isOpen);
	}

	/**
	 * Binds one of the two display lists. The list reference is shared with the activity, which
	 * edits it and then calls notifyDataSetChanged.
	 */
	class AutoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> listData;
		private int layoutID;
		private int[] widgetIDs;
		private String[] flagMapKey;
		Context context;
		AutoRunActivity form;
		private int num;
		
		private class ViewHolder {
			TextView text;
			ImageView img;
			ToggleButton toggle;
		}

		public AutoAdapter(Context context, List<Map<String, Object>> listData,
				int layoutID, String[] flagMapKey, int[] widgetIDs,AutoRunActivity form,int num) {
			this.mInflater = LayoutInflater.from(context);
			this.listData = listData;
			this.layoutID = layoutID;
			this.flagMapKey = flagMapKey;
			this.widgetIDs = widgetIDs;
			this.context = context;
			this.form=form;
			this.num=num;
		}

		public List<Map<String, Object>> getListData() {
			return listData;
		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows get a ViewHolder stored in their tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(layoutID, null);

				holder.text = (TextView) convertView
						.findViewById(widgetIDs[0]);
				holder.img = (ImageView) convertView
						.findViewById(widgetIDs[1]);

				holder.toggle = (ToggleButton) convertView
				.findViewById(R.id.button);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText((String) listData.get(position).get(
					flagMapKey[0]));

			Drawable drawable = (Drawable) listData.get(position).get(
					flagMapKey[1]);
			holder.img.setBackgroundDrawable(drawable);

			final ToggleButton button = holder.toggle;
			// The toggle state comes from the list this adapter shows, not from the row: every row
			// in list 1 is checked and every row in list 2 is unchecked.
			if (num == 1) {
				holder.toggle.setChecked(true);
			} else
				button.setChecked(false);

			if (!isRoot) {
				button.setClickable(false);
				// showRoot is an activity field, so both adapters share it, and the dialog appears
				// only for the first row bound without root.
				if (!showRoot) {
								CustomDialog.Builder customBuilder = new CustomDialog.Builder(
									form);
								customBuilder
										.setTitle(
												DataMethod.getString(form,R.string.not_root))
										.setMessage(getResources().getString(R.string.autorun_root));
								CustomDialog dialog=customBuilder.create();
								dialog.setDismissShort(dialog);
							dialog.show();
								showRoot = true;
							}
				button.setClickable(false);
			} else {
				// The listener is set again on each bind and replaces the one from the row's
				// previous position, so a click always acts on the current position.
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						changeData(position, listData,num);
					}
				});
			}
			return convertView;
		}
	}
}
