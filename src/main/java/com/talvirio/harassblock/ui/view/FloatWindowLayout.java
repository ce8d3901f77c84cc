/*
 * Inflates the floatview layout into a RelativeLayout meant to float as an overlay window, lets
 * callers set its location text, and reports its size from the listen_open2 drawable rather than
 * from measured layout. Every touch is consumed, so nothing beneath it gets presses and no drag
 * happens here. The window parameters are static and shared by every instance.
 */
package com.talvirio.harassblock.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.DataMethod;

public class FloatWindowLayout extends RelativeLayout {
	private float x;
	private float y;
	private float startX;
	private float startY;
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	WindowManager wm;
	private TextView locationView;
	private TextView wireView;
	private float textLength;
	private int textHeight;
	public static int TOOL_BAR_HIGH = 0;
	public boolean isMove = true;

	private LayoutInflater inflater;

	public FloatWindowLayout(Context context) {
		super(context);
		// The window manager is taken from the application context, not from the context passed
		// in.
		Context appContext = getContext().getApplicationContext();
		wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(context);

        final RelativeLayout floatLayout = (RelativeLayout)inflater.inflate(R.layout.floatview, null);
        addView(floatLayout);
        locationView = (TextView) floatLayout.findViewById(R.id.location);
        wireView = (TextView) floatLayout.findViewById(R.id.wirerap);
        wireView.setText(DataMethod.getString(context, R.string.wirerap));
        Drawable drawable = getResources().getDrawable(R.drawable.listen_open2);
        // Width and height come from the drawable's minimum size, so callers can size the window
        // before any layout pass.
        textLength = drawable.getMinimumWidth();
        textHeight = drawable.getMinimumHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void setText(String text) {
		locationView.setText(text);
	}

	public int getWidthLength() {
		return (int) textLength;
	}

    public int getHeightLength() {
    	return textHeight;
    }
	
	private void updatePosition() {
		params.x = (int) (x - startX);
		params.y = (int) (y - startY);
		wm.updateViewLayout(this, params);
	}

}
