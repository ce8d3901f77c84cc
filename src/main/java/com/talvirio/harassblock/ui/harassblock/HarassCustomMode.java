/*
 * Shows six on/off switches for custom blocking and keeps each one in a private preferences file
 * under the key "safe_userplan_N", where N is 0, 1, 2, 4, 6 or 7. onCreate reads every stored
 * value and sets the matching row's icon and label. onTouch then flips one value each time a row
 * is released, redraws that row and commits the change at once. Both methods share the same
 * preferences object and editor. Both also use the same mapping from value to icon and text, so
 * the screen matches the stored state after a restart.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;

/**
 * 自定义模式
 */
public class HarassCustomMode extends Activity implements View.OnTouchListener{
	/**
	 * The three groups use the same suffixes; the row, icon and label with one suffix form one
	 * switch, and that suffix also names its preference key.
	 */
	private TextView user_plan0,user_plan1,user_plan2,user_plan4,user_plan6,user_plan7;
	private TableRow safe_tr_0,safe_tr_1,safe_tr_2,safe_tr_4,safe_tr_6,safe_tr_7;
	private ImageView safe_userplan_0,safe_userplan_1,safe_userplan_2,safe_userplan_4,safe_userplan_6,safe_userplan_7;
	private HeaderView headerView;
	/**
	 * Both are set in onCreate before any row can be touched; onTouch reuses the one editor for
	 * every switch.
	 */
	private SharedPreferences spSettings = null;
	private SharedPreferences.Editor speEditor = null;
	/**
	 * Any code that reads these switch values must open the preferences under this exact name and
	 * use the same keys.
	 */
	private static final String SPNAME = "17vee_safe";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate and setContentView, because the window rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView( R.layout.harass_setting_custom);
		headerView = (HeaderView) findViewById(R.id.safe_iv_bl_menu);
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			
			@Override
			public void OnHeaderClick(View v, int option) {
				// Only the back option is handled here; any other header option falls through and
				// does nothing on this screen.
				switch (option) {
				case HeaderView.HEADER_BACK:

					HarassCustomMode.this.finish();
					break;
				}
			}
		});
		// MODE_PRIVATE keeps the file readable only by this app.
		spSettings = getSharedPreferences(SPNAME, MODE_PRIVATE);
		speEditor = spSettings.edit();
		
		safe_userplan_0 = (ImageView) findViewById(R.id.safe_userplan_0);	
		safe_userplan_1 = (ImageView) findViewById(R.id.safe_userplan_1);	
		safe_userplan_2 = (ImageView) findViewById(R.id.safe_userplan_2);	
		safe_userplan_4 = (ImageView) findViewById(R.id.safe_userplan_4);
		safe_userplan_6 = (ImageView) findViewById(R.id.safe_userplan_6);
		safe_userplan_7 = (ImageView) findViewById(R.id.safe_userplan_7);
		
		safe_tr_0 = (TableRow) findViewById(R.id.safe_tr_0);
		safe_tr_1 = (TableRow) findViewById(R.id.safe_tr_1);
		safe_tr_2 = (TableRow) findViewById(R.id.safe_tr_2);
		safe_tr_4 = (TableRow) findViewById(R.id.safe_tr_4);
		safe_tr_6 = (TableRow) findViewById(R.id.safe_tr_6);
		safe_tr_7 = (TableRow) findViewById(R.id.safe_tr_7);
		
		// All six rows share this activity as their touch listener, and onTouch tells them apart
		// by view id.
		safe_tr_0.setOnTouchListener(this);
		safe_tr_1.setOnTouchListener(this);
		safe_tr_2.setOnTouchListener(this);
		safe_tr_4.setOnTouchListener(this);
		safe_tr_6.setOnTouchListener(this);
		safe_tr_7.setOnTouchListener(this);
		
		user_plan0 = (TextView) findViewById(R.id.tv_user_plan0);
		user_plan1 = (TextView) findViewById(R.id.tv_user_plan1);
		user_plan2 = (TextView) findViewById(R.id.tv_user_plan2);
		user_plan4 = (TextView) findViewById(R.id.tv_user_plan4);
		user_plan6 = (TextView) findViewById(R.id.tv_user_plan6);
		user_plan7 = (TextView) findViewById(R.id.tv_user_plan7);
		
		/********修改开关的图片*********/
		boolean userplan_0 = spSettings.getBoolean("safe_userplan_0", false);
		// A key that was never written reads as false, so a fresh install shows each switch with
		// the lanjie icon and the cut text. A stored true shows jieshou with nocut.
		if(!userplan_0){
			safe_userplan_0.setImageResource(R.drawable.lanjie);
			//将Safe_userplan_0下面的TextView显示成拦截文字
			user_plan0.setText(this.getResources().getString(R.string.cut));
		}else{
			safe_userplan_0.setImageResource(R.drawable.jieshou);
			//将Safe_userplan_0下面的TextView显示成不拦截文字
			user_plan0.setText(this.getResources().getString(R.string.nocut));
		}
		boolean userplan_1 = spSettings.getBoolean("safe_userplan_1", false);
		if(!userplan_1){
			safe_userplan_1.setImageResource(R.drawable.lanjie);
			//将Safe_userplan_1下面的TextView显示成拦截文字
			user_plan1.setText(this.getResources().getString(R.string.cut));
		}else{
			safe_userplan_1.setImageResource(R.drawable.jieshou);
			//将Safe_userplan_1下面的TextView显示成不拦截文字
			user_plan1.setText(this.getResources().getString(R.string.nocut));
		}
		boolean userplan_2 = spSettings.getBoolean("safe_userplan_2", false);
		if(!userplan_2){
			safe_userplan_2.setImageResource(R.drawable.lanjie);
			//将Safe_userplan_2下面的TextView显示成拦截文字
			user_plan2.setText(this.getResources().getString(R.string.cut));
		}else{
			safe_userplan_2.setImageResource(R.drawable.jieshou);
			//将Safe_userplan_2下面的TextView显示成不拦截文字
			user_plan2.setText(this.getResources().getString(R.string.nocut));
		}
		boolean userplan_4 = spSettings.getBoolean("safe_userplan_4", false);
		// Switch 4 uses the toggle_open and toggle_close images instead of lanjie and jieshou, but
		// keeps the same rule: false gives open with cut, and true gives close with nocut.
		if(!userplan_4){
			safe_userplan_4.setImageResource(R.drawable.toggle_open);
			//将Safe_userplan_4下面的TextView显示成拦截文字
			user_plan4.setText(this.getResources().getString(R.string.cut));
		}else{
			safe_userplan_4.setImageResource(R.drawable.toggle_close);
			//将Safe_userplan_4下面的TextView显示成不拦截文字
			user_plan4.setText(this.getResources().getString(R.string.nocut));
		}
		boolean userplan_6 = spSettings.getBoolean("safe_userplan_6", false);
		if(!userplan_6){
			safe_userplan_6.setImageResource(R.drawable.lanjie);
			//将Safe_userplan_6下面的TextView显示成拦截文字
			user_plan6.setText(this.getResources().getString(R.string.cut));
		}else{
			safe_userplan_6.setImageResource(R.drawable.jieshou);
			//将Safe_userplan_6下面的TextView显示成不拦截文字
			user_plan6.setText(this.getResources().getString(R.string.nocut));
		}
		boolean userplan_7 = spSettings.getBoolean("safe_userplan_7", false);
		if(!userplan_7){
			safe_userplan_7.setImageResource(R.drawable.lanjie);
			//将Safe_userplan_7下面的TextView显示成拦截文字
			user_plan7.setText(this.getResources().getString(R.string.cut));
		}else{
			safe_userplan_7.setImageResource(R.drawable.jieshou);
			//将Safe_userplan_7下面的TextView显示成不拦截文字
			user_plan7.setText(this.getResources().getString(R.string.nocut));
		}		
	}	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each case handles one row in the same way: the pressed background on ACTION_DOWN, then
		// the toggle on ACTION_UP. Other actions, such as ACTION_MOVE, change nothing.
		switch (v.getId()) {
		case R.id.safe_tr_0:
			// This shows press feedback only; the stored value does not change until the finger is
			// lifted.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				safe_tr_0.setBackgroundResource(R.drawable.list_bg);
			}
			// On release, the row's normal background is restored. The current value is read
			// (default false), its negation is written, and the icon and label are redrawn to
			// match. For example, if true is stored, false is written and the row shows lanjie
			// with cut. This drawing must agree with the branch in onCreate, or the screen will
			// disagree after a restart.
			if(event.getAction() == MotionEvent.ACTION_UP){
				safe_tr_0.setBackgroundResource(R.color.view_bg_color);
				boolean userplan_0 = spSettings.getBoolean("safe_userplan_0", false);
				if(userplan_0){
					speEditor.putBoolean("safe_userplan_0", false);
					safe_userplan_0.setImageResource(R.drawable.lanjie);
					//将Safe_userplan_0下面的TextView显示成拦截文字
					user_plan0.setText(this.getResources().getString(R.string.cut));
				}else{
					speEditor.putBoolean("safe_userplan_0", true);
					safe_userplan_0.setImageResource(R.drawable.jieshou);
					//将Safe_userplan_0下面的TextView显示成不拦截文字
					user_plan0.setText(this.getResources().getString(R.string.nocut));
				}
				// A put stays invisible to getBoolean until commit, so without this a second tap
				// would read the old value and write the same result again. commit also writes to
				// storage before it returns.
				speEditor.commit();
			}
			break;
		case R.id.safe_tr_1:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				safe_tr_1.setBackgroundResource(R.drawable.list_bg);
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				safe_tr_1.setBackgroundResource(R.color.view_bg_color);
				boolean userplan_1 = spSettings.getBoolean("safe_userplan_1", false);
				if(userplan_1){
					speEditor.putBoolean("safe_userplan_1", false);
					safe_userplan_1.setImageResource(R.drawable.lanjie);
					//将Safe_userplan_1下面的TextView显示成拦截文字
					user_plan1.setText(this.getResources().getString(R.string.cut));
				}else{
					speEditor.putBoolean("safe_userplan_1", true);
					safe_userplan_1.setImageResource(R.drawable.jieshou);
					//将Safe_userplan_1下面的TextView显示成不拦截文字
					user_plan1.setText(this.getResources().getString(R.string.nocut));
				}
				speEditor.commit();
			}
			break;
		case R.id.safe_tr_2:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				safe_tr_2.setBackgroundResource(R.drawable.list_bg);
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				safe_tr_2.setBackgroundResource(R.color.view_bg_color);
				boolean userplan_2 = spSettings.getBoolean("safe_userplan_2", false);
				if(userplan_2){
					speEditor.putBoolean("safe_userplan_2", false);
					safe_userplan_2.setImageResource(R.drawable.lanjie);
					//将Safe_userplan_2下面的TextView显示成拦截文字
					user_plan2.setText(this.getResources().getString(R.string.cut));
				}else{
					speEditor.putBoolean("safe_userplan_2", true);
					safe_userplan_2.setImageResource(R.drawable.jieshou);
					//将Safe_userplan_2下面的TextView显示成不拦截文字
					user_plan2.setText(this.getResources().getString(R.string.nocut));
				}
				speEditor.commit();
			}
			break;
		case R.id.safe_tr_4:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				safe_tr_4.setBackgroundResource(R.drawable.list_bg);
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				safe_tr_4.setBackgroundResource(R.color.view_bg_color);
				boolean userplan_4 = spSettings.getBoolean("safe_userplan_4", false);
				// As in onCreate, switch 4 swaps toggle images instead of lanjie and jieshou.
				if(userplan_4){
					speEditor.putBoolean("safe_userplan_4", false);
					safe_userplan_4.setImageResource(R.drawable.toggle_open);
					//将Safe_userplan_4下面的TextView显示成拦截文字
					user_plan4.setText(this.getResources().getString(R.string.cut));
				}else{
					speEditor.putBoolean("safe_userplan_4", true);
					safe_userplan_4.setImageResource(R.drawable.toggle_close);
					//将Safe_userplan_4下面的TextView显示成不拦截文字
					user_plan4.setText(this.getResources().getString(R.string.nocut));
				}
				speEditor.commit();
			}
			break;
		case R.id.safe_tr_6:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				safe_tr_6.setBackgroundResource(R.drawable.list_bg);
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				safe_tr_6.setBackgroundResource(R.color.view_bg_color);
				boolean userplan_6 = spSettings.getBoolean("safe_userplan_6", false);
				if(userplan_6){
					speEditor.putBoolean("safe_userplan_6", false);
					safe_userplan_6.setImageResource(R.drawable.lanjie);
					//将Safe_userplan_6下面的TextView显示成拦截文字
					user_plan6.setText(this.getResources().getString(R.string.cut));
				}else{
					speEditor.putBoolean("safe_userplan_6", true);
					safe_userplan_6.setImageResource(R.drawable.jieshou);
					//将Safe_userplan_6下面的TextView显示成不拦截文字
					user_plan6.setText(this.getResources().getString(R.string.nocut));
				}
				speEditor.commit();
			}
			break;
		case R.id.safe_tr_7:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				safe_tr_7.setBackgroundResource(R.drawable.list_bg);
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				safe_tr_7.setBackgroundResource(R.color.view_bg_color);
				boolean userplan_7 = spSettings.getBoolean("safe_userplan_7", false);
				if(userplan_7){
					speEditor.putBoolean("safe_userplan_7", false);
					safe_userplan_7.setImageResource(R.drawable.lanjie);
					//将Safe_userplan_7下面的TextView显示成拦截文字
					user_plan7.setText(this.getResources().getString(R.string.cut));
				}else{
					speEditor.putBoolean("safe_userplan_7", true);
					safe_userplan_7.setImageResource(R.drawable.jieshou);
					//将Safe_userplan_7下面的TextView显示成不拦截文字
					user_plan7.setText(this.getResources().getString(R.string.nocut));
				}
				speEditor.commit();
			}
			
			break;	
		}
		// Returning true consumes every event, including ACTION_DOWN. If ACTION_DOWN were not
		// consumed, this listener would not receive the ACTION_UP for that gesture, and the toggle
		// would never run.
		return true;
	}	
}
