/*
 * Lets the user pick one of six blocking modes from a list of table rows and stores the choice as
 * an int index 0 to 5 under key "cutmodel" in the private preferences file SPNAME. onCreate wires
 * the header back button, the custom-mode button that opens HarassCustomMode, and one shared touch
 * listener on all six rows, then checks the radio matching the stored index. onTouch handles each
 * row's press and release. A release saves the index, commits it and closes the screen, so
 * HarassSetting reads the new value in its onResume.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableRow;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;

/**
 * 拦截模式
 * 
 */
public class HarassMode extends Activity implements View.OnTouchListener {
	/**
	 * Same file name HarassSetting opens, which is how the chosen mode reaches that screen's mode
	 * label.
	 */
	private static final String SPNAME = "17vee_safe";
	private SharedPreferences spSettings = null;
	/**
	 * Created once in onCreate and reused by every row release; each release puts one int and
	 * commits it.
	 */
	private SharedPreferences.Editor speEditor = null;
	// 拦截模式控件
	private RadioButton safe_model0 = null;
	private RadioButton safe_model1 = null;
	private RadioButton safe_model2 = null;
	private RadioButton safe_model3 = null;
	private RadioButton safe_model4 = null;
	private RadioButton safe_model5 = null;
	private HeaderView headerView;
	/**
	 * Rows 0 to 5 pair by digit with safe_model0 to safe_model5; a row's touch drives the radio
	 * with the same digit, and the stored value equals that digit.
	 */
	private TableRow safe_tr_cutmodle0 = null;
	private TableRow safe_tr_cutmodle1 = null;
	private TableRow safe_tr_cutmodle2 = null;
	private TableRow safe_tr_cutmodle3 = null;
	private TableRow safe_tr_cutmodle4 = null;
	private TableRow safe_tr_cutmodle5 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_setting_mode);
		spSettings = getSharedPreferences(SPNAME, MODE_PRIVATE);
		speEditor = spSettings.edit();
		headerView = (HeaderView) findViewById(R.id.safe_iv_bl_menu);
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			/**
			 * @param view
			 * @param option
			 *            1-back
			 */
			public void OnHeaderClick(View view, int option) {
				// Only HEADER_BACK is handled; any other option from the header is ignored.
				switch (option) {
				case HeaderView.HEADER_BACK:
					HarassMode.this.finish();
					break;
				}

			}
		});
		// 拦截模式
		safe_model0 = (RadioButton) findViewById(R.id.safe_model0);
		safe_model1 = (RadioButton) findViewById(R.id.safe_model1);
		safe_model2 = (RadioButton) findViewById(R.id.safe_model2);
		safe_model3 = (RadioButton) findViewById(R.id.safe_model3);
		safe_model4 = (RadioButton) findViewById(R.id.safe_model4);
		safe_model5 = (RadioButton) findViewById(R.id.safe_model5);

		safe_tr_cutmodle0 = (TableRow) findViewById(R.id.safe_tr_cutmodle0);
		safe_tr_cutmodle1 = (TableRow) findViewById(R.id.safe_tr_cutmodle1);
		safe_tr_cutmodle2 = (TableRow) findViewById(R.id.safe_tr_cutmodle2);
		safe_tr_cutmodle3 = (TableRow) findViewById(R.id.safe_tr_cutmodle3);
		safe_tr_cutmodle4 = (TableRow) findViewById(R.id.safe_tr_cutmodle4);
		safe_tr_cutmodle5 = (TableRow) findViewById(R.id.safe_tr_cutmodle5);

		// 自定义拦截方式按钮
		Button safe_edit_cutmodel = (Button) findViewById(R.id.safe_edit_cutmodel);

		// With the radios not clickable, a touch on one is not consumed by it and reaches the
		// enclosing row's listener, so selection goes through onTouch, which saves it.
		safe_model0.setClickable(false);
		safe_model1.setClickable(false);
		safe_model2.setClickable(false);
		safe_model3.setClickable(false);
		safe_model4.setClickable(false);
		safe_model5.setClickable(false);

		// 注册触摸事件
		safe_tr_cutmodle0.setOnTouchListener(this);
		safe_tr_cutmodle1.setOnTouchListener(this);
		safe_tr_cutmodle2.setOnTouchListener(this);
		safe_tr_cutmodle3.setOnTouchListener(this);
		safe_tr_cutmodle4.setOnTouchListener(this);
		safe_tr_cutmodle5.setOnTouchListener(this);

		// 自定义拦截按钮
		safe_edit_cutmodel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the custom-mode screen on top of this one; this screen stays open and
				// nothing is read back from it here.
				Intent intent = new Intent(HarassMode.this,
						HarassCustomMode.class);
				startActivity(intent);

			}
		});

		// 模式记录
		int model = spSettings.getInt("cutmodel", 0);
		// A missing key yields 0, so the first row starts checked; a stored value outside 0 to 5
		// matches no case and leaves every radio in its layout state.
		switch (model) {
		case 0:
			safe_model0.setChecked(true);
			break;
		case 1:
			safe_model1.setChecked(true);
			break;
		case 2:
			safe_model2.setChecked(true);
			break;
		case 3:
			safe_model3.setChecked(true);
			break;
		case 4:
			safe_model4.setChecked(true);
			break;
		case 5:
			safe_model5.setChecked(true);
			break;
		}
	}

	@Override
	// 拦截的触屏事件
	public boolean onTouch(View view, MotionEvent event) {
		// This activity is the listener for all six rows, so the view id picks the case.
		// ACTION_DOWN darkens that row; ACTION_UP restores its background, checks only its radio,
		// stores its index and finishes. Other actions such as ACTION_MOVE match neither if and
		// change nothing. Example: pressing and releasing row 3 stores cutmodel = 3, and
		// HarassSetting.onResume then shows setting_cutmo_now3.
		switch (view.getId()) {
		case R.id.safe_tr_cutmodle0:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下背景颜色变深
				safe_tr_cutmodle0.setBackgroundResource(R.drawable.list_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起状态恢复原状，并记录模式
				safe_tr_cutmodle0.setBackgroundResource(R.color.view_bg_color);
				// Checks radio 0 and clears the other five, since the radios cannot be clicked and
				// are driven only from here.
				safe_model0.setChecked(true);
				safe_model1.setChecked(false);
				safe_model2.setChecked(false);
				safe_model3.setChecked(false);
				safe_model4.setChecked(false);
				safe_model5.setChecked(false);
				speEditor.putInt("cutmodel", 0);// 拦截模式
				// commit writes synchronously, so the value is stored before finish hands the
				// screen back to HarassSetting, which reads it in onResume.
				speEditor.commit();
				finish();
			}
			break;
		case R.id.safe_tr_cutmodle1:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下背景颜色变深
				safe_tr_cutmodle1.setBackgroundResource(R.drawable.list_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起状态恢复原状，并记录模式
				safe_tr_cutmodle1.setBackgroundResource(R.color.view_bg_color);
				safe_model0.setChecked(false);
				safe_model1.setChecked(true);
				safe_model2.setChecked(false);
				safe_model3.setChecked(false);
				safe_model4.setChecked(false);
				safe_model5.setChecked(false);
				speEditor.putInt("cutmodel", 1);// 拦截模式
				speEditor.commit();
				finish();
			}
			break;
		case R.id.safe_tr_cutmodle2:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下背景颜色变深
				safe_tr_cutmodle2.setBackgroundResource(R.drawable.list_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起状态恢复原状，并记录模式
				safe_tr_cutmodle2.setBackgroundResource(R.color.view_bg_color);
				safe_model0.setChecked(false);
				safe_model1.setChecked(false);
				safe_model2.setChecked(true);
				safe_model3.setChecked(false);
				safe_model4.setChecked(false);
				safe_model5.setChecked(false);
				speEditor.putInt("cutmodel", 2);// 拦截模式
				speEditor.commit();
				finish();
			}
			break;
		case R.id.safe_tr_cutmodle3:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下背景颜色变深
				safe_tr_cutmodle3.setBackgroundResource(R.drawable.list_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起状态恢复原状，并记录模式
				safe_tr_cutmodle3.setBackgroundResource(R.color.view_bg_color);
				safe_model0.setChecked(false);
				safe_model1.setChecked(false);
				safe_model2.setChecked(false);
				safe_model3.setChecked(true);
				safe_model4.setChecked(false);
				safe_model5.setChecked(false);
				speEditor.putInt("cutmodel", 3);// 拦截模式
				speEditor.commit();
				finish();
			}
			break;
		case R.id.safe_tr_cutmodle4:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下背景颜色变深
				safe_tr_cutmodle4.setBackgroundResource(R.drawable.list_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起状态恢复原状，并记录模式
				safe_tr_cutmodle4.setBackgroundResource(R.color.view_bg_color);
				safe_model0.setChecked(false);
				safe_model1.setChecked(false);
				safe_model2.setChecked(false);
				safe_model3.setChecked(false);
				safe_model4.setChecked(true);
				safe_model5.setChecked(false);
				speEditor.putInt("cutmodel", 4);// 拦截模式
				speEditor.commit();
				finish();
			}
			break;
		case R.id.safe_tr_cutmodle5:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下背景颜色变深
				safe_tr_cutmodle5.setBackgroundResource(R.drawable.list_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起状态恢复原状，并记录模式
				safe_tr_cutmodle5.setBackgroundResource(R.color.view_bg_color);
				safe_model0.setChecked(false);
				safe_model1.setChecked(false);
				safe_model2.setChecked(false);
				safe_model3.setChecked(false);
				safe_model4.setChecked(false);
				safe_model5.setChecked(true);
				speEditor.putInt("cutmodel", 5);// 拦截模式
				speEditor.commit();
				finish();
			}
			break;
		}

		// Returning true for every event, including ACTION_DOWN, consumes it, so the later
		// ACTION_UP of the same gesture is delivered to this listener.
		return true;
	}

}
