package com.talvirio.harassblock.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * App icons drawn at one fixed size, whatever size they come in.
 */
public class CanvasMethod {

	/** The size of the icons in the program's lists, in pixels. */
	private static final int ICON_SIZE = 72;

	public static Drawable scaleDrawable(Drawable drawable) {
		return scaleDrawableSize(drawable, ICON_SIZE);
	}

	/**
	 * The icon is stretched to a px by px square, its aspect ratio not kept.
	 */
	public static Drawable scaleDrawableSize(Drawable drawable, int px) {
		Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the caller's drawable, which keeps these bounds afterwards.
		drawable.setBounds(0, 0, px, px);
		drawable.draw(canvas);
		return new BitmapDrawable(bitmap);
	}
}
