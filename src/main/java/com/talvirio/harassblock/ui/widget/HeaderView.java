/*
 * Header bar inflated from layout_header into this LinearLayout, with a title and a left and a
 * right image button. Title text and the two button types come from styleable attributes 0, 1 and
 * 2. Each type sets an icon and an option code. A click on either image passes that code to the
 * registered listener, and a side whose code was never set reports nothing. Visibility and option
 * codes are set separately, so hiding or showing a side does not change what its click reports.
 */
package com.talvirio.harassblock.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;

public class HeaderView extends LinearLayout implements View.OnClickListener {

    public static final int HEADER_NONE = 0;
    public static final int HEADER_BACK = 1;
    public static final int HEADER_HOME = 2;
    public static final int HEADER_SETTING = 3;
    public static final int HEADER_ADD = 4;
    public static final int HEADER_TEXT = 5;
    
    RelativeLayout lbtnView;
    RelativeLayout rbtnView;
    ImageView lbtnImg;
    ImageView rbtnImg;
    private TextView mHeaderTitle;
    private Integer mLOption;
    private Integer mROption;
    
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    void initView(Context context, AttributeSet attrs) {
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
        String headerText = a.getString(0);
        // Both types default to HEADER_NONE when the attribute is absent.
        Integer headerLeftBtn = a.getInteger(1, HeaderView.HEADER_NONE);
        Integer headerRightBtn = a.getInteger(2, HeaderView.HEADER_NONE);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_header, this);


		//左
		lbtnView = (RelativeLayout) findViewById(R.id.header_lbtn);
		lbtnImg = (ImageView)findViewById(R.id.slidingbutton);
		lbtnImg.setOnClickListener(this);
		setLeftView(headerLeftBtn);
        
        mHeaderTitle = (TextView) findViewById(R.id.header_text);
        mHeaderTitle.setText(headerText);
        
        rbtnView = (RelativeLayout) findViewById(R.id.header_rbtn);
        rbtnImg = (ImageView)findViewById(R.id.header_rbtn_img);
        rbtnImg.setOnClickListener(this);
		setRightView(headerRightBtn);
        
    }
    
    /**
     * Values other than the three handled ones leave icon, visibility and option unchanged.
     * HEADER_HOME sets the home icon and option but hides the button, so it cannot be clicked
     * until setLeftAction(true). HEADER_NONE hides the button but keeps any earlier option.
     */
    private void setLeftView(int type) {
        switch (type) {
		case HEADER_BACK:
			lbtnImg.setImageResource(R.drawable.header_icon_back);
			lbtnView.setVisibility(VISIBLE);
			mLOption = HEADER_BACK;
			break;
		case HEADER_HOME:
			lbtnImg.setImageResource(R.drawable.header_icon_home);
			lbtnView.setVisibility(View.INVISIBLE);
			mLOption = HEADER_HOME;
			break;
		case HEADER_NONE:
			lbtnView.setVisibility(View.INVISIBLE);
			break;
        }
    }

    // The attribute value (1..3) differs from the option reported on click
    private void setRightView(int type) {
        // Example: attribute 2 shows the privacy_add icon and reports HEADER_ADD (4). Only
        // HEADER_NONE touches visibility, so the other cases rely on the layout's own visibility
        // or on setRightShown.
        switch (type) {
        case 1:
        	rbtnImg.setImageResource(R.drawable.header_icon_setting);
        	mROption = HEADER_SETTING;
            break;
		case 2:
			rbtnImg.setImageResource(R.drawable.privacy_add);
			mROption = HEADER_ADD;
			break;
		case 3:
			rbtnImg.setImageResource(R.drawable.update_noti_open);
			mROption = HEADER_TEXT;
			break;
		case HEADER_NONE:
			rbtnView.setVisibility(View.INVISIBLE);
			break;
        }
    }
    
    public void setText(String text) {
    	mHeaderTitle.setText(text);
    }

    public void setLeftType(int type) {
    	setLeftView(type);
    }
    
    public void setRightShown(boolean isShow) {
    	if (isShow) {
    		rbtnView.setVisibility(VISIBLE);	
    	} else {
    		rbtnView.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Changes only the icon; the reported option stays whatever setRightView chose.
     */
    public void setRightImg(int drawableRes) {
    	rbtnImg.setImageResource(drawableRes);
    }
    
    public void setLeftAction(boolean isClick) {
    	if (isClick) {
        	lbtnView.setVisibility(VISIBLE);	
    	} else {
    		lbtnView.setVisibility(View.INVISIBLE);
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slidingbutton:
			// Both checks are needed: with no listener, or with a side left at HEADER_NONE from
			// the start, the click is ignored.
			if (mHeaderClickListener != null && mLOption != null) {
				mHeaderClickListener.OnHeaderClick(this, mLOption);
			}
			break;
		case R.id.header_rbtn_img:
			if (mHeaderClickListener != null && mROption != null) {
				mHeaderClickListener.OnHeaderClick(this, mROption);
			}
			break;
		}
	}
	
	 public interface OnHeaderClickListener {
        void OnHeaderClick(View view,int flag);
    }
	 
	 private OnHeaderClickListener mHeaderClickListener;
	 
	 public void setOnHeaderClickListener(OnHeaderClickListener l) {
		 mHeaderClickListener = l;
	 }
	 
	 /**
	  * Same effect as setText.
	  */
	 public void setHeaderTitle(String title) {
		 mHeaderTitle.setText(title);
	 }
	
}
