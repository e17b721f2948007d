/*
 * Static entry points to the SDK. The factory methods hand out a new helper object on every call,
 * and initSDK sets up the host application and then opens PbStartupActivity. PbStartupActivity's
 * first-launch flag decides whether the SDK counts as started; once it has started, a later
 * initSDK goes ahead only for a different address (res) type, which is how switchAddress restarts
 * it.
 */
package com.galrero.pbmobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;
import com.galrero.pbmobile.sdk.option.PbBroadCastManager;
import com.galrero.pbmobile.sdk.option.PbPageRegister;
import com.galrero.pbmobile.sdk.option.PbResManager;
import com.galrero.pbmobile.sdk.option.PbTradeLoginDelegate;
import com.galrero.pbmobile.sdk.pbcloudcertify.PbLogin;
import com.galrero.pbmobile.startup.PbStartupActivity;

public class PbSDK {

    /**
     * 新建一个hq class
     */
    public static PbHQandTrade newHQ() {
        return new PbHQandTrade();
    }

    /**
     * 功能页面跳转
     */
    public static FunctionNavigator functionNavigator(FragmentActivity activity) {
        return new FunctionNavigator(activity);
    }

    /**
     * 登录
     */
    public static PbLogin login() {
        return new PbLogin();
    }

    public static PbTradeLoginDelegate getTradeLoginDelegate(Context context) {
        return new PbTradeLoginDelegate(context);
    }

    public static PbPageRegister getPageRegister() {
        return new PbPageRegister();
    }

    public static PbResManager getResManager() {
        return new PbResManager();
    }

    /**
     * The SDK counts as started once PbStartupActivity's first-launch flag is false, and initSDK
     * uses this to decide whether to skip.
     */
    public static boolean isSDKStarted() {
        return !PbStartupActivity.isStartupActivityFirstLaunched;
    }

    // 初始化sdk并启动PbStartupActivity；已启动时仅在res类型变更时重新初始化
    public static void initSDK(Application application, Activity activity, Bundle extra) {
        boolean isResTypeChanged = false;//res类型变更
        // When already started, the call returns at once if extra has no PB_RES_TYPE or its type
        // equals the stored mode; for example "PBFILE_MODE_ZS" against the default stored
        // "PBFILE_MODE_ZS" is ignored.
        if (isSDKStarted()) {
            if (extra != null && extra.get("PB_RES_TYPE") != null) {
                isResTypeChanged = getResManager().needCopyRes(extra);
                if (!isResTypeChanged) {
                    return;
                }
            } else {
                return;
            }
        }

        Intent sdkIntent0 = new Intent();
        // Progress 1 goes out on PbBroadCastManager's action before the application object is
        // built, so listeners see initialisation begin.
        sdkIntent0.putExtra("BROAD_SDK_INIT_PROGRESS", 1);//启动进度
        PbBroadCastManager.sendLocalBroadcast(application, sdkIntent0);
        PbMobileApplication app = new PbMobileApplication(application);
        app.init();

        Intent sdkIntent1 = new Intent(application, PbStartupActivity.class);
        if (extra != null) {
            sdkIntent1.putExtras(extra);
        }
        // With -1, getJumpIntent adds only the modular flag and pageId -1, and this pageId
        // replaces any pageId copied from extra.
        Intent intent2 = FunctionNavigator.getJumpIntent(-1, sdkIntent1);
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an Activity.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent2);//被启动的activity使用extra中的参数来初始化
        // Turns off the transition animation on the caller's activity.
        activity.overridePendingTransition(0, 0);
    }

    // 切换地址
    public static void switchAddress(String restype, Application application, Activity activity) {
        Bundle extra = new Bundle();
        extra.putInt("pageId", -1);
        extra.putString("PB_RES_TYPE", restype);
        initSDK(application, activity, extra);
    }
}
