/*
 * Tracks and restores the trade link of each logged-in account, keyed by cid. getCurrentStatus
 * derives a state from network availability, the account's login flag and its stored connect
 * state. wtPrehandleTradeConnected and jyCheck use that state to decide whether to call
 * jyReconnectWithPPFInfo, which asks the trade module to reconnect. onConnectStatus is the only
 * place that writes a state onto the account data, and it broadcasts the state locally for the
 * current account.
 */
package com.galrero.pbmobile.trade.reconnect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbJYConnectStateReceiver;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

/**
 * State of the trade link of the logged-in accounts. States: 1706 no network, 1707 trade link
 * off, 1708 connecting, 1709 connected, 1710 waiting to reconnect.
 */
public class PbTradeReconnectManager {
    public static final int STATE_NO_NETWORK = 1706;
    public static final int STATE_TRADE_OFF = 1707;
    public static final int STATE_CONNECTING = 1708;
    public static final int STATE_CONNECTED = 1709;
    public static final int STATE_WAIT = 1710;

    private static PbTradeReconnectManager sInstance;

    public static synchronized PbTradeReconnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbTradeReconnectManager();
        }
        return sInstance;
    }

    private boolean isNetworkAvailable() {
        Context context = PbActivityStack.getInstance().currentActivity();
        if (context == null) {
            // With no activity on the stack the network is assumed to be up, so the state is then
            // judged from the account data alone.
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network is consulted.
        return info != null && info.isConnected();
    }

    /** The state of account cid; a logged-in account without a recorded state counts as connected. */
    public int getCurrentStatus(int cid) {
        if (!isNetworkAvailable()) {
            return STATE_NO_NETWORK;
        }
        // The network is checked first, so a logged-out account without a network reports 1706,
        // not 1707.
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (data == null || !data.mTradeLoginFlag) {
            return STATE_TRADE_OFF;
        }
        // A stored 0 means no state has been recorded yet; any other stored value is returned as
        // it is.
        return data.mCurrentConnectState == 0 ? STATE_CONNECTED : data.mCurrentConnectState;
    }

    /**
     * Whether the current account's link is up; with tryReconnect a link that is down is asked to
     * come back.
     */
    public boolean wtPrehandleTradeConnected(boolean tryReconnect) {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        int state = getCurrentStatus(cid);
        // Only these four states count as down; 1709 and any other stored value count as up.
        boolean connected = state != STATE_NO_NETWORK && state != STATE_TRADE_OFF
                && state != STATE_CONNECTING && state != STATE_WAIT;
        if (!connected && tryReconnect) {
            // The reconnect is only started here; the returned value still reflects the state
            // before it.
            jyReconnectWithPPFInfo(cid);
        }
        return connected;
    }

    /**
     * On a network change or the return to the foreground: without a network the current account's
     * link is reported off (1706); else its dropped link is reconnected.
     */
    public void jyCheck() {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        if (!isNetworkAvailable()) {
            // Goes through onConnectStatus, which ignores the state for an account that is not
            // logged in.
            onConnectStatus(cid, STATE_NO_NETWORK);
            return;
        }
        int state = getCurrentStatus(cid);
        // 1708 (already connecting) and 1709 are left alone. A 1707 leads to a reconnect only when
        // it is the stored state of a logged-in account, because jyReconnectWithPPFInfo returns at
        // once otherwise.
        if (state == STATE_WAIT || state == STATE_TRADE_OFF || state == STATE_NO_NETWORK) {
            jyReconnectWithPPFInfo(cid);
        }
    }

    /**
     * Brings account cid back online: without a network it waits (1710); else the engine reconnects
     * the link and reports its states.
     */
    public void jyReconnectWithPPFInfo(int cid) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (data == null || !data.mTradeLoginFlag) {
            return;
        }
        PbModuleObject module = new PbModuleObject();
        // The trade module is looked up by name on each call; a missing module or one of another
        // type is treated like having no network.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        if (!isNetworkAvailable() || !(module.mModuleObj instanceof PbTradeRequestService)) {
            onConnectStatus(cid, STATE_WAIT);
        } else if (((PbTradeRequestService) module.mModuleObj).WTReconnect(cid) < 0) {
            onConnectStatus(cid, STATE_CONNECTED);
        }
    }

    /**
     * A link state (1706-1710) of account cid, reported by the trade engine: kept for a logged-in
     * account and, for the current one, broadcast as "jyConnectStatusChange" to the pages' banners.
     */
    public void onConnectStatus(int cid, int status) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        // Values outside 1706-1710 are dropped, and so are accounts that are not logged in, so a
        // logged-out account never gets a stored state.
        if (status < STATE_NO_NETWORK || status > STATE_WAIT || data == null || !data.mTradeLoginFlag) {
            return;
        }
        data.mCurrentConnectState = status;
        // mReconnected only tells whether the latest state is 1709.
        data.mReconnected = status == STATE_CONNECTED;
        Context context = PbGlobalData.getInstance().getContext();
        // States of other accounts are stored but not broadcast; they appear when getCurrentStatus
        // is read for that cid.
        if (context != null && cid == PbJYDataManager.getInstance().getCurrentCid()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("jyConnectStatusChange")
                    .putExtra(PbJYConnectStateReceiver.EXTRA_STATUS, status));
        }
    }
}
