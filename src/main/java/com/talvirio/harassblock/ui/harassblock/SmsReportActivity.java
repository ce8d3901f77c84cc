/*
 * Lets the user pick inbox SMS messages and report them, then deletes each reported message from
 * the inbox and stores it locally. A background thread loads contact names, then reads the SMS
 * inbox and posts each message to the main-thread handler, which appends it to two index-aligned
 * lists: smsList holds the message data and checkStates holds its check state. The adapter draws
 * rows straight from those shared lists. Reporting runs on another thread, uploads each checked
 * message to the guard service and posts a what=2 or what=3 result back to the handler.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.db.ReportDao;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.HeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The activity and its adapter share smsList and checkStates, so any change must keep both lists
 * the same length and in the same order.
 */
public class SmsReportActivity extends Activity {

	// Per-row check state: 1 = unchecked, 2 = checked
	Vector<Integer> checkStates;
	ListView listView;
	Button selectAllButton;
	Button reportButton;
	/**
	 * Row data keyed by name, phone_number, date, body, read and id; entry i matches checkStates
	 * entry i.
	 */
	private List<ContentValues> smsList;
	/**
	 * Maps a contact phone number, as the contacts provider returns it, to its display name; it is
	 * rebuilt on every load.
	 */
	private HashMap<String, String> phoneNames;
	ReportListAdapter adapter;
	private ProgressDialog progressDialog;
	
