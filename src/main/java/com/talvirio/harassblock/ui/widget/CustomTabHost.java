/*
 * A TabHost that also reports how many tabs its tab widget holds.
 */
package com.talvirio.harassblock.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The phone check's tab host (layout checkshot_result).
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}
}
