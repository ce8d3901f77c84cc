/*
 * Settings screen with three rows: a toggle for the flag stored under name "3" in SettingManager,
 * a row that opens HarassMode, and a row that opens a dialog of four choices stored as
 * "callback_sounds" 0 to 3 in the SPNAME preferences. Picking a dialog row sends its index to the
 * handler, which saves the index, closes the dialog, updates the row label and starts a call to a
 * fixed tel: URI for that index. The mode label is filled in onResume from "cutmodel", so a value
 * saved in HarassMode shows when this screen comes back. The toggle flips the stored flag, swaps
 * its image and notifies NotificationModel.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.model.NotificationModel;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.setting.SettingManager;

/**
 * 屏蔽设置类，包括防骚扰模式 铃声设置
 * 
 */
public class HarassSetting extends Activity {
	// 配置文件名
	private static final String SPNAME = "17vee_safe";
	/**
	 * Shares the file with HarassMode: this class writes callback_sounds and reads cutmodel.
	 */
	private SharedPreferences spSettings = null;
	private SharedPreferences.Editor speEditor = null;
	// 模式设置控件
	private HeaderView headerView;
	private TextView safe_cutmodel;
	/**
	 * Replaced by each showDialog call; the handler dismisses whichever dialog was built last.
	 */
	private Dialog dialog;
	private RadioButton safe_callbacksounds0;
	private RadioButton safe_callbacksounds1;
	private RadioButton safe_callbacksounds2;
	private RadioButton safe_callbacksounds3;
	/**
	 * Label on the sound row, set from the stored index in onCreate and again by the handler after
	 * each choice.
	 */
	private TextView safe_callbacksounds;
	/**
	 * Holds the on/off flag under name "3", kept apart from the SharedPreferences file above.
	 */
	SettingManager settingManager;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper, where views and the dialog may be touched. msg.what is the dialog row index 0
	 * to 3; other values match no case and are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Saving and committing come before the call is started, so the choice is already
				// stored if startActivity then throws.
				speEditor.putInt("callback_sounds", 0);
				speEditor.commit();
				HarassSetting.this.dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(
						R.string.call_answer00));
				Intent callIntent0 = new Intent();
				// ACTION_CALL places the call without a dialer confirmation step and needs the
				// CALL_PHONE permission.
				callIntent0.setAction(Intent.ACTION_CALL);
				Uri callUri0 = Uri.parse("tel:%23%2367%23");
				callIntent0.setData(callUri0);
				// FLAG_ACTIVITY_NEW_TASK starts the call screen in its own task.
				callIntent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HarassSetting.this.startActivity(callIntent0);
				break;
			case 1:
				speEditor.putInt("callback_sounds", 1);
				speEditor.commit();
				HarassSetting.this.dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(
						R.string.call_answer1));
				// Cases 1 to 3 differ from case 0 only in the stored index, the label string and
				// the tel: URI dialed.
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_CALL);
				Uri callUri = Uri.parse("tel:**67*13000000001%23");
				callIntent.setData(callUri);
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HarassSetting.this.startActivity(callIntent);
				break;
			case 2:
				speEditor.putInt("callback_sounds", 2);
				speEditor.commit();
				HarassSetting.this.dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(
						R.string.call_answer2));
				Intent callIntent2 = new Intent();
				callIntent2.setAction(Intent.ACTION_CALL);
				Uri callUri2 = Uri.parse("tel:**67*13444444444%23");
				callIntent2.setData(callUri2);
				callIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HarassSetting.this.startActivity(callIntent2);
				break;
			case 3:
				speEditor.putInt("callback_sounds", 3);
				speEditor.commit();
				HarassSetting.this.dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(
						R.string.call_answer3));
				Intent callIntent3 = new Intent();
				callIntent3.setAction(Intent.ACTION_CALL);
				Uri callUri3 = Uri.parse("tel:**67*13000000002%23");
				callIntent3.setData(callUri3);
				callIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HarassSetting.this.startActivity(callIntent3);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, as in HarassMode.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_setting);
		settingManager = SettingManager
				.getInstance(getApplicationContext());
		spSettings = getSharedPreferences(SPNAME, MODE_PRIVATE);
		speEditor = spSettings.edit();
		RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.switchlayout);
		RelativeLayout modeLayout = (RelativeLayout) findViewById(R.id.modelayout);
		RelativeLayout soundLayout = (RelativeLayout) findViewById(R.id.soundlayout);
		// Declared final so the anonymous click listener on the switch row can change this image.
		final ImageView switchImage = (ImageView) findViewById(R.id.switchimg);
		// 铃声设置
		soundLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Builds a new dialog on each click and keeps it in the field the handler later
				// dismisses.
				dialog = showDialog();
				dialog.show();
			}
		});
		// 模式设置
		modeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HarassSetting.this,
						HarassMode.class);
				startActivity(intent);
			}
		});
		// 拦截设置
		switchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 判断拦截是否开启
				boolean status = settingManager.getSettingFromName("3");
				// The flag is read fresh on each click and inverted: true becomes false with the
				// closed image, false becomes true with the open image.
				if (status) {
					switchImage.setImageResource(R.drawable.toggle_close);
					settingManager.saveSettingFromName("3", false);
				} else {
					switchImage.setImageResource(R.drawable.toggle_open);
					settingManager.saveSettingFromName("3", true);
				}
				
				speEditor.commit();
				// 通知后台
				NotificationModel.getInstance(HarassSetting.this).onChange(1);

			}

		});
		// 铃声记录
		safe_callbacksounds = (TextView) findViewById(R.id.soundtext);
		// A missing key gives 0 and the call_answer00 label; values outside 0 to 3 leave the
		// layout's own text.
		int soundModel = spSettings.getInt("callback_sounds", 0);
		switch (soundModel) {
		case 0:
			safe_callbacksounds.setText(getResources().getString(
					R.string.call_answer00));
			break;
		case 1:
			safe_callbacksounds.setText(getResources().getString(
					R.string.call_answer1));
			break;
		case 2:
			safe_callbacksounds.setText(getResources().getString(
					R.string.call_answer2));
			break;
		case 3:
			safe_callbacksounds
					.setText(getResources().getString(R.string.call_answer3));
			break;
		}

		// 模式记录
		safe_cutmodel = (TextView) findViewById(R.id.modetext);

		headerView = (HeaderView) findViewById(R.id.header);
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			/**
			 * @param view
			 * @param option
			 *            1-back
			 */
			public void OnHeaderClick(View view, int option) {
				// Only HEADER_BACK closes the screen; other options do nothing.
				switch (option) {
				case HeaderView.HEADER_BACK:
					HarassSetting.this.finish();
					break;
				}

			}
		});
		// Sets the initial toggle image from the stored flag: true shows toggle_open, false shows
		// toggle_close.
		boolean status = settingManager.getSettingFromName("3");
		if (status) {
			switchImage.setImageResource(R.drawable.toggle_open);

		} else {
			switchImage.setImageResource(R.drawable.toggle_close);
		}
		// 判断是否开启保留等待音设置
	}

	// dailog弹出
	Dialog showDialog() {

		// A new Dialog with its own inflated view is made on each call, so the radio fields point
		// at the buttons of the latest dialog.
		dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.harass_callback_dialog, null);
		dialog.setContentView(view);
		safe_callbacksounds0 = (RadioButton) view
				.findViewById(R.id.safe_callbacksounds00);
		safe_callbacksounds1 = (RadioButton) view
				.findViewById(R.id.safe_callbacksounds1);
		safe_callbacksounds2 = (RadioButton) view
				.findViewById(R.id.safe_callbacksounds2);
		safe_callbacksounds3 = (RadioButton) view
				.findViewById(R.id.safe_callbacksounds3);

		// Not clickable, so touches pass to the row listeners below, which set the checks and send
		// the choice.
		safe_callbacksounds0.setClickable(false);
		safe_callbacksounds1.setClickable(false);
		safe_callbacksounds2.setClickable(false);
		safe_callbacksounds3.setClickable(false);

		// tableRow0, 2, 3 and 4 map in that order to indices 0, 1, 2 and 3 in the radios and the
		// handler.
		TableRow tableRow0 = (TableRow) view.findViewById(R.id.tableRow0);
		TableRow tableRow2 = (TableRow) view.findViewById(R.id.tableRow2);
		TableRow tableRow3 = (TableRow) view.findViewById(R.id.tableRow3);
		TableRow tableRow4 = (TableRow) view.findViewById(R.id.tableRow4);

		// 初始化铃声设置

		int soundModel = spSettings.getInt("callback_sounds", 0);
		// Pre-checks the stored choice; with the key missing the first radio is checked.
		switch (soundModel) {
		case 0:
			safe_callbacksounds0.setChecked(true);
			break;
		case 1:
			safe_callbacksounds1.setChecked(true);
			break;
		case 2:
			safe_callbacksounds2.setChecked(true);
			break;
		case 3:
			safe_callbacksounds3.setChecked(true);
			break;
		}

		// Every touch is consumed; only the release sends the choice.
		tableRow0.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The background reset and radio checks run on each event of the gesture, so the
				// radio shows the new choice from the first press.
				tableRow0.setBackgroundResource(R.color.view_bg_color);
				safe_callbacksounds0.setChecked(true);
				safe_callbacksounds1.setChecked(false);
				safe_callbacksounds2.setChecked(false);
				safe_callbacksounds3.setChecked(false);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Posts to the handler rather than acting here; the message is processed after
					// this touch callback returns.
					handler.sendEmptyMessage(0);
				}
				return true;
			}
		});

		tableRow2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tableRow2.setBackgroundResource(R.color.view_bg_color);
				safe_callbacksounds0.setChecked(false);
				safe_callbacksounds1.setChecked(true);
				safe_callbacksounds2.setChecked(false);
				safe_callbacksounds3.setChecked(false);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(1);
				}
				return true;
			}
		});

		tableRow3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tableRow3.setBackgroundResource(R.color.view_bg_color);
				safe_callbacksounds0.setChecked(false);
				safe_callbacksounds1.setChecked(false);
				safe_callbacksounds2.setChecked(true);
				safe_callbacksounds3.setChecked(false);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(2);
				}
				return true;
			}
		});

		tableRow4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tableRow4.setBackgroundResource(R.color.view_bg_color);
				safe_callbacksounds0.setChecked(false);
				safe_callbacksounds1.setChecked(false);
				safe_callbacksounds2.setChecked(false);
				safe_callbacksounds3.setChecked(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(3);
				}
				return true;
			}
		});

		return dialog;

	}

	// 重写onresume
	protected void onResume() {
		super.onResume();
		// 初始当前拦截模式
		int model = spSettings.getInt("cutmodel", 0);
		// Runs on first show and on each return, for example after HarassMode finishes, so the
		// label reflects the latest committed cutmodel. Example: cutmodel = 4 gives
		// setting_cutmo_now4; 0 or a missing key gives setting_cutmo_now; values outside 0 to 5
		// keep the previous text.
		switch (model) {
		case 0:
			safe_cutmodel.setText(getResources().getString(
					R.string.setting_cutmo_now));
			break;
		case 1:
			safe_cutmodel.setText(getResources().getString(
					R.string.setting_cutmo_now1));
			break;
		case 2:
			safe_cutmodel.setText(getResources().getString(
					R.string.setting_cutmo_now2));
			break;
		case 3:
			safe_cutmodel.setText(getResources().getString(
					R.string.setting_cutmo_now3));
			break;
		case 4:
			safe_cutmodel.setText(getResources().getString(
					R.string.setting_cutmo_now4));
			break;
		case 5:
			safe_cutmodel.setText(getResources().getString(
					R.string.setting_cutmo_now5));
			break;
		}
	}

}
