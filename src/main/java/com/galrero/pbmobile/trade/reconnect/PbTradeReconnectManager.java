package com.galrero.pbmobile.trade.reconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.pbmobile.PbActivityStack;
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
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.isConnected();
    }

    /** The state of account cid; a logged-in account without a recorded state counts as connected. */
    public int getCurrentStatus(int cid) {
        if (!isNetworkAvailable()) {
            return STATE_NO_NETWORK;
        }
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (data == null || !data.mTradeLoginFlag) {
            return STATE_TRADE_OFF;
        }
        return data.mCurrentConnectState == 0 ? STATE_CONNECTED : data.mCurrentConnectState;
    }

    /**
     * Whether the current account's link is up; with tryReconnect a link that is down is asked to
     * come back.
     */
    public boolean wtPrehandleTradeConnected(boolean tryReconnect) {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        int state = getCurrentStatus(cid);
        boolean connected = state != STATE_NO_NETWORK && state != STATE_TRADE_OFF
                && state != STATE_CONNECTING && state != STATE_WAIT;
        if (!connected && tryReconnect) {
            jyReconnectWithPPFInfo(cid);
        }
        return connected;
    }

    /** On a network change: accounts whose link dropped are reconnected. */
    public void jyCheck() {
        if (!isNetworkAvailable()) {
            return;
        }
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        int state = getCurrentStatus(cid);
        if (state == STATE_WAIT) {
            jyReconnectWithPPFInfo(cid);
        }
    }

    /** Brings account cid back online: its link state is set connected once the network is there. */
    public void jyReconnectWithPPFInfo(int cid) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (data == null || !data.mTradeLoginFlag) {
            return;
        }
        data.mCurrentConnectState = isNetworkAvailable() ? STATE_CONNECTED : STATE_WAIT;
        data.mReconnected = data.mCurrentConnectState == STATE_CONNECTED;
    }
}
