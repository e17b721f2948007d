/*
 * Keeps the Application in static state and runs app startup. init marks the holder initialized,
 * installs the crash handler only in debug mode, sets up global state, clears notifications, turns
 * logcat output off and starts two SDK wrappers. getInstance throws until init has run. reInitApp
 * runs init again and restarts from the startup activity in a fresh task.
 */
package com.galrero.pbmobile;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.pbmobile.sdk.sdkwrapper.PbBoRuiSdkWrapper;
import com.galrero.pbmobile.sdk.sdkwrapper.PbPingAnSdkWrapper;
import com.galrero.pbmobile.startup.PbStartupActivity;

/**App初始化*/
public class PbMobileApplication
{
    public final static int APP_STATUS_KILLED = 0;
    public final static int APP_STATUS_NORMAL = 1;

    /**
     * Starts as killed; isAppNormal returns true only after other code sets it to
     * APP_STATUS_NORMAL.
     */
    public static int APP_STATUS = APP_STATUS_KILLED;
    private static boolean initialized;
    private static Application application;

    public PbMobileApplication(Application app) {
        application = app;
    }

    public void init() {
        // The flag is set first, because the calls below go through getInstance, which throws
        // while it is false.
        initialized = true;
        if(PbAppConstants.DEBUG_MODE) {
            PbCrashHandler.getInstance().init(this.getInstance());
        }
        PbGlobal.getInstance().init(this.getInstance());
        //应用程序启动时，把所有通知取消
        NotificationManager notificationManager = (NotificationManager) getInstance().getSystemService(Application.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        //设置日志输出控制
        PbLog.setLogCat(false);

        PbBoRuiSdkWrapper.onApplicationCreate(application);
        PbPingAnSdkWrapper.onApplicationCreate(application);
    }

    public static Application getInstance() {
        if (!initialized) {
            throw new RuntimeException(
                    "PbMobileApplication init() is not called in application");
        }

        return application;//PbMobile is running
    }

    public static void reInitApp() {
        PbMobileApplication app = new PbMobileApplication(application);
        app.init();

        Intent intent = new Intent(application, PbStartupActivity.class);// 启动APP组件
        // CLEAR_TASK combined with NEW_TASK drops the existing activity stack before the startup
        // activity opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static boolean isAppNormal(){
        if(APP_STATUS == APP_STATUS_NORMAL){
            return true;
        }
        return false;
    }
}
