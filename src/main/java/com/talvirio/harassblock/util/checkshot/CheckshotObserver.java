package com.talvirio.harassblock.util.checkshot;

import android.content.Context;

/**
 * Singleton that holds at most one CheckshotListener and passes each onChange flag to it; with no
 * listener set, onChange does nothing.
 */
public class CheckshotObserver {

    /**
     * 一个接口 CheckshotListener 用来接收检测状态变化的通知
     */
    public interface CheckshotListener {
        void onCheckshotListener(int flag);
    }

    private CheckshotListener mListeners;

    private CheckshotObserver(Context context) {
    }

    private static CheckshotObserver mInstance = null;

    public static synchronized CheckshotObserver getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CheckshotObserver(context);
        }
        return mInstance;
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public void setListener(CheckshotListener listener) {
        mListeners = listener;
    }

    /**
     * Clears the stored listener whatever argument is passed.
     */
    public void removeListener(CheckshotListener listener) {
        mListeners = null;
    }

    public void onChange(int flag) {
        if (mListeners != null) {
            mListeners.onCheckshotListener(flag);
        }
    }
}
