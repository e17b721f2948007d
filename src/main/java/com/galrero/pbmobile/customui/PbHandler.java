/*
 * Base message handler shared by pages. preHandleMessage runs the common trade, login and token
 * handling on each incoming message before any page-specific code sees it. dispatchNetMsg queues a
 * built network result back onto this same handler. Two helpers answer whether the device is
 * online and whether a page id belongs to the trade group.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.PbLoginInfoDisplayManager;
import com.galrero.pbmobile.trade.PbOptionSelfDealManager;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Base handler of every page. Messages come from PbDataLoopThread: what 1000 reply, 1001 progress,
 * 1002 push, 1003 timeout, 1004 status; the bundle carries moduleId, reservId, requestNO,
 * functionNO, errorCode, jData...
 */
public class PbHandler extends Handler {

    public PbHandler() {
        super();
    }

    /**
     * Common handling done before the page looks at a message: the self-trade check on trade
     * pushes, the login-info display of trade systems and, for 2000 (cloud token expired), the
     * page's login-expired dialog. Returns false when there is nothing for the page to handle (no
     * bundle).
     */
    public boolean preHandleMessage(Message msg) {
        // Without a message the method returns false before any manager is called.
        if (msg == null) {
            return false;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return false;
        }
        // Both managers see every message that has a bundle, whatever its what value. The
        // self-deal check also receives this handler.
        PbOptionSelfDealManager.processMsg(msg, this);
        PbLoginInfoDisplayManager.getInstance().preHandleMessage(msg);
        Object page = PbActivityStack.getInstance().currentActivity();
        // The dialog goes only to the top page of the activity stack, and only if that page is a
        // PbBaseActivity. Otherwise code 2000 passes with no dialog, and true is still returned.
        if (msg.what == 2000 && page instanceof PbBaseActivity) {
            ((PbBaseActivity) page).showAuthExpireDialog();
        }
        return true;
    }

    /**
     * Posts a network result message (what 2001) to this handler, e.g. -2000 when a trade request
     * timed out: bundle data "", err, owner, recver, reservId.
     */
    public void dispatchNetMsg(int err, int owner, int recver, int reservId) {
        // obtainMessage takes a pooled Message already targeted at this handler. sendMessage
        // queues it, so the page sees the result on a later pass of this handler's looper, not
        // inside this call.
        Message msg = obtainMessage(2001);
        Bundle data = new Bundle();
        data.putString("data", "");
        data.putInt("err", err);
        data.putInt("owner", owner);
        data.putInt("recver", recver);
        data.putInt("reservId", reservId);
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * True when the device has a connected network.
     */
    public boolean checNetWorkActive() {
        Context context = PbGlobalData.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline. A missing context or connectivity service also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Trade pages have ids 802xxx and 902xxx.
     */
    public static boolean isJYPage(int pageId) {
        // Integer division drops the last three digits. 802015 / 1000 = 802 is a trade page, while
        // 80201 / 1000 = 80 and 803000 / 1000 = 803 are not.
        int group = pageId / 1000;
        return group == 802 || group == 902;
    }
}
