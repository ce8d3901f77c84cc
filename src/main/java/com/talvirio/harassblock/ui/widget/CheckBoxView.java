/*
 * Icon-only checkbox: an ImageView child shows one of two drawables chosen by a style, and a
 * listener hears of state changes. The style comes from the first styleable attribute and defaults
 * to the tick style. The initial unchecked state is applied without notifying. setChecked always
 * notifies, even when the value does not change, while setDefaultChecked wraps the same refresh in
 * a flag that silences the listener.
 */
package com.talvirio.harassblock.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvirio.harassblock.R;

/**
 * 选择控件，目前只有图标 ，没字。
 */
public class CheckBoxView extends RelativeLayout {


	private ImageView mImageView;

	private int mCheckedResId;
	private int mUncheckedResId;
	private boolean mChecked;
	
	private boolean mNoBroadcast = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	public static final int CHECKBOX_RADIO_STYLE = 1;
	public static final int CHECKBOX_SLEEK_STYLE = 2;
	public static final int CHECKBOX_TICK_STYLE = 3;
	public static final int CHECKBOX_SLEEK_STYLE_CLOSE = 4;


	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		mImageView = new ImageView(context);
		addView(mImageView);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxView, 0, 0);
		// Index 0 of the CheckBoxView styleable; -1 marks a missing attribute and selects the tick
		// style.
		int style = a.getInteger(0, -1);
		a.recycle();
		if (style == -1 ) {
			style = CHECKBOX_TICK_STYLE;
		}
		setStyle(style);
		setDefaultChecked(false);
	}

	/**
	 * Only stores the two resource ids; the image is not redrawn until the next setChecked or
	 * setDefaultChecked. The radio style leaves both ids as they were, and any unknown value
	 * throws.
	 */
	public void setStyle(int style) {
		switch (style) {
		case CHECKBOX_RADIO_STYLE:
		    break;
		case CHECKBOX_SLEEK_STYLE:
			mCheckedResId = R.drawable.checkbox_forbid;
			mUncheckedResId = R.drawable.checkbox_allow;
			break;
		case CHECKBOX_TICK_STYLE:
			mCheckedResId = R.drawable.checkbox_tick_checked;
			mUncheckedResId = R.drawable.checkbox_tick_unchecked;
			break;
		// Same drawables as the sleek style with the meaning swapped: checked shows allow,
		// unchecked shows forbid.
		case CHECKBOX_SLEEK_STYLE_CLOSE:
			mCheckedResId = R.drawable.checkbox_allow;
			mUncheckedResId = R.drawable.checkbox_forbid;
			break;
		default:
			throw new IllegalArgumentException("Unknown style");
		}
	}

	/**
	 * 设置选中
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		updateView();
	}

	/**
	 * 设置默认选项，不调用回调
	 * 
	 * @param checked
	 */
	public void setDefaultChecked(boolean checked) {
		mChecked = checked;
		// The flag is cleared right after the refresh, so only this one update is silent.
		mNoBroadcast = true;
		updateView();
		mNoBroadcast = false;
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	private void updateView() {
		if (mChecked) {
			mImageView.setImageResource(mCheckedResId);
		} else {
			mImageView.setImageResource(mUncheckedResId);
		}
		if (! mNoBroadcast && mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
	}


	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}
	
	public interface OnCheckedChangeListener {
		void onCheckedChanged(View buttonView,boolean checked);
	}

}
