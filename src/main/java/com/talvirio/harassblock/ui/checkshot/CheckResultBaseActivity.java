/*
 * Base for the result tab pages: onKeyDown reports every key as unhandled and never calls
 * Activity's own handling.
 */
package com.talvirio.harassblock.ui.checkshot;

import android.app.Activity;
import android.view.KeyEvent;

public class CheckResultBaseActivity extends Activity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 return false;
	}
	

}
