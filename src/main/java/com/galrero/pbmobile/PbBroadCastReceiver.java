package com.galrero.pbmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears "hqConnectStatusChange" (extra hqConnectStatus: 1 disconnected, 2 connecting, 20 connected). */
public class PbBroadCastReceiver extends BroadcastReceiver {
    public static final int HQ_STATUS_DISCONNECTED = 1;
    public static final int HQ_STATUS_CONNECTING = 2;
    public static final int HQ_STATUS_CONNECTED = 20;

    private NetworkConnectListener mListener;

    public interface NetworkConnectListener {
        void onReConnected();

        void onDisConnected();

        void onConnecting();

        void getNewConnectState(boolean connected);
    }

    public void setNetworkConnectListener(NetworkConnectListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null || intent == null || !"hqConnectStatusChange".equals(intent.getAction())) {
            return;
        }
        int status = intent.getIntExtra("hqConnectStatus", -1);
        switch (status) {
            case HQ_STATUS_DISCONNECTED:
                mListener.onDisConnected();
                mListener.getNewConnectState(false);
                break;
            case HQ_STATUS_CONNECTING:
                mListener.onConnecting();
                break;
            case HQ_STATUS_CONNECTED:
                mListener.onReConnected();
                mListener.getNewConnectState(true);
                break;
            default:
                break;
        }
    }
}
