package com.talvirio.harassblock.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns an arrow image from one angle to another about its centre and keeps it there.
 */
public class AnimationRunable implements Runnable {

	/**
	 * In milliseconds.
	 */
	private static final long DURATION = 200;

	private final ImageView mImage;
	private final float mFrom;
	private final float mTo;

	/**
	 * Angles in degrees; e.g. 0 to 180 turns the arrow to point the other way.
	 */
	public AnimationRunable(Context context, ImageView image, float from, float to) {
		mImage = image;
		mFrom = from;
		mTo = to;
	}

	@Override
	public void run() {
		// Pivots at half the image's own width and height, i.e. its centre.
		RotateAnimation rotate = new RotateAnimation(mFrom, mTo, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(DURATION);
		// Without this the arrow would snap back to its start angle when the turn ends.
		rotate.setFillAfter(true);
		mImage.startAnimation(rotate);
	}
}
