/*
 * Base activity whose header behaviour depends on the launching intent's extras. setHeaderType
 * reads the header mode into headerType, and onKeyDown then uses it to decide whether the back key
 * is consumed. Subclasses must assign headerView before calling setHeaderType or addAction,
 * because both dereference it.
 */
package com.talvirio.harassblock.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.checkshot.CheckshotObserver;

public class BaseActivity extends Activity {

	public static final int HEADER_HOME = 0;
	public static final int HEADER_BACK = 1;

	/**
	 * Stays 0 (HEADER_HOME) unless setHeaderType finds extras. Bundle.getInt also returns 0 when
	 * the typeName key is absent.
	 */
	public int headerType;
	
	public HeaderView headerView;
	public String typeName = "headertype";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   }
	
	public void setHeaderType(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			headerType = bundle.getInt(typeName);
			if(headerType==HEADER_BACK){
				headerView.setLeftType(HeaderView.HEADER_BACK);
			}
		}
	}

	/**
	 * A click first finishes the activity and then passes flag to CheckshotObserver. If the header
	 * has no slidingbutton view, no listener is attached.
	 */
	public void addAction(final int flag){
		ImageView imageview = (ImageView)headerView.findViewById(R.id.slidingbutton);
		if(imageview!=null){
			imageview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
					CheckshotObserver.getInstance(BaseActivity.this).onChange(flag);
				}
			});
		}
	}
	
	/**
	 * Only in HEADER_BACK mode does the back key finish the activity and get consumed; every other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if(headerType==HEADER_BACK && keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			isHandle = true;
		}
		return isHandle || super.onKeyDown(keyCode, event);
	}
}
