/*
 * Lets the user pick entries to import from one of three sources, chosen by the "addtype" extra: 0
 * for contacts, 1 for the call log, 2 for the SMS inbox. onCreate builds the views and the
 * matching list adapter first, then starts a background thread that fills a number-to-name map
 * from contacts and reads the chosen source. That thread posts each row through mHandler, so
 * mContactsList is appended to and redrawn only on the main thread. Tapping a row toggles its
 * check box and records its list position in mCheckedList. OK returns the checked rows and the
 * addtype as a result, while Cancel or the header back button just finish.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.DataMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class HarassAddContacts extends Activity implements HeaderView.OnHeaderClickListener , AdapterView.OnItemClickListener
																, View.OnClickListener{
	
	private ListView mContactsListView;
	/**
	 * Handed to the adapter at creation and appended to only by mHandler; saveAndFinish reads rows
	 * back from it by list position.
	 */
	private List<ContentValues> mContactsList = new ArrayList<ContentValues>();
	/**
	 * Keys are number strings exactly as stored in contacts, so a lookup finds a name only on an
	 * exact text match; when one number appears under two names, the last one read wins.
	 */
	private HashMap<String, String> mNameMap = new HashMap<String, String>();
	/**
	 * Holds list positions, not ids; onItemClick adds a position when its box turns checked and
	 * removes it when the box turns unchecked.
	 */
	private List<Integer> mCheckedList = new ArrayList<Integer>();
	/**
	 * Any value other than 0, 1 or 2 matches no case in the switches below.
	 */
	private int addtype;
	private static final String CONTACT_NUMBER = "number";
	/**
	 * Filled from mCheckedList in saveAndFinish, then copied into an ArrayList for the result
	 * bundle.
	 */
	private Vector<ContentValues> contentValues;
	
	/**
	 * The only message code mHandler handles; each such message carries one ContentValues row in
	 * obj.
	 */
	private static final int UPDATE_LIST_ASYNC = 0x01;
	/**
	 * Each message carries one row. It is appended, and the adapter is told at once, so rows
	 * appear while loading goes on.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST_ASYNC:
				ContentValues value = (ContentValues) msg.obj;
				// The Handler was created with the activity on the main thread, so this append and
				// the redraw run there while the loader thread keeps querying.
				mContactsList.add(value);
				((BaseAdapter) mContactsListView.getAdapter()).notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_addfromcontacts);
		// getInt yields 0 when the key is absent, which selects the contacts source.
		addtype = getIntent().getExtras().getInt("addtype");
		contentValues = new Vector<ContentValues>();
		initViews();
		// Provider queries run off the main thread; rows reach the UI only as mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs first on the same thread, so the map is complete before the call log or SMS
				// readers look names up.
				initNameList();
				switch (addtype) {
				case 0:
					initContactsList();
					break;// 从联系人导入
				case 1:
					initCallLogList();
					break;// 从通话记录导入
				case 2:
					initMessagingList();
					break;// 从短信导入
				}
			}
		}).start();
	}
	
	private void initNameList(){
		mNameMap.clear();
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		// A contact with several numbers adds one map entry per number.
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(projection[0]));
			String number = cursor.getString(cursor.getColumnIndex(projection[1]));
			mNameMap.put(number, name);
		}
		cursor.close();
	}
	
	/**
	 * A null result is what the call log and SMS adapters use to show the number in place of a
	 * name.
	 */
	private String getContactName(String number){
		return mNameMap.get(number);
	}

	/**
	 * Rows use the keys name and phone_number, which ContactsAdapter reads; call log and SMS rows
	 * store the number under number instead.
	 */
	private void initContactsList() {
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, };
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(projection[0]));
			String number = cursor.getString(cursor.getColumnIndex(projection[1]));
			ContentValues value = new ContentValues();
			value.put("name", name);
			value.put("phone_number",
					number);
			Message msg = mHandler.obtainMessage(UPDATE_LIST_ASYNC);
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
		cursor.close();
	}

	private void initCallLogList() {
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, null, null, "date desc");
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
			// Looks up the raw call log number, so a number formatted differently from its
			// contacts entry gets no name.
			String name = getContactName(number);
			ContentValues value = new ContentValues();
			value.put("name", name);
			value.put("number", number);
			value.put("type", type);
			value.put("date", date);
			Message msg = mHandler.obtainMessage(UPDATE_LIST_ASYNC);
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
		cursor.close();
	}

	private void initMessagingList() {
		Cursor cursor = getContentResolver().query(
				Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			// The SMS columns are named as plain strings here rather than through Telephony
			// constants.
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			String body = cursor.getString(cursor.getColumnIndex("body"));
			int read = cursor.getInt(cursor.getColumnIndex("read"));
			String number = cursor.getString(cursor.getColumnIndex("address"));
			if (number != null) {
				// Removes that prefix wherever it occurs, so the lookup below compares the
				// remaining text against contacts numbers; a null address skips this and is looked
				// up as null.
				number = number.replace("+86", "");
			}
			String name = getContactName(number);
			ContentValues value = new ContentValues();
			value.put("name", name);
			value.put("number", number);
			value.put("date", date);
			value.put("body", body);
			value.put("read", read);
			Message msg = mHandler.obtainMessage(UPDATE_LIST_ASYNC);
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
		cursor.close();
	}

	/**
	 * Reads addtype for the title, so onCreate must set addtype before calling this.
	 */
	private void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.privacy_addfromcontacts_header);
		headerView.setOnHeaderClickListener(this);
		switch (addtype) {
		case 0:// 从联系人导入
			headerView
					.setHeaderTitle(getString(R.string.privacy_add_from_contacts_header));
			break;
		case 1:// 从通话记录导入
			headerView
					.setHeaderTitle(getString(R.string.privacy_add_from_calllog_header));
			break;
		case 2:// 从短信导入
			headerView
					.setHeaderTitle(getString(R.string.privacy_add_from_messaging_header));
			break;
		}
		mContactsListView = (ListView) findViewById(R.id.privacy_addfromcontacts_contacts);
		// The adapter is attached before the loader thread starts, because mHandler casts the
		// ListView's adapter on every message.
		mContactsListView.setAdapter(getAdapter());
		mContactsListView.setOnItemClickListener(this);
		Button okBtn=(Button)findViewById(R.id.privacy_addfromcontacts_menu_OK);
		okBtn.setOnClickListener(this);
		Button cancelBtn=(Button)findViewById(R.id.privacy_addfromcontacts_menu_cancel);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Each adapter inflates its own row layout and reads the keys its loader stored.
	 */
	private SimpleBaseAdapter<ContentValues> getAdapter() {
		SimpleBaseAdapter<ContentValues> adapter = null;
		switch (addtype) {
		case 0:
			adapter = new ContactsAdapter(this, mContactsList);
			break;
		case 1:
			adapter = new CallLogAdapter(this, mContactsList);
			break;
		case 2:
			adapter = new MsgLogAdapter(this, mContactsList);
			break;
		}
		return adapter;
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.HEADER_BACK:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location,
			long id) {
		// The adapters inflate a new view for every row, so the box found here belongs only to the
		// tapped row.
		CheckBoxView checkBoxView = getCheckBoxView(view);//找到自定义的checkbox
		checkBoxView.setChecked(!checkBoxView.isChecked());//切换选中状态
		if (checkBoxView.isChecked()) {
			mCheckedList.add(location);//保存被选中的id,它在listview中处于第几个
		} else {
			// The Integer cast selects remove(Object), which drops the matching value; remove(int)
			// would instead drop the element at that index.
			mCheckedList.remove((Integer)location);
		}
	}

	private CheckBoxView getCheckBoxView(View view) {
		CheckBoxView checkBoxView = null;
		switch (addtype) {
		case 0:
			checkBoxView = (CheckBoxView) view
					.findViewById(R.id.privacy_addfromcontacts_item_check);
			break;
		case 1:
			checkBoxView = (CheckBoxView) view
					.findViewById(R.id.privacy_addcontacts_calllog_item_check);
			break;
		case 2:
			checkBoxView = (CheckBoxView) view
					.findViewById(R.id.privacy_addcontacts_messaging_item_check);
			break;
		}
		return checkBoxView;
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.privacy_addfromcontacts_menu_OK:
			saveAndFinish();
			break;
		case R.id.privacy_addfromcontacts_menu_cancel:
			finish();
			break;
		}
	}
	
	private void saveAndFinish(){
		// With nothing checked, this shows a toast and leaves the screen open.
		if (mCheckedList == null || mCheckedList.size() == 0) {
			DataMethod.showShortToast(R.string.harass_add_notselecte, this);
			return;
		}
		//将选中的项储存起来
		for (Integer location : mCheckedList) {
				// Positions are taken in the order they were checked, so the result follows tap
				// order rather than list order.
				contentValues.add(mContactsList.get(location));
			}
		// 回传数据
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Sent as the ArrayList that ListMgrBase.addData and HarassInfoBase.addData read back.
		bundle.putSerializable("data", new ArrayList<ContentValues>(contentValues));//将数据传回去
		bundle.putInt("addtype", addtype);//将导入类型传回去
		intent.putExtras(bundle);
		// The caller receives the rows under "data" and the source under "addtype", only when OK
		// is pressed with at least one row checked.
		setResult(RESULT_OK, intent);
		finish();
	}

	private class ContactsAdapter extends SimpleBaseAdapter<ContentValues> {

		public ContactsAdapter(Context context, List<ContentValues> list) {
			super(context, list);
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			// convertView is never reused: every call inflates a fresh row, so the check state is
			// restored from mCheckedList rather than kept in the view.
			ContentValues value = mList.get(location);
			LinearLayout layout = (LinearLayout) mLI.inflate(
					R.layout.privacy_addfromcontacts_item, null);
			TextView nameTV = (TextView) layout
					.findViewById(R.id.privacy_addfromcontacts_item_name);
			nameTV.setText(value.getAsString("name"));
			TextView numberTV = (TextView) layout
					.findViewById(R.id.privacy_addfromcontacts_item_number);
			numberTV.setText(value.getAsString("phone_number"));
			CheckBoxView checkBoxView = getCheckBoxView(layout);
			// Only marks checked rows; a position absent from mCheckedList leaves the box as the
			// inflated layout sets it.
			if(mCheckedList.contains(location))checkBoxView.setChecked(true);
			return layout;
		}
	}

	private class CallLogAdapter extends SimpleBaseAdapter<ContentValues> {

		public CallLogAdapter(Context context, List<ContentValues> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentValues value = mList.get(position);
			LinearLayout layout = (LinearLayout) mLI.inflate(
					R.layout.privacy_addcontacts_calllog_item, null);
			// 名称/号码
			TextView nameTV = (TextView) layout
					.findViewById(R.id.privacy_addcontacts_calllog_item_name);
			// Falls back to the raw number when getContactName found no contact.
			if (value.getAsString("name") != null) {
				nameTV.setText(value.getAsString("name"));
			} else {
				nameTV.setText(value.getAsString("number"));
			}
			// 时间
			TextView dateTV = (TextView) layout
					.findViewById(R.id.privacy_addcontacts_calllog_item_time);
			// Formats the call's epoch milliseconds as month-day hour:minute in the device's
			// default time zone, then wraps the text in square brackets.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			Date date = new Date(value.getAsLong("date"));
			dateTV.setText(String.format("[%s]", dateFormat.format(date)));
			// 类型（呼入/拨出/未接）
			ImageView typeView = (ImageView) layout
					.findViewById(R.id.privacy_addcontacts_calllog_item_type);
			// Only incoming, outgoing and missed calls get an icon; any other type value leaves
			// the image as the layout defines it.
			int type = value.getAsInteger("type");
			switch (type) {
			case CallLog.Calls.INCOMING_TYPE:
				typeView.setImageResource(R.drawable.call_log_type_incoming);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				typeView.setImageResource(R.drawable.call_log_type_outgoing);
				break;
			case CallLog.Calls.MISSED_TYPE:
				typeView.setImageResource(R.drawable.call_log_type_missed);
				break;
			}
			//find the checkbox
			CheckBoxView checkBoxView = getCheckBoxView(layout);
			//check the box is selected or not
			if(mCheckedList.contains(position))checkBoxView.setChecked(true);
			return layout;
		}

	}

	private class MsgLogAdapter extends SimpleBaseAdapter<ContentValues> {

		public MsgLogAdapter(Context context, List<ContentValues> list) {
			super(context, list);
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			ContentValues value = mList.get(location);
			LinearLayout layout = (LinearLayout) mLI.inflate(
					R.layout.privacy_addcontacts_messaging_item, null);
			// 消息是否已读
			ImageView typeIV = (ImageView) layout
					.findViewById(R.id.privacy_addcontacts_messaging_item_type);
			// A read value of 0 shows the unread icon; any other value shows the read icon.
			int read = value.getAsInteger("read");
			if (read == 0)
				typeIV.setImageResource(R.drawable.privacy_sms_unread);
			else
				typeIV.setImageResource(R.drawable.privacy_sms_read);
			// 名称/号码
			TextView nameTV = (TextView) layout
					.findViewById(R.id.privacy_addcontacts_messaging_item_name);
			String name = value.getAsString("name");
			if (name != null) {
				nameTV.setText(name);
			} else {
				nameTV.setText(value.getAsString("number"));
			}
			// 时间/内容
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String date = String.format("[%s]",
					dateFormat.format(new Date(value.getAsLong("date"))));
			String body = value.getAsString("body");
			TextView bodyTV = (TextView) layout
					.findViewById(R.id.privacy_addcontacts_messaging_item_body);
			// The bracketed time is placed directly before the message body with no separator.
			bodyTV.setText(date + body);
			
			CheckBoxView checkBoxView = getCheckBoxView(layout);
			// Same restore step as the other adapters, keyed by this row's list position.
			if(mCheckedList.contains(location)) checkBoxView.setChecked(true);
			return layout;
		}
	}

}
