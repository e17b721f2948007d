/*
 * Forwards the theme-change broadcast to one listener, ignoring other actions and a null intent or
 * listener. Since changeTheme sends it through LocalBroadcastManager, the receiver must be
 * registered there to hear it.
 */
package com.galrero.uimanager.data.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver of PbThemeManager.ACTION_CHANGE_THEME that passes the change on to its listener.
 */
public class PbThemeChangeReceiver extends BroadcastReceiver {
    private final PbOnThemeChangedListener mListener;

    public PbThemeChangeReceiver(PbOnThemeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && intent != null && PbThemeManager.ACTION_CHANGE_THEME.equals(intent.getAction())) {
            mListener.onThemeChanged();
        }
    }
}
