/*
 * Mutable record of one app's icon, label, cache size and package name; every setter returns the
 * same object so calls can be chained.
 */
package com.talvirio.harassblock.util.sysclear;

import android.graphics.drawable.Drawable;

public class AppCacheInfo{
	public Drawable mIcon;
	public String mName;
	public long mSize;
	public String mPackageName;

	public AppCacheInfo setIcon(Drawable icon){
		mIcon = icon;
		return this;
	}
	
	public AppCacheInfo setName(String name){
		mName = name;
		return this;
	}
	
	public AppCacheInfo setSize(long size){
		mSize = size;
		return this;
	}
	
	public AppCacheInfo setPackageName(String pkgName){
		mPackageName = pkgName;
		return this;
	}
	
	public String getPackageName(){
		return mPackageName;
	}
}
