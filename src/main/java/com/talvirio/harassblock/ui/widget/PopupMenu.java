/*
 * Builds a dialog-based menu whose rows are added one at a time with addItem and shown with show.
 * Each row's click handler captures that row's group and item ids. A tap dismisses the dialog and
 * then forwards those ids to whichever listener is set at that moment.
 */
package com.talvirio.harassblock.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;

/**
 * The program's pop-up menu (layout layout_popupmenu): a header and a list of items, each with
 * the group id it was added with and an item id counted from 0. A tap reports both and closes
 * the menu.
 */
public class PopupMenu {

	public interface OnPopupMenuClickListener {
		void OnPopupMenuClick(View v, int groupId, int itemId);
	}

	private final Context mContext;
	private final Dialog mDialog;
	private final TextView mHeader;
	private final LinearLayout mContent;
	private int mItemCount;
	private OnPopupMenuClickListener mListener;

	public PopupMenu(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.dialog);
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_popupmenu, null);
		mHeader = (TextView) layout.findViewById(R.id.popupmenu_header_title);
		mContent = (LinearLayout) layout.findViewById(R.id.popupmenu_content);
		mDialog.setContentView(layout);
		// A tap outside the menu closes it without calling the listener.
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void addItem(final int groupId, String title) {
		// Item ids are counted across all groups, not per group: addItem(5, "a") then addItem(7,
		// "b") gives the ids 0 and 1.
		final int itemId = mItemCount++;
		// Passing mContent with false gives the row its parent's layout params without attaching
		// it; addView below attaches it.
		View item = LayoutInflater.from(mContext).inflate(R.layout.layout_popupmenu_item, mContent, false);
		((TextView) item.findViewById(R.id.popupmenu_item_title)).setText(title);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs; with no listener set, a tap only
				// closes the menu.
				mDialog.dismiss();
				if (mListener != null) {
					mListener.OnPopupMenuClick(v, groupId, itemId);
				}
			}
		});
		mContent.addView(item);
	}

	public void setHeaderTitle(String title) {
		mHeader.setText(title);
	}

	public void setHeaderTitle(int title) {
		mHeader.setText(title);
	}

	/**
	 * The field is read at tap time, so the listener may be set before or after items are added.
	 */
	public void setOnPopupMenuClickListener(OnPopupMenuClickListener listener) {
		mListener = listener;
	}

	public void show() {
		mDialog.show();
	}
}
