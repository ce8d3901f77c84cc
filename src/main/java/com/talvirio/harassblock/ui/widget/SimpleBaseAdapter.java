/*
 * Adapts a List the adapter holds by reference for BaseAdapter, leaving getView to subclasses.
 */
package com.talvirio.harassblock.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's own list; subclasses supply getView.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mLI;
	protected List<T> mList;

	public SimpleBaseAdapter(Context context, List<T> list) {
		mContext = context;
		mLI = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list's order changes.
		return position;
	}
}
