/*
 * Lists AppItem entries; each row shows the icon, the name and one of two check images chosen from
 * the item's allowed flag.
 */
package com.talvirio.harassblock.ui.adapter.notificationmgr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.harassblock.R;

import java.util.List;

/**
 * The apps whose notifications are allowed or forbidden, each with its allow image.
 */
public class ApplicationMgrListAdapter extends BaseUIAdapter {

	/**
	 * One app's row data, filled in by the caller; bAllowed picks checkbox_allow or
	 * checkbox_forbid.
	 */
	public static class AppItem {
		public String mName;
		public String mPackageName;
		public boolean bAllowed;
		public Drawable mIcon;
	}

	public ApplicationMgrListAdapter(Context context, List<AppItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem item = (AppItem) getItem(position);
		// A new row is inflated for each position, so a changed bAllowed shows once the list is
		// redrawn.
		View row = mLI.inflate(R.layout.application_mgr_item, null);
		((ImageView) row.findViewById(R.id.appIcon)).setImageDrawable(item.mIcon);
		((TextView) row.findViewById(R.id.appName)).setText(item.mName);
		((ImageView) row.findViewById(R.id.bAllow)).setImageResource(
				item.bAllowed ? R.drawable.checkbox_allow : R.drawable.checkbox_forbid);
		return row;
	}
}
