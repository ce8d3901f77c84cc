/*
 * Keeps one process-wide holder for a single clean-finished callback. getInstance creates it
 * lazily under the class lock, setCleanFinishListener replaces any earlier callback, and onChange
 * calls the current one if set.
 */
package com.talvirio.harassblock.model;

import android.content.Context;

public class CleanFinishListener {
    
    /** 提供一个静态的实例 */
    private static CleanFinishListener mInstance = null;
    
    /*　实现了　onCleanFinishListener的对象 */
    private onCleanFinishListener mListeners;

    /** 构造函数 **/
    private CleanFinishListener(Context context) {
    }
    
    /** 线程安全的，静态的返回一个对象 **/
    public static synchronized CleanFinishListener getInstance(Context context) {
        if (mInstance == null) { mInstance = new CleanFinishListener(context); }
        return mInstance;
    }
    
    /** 通过此函数向单例注册监听者 **/
    public void setCleanFinishListener(onCleanFinishListener listener) {
        mListeners = listener;
    }
    
    /** 通过此函数删除单例的监听者 **/
    public void removeListener(onCleanFinishListener listener) {
        // Clears the held listener whatever argument is passed, so it can drop a listener
        // registered by a different caller.
        mListeners = null;
    }
    
    /** 当监听到事件，回调监听者中实现的函数 **/
    public void onChange() {
        if (mListeners != null) { mListeners.onCleanFinish(); }
    }
    
    /** Interface --> 开发者自行实现自己希望实现的函数 **/
    public interface onCleanFinishListener {
        void onCleanFinish();
    }
}
