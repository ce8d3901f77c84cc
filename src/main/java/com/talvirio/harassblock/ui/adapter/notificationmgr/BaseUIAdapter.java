package com.talvirio.harassblock.ui.adapter.notificationmgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter of the notification manager over the caller's own list.
 */
public abstract class BaseUIAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mLI;
	protected List<?> mList;

	public BaseUIAdapter(Context context, List<?> list) {
		mContext = context;
		mLI = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
