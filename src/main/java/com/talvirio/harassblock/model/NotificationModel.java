/*
 * Holds one process-wide listener for notification events and forwards an int code to it.
 * getInstance builds the single instance lazily under the class lock, setListener replaces any
 * earlier listener, and onChange passes its argument through unchanged.
 */
package com.talvirio.harassblock.model;

import android.content.Context;

public class NotificationModel {
    
    /** 提供一个静态的实例 */
    private static NotificationModel mInstance = null;
    
    /*　实现了　NotificationListener的对象 */
    private NotificationListener mListeners;

    /** 构造函数 **/
    private NotificationModel(Context context) {
    	
    }
    
    /** 线程安全的，静态的返回一个对象 **/
    public static synchronized NotificationModel getInstance(Context context) {
        if (mInstance == null) { mInstance = new NotificationModel(context); }
        return mInstance;
    }
    
    /** 通过此函数向单例注册监听者 **/
    public void setListener(NotificationListener listener) {
        mListeners = listener;
    }
    
    /** 通过此函数删除单例的监听者 **/
    public void removeListener(NotificationListener listener) {
        mListeners = null;
    }
    
    /** 当监听到事件，回调监听者中实现的函数 **/
    public void onChange(int which) {
        // With no listener set, the event is dropped rather than queued, so calls made before
        // setListener or after removeListener are lost.
        if (mListeners != null) { mListeners.onNotificationListener(which); }
    }

    public interface NotificationListener {
        void onNotificationListener(int which);
    }
}