	/**
	 * Field initialization runs while the activity is built on the main thread, so this
	 * no-argument Handler posts to the main looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// arg1 == 3 signals that the inbox is empty
				if(msg.arg1 == 3){
					listView.invalidateViews();
					showNoMessageDialog();
					return;
				}
				// The row and its unchecked state (1) are added together, which keeps the two
				// lists index-aligned.
				ContentValues obj = (ContentValues) msg.obj;
				smsList.add(obj);
				checkStates.add(1);
				listView.invalidateViews();
			}else if(msg.what == 2){
				// what=2 means every checked message uploaded; reloading clears the list and reads
				// the inbox again without the deleted messages.
				DataMethod.showShortToast(DataMethod.getString(SmsReportActivity.this, 
						R.string.harass_report_success), SmsReportActivity.this);
				startLoading();
				progressDialog.dismiss();
			}else if(msg.what == 3){
				// what=3 covers a partial failure, a failed upload or an exception, and it does
				// not reload the list.
				progressDialog.dismiss();
				DataMethod.showShortToast(R.string.harass_report_failure, SmsReportActivity.this);
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harass_report_sms);
		initLists();
		initViews();
		
	}
	
	private void initLists() {
		smsList = new ArrayList<ContentValues>();
		checkStates = new Vector<Integer>();
		phoneNames = new HashMap<String, String>();
	}
	
	private void initViews(){
		adapter = new ReportListAdapter(this, smsList, checkStates);
		listView = (ListView) findViewById(R.id.smslist);
		listView.setAdapter(adapter);
		selectAllButton = (Button) findViewById(R.id.selectall);
		selectAllButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				toggleSelectAll(selectAllButton, R.string.harass_sms);
			}
		});
		reportButton = (Button) findViewById(R.id.report);
		reportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmReport(R.string.harass_sms);
			}
		});
		HeaderView headerView=(HeaderView)findViewById(R.id.header);
    	headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			@Override
			public void OnHeaderClick(View view, int option) {
				switch(option){
				case HeaderView.HEADER_NONE:
					break;
				case HeaderView.HEADER_BACK:
					// Leaving through the header gives the same result code, 10, as the back key
					// in onKeyDown.
					setResult(10);
					finish();
					break;
				}
			}
		});
    	// First load; the list fills as the rows arrive from the loader thread.
    	startLoading();
	}
	
	private void showNoMessageDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.harass_report_nomsg)
		.setPositiveButton(DataMethod.getString(this, R.string.ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Confirming the empty-inbox dialog closes the activity.
				finish();
			}
		})
;
       
		builder.create().show();
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down, so holding back finishes the
		// activity once; false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			setResult(10);
			finish();
		}
		return false;
	}
	
	
	private void loadContacts(){
		// Clearing first keeps a reload from using names of removed contacts.
		phoneNames.clear();
		String[] projection  = new String[] {
			    Phone.DISPLAY_NAME,
			    Phone.NUMBER
			};
		
			Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI,
			       projection, null, null, null);
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndex(projection[0]));  
		        String number = cursor.getString(cursor.getColumnIndex(projection[1]));
		        
		      
		        // If two contacts share a number, the one read later overwrites the earlier name.
		        phoneNames.put(number, name);
			}
			cursor.close();
	}
	
	private void loadSms(){
		// Cleared on the UI thread, before the rows posted below, as the adapter reads the lists.
		runOnUiThread(new Runnable() {
			public void run() {
				smsList.clear();
				checkStates.clear();
			}
		});
		Uri uri = Telephony.Sms.Inbox.CONTENT_URI;
		Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
		long msDate;
		int read;
		while (cursor != null && cursor.moveToNext()) {
			msDate = cursor.getLong(cursor.getColumnIndex("date"));//long型的日期数据
			// The timestamp is shown as month-day and hour:minute in square brackets, in the
			// device's default time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");//格式化日期
			String date = String.format("[%s]", simpleDateFormat.format(new Date(msDate)));//得到日期字符串数据 
			String body = cursor.getString(cursor.getColumnIndex("body"));
			read = cursor.getInt(cursor.getColumnIndex("read"));
			String number = cursor.getString(cursor.getColumnIndex("address"));
			if(number != null)
				number = 	number.replace("+86", "");
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			
			// The lookup uses the trimmed number as the key, so name is null when no contact
			// number equals it exactly, and the row's name text is then empty.
			String name = phoneNames.get(number);
			
			ContentValues map = new ContentValues();
			map.put("name", name);
			map.put("phone_number", number);
			map.put("date", date);
			map.put("body", body);
			map.put("read", read);
			// The provider row id is kept as a string; deleteSms later parses it back into a long.
			map.put("id", id);
			
			   
			// One message per row lets the list fill in steps while the cursor is still being
			// read.
			Message message = handler.obtainMessage(1);
			message.obj = map;
			handler.sendMessage(message);
		}
		// An empty inbox, or none, posts what=1 with arg1=3 so the handler shows the no-message
		// dialog instead of adding a row.
		if(cursor == null || cursor.getCount()==0){
			Message message = handler.obtainMessage(1);
			message.arg1 = 3;
			handler.sendMessage(message);
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	private void startLoading(){
		// Contacts load before SMS on the same thread, so phoneNames is complete before any inbox
		// lookup.
		new Thread(new Runnable(){

			@Override
			public void run() {
				loadContacts();
				loadSms();
			}
			
		}).start();
	}
	
	private void toggleSelectAll(Button button, int labelRes){
		// With no rows there is nothing to toggle, so a toast names the item type from labelRes.
		if(checkStates == null || checkStates.size() == 0){
			DataMethod.showShortToast(R.string.harass_not_add, DataMethod.getString(this, labelRes), SmsReportActivity.this);
			return;
		}
		
		String btnStr = button.getText().toString().trim();
		
		// The button's current label chooses the direction; if the text matches neither string,
		// nothing changes.
		if(btnStr.equals(DataMethod.getString(this, R.string.selectall))){
			selectAll(checkStates, adapter);
			button.setText(DataMethod.getString(this, R.string.unselectall));
		}else if(btnStr.equals(DataMethod.getString(this, R.string.unselectall))){
			deselectAll(checkStates, adapter);
			button.setText(DataMethod.getString(this, R.string.selectall));
		}
	}
	
	private void selectAll(Vector<Integer> vector, BaseAdapter adapter){
		int len = vector.size();
		for(int index = 0; index < len; index++){
			// Only unchecked rows (1) turn to checked (2); other values stay as they are.
			if(vector.elementAt(index) == 1){
				vector.set(index, 2);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void deselectAll(Vector<Integer> vector, BaseAdapter adapter){
		if(vector == null)
			return;
		int len = vector.size();
		for(int index = 0; index < len; index++){
			if(vector.elementAt(index) == 2){
				vector.set(index, 1);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void confirmReport(final int labelRes){
		// The confirm dialog opens only when at least one row is checked.
		if(!checkSelection(labelRes)){
			return;
		}
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
      
        builder.setTitle(R.string.harass_report)
        .setMessage(R.string.harass_report_des)
        .setNegativeButton(DataMethod.getString(this, R.string.cancel), 
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setPositiveButton(DataMethod.getString(this, R.string.ok), 
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// Cancel does nothing, and only OK starts the upload.
            	reportSelected();
            }
        })
;
        Dialog dialog = builder.create();
        dialog.show();
	}
	
	private boolean checkSelection(int labelRes){
		if(checkStates == null || checkStates.size() == 0){
			DataMethod.showShortToast(R.string.harass_not_add, DataMethod.getString(this, labelRes), SmsReportActivity.this);
			return false;
		}
		
		boolean hasSelected = false;
		int len = checkStates.size();
		// Stops at the first checked row, since one is enough to allow a report.
		for(int index = 0; index < len; index++){
			if(checkStates.elementAt(index) == 2){
				hasSelected = true;
				break;
			}
		}
		
		if(!hasSelected){
			DataMethod.showShortToast(R.string.harass_add_notselecte, SmsReportActivity.this);
			return false;
		}
		return true;
	}

	public void deleteSms(String id) {
	    // A non-numeric id throws NumberFormatException; in reportSelected that lands in the catch
	    // and gives what=3.
	    Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, Long.parseLong(id));
	    this.getContentResolver().delete(uri, null, null);
	}

	public class ReportListAdapter extends BaseAdapter{

		
		Context context;
		Vector<Integer> checkStates;
		List<ContentValues> data; 
		LayoutInflater inflater;
		
		/**
		 * The lists are held by reference, not copied, so rows the handler adds appear after
		 * invalidateViews or notifyDataSetChanged.
		 */
		public ReportListAdapter(Context context, List<ContentValues> data, Vector<Integer> checkStates){
			this.context  = context;
			inflater = LayoutInflater.from(context);
			this.checkStates = checkStates;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions stand in for items; row data is read from data.get(position) in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder ;
			// A null view is inflated once and its children cached in a ViewHolder tag; recycled
			// views reuse those lookups.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.harass_info_item, null);
				viewHolder.numberView = (TextView) view.findViewById(R.id.number);
				viewHolder.dateView = (TextView) view.findViewById(R.id.date);
				viewHolder.bodyView = (TextView) view.findViewById(R.id.other);
				viewHolder.stateView = (TextView) view.findViewById(R.id.state);
				viewHolder.checkBox = (CheckBoxView) view.findViewById(R.id.check);
				viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);
				viewHolder.icon = (ImageView)view.findViewById(R.id.img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			ContentValues map = data.get(position);
			viewHolder.numberView.setText(map.getAsString("phone_number"));
			viewHolder.dateView.setText(map.getAsString("date"));
			viewHolder.bodyView.setText(map.getAsString("body"));
			viewHolder.stateView.setText(map.getAsString("name"));
			
			// getAsInteger returns an Integer that is unboxed here; read values other than 0 or 1
			// leave whatever icon the recycled view last had.
			int state = map.getAsInteger("read");
			if(state==1){
				viewHolder.icon.setImageResource(R.drawable.xinfeng);
			}else if(state==0){
				viewHolder.icon.setImageResource(R.drawable.noti_msg);
			}
			
			final CheckBoxView checkBox = viewHolder.checkBox;
			final RelativeLayout layout = viewHolder.layout;
			// The listener is set again on every bind, so it captures this row's position and not
			// the one the recycled view last showed.
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(checkStates.elementAt(position) == 1){
						checkBox.setChecked(true);
						checkStates.set(position, 2);
					}else if(checkStates.elementAt(position) == 2){
						checkBox.setChecked(false);
						checkStates.set(position, 1);
					}
				}
			});
			
			// Sets the checkbox from the stored state, because a recycled view may still show
			// another row's check.
			if(checkStates.elementAt(position) == 1){
				checkBox.setChecked(false);
			}else if(checkStates.elementAt(position) == 2){
				checkBox.setChecked(true);
			}
			return view;
		}
		
		class ViewHolder{
			
			TextView stateView;
			
			CheckBoxView checkBox;
			
			RelativeLayout layout;
			
			TextView numberView;
			
			TextView dateView;
			
			TextView bodyView;
			
			ImageView icon;
			
		}
		
	}
	
	public void showProgress(String title, String message){
		// Each call builds a new dialog and stores it in progressDialog, which the handler
		// dismisses on what=2 or what=3.
		progressDialog = new ProgressDialog(SmsReportActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	private void reportSelected(){
		showProgress(DataMethod.getString(this, R.string.harass_report_ing), 
				DataMethod.getString(this, R.string.update_check_wait));
		new Thread(){
			public void run() {
				// 3 is the failure code, used unless every attempted upload succeeds.
				int result = 3;
				int size = 0;
				int success = 0;
				int attempted = 0;
				try {
					size = checkStates.size();
					for(int index = 0; index < size; index++){
						if(checkStates.elementAt(index) == 2){
							ContentValues map = smsList.get(index);
							// A positive return counts as success; only successful messages are
							// deleted from the inbox and inserted into ReportDao.
							result = FoxGuardService.getFoxGuardService().uploadReport(
									map.getAsString("phone_number"), map.getAsString("body"));
							attempted++;
							if(result>0){
								Log.v("loatcion",Integer.toString(index));
								success ++;
								deleteSms(map.getAsString("id"));
								ReportDao.getInstance(SmsReportActivity.this).insert(map);
							}
						}
					}
					// Example: 3 rows checked and 2 uploads positive gives 2 ≠ 3, so what=3; those
					// 2 messages are already deleted and stored, but the list is not reloaded.
					if(success==attempted){
						result = 2;
					}else{
						result = 3;
					}
				} catch (Exception e) {
					result = 3;
					e.printStackTrace();
				} finally {
					// Sending from finally means the progress dialog gets a message to dismiss
					// even after an exception.
					Message message = new Message();
					message.what = result;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
