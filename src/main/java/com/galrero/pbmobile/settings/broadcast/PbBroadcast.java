/*
 * Wraps LocalBroadcastManager so settings code can listen for one action through a callback
 * interface. register creates and returns the receiver. The caller must keep that receiver and
 * pass it to unRegisterBroadcast to stop listening.
 */
package com.galrero.pbmobile.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app (local) broadcasts of the settings pages, e.g. "bind_complete" sent when a cloud binding
 * finishes: a receiver is registered for one action and hands each intent to a SettingReceiver.
 */
public class PbBroadcast {
    private static PbBroadcast instance;

    public interface SettingReceiver {
        void onReceiver(Context context, Intent intent);
    }

    /**
     * Created on first use. The method is synchronized so that concurrent first calls still make
     * only one instance.
     */
    public static synchronized PbBroadcast getInstance() {
        if (instance == null) {
            instance = new PbBroadcast();
        }
        return instance;
    }

    public BroadcastReceiver register(Context context, String action, final SettingReceiver settingReceiver) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for every matching local broadcast until the receiver is unregistered.
                // settingReceiver must not be null, or delivery fails here.
                settingReceiver.onReceiver(context, intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        return receiver;
    }

    public void unRegisterBroadcast(Context context, BroadcastReceiver receiver) {
        // A null receiver is ignored, so this can be called even if register never ran.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
