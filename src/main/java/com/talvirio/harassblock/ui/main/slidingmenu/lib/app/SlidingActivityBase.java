/*
 * Contract for an activity that hosts a SlidingMenu: supply the behind view, reach the menu, and
 * switch or toggle between the above and behind views.
 */
package com.talvirio.harassblock.ui.main.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.talvirio.harassblock.ui.main.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {
	public void setBehindContentView(View view, ViewGroup.LayoutParams params);

	public SlidingMenu getSlidingMenu();
	
	public void toggle();
	
	public void showAbove();
	
	public void showBehind();
}
