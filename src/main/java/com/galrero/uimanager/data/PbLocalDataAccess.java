/*
 * Builds JSON text of device facts from Android build constants, from the ANDROID_ID setting read
 * through the context that PbGlobalData holds, and from that object's app version. One instance is
 * created lazily and shared.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import net.minidev.json.JSONObject;

/**
 * Local device facts for the cloud-trade service: getDeviceJsonInfo gives them as JSON text.
 */
public class PbLocalDataAccess {
    private static PbLocalDataAccess sInstance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PbLocalDataAccess getInstance() {
        if (sInstance == null) {
            sInstance = new PbLocalDataAccess();
        }
        return sInstance;
    }

    /** {"platform":"android","brand","model","manufacturer","osVersion","sdkInt","deviceId"(ANDROID_ID),"appVersion"}. */
    public String getDeviceJsonInfo() {
        Context context = PbGlobalData.getInstance().getContext();
        JSONObject jo = new JSONObject();
        jo.put("platform", "android");
        jo.put("brand", Build.BRAND);
        jo.put("model", Build.MODEL);
        jo.put("manufacturer", Build.MANUFACTURER);
        jo.put("osVersion", Build.VERSION.RELEASE);
        // sdkInt is stored as a string, like every other value, not as a number.
        jo.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        // With no context held yet, deviceId is left out of the JSON entirely rather than written
        // as null.
        if (context != null) {
            jo.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        jo.put("appVersion", PbGlobalData.getInstance().getAppVersion());
        return jo.toJSONString();
    }
}
