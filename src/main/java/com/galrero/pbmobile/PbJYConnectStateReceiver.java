package com.galrero.pbmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears "jyConnectStatusChange" (extra jyConnectStatus: 1706 off network, 1707 off trade, 1708
 * connecting, 1709 connected, 1710 waiting to reconnect).
 */
public class PbJYConnectStateReceiver extends BroadcastReceiver {
    public static final String EXTRA_STATUS = "jyConnectStatus";

    private JYConnectListener mListener;

    public interface JYConnectListener {
        void onJYConnected();

        void onJYDisConnected(boolean isLoadInfo);

        void onJYConnecting();

        void onJyReconnectWait();
    }

    public void setJYConnectListener(JYConnectListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null || intent == null || !"jyConnectStatusChange".equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_STATUS, -1)) {
            case 1706:
                mListener.onJYDisConnected(true);
                break;
            case 1707:
                mListener.onJYDisConnected(false);
                break;
            case 1708:
                mListener.onJYConnecting();
                break;
            case 1709:
                mListener.onJYConnected();
                break;
            case 1710:
                mListener.onJyReconnectWait();
                break;
            default:
                break;
        }
    }
}
