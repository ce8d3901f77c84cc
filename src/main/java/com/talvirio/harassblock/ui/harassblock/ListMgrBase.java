/*
 * Shared base for the list screens: it loads the entries for one uri and type from CursorManager
 * and shows them in a checkable list with a count line. It also handles select all, delete,
 * restore and adding, whether by dialog, popup menu or another activity's result. contentValues,
 * names, nums and checkIndex share one index per entry, and the adapter holds the same Vector
 * objects, so changes to checkIndex are seen by the rows. Subclasses set countDes and listView,
 * then call initCommonData before initCommonView. Each successful change goes through
 * refreshView(uri, msg), which reloads all data, builds a new adapter and clears every selection.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.PopupMenu;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.harassblock.CursorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ListMgrBase extends Activity implements PopupMenu.OnPopupMenuClickListener{
	public static final int DIY_ADD = 0;
	public static final int CONTACT_ADD = 1;
	public static final int CALL_ADD = 2;
	public static final int MSG_ADD = 3;
	/**
	 * Group id that subclasses give to popup menu items; OnPopupMenuClick only reacts to this
	 * group.
	 */
	public static final int ADD = 10;
	Button allSelectButton;
	Button resumeButton;
	Button deleteButton;
	CursorManager cursorManager = CursorManager.getInstance(ListMgrBase.this);
	BaseListAdapter adapter;
	public HeaderView headerView;
	public int count;
	public TextView countView;
	public String countDes;
	ListView listView;
	String[] menuList;
	List<ContentValues> contentValues;
	/**
	 * One mark per entry, 1 for not selected and 2 for selected, at the same index as in
	 * contentValues, names and nums.
	 */
	Vector<Integer> checkIndex = new Vector<Integer>();
	Vector<String> names = new Vector<String>();
	Vector<String> nums = new Vector<String>();
	/**
	 * Stored by initCommonData and reused by reloads, database calls and showResult.
	 */
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	//初始化名单数据
	public void initCommonData(String uri,int type) {
		this.type = type;
		
		// Clearing first keeps the three vectors the same length as the reloaded data; a null
		// result leaves them empty with count 0.
		checkIndex.clear();
		names.clear();
		nums.clear();
		
		contentValues = cursorManager.getDataContact(uri,type);
		if(contentValues == null) {
			count = 0;
		}else {
			count = contentValues.size();
			for(int i = 0;i < count; i++) {
				// 1 = 未选中, 2 = 选中
				checkIndex.add(1);
				ContentValues info = contentValues.get(i);
				names.add(info.getAsString("name"));
				nums.add(info.getAsString("phone_number"));
			}
		}
		
	}
	//初始化公共视图
	public void initCommonView(ListView listView) {
		countView = (TextView) findViewById(R.id.count);
		// refreshView runs before the buttons are looked up and needs countView, countDes and the
		// listView field already set; the listView argument itself is not used.
		refreshView();
		
		allSelectButton = (Button)findViewById(R.id.selectall);
		resumeButton = (Button)findViewById(R.id.resume);
		deleteButton = (Button)findViewById(R.id.delete);
		
		
	}
	//添加数据至数据库
	public void addData(Intent data, String uri, int toastResid) {
		if(data != null) {
			Bundle bundle = data.getExtras();
			ArrayList<ContentValues> contentValues = (ArrayList<ContentValues>)bundle.getSerializable("data");
			// The addtype extra picks the insert path: only DIY_ADD, CONTACT_ADD and CALL_ADD
			// insert, and any other value, such as MSG_ADD, leaves the list as it is.
			int addtype = bundle.getInt("addtype");
			switch(addtype) {
			case DIY_ADD:
			case CONTACT_ADD:
			case CALL_ADD:
				if (!cursorManager.addDataContact(contentValues, uri, type, addtype)) {
					DataMethod.showShortToast(R.string.harass_add_failure, this);
				} else {
					refreshView(uri, DataMethod.getString(this, R.string.harass_add_success, DataMethod.getString(this, toastResid)));
				}
				break;
				
			}
		}
	}
	//刷新 UI
	public void refreshView() {
		// countDes is used as a format pattern with count as its one argument.
		countView.setText(String.format(countDes, count));
		// A new adapter is built on each refresh; its constructor stores the vectors themselves
		// rather than copies.
		adapter = new BaseListAdapter(ListMgrBase.this, names, nums,checkIndex);
		listView.setAdapter(adapter);
	}
	//从新获取数据，刷新UI并提示
	public void refreshView(String uri, String msg) {
		// Reloading resets every checkIndex entry to 1, so nothing stays selected after an add,
		// delete or restore.
		initCommonData(uri, type);
		refreshView();
		DataMethod.showShortToast(msg, this);
	}
	//全选或取消全选
	public void setSelect(Button button, int resId) {
		if(checkIndex == null || checkIndex.size() == 0) {
			DataMethod.showShortToast(R.string.harass_not_add, DataMethod.getString(this, resId), this);
		}else {
			// The button's own text holds the select state: the select all label selects every row
			// and flips the text, the unselect all label does the reverse, and any other text
			// changes nothing.
			String label = button.getText().toString().trim();
			if(label.equals(DataMethod.getString(this, R.string.selectall))) {
				selectAll(checkIndex, adapter);
				button.setText(DataMethod.getString(this, R.string.unselectall));
			}else if(label.equals(DataMethod.getString(this, R.string.unselectall))) {
				unSelectAll(checkIndex, adapter);
				button.setText(DataMethod.getString(this, R.string.selectall));
			}
		}
	}
	
	public void selectAll(Vector<Integer> index, BaseAdapter adapter) {
		int size = index.size();
		for(int i = 0; i < size; i++) {
			if(index.elementAt(i) == 1) {
				index.set(i, 2);
			}
		}
		// Rows redraw from checkIndex on notifyDataSetChanged, which updates their check boxes.
		adapter.notifyDataSetChanged();
	}
	
	public void unSelectAll(Vector<Integer> index, BaseAdapter adapter) {
		if(index == null) {
			return;
		}
		int size = index.size();
		for(int i = 0; i < size; i++) {
			if(index.elementAt(i) == 2) {
				index.set(i, 1);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void resumeContacts(final String uri, int resId) {
		// hasChoice shows its own toast on an empty list or an empty selection, so no dialog opens
		// then.
		if(hasChoice( resId)) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
			.setTitle(R.string.resume)
			.setMessage(R.string.resume_des)
			.setNegativeButton(DataMethod.getString(this, R.string.cancel),
			        new android.content.DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            }
			        })
			        .setPositiveButton(DataMethod.getString(this, R.string.ok), new android.content.DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	// Restore runs only on the positive button; the negative button just
			            	// closes the dialog.
			            	resumeData(uri);
			            }
			       });
			
			Dialog dialog = customBuilder.create();
			dialog.show();
		}
	}
	public void deleteContacts(final String uri, int resId, int msgId) {
		if(hasChoice( resId)) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
			.setTitle(R.string.delete)
			.setMessage(DataMethod.getString(this, msgId))
			.setNegativeButton(DataMethod.getString(this, R.string.cancel),
			        new android.content.DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            }
			        })
			        .setPositiveButton(DataMethod.getString(this, R.string.ok), new android.content.DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	deleteData(uri);
			            }
			       });
			
			Dialog dialog = customBuilder.create();
			dialog.show();
		}
	}
	
	private boolean hasChoice(int  resId) {
		boolean hasSelected = false;
		// An empty list shows harass_not_add with the resId text, and a list with no entry marked
		// 2 shows harass_add_notselecte; both cases return false.
		if(checkIndex == null || checkIndex.size() == 0) {
			DataMethod.showShortToast(R.string.harass_not_add, DataMethod.getString(this, resId), this);
		}else {
			int size = checkIndex.size();
			for(int i = 0; i < size; i++) {
				if(checkIndex.elementAt(i) == 2) {
					hasSelected = true;
					break;
				}
			}
			if(!hasSelected) {
				DataMethod.showShortToast(R.string.harass_add_notselecte, this);
				return false;
			}
			return true;
		}
		return false;
	}
	
	private void resumeData(String uri) {
		int size = checkIndex.size();
		for(int i = 0; i < size; i++) {
			if(checkIndex.elementAt(i) == 2) {
				// contentValues.get(i) relies on contentValues keeping the same order as
				// checkIndex, as initCommonData builds them; the view is refreshed only once,
				// after the whole loop.
				cursorManager.resumeContact(uri, contentValues.get(i), type);
			}
		}
		refreshView(uri, DataMethod.getString(this, R.string.harass_resume_success));
	}
	
	private void deleteData(String uri) {
		int size = checkIndex.size();
		for(int i = 0; i < size; i++) {
			if(checkIndex.elementAt(i) == 2) {
				cursorManager.deleteContent(uri, contentValues.get(i), type);
			}
		}
		refreshView(uri, DataMethod.getString(this, R.string.harass_delete_success));
	}
	
	//弹出菜单添加号码
	public void showAddMenu(int list, int title, int addtype) {
		// Every menu item gets addtype as its group id; WhiteList passes ADD so OnPopupMenuClick
		// accepts them.
		menuList = getResources().getStringArray(list);
		
		PopupMenu popupMenu = new PopupMenu(this);
		popupMenu.setHeaderTitle(title);
		for (String menuItem : menuList) {
			popupMenu.addItem(addtype, menuItem);
		}
		popupMenu.setOnPopupMenuClickListener(this);
		popupMenu.show();
	}
	

	@Override
	public void OnPopupMenuClick(View arg0, int groupId, int itemId) {
		if(groupId == ADD) {
			switch(itemId) {
			case CONTACT_ADD:
				// CONTACT_ADD starts HarassAddContacts with addtype extra 0 and request code 0,
				// CALL_ADD with 1 and 1, MSG_ADD with 2 and 2; results come back through the
				// subclass's onActivityResult.
				startActivityForResult(new Intent(this, HarassAddContacts.class).putExtra("addtype", 0), 0);
					break;
			case CALL_ADD:
				startActivityForResult(new Intent(this, HarassAddContacts.class).putExtra("addtype", 1), 1);
					break;
			case MSG_ADD:
				startActivityForResult(new Intent(this, HarassAddContacts.class).putExtra("addtype", 2), 2);
					break;
			}
		}
	}
	
	//对话框添加数据
	public void showDiyDialog(int titleRes, final String uri, final int toastRes) {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.harass_adddiy, null);
		dialog.setContentView(view);

		TextView headerTV = (TextView) view.findViewById(R.id.title);
		headerTV.setText(titleRes);

		final EditText numET = (EditText) view.findViewById(R.id.number);
		final EditText nameET = (EditText) view.findViewById(R.id.name);

		final Button okBtn = (Button) view.findViewById(R.id.ok);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open while saveDiyData rejects the input.
				if (saveDiyData(nameET, numET, uri, toastRes)) {
					dialog.dismiss();
				}
				
			}
			
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();
	}
	
	private boolean saveDiyData(EditText nameET, EditText numET, String uri, int toastRes) {
		boolean flag = false;
		String name = nameET.getText().toString().trim();
		String number = numET.getText().toString().trim();
		// The number is required and the name optional: a name over 8 characters or a number over
		// 20 is refused with its own toast, and the dialog stays open.
		if(number != null && !number.equals("")) {
			if(name.length() > 8) {
				DataMethod.showShortToast(R.string.diyno_name_limit, this);
			}else if(number.length() > 20) {
				DataMethod.showShortToast(R.string.diyno_number_limit, this);
			}else {
				if(name.equals("")) {
					// An empty name becomes the noname string, so name "" with number "12345" is
					// stored as the noname text and "12345".
					name= getResources().getString(R.string.noname);
				}
				ContentValues value = new ContentValues();
				value.put("name", name);
				value.put("phone_number", number);
				int addresult = cursorManager.addDataContact(value,uri,type);
				showResult(addresult, uri, toastRes);
				// True once the insert was tried, whatever addresult is, so the dialog closes even
				// when showResult only shows a toast.
				flag = true;
			}
		}else {
			DataMethod.showShortToast(R.string.diy_nonumber, this);
		}
		return flag;
	}
	
	private void showResult(int result, String uri, int toastRes) {
		// Result 0 reloads the list with a success toast; 1 shows harass_has_add with the toastRes
		// text; 2 shows harass_has_add_white for type 0 or harass_has_add_black for type 1; any
		// other result shows nothing.
		switch(result) {
		case 0:
			refreshView(uri, DataMethod.getString(this, R.string.harass_add_success, DataMethod.getString(this, toastRes)));
			break;
		case 1:
			DataMethod.showShortToast(DataMethod.getString(this, R.string.harass_has_add, DataMethod.getString(this, toastRes)), this);
			break;
		case 2:
			if(type == 0) {
				DataMethod.showShortToast(R.string.harass_has_add_white, this);
			}else if(type == 1) {
				DataMethod.showShortToast(R.string.harass_has_add_black, this);
			}
			break;
		}
	}
	
	public class BaseListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		Vector<Integer> index;
		Vector<String> names,nums;
		
		public BaseListAdapter(Context context, Vector<String> names, Vector<String> nums, Vector<Integer> index) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.index = index;
			this.names = names;
			this.nums = nums;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	
			// Rows are recycled: the holder is created only with a new view, so every field below
			// must be set again for the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.harass_listmgr_item,null);

				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.numView = (TextView) convertView.findViewById(R.id.num);
				holder.cv = (CheckBoxView) convertView.findViewById(R.id.check);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String nameString = names.elementAt(position);
			// A null or empty name hides the name line, leaving only the number.
			if(nameString != null && !nameString.equals("")) {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(nameString);
			}else{
				holder.nameView.setVisibility(View.GONE);
			}
			
			holder.numView.setText(nums.elementAt(position));
			final CheckBoxView checkBoxView = holder.cv;
			// The listener is replaced on every bind, so a recycled row toggles its current
			// position; it updates the check box and checkIndex directly, without
			// notifyDataSetChanged.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (index.elementAt(position) == 1) {
						checkBoxView.setChecked(true);
						index.set(position, 2);

					} else if (index.elementAt(position) == 2) {
						checkBoxView.setChecked(false);
						index.set(position, 1);
					}
				}

			});
			
			// Needed because a recycled view still shows the check state of the row it last
			// showed.
			if (index.elementAt(position) == 1) {
				checkBoxView.setChecked(false);
			} else if (index.elementAt(position) == 2) {
				checkBoxView.setChecked(true);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// The row count comes from names, which holds one entry per loaded item.
			return names == null ? 0 : names.size();
		}

		@Override
		public Object getItem(int item) {
			// Returns the position itself, not the entry.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		class ViewHolder {

			TextView numView;
			TextView nameView;
			CheckBoxView cv;
			RelativeLayout layout;

		}

	}
}
