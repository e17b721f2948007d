/*
 * Forwards application start and activity resume/pause events to an analytics SDK that is reached
 * only by reflection, so a missing class or method just prints a stack trace. Every entry point
 * first passes through isSdkEnabled, which keys on a non-empty app id from PbGlobalData. init runs
 * from application creation. Page start and end events use the activity's simple class name as the
 * page name, so a resume and its following pause report the same page.
 */
package com.galrero.pbmobile.sdk.sdkwrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

public class PbPingAnSdkWrapper {

    public static void onApplicationCreate(Application application) {
        if (!isSdkEnabled()) return;
        try {
            Class<?> cls = Class.forName("com.tendcloud.tenddata.TCAgent");
            // The static LOG_ON field is cleared before init, switching off the SDK's own logging.
            cls.getField("LOG_ON").set(null, false);
            // init is static; both the app id and the channel are read from PbGlobalData at this
            // moment.
            cls.getMethod("init", Context.class, String.class, String.class).invoke(null,
                    application,
                    PbGlobalData.getInstance().getPingAnSDKAppId(),
                    PbGlobalData.getInstance().getPingAnSDKChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResume(Activity activity) {
        if (!isSdkEnabled()) return;
        try {
            Class<?> cls = Class.forName("com.tendcloud.tenddata.TCAgent");
            // onPageStart is static and takes the context and the page name.
            cls.getMethod("onPageStart", Context.class, String.class).invoke(null, activity, activity.getClass().getSimpleName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityPause(Activity activity) {
        if (!isSdkEnabled()) return;
        try {
            Class<?> cls = Class.forName("com.tendcloud.tenddata.TCAgent");
            // The lookup takes the same parameter types as onPageStart.
            cls.getMethod("onPageEnd", Context.class, String.class).invoke(null, activity, activity.getClass().getSimpleName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabled exactly when the app id is non-empty; the channel value is not checked.
     */
    private static boolean isSdkEnabled() {
        return !TextUtils.isEmpty(PbGlobalData.getInstance().getPingAnSDKAppId());
    }
}
