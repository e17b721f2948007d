/*
 * Volatile slot, so a handler a page registers from its own thread is seen by the main-thread
 * router; readers must cope with null.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Handler;

/**
 * A page's entry in the UI manager: holds the handler that the page's messages are delivered to
 * while the page is shown (null while it is paused).
 */
public class PbUIListener {
    private volatile Handler mHandler;

    public void regHandler(Handler handler) {
        mHandler = handler;
    }

    public void unRegHandler() {
        mHandler = null;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
