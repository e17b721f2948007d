/*
 * Starts an optional third-party agent SDK when the application is created, calling it entirely
 * through reflection so that a missing library only prints a stack trace. The app id from
 * PbGlobalData gates the whole call. A static factory returns a builder object, which is
 * configured with the config address, device-id encryption and all-launch tracking before start
 * receives the application.
 */
package com.galrero.pbmobile.sdk.sdkwrapper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

public class PbBoRuiSdkWrapper {

    public static void onApplicationCreate(Application application) {
        String appToken = PbGlobalData.getInstance().getBoRuiAppId();
        // A null or empty id leaves the agent off, and no class is loaded.
        if (TextUtils.isEmpty(appToken)) return;
        try {
            Class<?> cls = Class.forName("com.bonree.agent.android.Bonree");
            // The factory is static (null receiver); every later call is invoked on the object it
            // returns.
            Object object = cls.getMethod("withApplicationToken", String.class).invoke(null, appToken);
            cls.getMethod("withConfigUrl", String.class).invoke(object, PbGlobalData.getInstance().getBoRuiAddress());
            cls.getMethod("withDeviceIdEncrypt", boolean.class).invoke(object, true);
            cls.getMethod("withAllLaunch", boolean.class).invoke(object, true);
            cls.getMethod("start", Context.class).invoke(object, application);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
