/*
 * A settings screen for call and message blocking. It has a toggle for blocking, an entry into the
 * blocking-mode screen, and a dialog for the caller-facing sound choice, plus a short list of
 * update, about and share actions. onCreate builds the extra-action list from string arrays
 * through initData, then wires the header, feedback row and list clicks, and calls harassSetting.
 * harassSetting binds the toggle, mode and sound rows to the "callback_sounds" preference and the
 * SettingManager entry "3". The sound dialog's rows post a message to a main-thread Handler, which
 * saves the choice, updates the label and starts a call intent. onResume refreshes the mode label
 * from the same preferences file.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatenex.stat.utils.CheckVersionUtil;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.model.NotificationModel;
import com.talvirio.harassblock.ui.setting.FeedbackActivity;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.Log;
import com.talvirio.harassblock.util.harassblock.CursorManager;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * spSettings and speEditor are shared by harassSetting, showDialog, the handler and onResume. They
 * are assigned in harassSetting, so that method must run in onCreate before any of the others can
 * use them.
 */
public class HarassSettingActivity extends Activity {
	private HeaderView headerView;
	private RelativeLayout feedback;
	private List<SettingItem> listDataOther;
	private ListView listViewOther;
	private SettingAdapter adapterOther;
	/**
	 * Icons for toggle rows, picked by list position. getView uses them only when an item's
	 * bToggleItem is true.
	 */
	Integer[] itemIcon = new Integer[] { R.drawable.phonewrap,
			R.drawable.notification, R.drawable.perm };
	String[] itemStrings;
	String[] itemRealStrings;
	String[] itemExtendString;
	/**
	 * Icons for the extra-action rows, picked by list position in the order update, about, share.
	 * This matches positions 0, 1 and 2 in the item click handler, so the list can hold at most
	 * three rows.
	 */
	Integer[] itemExtendIcon = new Integer[] { R.drawable.update,
			R.drawable.about, R.drawable.share };
	String[] itemRealStrings_des;
	String[] itemExtendString_des;
	SettingManager settingManager;
	private TextView safe_cutmodel;
	private TextView safe_callbacksounds;
	private RadioButton safe_callbacksounds0;
	private RadioButton safe_callbacksounds1;
	private RadioButton safe_callbacksounds2;
	private RadioButton safe_callbacksounds3;
	private SharedPreferences spSettings = null;
	private SharedPreferences.Editor speEditor = null;
	ProgressDialog progressDialog;
	private Dialog dialog;
	private String[] mTabItemTextId;
	private String originalSmsTitle;
	private String originalCallTitle;
	int smscount;
	int callcount;
	/**
	 * SMS and CALL are used both as the index for unread-count lookups and as tab values in
	 * initData.
	 */
	private final static int SMS = 0;
	private final static int CALL = 1;
	private static final String SPNAME = "17vee_safe";
	Bundle bundle;
	int currentTab;
	/**
	 * Tab activity classes, indexed in the same SMS-then-CALL order as mTabItemTextId.
	 */
	private Class[] mTabItemClass = { SmsActivity.class, CallActivity.class, };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_settingactivity);
		initData();
		// initData must run before the adapter is built because it fills listDataOther.
		adapterOther = new SettingAdapter(this, listDataOther, false);
		headerView = (HeaderView) findViewById(R.id.privacy_setting_header);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				feedback();
			}
		});
		// Only the back option is handled; any other header option is ignored.
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			@Override
			public void OnHeaderClick(View v, int option) {
				switch (option) {
				case HeaderView.HEADER_BACK:
					finish();
					break;
				default:
					break;
				}
			}
		});
		listViewOther = (ListView) findViewById(R.id.updateShareAbout);
		listViewOther.setAdapter(adapterOther);

		// Positions map to the row order of the setting_extra array. A position outside 0..2 does
		// nothing.
		listViewOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (parent.getId()) {

				case R.id.updateShareAbout:
					if (position == 0) {
						update();
					} else if (position == 1) {
						about();
					} else if (position == 2) {
						share();
					}

					break;
				default:
					break;
				}

			}
		});
		// 设置开关和模式及提示音播放等列表的事件
		harassSetting();
	}

	/**
	 * Creates the preference handle and editor before any listener can fire. It then sets the
	 * sound label and toggle image from the stored values, so the screen shows saved state on
	 * entry.
	 */
	public void harassSetting() {
		settingManager= SettingManager.getInstance(getApplicationContext());
		spSettings = getSharedPreferences(SPNAME, MODE_PRIVATE);
		speEditor = spSettings.edit();
		RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.switchlayout);
		RelativeLayout modeLayout = (RelativeLayout) findViewById(R.id.modelayout);
		RelativeLayout soundLayout = (RelativeLayout) findViewById(R.id.soundlayout);
		final ImageView switchImage = (ImageView) findViewById(R.id.switchimg);
		// 提示音设置
		soundLayout.setOnClickListener(new View.OnClickListener() {
			// A fresh dialog is built on every tap, and the dialog field is replaced. The handler
			// dismisses whichever dialog was built last.
			public void onClick(View v) {
				dialog = showDialog();
				dialog.show();
			}
		});
		// 拦截模式设置
		modeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HarassSettingActivity.this, HarassMode.class);
				startActivity(intent);
			}
		});
		// 拦截开关设置
		switchLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle flips whatever value is stored now. The image shows the new state:
				// stored true becomes false and shows toggle_close.
				boolean status = settingManager.getSettingFromName("3");
				if (status) {
					switchImage.setImageResource(R.drawable.toggle_close);
					settingManager.saveSettingFromName("3",false);
				} else {
					switchImage.setImageResource(R.drawable.toggle_open);
					settingManager.saveSettingFromName("3",true);
				}
				speEditor.commit();
				// Tells the notification model that the setting changed right after the new value
				// is saved.
				NotificationModel.getInstance(HarassSettingActivity.this).onChange(1);
			}
		});

		safe_callbacksounds = (TextView) findViewById(R.id.soundtext);
		// Values 0 to 3 each choose a label. Any other stored value leaves the layout's default
		// text in place.
		int soundModel = spSettings.getInt("callback_sounds", 0);
		switch (soundModel) {
		case 0:
			safe_callbacksounds.setText(getResources().getString(R.string.call_answer00));
			break;
		case 1:
			safe_callbacksounds.setText(getResources().getString(R.string.call_answer1));
			break;
		case 2:
			safe_callbacksounds.setText(getResources().getString(R.string.call_answer2));
			break;
		case 3:
			safe_callbacksounds.setText(getResources().getString(R.string.call_answer3));
			break;
		default:
			break;
		}
		safe_cutmodel = (TextView) findViewById(R.id.modetext);
		// Same check as the click listener, run once at setup so the toggle image matches the
		// stored value.
		boolean status = settingManager.getSettingFromName("3");
		if (status) {
			switchImage.setImageResource(R.drawable.toggle_open);
		} else {
			switchImage.setImageResource(R.drawable.toggle_close);
		}

	}

	// 提示音选择框
	Dialog showDialog() {
		// The dialog is stored in the field as well as returned, because the handler later
		// dismisses it through the field.
		dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.harass_callback_dialog, null);
		dialog.setContentView(view);
		safe_callbacksounds0 = (RadioButton) view.findViewById(R.id.safe_callbacksounds00);
		safe_callbacksounds1 = (RadioButton) view.findViewById(R.id.safe_callbacksounds1);
		safe_callbacksounds2 = (RadioButton) view.findViewById(R.id.safe_callbacksounds2);
		safe_callbacksounds3 = (RadioButton) view.findViewById(R.id.safe_callbacksounds3);
		// The radio buttons are not clickable, so the selection changes only through the row touch
		// listeners below. Each listener keeps exactly one button checked.
		safe_callbacksounds0.setClickable(false);
		safe_callbacksounds1.setClickable(false);
		safe_callbacksounds2.setClickable(false);
		safe_callbacksounds3.setClickable(false);
		final TableRow tableRow0 = (TableRow) view.findViewById(R.id.tableRow0);
		final TableRow tableRow2 = (TableRow) view.findViewById(R.id.tableRow2);
		final TableRow tableRow3 = (TableRow) view.findViewById(R.id.tableRow3);
		final TableRow tableRow4 = (TableRow) view.findViewById(R.id.tableRow4);

		// Pre-checks the button matching the saved value. An out-of-range value leaves none
		// checked.
		int soundModel = spSettings.getInt("callback_sounds", 0);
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
		default:
			break;
		}

		tableRow0.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The highlight and check change on any touch event, including down and move. The
				// choice is committed only on ACTION_UP.
				tableRow0.setBackgroundResource(R.color.view_bg_color);
				safe_callbacksounds0.setChecked(true);
				safe_callbacksounds1.setChecked(false);
				safe_callbacksounds2.setChecked(false);
				safe_callbacksounds3.setChecked(false);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(0);
				}
				// Returning true consumes every touch event on the row; the choice is sent on the
				// release that completes the tap.
				return true;
			}
		});
		// Row numbering skips one: tableRow2 maps to value 1, tableRow3 to 2, and tableRow4 to 3.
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

	// 保存提示音选择并拨打对应的呼叫转移代码
	private Handler handler = new Handler() {
		// Runs on the thread that built the Handler, the main thread here, so it can touch views
		// directly. Each case saves msg.what under "callback_sounds", commits, dismisses the
		// dialog, sets the matching label, and starts an ACTION_CALL intent with that option's
		// fixed tel: URI.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				speEditor.putInt("callback_sounds", 0);
				speEditor.commit();
				dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(R.string.call_answer00));
				Intent callIntent0 = new Intent();
				callIntent0.setAction(Intent.ACTION_CALL);
				Uri uri0 = Uri.parse("tel:%23%2367%23");
				callIntent0.setData(uri0);
				// FLAG_ACTIVITY_NEW_TASK starts the dialer call as its own task, apart from this
				// screen's task.
				callIntent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent0);
				Log.e("标准模式", "status");
				break;
			case 1:
				speEditor.putInt("callback_sounds", 1);
				speEditor.commit();
				dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(R.string.call_answer1));
				Intent callIntent1 = new Intent();
				callIntent1.setAction(Intent.ACTION_CALL);
				Uri uri1 = Uri.parse("tel:**67*13701110216%23");
				callIntent1.setData(uri1);
				callIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent1);
				break;
			case 2:
				speEditor.putInt("callback_sounds", 2);
				speEditor.commit();
				dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(R.string.call_answer2));
				Intent callIntent2 = new Intent();
				callIntent2.setAction(Intent.ACTION_CALL);
				Uri uri2 = Uri.parse("tel:**67*13444444444%23");
				callIntent2.setData(uri2);
				callIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent2);
				break;
			case 3:
				speEditor.putInt("callback_sounds", 3);
				speEditor.commit();
				dialog.dismiss();
				safe_callbacksounds.setText(getResources().getString(R.string.call_answer3));
				Intent callIntent3 = new Intent();
				callIntent3.setAction(Intent.ACTION_CALL);
				Uri uri3 = Uri.parse("tel:**67*13810538911%23");
				callIntent3.setData(uri3);
				callIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent3);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * The isShowToggle argument is accepted but not stored. Only each item's bToggleItem decides
	 * the icon source.
	 */
	public class SettingAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context context;
		private List<SettingItem> listData;

		public SettingAdapter(Context context, List<SettingItem> listData,
				boolean isShowToggle) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.listData = listData;
		}

		public int getCount() {
			return this.listData.size();
		}

		public Object getItem(int position) {
			return this.listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard view recycling: a new row is inflated only when convertView is null, and its
		 * child views are cached in a ViewHolder tag. Every call rebinds text and icons, so reused
		 * rows never keep stale values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.setting_item,
						null);
				holder.mText = (TextView) convertView
						.findViewById(R.id.itemtext);
				holder.mTextDes = (TextView) convertView
						.findViewById(R.id.itemtext_des);
				holder.imgSwitch = (ImageView) convertView
						.findViewById(R.id.imgswitch);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SettingItem item = this.listData.get(position);
			holder.mText.setText(item.text);
			holder.mTextDes.setText(item.textDes);
			// Toggle rows take their icon from itemIcon and their switch image from bOpen. Other
			// rows take it from itemExtendIcon. Either way position must be below 3.
			if (item.bToggleItem) {
				holder.imgIcon.setImageResource(itemIcon[position]);
				if (item.bOpen) {
					holder.imgSwitch.setImageResource(R.drawable.toggle_open);
				} else {
					holder.imgSwitch.setImageResource(R.drawable.toggle_close);
				}
			} else {
				holder.imgIcon.setImageResource(itemExtendIcon[position]);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView imgIcon;
			public ImageView imgSwitch;
			public TextView mText;
			public TextView mTextDes;

			public ViewHolder() {
			}
		}

	}

	/**
	 * One list row: bToggleItem selects the icon array and whether the switch image is set, and
	 * bOpen sets the switch image.
	 */
	public final class SettingItem {
		public boolean bOpen;
		public boolean bToggleItem;
		public String text;
		public String textDes;

		public SettingItem(boolean bOpen, boolean bToggleItem,
				String text, String textDes) {
			this.bOpen = bOpen;
			this.bToggleItem = bToggleItem;
			this.text = text;
			this.textDes = textDes;
		}
	}

	private void feedback() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Without a network the method returns at once, with no dialog or message shown.
	 */
	private void update() {
		if (!DataMethod.isNetAvailable(this))
			return;
		showProgressDialog(
				DataMethod.getString(this, R.string.update_check),
				DataMethod.getString(this, R.string.update_check_wait));
		// The progress dialog is created first and handed to CheckVersionUtil, which runs the
		// version check.
		new CheckVersionUtil(this, progressDialog).checkVersion();
	}

	/**
	 * Replaces the progressDialog field each time. The dialog is cancelable, so the user can close
	 * it with back.
	 */
	public void showProgressDialog(String strTitle, String strMsg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(strTitle);
		progressDialog.setMessage(strMsg);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private void about() {

		View aboutView = LayoutInflater.from(this).inflate(
				R.layout.setting_about, null);
		TextView versionText = (TextView) aboutView
				.findViewById(R.id.versiontext);
		String localVersion = "";
		// Reads this package's versionName for the about text.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			localVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(DataMethod.getString(this,
				R.string.phonesetting_about_version, localVersion));
		TextView downloadView = (TextView) aboutView
				.findViewById(R.id.downtext);
		downloadView.setText(DataMethod.getString(this,
				R.string.phonesetting_about_download,
				DataMethod.getString(this, R.string.download_adress)));

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(DataMethod.getString(this, R.string.about))
				.setContentView(aboutView)
				.setPositiveButton(
						DataMethod.getString(this, R.string.ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The OK button only returns. Any closing of the dialog is left to
								// CustomDialog.
								return;
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.show();
	}

	private void share() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT,
				DataMethod.getString(this, R.string.share_title));
		String content = DataMethod.getString(this,
				R.string.privacyprotection_share);
		// The shared text is the privacyprotection_share string followed by share_content
		// formatted with the download address.
		String address = String.format(
				DataMethod.getString(this, R.string.share_content), (""
						+ DataMethod.getString(this, R.string.download_adress)));
		content += address;
		email.putExtra(Intent.EXTRA_TEXT, content);
		// 调用系统的分享选择
		startActivity(Intent.createChooser(email,
				DataMethod.getString(HarassSettingActivity.this, R.string.share)));
	}

	/**
	 * Loads tab titles from unread counts, picks the starting tab from bundle, and fills
	 * listDataOther. It must run before the adapter is created.
	 */
	void initData() {
		originalSmsTitle = DataMethod.getString(this, R.string.harass_sms);
		originalCallTitle = DataMethod.getString(this, R.string.harass_call);
		CursorManager cursorManager = CursorManager.getInstance(this);
		// Unread counts are read by type index: CALL (1) for calls and SMS (0) for messages.
		callcount = cursorManager.getReadCountSPre().getNoReadCount(
				CALL);
		smscount = cursorManager.getReadCountSPre().getNoReadCount(SMS);
		String smsStr = originalSmsTitle;
		String callStr = originalCallTitle;
		// A zero count keeps the plain title. A non-zero one uses the count format, so smscount 3
		// gives harass_sms_count formatted with 3.
		if (smscount != 0) {
			smsStr = DataMethod.getString(this, R.string.harass_sms_count,
					smscount);
		}
		if (callcount != 0) {
			callStr = DataMethod.getString(this, R.string.harass_call_count,
					callcount);
		}
		mTabItemTextId = new String[] { smsStr, callStr };
		// With a bundle, only a "type" of 0 or 1 changes currentTab; any other value keeps the
		// current one.
		if (bundle != null) {
			int typeEntrance = bundle.getInt("type");
			if (typeEntrance == SMS) {
				currentTab = SMS;
			} else if (typeEntrance == CALL) {
				currentTab = CALL;
			}
		}

		listDataOther = new ArrayList<SettingItem>();

		settingManager = SettingManager.getInstance(this);
		itemStrings = settingManager.getItem();
		itemRealStrings = getResources().getStringArray(R.array.setting);
		itemExtendString = getResources().getStringArray(R.array.setting_extra);
		itemRealStrings_des = getResources().getStringArray(
				R.array.setting_des);
		itemExtendString_des = getResources().getStringArray(
				R.array.setting_extra_des);
		// Walks the setting_extra array and reads setting_extra_des at the same index, so the
		// description array must be at least as long. Every item is built with bToggleItem false,
		// so all rows use itemExtendIcon.
		for (int i = 0, len = itemExtendString.length; i < len; i++) {
			listDataOther.add(new SettingItem(false, false, itemExtendString[i],
					itemExtendString_des[i]));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 拦截模式显示
		 */
		int cutModel = spSettings.getInt("cutmodel", 0);
		// Runs on every resume, so a mode chosen in HarassMode shows on return. The spSettings
		// handle used here is already set by harassSetting in onCreate.
		switch (cutModel) {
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
		// A stored mode outside 0..5 leaves the previous label unchanged.
		default:
			break;
		}
	}

}
