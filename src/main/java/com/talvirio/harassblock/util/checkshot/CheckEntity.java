package com.talvirio.harassblock.util.checkshot;

import android.graphics.drawable.Drawable;

public class CheckEntity {

    /**
     * Index in the checkshot_list array, set by CheckManger.
     */
    public int id; // this item postion
    public String title; // show list title
    public int iconRes;
    public Drawable iconDrawable = null;
    public int postype;
    public int checktype;// checkshot type
    public String onCheckStr = "";
    public String notCheckStr = "";
    /**
     * 0 is the reset value written by initData and refresh.
     */
    public int state = 0;

}
