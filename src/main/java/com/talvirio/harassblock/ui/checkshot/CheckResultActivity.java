/*
 * Shows the results of a phone check as three tabs, each hosting its own activity started from an
 * Intent: dangerous apps, autorun items and virus results. onCreate reads the lists and counts
 * from the starting intent's extras and labels the three radio buttons with those counts.
 * setupIntent then repackages the lists into the tab intents, and only after that does setupTab
 * add the tabs. The bottom radio group, horizontal flings and the selected tab are kept in step
 * through currentTabID. The header back button and the Back key both finish with result code 1.
 */
package com.talvirio.harassblock.ui.checkshot;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CustomTabHost;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.DataMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckResultActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,
		TabHost.OnTabChangeListener, GestureDetector.OnGestureListener {

	private RadioGroup radioGroup;
	private CustomTabHost tabHost;

	private Intent dangerIntent, autoIntent, virusIntent;

	/**
	 * Index of the selected tab, 0 to 2, first read from the "id" extra and then updated by radio
	 * buttons and flings.
	 */
	private int currentTabID = 0;
	private GestureDetector gestureDetector;
	/**
	 * Minimum horizontal distance in pixels between the down and up points of a fling before it
	 * switches tabs.
	 */
	private static final int FLING_DISTANCE = 120;

	List<PackageInfo> permissionList;
	List<PackageInfo> virusList;
	List<ComponentInfo> componentList;
	ArrayList<HashMap<Boolean, PackageInfo>> appForbidList;
	ArrayList<HashMap<Boolean, PackageInfo>> appAutoList;
	/**
	 * Shown in the first two radio button labels; both stay 0 when the intent has no extras.
	 */
	int dangerCount;
	int autoCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkshot_result);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			currentTabID = bundle.getInt("id");

			ArrayList<List<PackageInfo>> relist = (ArrayList<List<PackageInfo>>) bundle
					.getSerializable("permission");
			// Each list arrives wrapped in a one-element ArrayList, and get(0) unwraps the inner
			// list.
			permissionList = relist.get(0);
			ArrayList<List<ComponentInfo>> alist = (ArrayList<List<ComponentInfo>>) bundle.getSerializable("compoent");
			componentList = alist.get(0);
			appAutoList = (ArrayList<HashMap<Boolean, PackageInfo>>) bundle.getSerializable("auto");
			appForbidList = (ArrayList<HashMap<Boolean, PackageInfo>>) bundle.getSerializable("auto_forbid");
			dangerCount = bundle.getInt("perCount");
			autoCount = bundle.getInt("autoCount");
		}

		RadioButton rb;
		rb = (RadioButton) findViewById(R.id.radio_button0);
		rb.setOnCheckedChangeListener(this);
		rb.setText(DataMethod.getString(this,R.string.dangersoft_item, dangerCount));
		rb = (RadioButton) findViewById(R.id.radio_button1);
		rb.setOnCheckedChangeListener(this);
		rb.setText(DataMethod.getString(this, R.string.autorun_item, autoCount));
		rb = (RadioButton) findViewById(R.id.radio_button2);
		rb.setOnCheckedChangeListener(this);
		// The virus label is always built with a count of 0.
		rb.setText(DataMethod.getString(this,R.string.virus_item, 0));

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);

		// setupIntent must run before setupTab, because the tab specs take the intents it builds
		// and would otherwise get null content.
		setupIntent();
		setupTab();

		// The activity is its own gesture listener, and touches reach the detector through
		// dispatchTouchEvent below.
		gestureDetector = new GestureDetector(this);
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		HeaderView hv = (HeaderView) this.findViewById(R.id.phonetester_2_header);
		hv.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

			public void OnHeaderClick(View v, int item) {
				switch (item) {
				case HeaderView.HEADER_BACK:
					showBack();
				break;
				default:
				break;
				}
			}
		});
	}

	/**
	 * The autorun intent gets the component list rewrapped in a one-element list plus both autorun
	 * map lists. The danger intent gets the permission list rewrapped the same way, and the virus
	 * intent gets no extras.
	 */
	private void setupIntent() {

		Bundle bundle = new Bundle();
		ArrayList<List<ComponentInfo>> alist = new ArrayList<List<ComponentInfo>>();
		alist.add(componentList);
		bundle.putParcelableArrayList("compoent", (ArrayList) alist);
		bundle.putSerializable("auto", appAutoList);
		bundle.putSerializable("auto_forbid", appForbidList);
		autoIntent = new Intent(this, AutoRunActivity.class);
		autoIntent.putExtras(bundle);

		Bundle dangerBundle = new Bundle();
		ArrayList<List<PackageInfo>> relist = new ArrayList<List<PackageInfo>>();
		relist.add(permissionList);
		dangerBundle.putParcelableArrayList("permission", (ArrayList) relist);
		dangerIntent = new Intent(this, DangerAppActivity.class);
		dangerIntent.putExtras(dangerBundle);

		virusIntent = new Intent(this,VirusActivity.class);
	}

	private void setupTab() {

		tabHost = (CustomTabHost)this.getTabHost();
		tabHost.setup();

		tabHost.addTab(buildTabSpec("tab1", R.string.phonetester_tab1, 0, dangerIntent));
		tabHost.addTab(buildTabSpec("tab2", R.string.phonetester_tab2, 0, autoIntent));
		tabHost.addTab(buildTabSpec("tab3", R.string.phonetester_tab3, 0, virusIntent));

		// The radio group's children must be in the same order as the tabs for getChildAt to find
		// the matching button. Checking it fires onCheckedChanged, which selects the same tab
		// again by tag.
		tabHost.setCurrentTab(currentTabID);
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(currentTabID);
		radioButton.setChecked(true);
	}

	private TabHost.TabSpec buildTabSpec(String tag, int name, int icon, Intent intent) {
		return tabHost.newTabSpec(tag).setIndicator(getString(name)).setContent(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		//被GestureDetector监听的，将action变为CANCEL
		if (gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		// Every touch passes through the gesture detector before the tab content sees it, so a
		// recognised gesture reaches the children as a cancel.
		return super.dispatchTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only the newly checked button selects a tab by tag and
		// updates currentTabID.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0: 
				tabHost.setCurrentTabByTag("tab1"); 
				currentTabID = 0;
			break;
			case R.id.radio_button1: 
				tabHost.setCurrentTabByTag("tab2"); 
				currentTabID = 1;
			break; 
			case R.id.radio_button2: 
				tabHost.setCurrentTabByTag("tab3"); 
				currentTabID = 2;
			break; 
			default: break; 
			}
		}
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A positive distance means the finger moved left, which goes to the next tab, and a
		// negative one goes to the previous tab, wrapping at both ends. For example, on tab 2 a
		// swipe from x=300 to x=150 gives dis=150, so i=1 and currentTabID=3, which wraps to 0.
		// Checking radio button 0 then switches the tab through onCheckedChanged.
		float dis = e1.getX() - e2.getX();
		if (dis <= -FLING_DISTANCE || dis >= FLING_DISTANCE) {
			int i = dis < 0 ? -1 : 1;
			currentTabID = tabHost.getCurrentTab() + i;
			if (currentTabID < 0)
				currentTabID = tabHost.getTabCount() - 1;
			if (currentTabID >= tabHost.getTabCount())
				currentTabID = 0;
			RadioButton rb = (RadioButton) radioGroup.getChildAt(currentTabID);
			rb.setChecked(true);
		}
		// Returns false, so dispatchTouchEvent does not turn the up event into a cancel even when
		// the tab changed.
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public void onTabChanged(String tabId) {
	}
	
	/**
	 * 退出检测结果界面
	 */
	public void showBack(){
		returnMain();
	}
	
	/**
	 * Both the header back button and the Back key end here.
	 */
	private void returnMain() {
		setResult(1);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press acts, and repeats from a held key are ignored. Every key, Back
		// included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showBack();
		}
		return false;
	}
	
}
