/*
 * A LinearLayout that drags itself sideways by calling layout directly from its touch handler.
 * ACTION_DOWN records the pointer, the current left edge and the raw x. ACTION_MOVE makes the left
 * edge follow the finger once the drag passes LIMIT, and ACTION_UP snaps the edge to RIGHTEND or 0
 * depending on the direction. Every event is also added to a VelocityTracker and then passed to
 * LinearLayout's own handling.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

import com.talvirio.harassblock.util.Log;

public class HorizontalSlipLayout extends LinearLayout {


	public HorizontalSlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	private final String  TAG = "slip_layout";	
	
    private VelocityTracker mVelocityTracker;
    private float mVelocityX = 0;
    private int mMaxVelocity, mPointerId;
    private int mStartLeft = 0;
    private float mStartPoint = 0;
    private float mMovePoint = 0;
    private float mEndPoint = 0;
    private final String PRE = "MyLinearLayout ";
    
    // minimum horizontal drag distance and the right-hand stop position
    private final int LIMIT = 30;
    private final int RIGHTEND = 400;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	Log.e(TAG , PRE + "dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
    	
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	Log.e(TAG , PRE + "onTouchEvent");
    	Log.e(TAG , PRE + "onTouchEvent " + event.getAction());

    	if (mVelocityTracker == null) {

    		mVelocityTracker = VelocityTracker.obtain();
    	}

    	mVelocityTracker.addMovement(event);

    	switch (event.getAction()) {
    	case MotionEvent.ACTION_UP:
    		mEndPoint = event.getRawX();
    		Log.e(TAG , "MyLinearLayout ACTION_UP mEndPoint " + mEndPoint);  
    		// Example: start 100, end 160 gives upRight 60 > 30, so the view snaps to left 400.
    		// Start 300, end 250 gives upLeft 50, so it snaps to 0. A drag of 30 or less leaves
    		// the view where it is.
    		float upRight = mEndPoint - mStartPoint;
    		float upLeft = mStartPoint - mEndPoint;
    		if(upRight > LIMIT){
    			Log.e(TAG , "380380380380380380380380");
    			layout(RIGHTEND, 0, 1024, 1024);
    		}else if( upLeft > LIMIT){
    			Log.e(TAG , "000000000000000000000000000");
    			layout(0, 0, 1024, 1024);	
    		}

    		break;
    	case MotionEvent.ACTION_MOVE:

    		// Units of 1000 give velocity in pixels per second. The resulting mVelocityX is only
    		// logged.
    		mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
    		mMovePoint = event.getRawX();
    		mVelocityX = mVelocityTracker.getXVelocity(mPointerId);
    		Log.e(TAG , "MyLinearLayout ACTION_MOVE velocityX  " + mVelocityX);
    		Log.e(TAG , PRE + "mStartPoint " + mStartPoint + ", mMovePoint " + mMovePoint);
    		float moveRight = mMovePoint - mStartPoint;
    		float moveLeft = mStartPoint - mMovePoint;
    		
    		if(moveRight > LIMIT ){
    			// Below 400 the left edge tracks the raw finger x. A value of exactly 400 matches
    			// neither branch, so the view does not move.
    			if(mMovePoint < RIGHTEND){
    				Log.e(TAG , ">>>>>>>>>XXXXXXXXXXXXXXXXXXXXXXXX");
    				layout((int)mMovePoint, 0, 1024, 1024);	
    			}else if(mMovePoint > RIGHTEND){
    				Log.e(TAG , ">>>>>>>>>>>>>>>>>>>>>");
    				layout(RIGHTEND, 0, 1024, 1024);
    				
    			}
    		}else if( moveLeft > LIMIT ){
    			// A leftward drag moves the view only if it was already offset to the right when
    			// the gesture began.
    			if(mStartLeft > 0 && mMovePoint > 0){
    				Log.e(TAG , "<<<<<<<<<<<<<<<<<<<<<<<<<<,,,");
    				layout((int)mMovePoint, 0, 1024, 1024);	
    			}
    		}
    		break;
    	case MotionEvent.ACTION_DOWN:
    		mPointerId = event.getPointerId(0);
    		mVelocityX = 0;
    		// mStartLeft is the left edge at touch down, which later gates leftward moves.
    		mStartLeft = getLeft();

    		Log.e(TAG , "mStartLeft : " + mStartLeft);
    		mStartPoint = event.getRawX();
    		break;
    	}

    	// Whether MOVE and UP events keep arriving depends on the superclass consuming
    	// ACTION_DOWN.
    	return super.onTouchEvent(event);

    }


}
