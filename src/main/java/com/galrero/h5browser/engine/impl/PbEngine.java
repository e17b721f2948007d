package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;

/**
 * The bridge object of a page's H5 modules: resolves their urls and passes what a page tells the
 * app ("key", "value") to the owning page's handler as message 5000 with the pair in its bundle.
 */
public class PbEngine {
    public static final int MSG_H5_NOTIFY = 5000;

    private final int mOwner;
    private final int mReceiver;
    private final Handler mHandler;

    public PbEngine(int owner, int receiver, Handler handler, Activity activity) {
        mOwner = owner;
        mReceiver = receiver;
        mHandler = handler;
        if (activity != null) {
            PbConfManager.getInstance().init(activity.getApplicationContext());
        }
    }

    public String parseUrl(String url) {
        return PbConfManager.getInstance().getValidUrl(url);
    }

    @JavascriptInterface
    public void notifyNative(String key, String value) {
        if (mHandler == null || key == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_H5_NOTIFY);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        bundle.putInt("owner", mOwner);
        bundle.putInt("recver", mReceiver);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
