/*
 * Shows red text over the listen_open drawable and lets the user drag it as a floating window. On
 * press it records where inside the view the finger landed. On each move and on release it moves
 * the window so that point stays under the finger, writing to static params shared by all
 * instances. The view must already be added through the window manager, since updateViewLayout
 * throws for a view that is not attached.
 */
package com.talvirio.harassblock.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvirio.harassblock.R;

public class FloatWindowView extends TextView {
	private float x;
	private float y;
	private float startX;
	private float startY;
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	WindowManager wm;
	private String text;
	private float textLength;
	private int textHeight;
	public static int TOOL_BAR_HIGH = 0;
	public boolean isMove = true;

	private final String TAG = FloatWindowView.class.getSimpleName();

	public FloatWindowView(Context context) {
		super(context);
		Context appContext = getContext().getApplicationContext();
		wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        	Drawable drawable = getResources().getDrawable(R.drawable.listen_open);
		setBackgroundDrawable(drawable);
		setTextSize(25);
		setTextColor(Color.RED);

		textLength = drawable.getMinimumWidth();
		textHeight = drawable.getMinimumHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		// TOOL_BAR_HIGH, 0 unless set elsewhere, is subtracted from the raw screen y only.
		y = event.getRawY() - TOOL_BAR_HIGH;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			startX = event.getX();
			startY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			updatePosition();
			break;
		}
		case MotionEvent.ACTION_UP: {
			updatePosition();
			// Clearing the offset means a later move without a fresh ACTION_DOWN would place the
			// window's corner at the finger.
			startY = 0;
			startX = 0;
			break;
		}

		}
		return true;
	}

	public int getWidthLength() {
		return (int) textLength;
	}

    public int getHeightLength() {
    	return textHeight;
    }
	
	private void updatePosition() {
		// Example: finger at raw (300, 500) with TOOL_BAR_HIGH 0, pressed at (40, 20) inside the
		// view, gives params (260, 480).
		params.x = (int) (x - startX);
		params.y = (int) (y - startY);
		wm.updateViewLayout(this, params);
	}

}
