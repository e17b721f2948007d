package com.galrero.pbmobile.upgrade;

import android.content.Context;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Server addresses of the startup checks, read from PbCommConfig.ini section [Upgrade]
 * (AppUpdateUrl, ConfigCenterUrl, NativeDataUrl, H5HomepageUrl). The servers are on this machine.
 */
class PbUpgradeSettings {
    static final String SECTION = "Upgrade";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:18300/";

    static String url(Context context, String key, String defaultPath) {
        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(context, PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini"));
        String url = ini.ReadString(SECTION, key, "");
        if (url == null || url.isEmpty()) {
            url = DEFAULT_SERVER + defaultPath;
        }
        return url;
    }
}
