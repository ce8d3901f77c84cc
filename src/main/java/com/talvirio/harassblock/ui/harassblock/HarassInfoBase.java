/*
 * Base activity that loads records of one kind through CursorManager and shows them in a list
 * where each row has a check state. The user can restore or delete the checked rows, or act on one
 * long-pressed row through a popup menu. checkIndex runs parallel to contentValues, with 1 for
 * unchecked and 2 for checked, and the adapter, the selection helpers and the batch actions all
 * read and write that same vector. initCommonData must run before initCommonView, since
 * refreshView formats count and hands contentValues to a new adapter. After any change the data is
 * reloaded and every row goes back to unchecked.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.PopupMenu;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.harassblock.CursorManager;
import com.talvirio.harassblock.util.harassblock.InfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HarassInfoBase extends Activity implements
		PopupMenu.OnPopupMenuClickListener {

	/**
	 * Record kind passed to every CursorManager call; in the adapter and in exchangeSms the values
	 * 0 and 1 also choose icons and the SMS body.
	 */
	int type;
	public int count;
	public String modeDes;
	public String countDes;
	public TextView countView;
	public TextView modeView;

	/**
	 * Rows as loaded by CursorManager; may be null, in which case count is 0 and checkIndex stays
	 * empty.
	 */
	List<InfoEntity> contentValues;
	boolean isChange;
	ListView listView;
	Button allSelectButton;
	Button resumeButton;
	Button deleteButton;

	BaseInfoAdapter adapter;
	CursorManager cursorManager = CursorManager.getInstance(this);
	/**
	 * Selection state per row, in the same order and of the same size as contentValues: 1 is
	 * unchecked, 2 is checked. Every loop here leaves any other value alone.
	 */
	Vector<Integer> checkIndex = new Vector<Integer>();
	
	/**
	 * Item ids of the long-press popup menu, matched in OnPopupMenuClick; SENDBACK and SAVENUMBER
	 * also serve as request codes for onActivityResult.
	 */
	public final static int ADDBLACK = 0;
	public final static int ADDWHITE = 1;
	public final static int CALLNUMBER = 2;
	public final static int EXCHANGESMS = 3;
	public final static int SENDBACK = 4;
	public final static int SAVENUMBER = 5;
	
	private PopupMenu popupMenu;
	/**
	 * Row last long-pressed; every menu action reads its number, so it is set before the menu is
	 * shown.
	 */
	private InfoEntity selectEntity;
	String[] menuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Reloads rows for uri and rebuilds checkIndex from scratch, so any earlier selection is
	 * dropped; for example 3 rows give count 3 and checkIndex [1, 1, 1].
	 */
	public void initCommonData(String uri, int type) {
		this.type = type;
		checkIndex.clear();
		contentValues = cursorManager.getDataInfo(uri, type);

		if (contentValues == null)
			count = 0;
		else {
			count = contentValues.size();
			for (int i = 0; i < count; i++)
				checkIndex.add(1);
		}
	}

	/**
	 * Looks up the header views and builds the popup menu once. refreshView runs here and reads
	 * countDes, the listView field and the loaded data, so those must be in place first.
	 */
	public void initCommonView(ListView listView) {
		countView = (TextView) findViewById(R.id.count);
		modeView = (TextView) findViewById(R.id.mode);
		
		refreshView();
		allSelectButton = (Button) findViewById(R.id.selectall);
		resumeButton = (Button) findViewById(R.id.resume);
		deleteButton = (Button) findViewById(R.id.delete);
		
		// All menu entries share group id 0; the click handler switches only on the item id.
		popupMenu = getAddMenu(R.array.harass_dealwith, 0);
	}

	/**
	 * Handles a picker result whose extras carry an ArrayList of ContentValues under "data" and a
	 * source kind under "addtype". Only addtype 0 to 2 is acted on; other values and a null intent
	 * do nothing. On success the list is reloaded and the toast names the list through toastResid.
	 */
	public void addData(Intent data, String uri, int toastResid) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			@SuppressWarnings("unchecked")
			ArrayList<ContentValues> contentValues = (ArrayList<ContentValues>) bundle
					.getSerializable("data");
			int addtype = bundle.getInt("addtype");

			switch (addtype) {
			case 0:
			case 1:
			case 2:
				if (!cursorManager.addDataContact(contentValues, uri, type,
						addtype))
					DataMethod
							.showShortToast(R.string.harass_add_failure, this);
				else
					refreshView(
							uri,
							DataMethod.getString(this,
									R.string.harass_add_success,
									DataMethod.getString(this, toastResid)));
				break;
			}
		}
	}

	/**
	 * A fresh adapter is built on every call, so check marks are redrawn from checkIndex rather
	 * than kept in the views; countDes is a format string that takes count as its integer
	 * argument.
	 */
	public void refreshView() {
		countView.setText(String.format(countDes, count));
		setMode();
		modeView.setText(modeDes);
		adapter = new BaseInfoAdapter(this, contentValues, checkIndex);
		listView.setAdapter(adapter);
	}

	/**
	 * Reloads with the current type, redraws, then shows msg.
	 */
	public void refreshView(String uri, String msg) {
		initCommonData(uri, type);
		refreshView();
		DataMethod.showShortToast(msg, this);
	}

	/**
	 * Same reload and redraw, but without a toast.
	 */
	public void refreshViewUG(String uri) {
		initCommonData(uri, type);
		refreshView();
	}

	private void setMode() {
		
		SharedPreferences spSettings = this.getSharedPreferences("17vee_safe", MODE_PRIVATE);
		// Blocking mode stored under cutmodel, default 0; a value outside 0 to 5 leaves modeDes as
		// it was.
		int model = spSettings.getInt("cutmodel",0);
		
		switch (model)
		{
		case 0:
			modeDes = getResources().getString(R.string.setting_cutmo_now);
			break;
		case 1:
			modeDes = getResources().getString(R.string.setting_cutmo_now1);
			break;
		case 2:
			modeDes = getResources().getString(R.string.setting_cutmo_now2);
			break;
		case 3:
			modeDes = getResources().getString(R.string.setting_cutmo_now3);
			break;
		case 4:
			modeDes = getResources().getString(R.string.setting_cutmo_now4);
			break;
		case 5:
			modeDes = getResources().getString(R.string.setting_cutmo_now5);
			break;

		}
	}

	/**
	 * Toggles select-all based on the button's current label, compared with the localized strings;
	 * a label that matches neither does nothing. With no rows it only shows a toast naming resId.
	 */
	public void setSelect(Button button, int resId) {
		if (checkIndex == null || checkIndex.size() == 0)
			DataMethod.showShortToast(R.string.harass_not_add,
					DataMethod.getString(this, resId), this);
		else {

			String label = button.getText().toString().trim();

			if (label
					.equals(DataMethod.getString(this, R.string.selectall))) {

				selectAll(checkIndex, adapter);
				button.setText(DataMethod
						.getString(this, R.string.unselectall));

			} else if (label.equals(DataMethod.getString(this,
					R.string.unselectall))) {

				unSelectAll(checkIndex, adapter);
				button.setText(DataMethod.getString(this, R.string.selectall));
			}

		}
	}

	/**
	 * Marks every unchecked row as checked, then notifies the adapter so the visible check boxes
	 * redraw.
	 */
	public void selectAll(Vector<Integer> index, BaseAdapter adapter) {
		int size = index.size();
		for (int i = 0; i < size; i++)
			if (index.elementAt(i) == 1)
				index.set(i, 2);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Reverse of selectAll; a null vector is skipped.
	 */
	public void unSelectAll(Vector<Integer> index, BaseAdapter adapter) {
		if (index != null) {
			int size = index.size();

			for (int i = 0; i < size; i++)
				if (index.elementAt(i) == 2)
					index.set(i, 1);

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for confirmation only when at least one row is checked; the restore runs from the OK
	 * button, and the cancel listener does nothing.
	 */
	public void resumeDataInfo(final String uri, final int resId) {
		if (hasChoice(resId)) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					HarassInfoBase.this);
			customBuilder
					.setTitle(R.string.resume)
					.setMessage(R.string.resume_des)
					.setNegativeButton(
							DataMethod.getString(this, R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(
							DataMethod.getString(this, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									resumeData(uri);
								}
							});
			Dialog dialog = customBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Same flow as resumeDataInfo, with msgId as the dialog text and deletion on OK.
	 */
	public void deleteDataInfo(final String uri, final int resId,
			final int msgId) {
		if (hasChoice(resId)) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					HarassInfoBase.this);
			customBuilder
					.setTitle(R.string.delete)
					.setMessage(DataMethod.getString(this, msgId))
					.setNegativeButton(
							DataMethod.getString(this, R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(
							DataMethod.getString(this, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deleteData(uri);
								}
							});
			Dialog dialog = customBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Shows one of two toasts and returns false when there are no rows or none is checked; the
	 * scan stops at the first checked row.
	 */
	private boolean hasChoice(int resId) {
		boolean hasSelected = false;
		if (checkIndex == null || checkIndex.size() == 0) {
			DataMethod.showShortToast(R.string.harass_not_add,
					DataMethod.getString(this, resId), this);
			return false;
		} else {
			int size = checkIndex.size();
			for (int i = 0; i < size; i++) {
				if (checkIndex.elementAt(i) == 2) {
					hasSelected = true;
					break;
				}
			}

			if (!hasSelected) {
				DataMethod.showShortToast(R.string.harass_add_notselecte, this);
				return false;
			} else
				return true;
		}
	}

	/**
	 * Index i in checkIndex refers to the same row in contentValues, because both were built
	 * together in initCommonData. The refresh afterwards reloads the rows and resets every check.
	 */
	private void resumeData(String uri) {
		int size = checkIndex.size();
		for (int i = 0; i < size; i++)
			if (checkIndex.elementAt(i) == 2)
				cursorManager.resumeDataInfo(uri, contentValues.get(i), type);
		refreshView(uri,
				DataMethod.getString(this, R.string.harass_resume_success));
	}


	/**
	 * Deletes each checked row, then reloads the same way as resumeData.
	 */
	private void deleteData(String uri) {
		int size = checkIndex.size();
		for (int i = 0; i < size; i++)
			if (checkIndex.elementAt(i) == 2)
				cursorManager.deleteDataInfo(uri, contentValues.get(i), type);
		refreshView(uri,
				DataMethod.getString(this, R.string.harass_delete_success));
	}
	
	/**
	 * Fills a new popup with the string array in order, registers this activity as its click
	 * listener and keeps the array in menuList.
	 */
	public PopupMenu getAddMenu(int list,int addtype)
	{
		menuList = getResources().getStringArray(list);
		
		PopupMenu popupMenu = new PopupMenu(this);
		for (String menuItem : menuList) {
			popupMenu.addItem(addtype, menuItem);
		}
		popupMenu.setOnPopupMenuClickListener(this);

		return popupMenu;
	}
	
	public void showAddMenu(String title)
	{
		popupMenu.setHeaderTitle(title);
		popupMenu.show();
	}
	
	/**
	 * Dispatches on the item id; ids other than the six constants are ignored.
	 */
	@Override
	public void OnPopupMenuClick(View v, int groupId, int itemId) {
		switch (itemId) {
		case ADDBLACK:
			addBlacklist();
			break;
		case ADDWHITE:
			addWhitelist();
			break;
		case CALLNUMBER:
			callNumber();
			break;	
		case EXCHANGESMS:
			exchangeSms();
			break;
		case SENDBACK:
			sendback();
			break;	
		case SAVENUMBER:
			addContact();
			break;	
		default:
			break;
		}
	}
	

	private void addWhitelist() {
		// Stores the number with the placeholder name; CursorManager returns a code that
		// showResult turns into a toast.
		ContentValues value = new ContentValues();
		value.put("name",
				DataMethod.getString(this, R.string.noname));
		value.put("phone_number", selectEntity.number);

		int addResult = cursorManager.addDataContact(value, "whitelist", 1);
		showResult(addResult, "whitelist", R.string.whitelist, 1);

	}

	private void addBlacklist() {
		ContentValues value = new ContentValues();
		value.put("name",
				DataMethod.getString(this, R.string.noname));
		value.put("phone_number", selectEntity.number);

		int addResult = cursorManager.addDataContact(value, "blacklist", 0);
		showResult(addResult, "blacklist", R.string.blacklist, 0);
	}

	private void callNumber() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + selectEntity.number));
		startActivity(intent);
	}

	/**
	 * For type 0 the row's other text becomes the message body, for type 1 its number; any other
	 * type opens the composer with no body.
	 */
	private void exchangeSms() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		if (type == 0)
			sendIntent.putExtra("sms_body", selectEntity.other);
		if (type == 1)
			sendIntent.putExtra("sms_body", selectEntity.number);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	private void sendback() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + selectEntity.number));
		// Request code SENDBACK lets onActivityResult tell this result apart from SAVENUMBER.
		startActivityForResult(intent, SENDBACK);
	}

	private void addContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri
				.withAppendedPath(Uri.parse("content://com.android.contacts"),
						"contacts"));
		intent.putExtra("phone", selectEntity.number);
		startActivityForResult(intent, SAVENUMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both cases show a toast whenever a result intent comes back, whatever the resultCode.
		if (requestCode == SENDBACK) {
			if (data != null) {
				DataMethod.showShortToast(R.string.privacy_msg_add_success, this);
			}
		} else if (requestCode == SAVENUMBER) {
			if (data != null) {
				DataMethod.showShortToast(R.string.privacy_msg_add_success, this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Code 0 shows the success toast and 1 shows harass_has_add, both naming toastRes. For 2, a
	 * blacklist add (listType 0) shows harass_has_add_white and a whitelist add shows
	 * harass_has_add_black. Other codes show nothing.
	 */
	private void showResult(int result, String uri, int toastRes, int listType) {
		switch (result) {
		case 0:
			DataMethod.showShortToast(DataMethod.getString(this,
					R.string.harass_add_success,
					DataMethod.getString(this, toastRes)), this);
			break;
		case 1:
			DataMethod.showShortToast(DataMethod.getString(this,
					R.string.harass_has_add,
					DataMethod.getString(this, toastRes)),this);
			break;
		case 2:
			if (listType == 0)
				DataMethod.showShortToast(R.string.harass_has_add_white, this);
			else if (listType == 1)
				DataMethod.showShortToast(R.string.harass_has_add_black, this);
			break;
		}
	}

	/**
	 * Binds rows of infoList and reads and writes the selection vector it is given, so row taps
	 * and the outer selection helpers share one state.
	 */
	public class BaseInfoAdapter extends BaseAdapter {

		Context context;

		LayoutInflater inflater;

		Vector<Integer> index;

		List<InfoEntity> infoList;

		public BaseInfoAdapter(Context context, List<InfoEntity> infoList,
				Vector<Integer> index) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.index = index;
			this.infoList = infoList;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// View-holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.harass_info_item, null);

				holder.number = (TextView) convertView
						.findViewById(R.id.number);

				holder.date = (TextView) convertView.findViewById(R.id.date);

				holder.other = (TextView) convertView.findViewById(R.id.other);

				holder.state = (TextView) convertView.findViewById(R.id.state);

				holder.cv = (CheckBoxView) convertView.findViewById(R.id.check);

		        holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final InfoEntity info = infoList.get(position);

			holder.number.setText(info.number);
			holder.date.setText(info.date);
			holder.other.setText(info.other);
			holder.state.setText(info.type);
			
			// The icon follows the row state and the outer type; a state or type outside 0 and 1
			// sets no icon, so a recycled row keeps its previous one.
			if (info.state==1)
			{
				if (type==0)
				{
					holder.img.setImageResource(R.drawable.xinfeng);
				}
				else if (type==1)
				{
					holder.img.setImageResource(R.drawable.call_log_type_incoming);
				}
					
			}
			else if (info.state==0)
			{
				if (type==0)
				{
					holder.img.setImageResource(R.drawable.noti_msg);
				}
				else if (type==1)
				{
					holder.img.setImageResource(R.drawable.call_log_type_outgoing);
				}
					
			}
			
			final CheckBoxView checkBoxView = holder.cv;
			// Listeners are replaced on each bind because the row may now show another position. A
			// tap flips the entry between 1 and 2 and updates the check box directly, without
			// notifying the adapter.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (index.elementAt(position) == 1) {
						checkBoxView.setChecked(true);
						index.set(position, 2);
					} else if (index.elementAt(position) == 2) {
						checkBoxView.setChecked(false);
						index.set(position, 1);
					}
				}
			});
			holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Remembers the row so the menu actions know which number to act on.
					selectEntity = info;
					showAddMenu(info.number);
					// Consumed, so the release does not also toggle the row.
					return true;
				}
			});
			// Syncs the check box with checkIndex, since a recycled view may still show another
			// row's state.
			if (index.elementAt(position) == 1) {
				checkBoxView.setChecked(false);
			} else if (index.elementAt(position) == 2) {
				checkBoxView.setChecked(true);
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout layout;
			CheckBoxView cv;
			TextView number;
			TextView date;
			TextView other;
			TextView state;
			ImageView img;
		}

		@Override
		public int getCount() {
			// Null data counts as an empty list.
			return infoList == null ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

	}
}
