/*
 * Inflates its layout into itself and keeps the two child views, exposing setters for the title
 * text, the left image and its click listener.
 */
package com.talvirio.harassblock.ui.widget.notificationmgr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;

/**
 * The notification manager's title bar (layout title_bar): a left image button and a title.
 */
public class TitleBar extends LinearLayout {

	public interface OnImageClickListener {
		void onClick(View v);
	}

	private final ImageView mLeftImage;
	private final TextView mTitle;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this as root, the layout's views become children of this LinearLayout, which is why
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.title_bar, this);
		mLeftImage = (ImageView) findViewById(R.id.leftImage);
		mTitle = (TextView) findViewById(R.id.titleText);
	}

	public void setText(int resId) {
		mTitle.setText(resId);
	}

	public void setLeftImage(int resId) {
		mLeftImage.setImageResource(resId);
	}

	/**
	 * Sets the view's background, which is drawn behind the image given to setLeftImage.
	 */
	public void setBackgroundLeftImage(int resId) {
		mLeftImage.setBackgroundResource(resId);
	}

	/**
	 * Each call replaces the earlier click listener; the tapped view is forwarded unchanged.
	 */
	public void setOnLeftImageClickListener(final OnImageClickListener listener) {
		mLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
