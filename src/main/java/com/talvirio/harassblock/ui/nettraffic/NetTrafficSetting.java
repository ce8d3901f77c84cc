/*
 * Shows a settings screen for mobile data traffic warnings with four rows: a warning on/off
 * switch, a daily limit, a monthly limit and a clear-data action. Each row is keyed by a fixed
 * string id, and the same id picks both the view the adapter builds and the action run on a click.
 * The warning values live in shared preferences under those same ids. Each action writes its
 * preference and then calls invalidateViews, so getView rebuilds the rows from the stored values.
 * Clearing data goes through NetTrafficManager after a confirm dialog.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.service.NetTrafficManager;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.CustomToast;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.ui.widget.SimpleBaseAdapter;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class NetTrafficSetting extends Activity implements AdapterView.OnItemClickListener, HeaderView.OnHeaderClickListener
{
	private ListView mListView;
	private List<String> mSettingList;
	/**
	 * Row ids in display order; the first three also serve as the preference keys read by the
	 * adapter and written by the click handlers, so renaming one means changing the matching
	 * strings in getView, onItemClick and the preference calls.
	 */
	private String[] mSettingListId = 
	{
		"warning_OnOff",
		"warning_day",
		"warning_month",
		"clear_data",
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nettraffic_setting);		
		initView();
	}
	
	void initView()
	{
		// Copies the id array into a list for the adapter; this order decides the row positions
		// that onItemClick maps back through getItem.
		mSettingList = new ArrayList<String>();

		for (String id : mSettingListId)
		{
			mSettingList.add(id);
		}

		ListView listview = (ListView) findViewById(R.id.setting_list);
		listview.setAdapter(new SettingAdapter(this, mSettingList));
		listview.setOnItemClickListener(this);
		// Kept so the toggle and dialog handlers can force the rows to be rebuilt after a
		// preference changes.
		mListView = listview;

		HeaderView header = (HeaderView) findViewById(R.id.setting_header);
		header.setOnHeaderClickListener(this);
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SettingAdapter adapter = (SettingAdapter) parent.getAdapter();
		String item = adapter.getItem(position);

		// Dispatch is by row id, not by position, so reordering mSettingListId does not break
		// clicks; an id matching no branch does nothing.
		if (item.equals("warning_OnOff"))
		{
			setWarningOnOff();
		}
		else if (item.equals("warning_day"))
		{
			setWarningDay();
		}
		else if (item.equals("warning_month"))
		{
			setWarningMonth();
		}
		else if (item.equals("clear_data"))
		{
			clearNetTrafficData();
		}
	}
	
	private class SettingAdapter extends SimpleBaseAdapter<String>
	{

		public SettingAdapter(Context context, List<String> list)
		{
			super(context, list);
		}

		/**
		 * Builds a fresh view on every call and ignores convertView, so each redraw re-reads the
		 * current preference values; this is what lets invalidateViews show edits at once. An
		 * unknown id returns null.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String item = mList.get(position);

			if (item.equals("warning_OnOff"))
			{
				return initWarningOnOff();
			}
			else if (item.equals("warning_day"))
			{
				return initWarningDay();
			}
			else if (item.equals("warning_month"))
			{
				return initWarningMonth();
			}
			else if (item.equals("clear_data"))
			{
				return initClearData();
			}

			return null;
		}

		View initWarningOnOff()
		{
			LinearLayout layout = (LinearLayout) mLI.inflate(
					R.layout.list_item_check, null);

			TextView text = (TextView) layout.findViewById(R.id.item_text);
			text.setText(R.string.warning_onoff);

			// Defaults to false when the key was never written, the same default setWarningOnOff
			// uses when it toggles.
			boolean onOff = SharedPreferenceUtil.getBooleanPref(mContext,
					"warning_OnOff", false);

			CheckBoxView cb = (CheckBoxView) layout.findViewById(R.id.item_check);
			cb.setDefaultChecked(onOff);

			return layout;
		}

		View initWarningDay()
		{
			LinearLayout layout = (LinearLayout) mLI.inflate(R.layout.list_item_text, null);

			TextView text = (TextView) layout.findViewById(R.id.item_text);
			text.setText(NetTrafficSetting.this.getString(R.string.warning_day));

			TextView state = (TextView) layout.findViewById(R.id.item_info);
			int day = SharedPreferenceUtil.getIntPref(mContext, "warning_day", -1);
			
			// -1 is the value returned when no limit has been stored; any other value, for example
			// 50, is shown as "50M".
			if (-1 == day)
			{
				state.setText(R.string.setting_none);
			}
			else
			{
				state.setText(day + "M");
			}
			
			return layout;
		}
		
		View initWarningMonth()
		{
			LinearLayout layout = (LinearLayout) mLI.inflate(R.layout.list_item_text, null);

			TextView text = (TextView) layout.findViewById(R.id.item_text);
			text.setText(NetTrafficSetting.this.getString(R.string.warning_month));

			TextView state = (TextView) layout.findViewById(R.id.item_info);
			int month = SharedPreferenceUtil.getIntPref(mContext, "warning_month", -1);
			
			// Same -1 default as the daily row; a stored 300 shows as "300M".
			if (-1 == month)
			{
				state.setText(R.string.setting_none);
			}
			else
			{
				state.setText(month + "M");
			}
			
			return layout;			
		}
		
		View initClearData()
		{
			LinearLayout layout = (LinearLayout) mLI.inflate(R.layout.list_item_setting, null);
			
			TextView text = (TextView) layout.findViewById(R.id.setting_item_text);
			text.setText(NetTrafficSetting.this.getString(R.string.nettraffic_clear_data));
			
			return layout;
		}
	}

	/**
	 * Opens a dialog with a number field; on OK the text is parsed and stored under warning_day,
	 * then the list is redrawn. The Cancel handler is empty.
	 */
	private void setWarningDay()
	{
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_day_settings, null);

		final EditText edit = (EditText) layout.findViewById(R.id.day_edit);

		customBuilder.setTitle(getString(R.string.dialog_day_title))
				.setContentView(layout)
				.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.setPositiveButton(getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								String count = edit.getText().toString();

								// Empty input, or text that is not an int, is ignored, so the
								// stored value stays unchanged.
								if (!count.equals(""))
								{
									try {
										// A value such as "-5" also parses and is stored; a stored
										// -1 reads back as no limit in initWarningDay.
										SharedPreferenceUtil
												.setIntPref(
														NetTrafficSetting.this,
														"warning_day",
														Integer.parseInt(count));
									} catch (NumberFormatException e) {
										// Returning here skips invalidateViews, since nothing was
										// written.
										return;
									}

									mListView.invalidateViews();
								}
							}
						});

		Dialog d = customBuilder.create();
		d.show();
	}
	
	/**
	 * Works like setWarningDay but stores the parsed value under warning_month.
	 */
	private void setWarningMonth()
	{
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_month_settings, null);

		// The month dialog layout uses the day_edit id for its input field.
		final EditText edit = (EditText) layout.findViewById(R.id.day_edit);

		customBuilder.setTitle(getString(R.string.dialog_month_title))
				.setContentView(layout)
				.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.setPositiveButton(getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								String count = edit.getText().toString();

								// Empty input, or text that is not an int, is ignored.
								if (!count.equals(""))
								{
									try {
										SharedPreferenceUtil
												.setIntPref(
														NetTrafficSetting.this,
														"warning_month",
														Integer.parseInt(count));
									} catch (NumberFormatException e) {
										return;
									}

									mListView.invalidateViews();
								}
							}
						});

		Dialog d = customBuilder.create();
		d.show();
	}	
	
	private void setWarningOnOff()
	{
		// Reads the current flag (false if unset) and writes its inverse, so the first click
		// stores true; the checkbox shows the new value once the rows are rebuilt.
		SharedPreferenceUtil.setBooleanPref(this,
				"warning_OnOff", !SharedPreferenceUtil
						.getBooleanPref(this, "warning_OnOff",
								false));

		mListView.invalidateViews();
	}
	
	/**
	 * Asks for confirmation first; only the OK handler clears the stored traffic data and shows a
	 * short toast.
	 */
	private void clearNetTrafficData()
	{
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.nettraffic_clear_data)
				.setMessage(R.string.nettraffic_clear_data_message).setNegativeButton(
						DataMethod.getString(this, R.string.cancel),
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).setPositiveButton(DataMethod.getString(this, R.string.ok),
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								NetTrafficManager.getInstance().clearData();

								CustomToast toast = new CustomToast(NetTrafficSetting.this);
								toast.makeCustomText(NetTrafficSetting.this, 
										NetTrafficSetting.this.getString(R.string.nettraffic_clear_data_finish), 
										Toast.LENGTH_SHORT);
							}
						});

		Dialog d = customBuilder.create();
		d.show();
	}

	@Override
	public void OnHeaderClick(View v, int option)
	{
		// Only the back option is handled; it closes this screen, and other options are ignored.
		switch (option)
		{
			case HeaderView.HEADER_BACK:
			{
				finish();
			}
				break;
		}
	}
}
