/*
 * Sends and receives broadcasts on one fixed action. sendLocalBroadcast stamps that action on any
 * intent, and getLocalReceiver registers a receiver for it that passes each intent to a
 * PbBroadcast.SettingReceiver.
 */
package com.galrero.pbmobile.sdk.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;

/**
 * 发送和接受全局广播的管理类
 * <p>
 * 1、发送广播
 * <p>
 * 2、注册当前界面，主项目的全局广播
 */
public class PbBroadCastManager {

    public static final String action = "PbBroadCastManager.action";
    public static final String LAUNCH_PROGRESS_INT = "launch_progress";

    /**
     * The receiver is registered here, so the caller must keep the returned receiver and later
     * pass it to unRegisterBroadcast.
     */
    public static BroadcastReceiver getLocalReceiver(Context context, PbBroadcast.SettingReceiver settingReceiver) {

        BroadcastReceiver approveBroadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                settingReceiver.onReceiver(context, intent);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(action);

        context.registerReceiver(approveBroadReceiver, filter);
        PbLog.d("PbBroadcast", "register  broadcast. action:" + action);
        return approveBroadReceiver;
    }

    public static void unRegisterBroadcast(Context context, @NonNull BroadcastReceiver receiver) {
        try {
            // Exceptions, such as one from unregistering a receiver that is not registered, are
            // printed and not thrown.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送本地广播
    public static void sendLocalBroadcast(Context context, Intent intent) {

        // Any action already on the intent is overwritten, and delivery goes through
        // Context.sendBroadcast rather than LocalBroadcastManager.
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
