package com.galrero.h5browser.engine.impl;

import android.os.Bundle;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;

import java.nio.charset.Charset;

public class PbH5Utils {
    private static final String APP_SCHEME = "pobo:";

    /** The service of the platform module of that name, or null. */
    public static Object queryModule(String name) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(name, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * Puts the parameters of an app link "pobo:pageId=801001&closeBefore=1&k=v" into the bundle:
     * int "pageId" (-1 when missing or not a number), the rest as strings.
     */
    public static void putIntoBundle(String url, Bundle bundle) {
        int pageId = -1;
        if (url != null && url.startsWith(APP_SCHEME)) {
            String params = url.substring(APP_SCHEME.length());
            while (params.startsWith("/")) {
                params = params.substring(1);
            }
            for (String pair : params.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if ("pageId".equals(key)) {
                    pageId = value.matches("-?\\d+") ? PbSTD.StringToInt(value) : -1;
                } else {
                    bundle.putString(key, value);
                }
            }
        }
        bundle.putInt("pageId", pageId);
    }

    /** The text before the first NUL byte (UTF-8). */
    public static String getValidStr(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, Charset.forName("UTF-8"));
    }
}
