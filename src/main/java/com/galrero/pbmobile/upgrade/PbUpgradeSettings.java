/*
 * Builds the URLs of the startup requests. url reads PbCommConfig.ini on every call and, when the
 * key is empty, falls back to the built-in server plus a per-request path. appUpdateUrl starts
 * from that result and replaces only its scheme, host and port when the test config names an
 * address.
 */
package com.galrero.pbmobile.upgrade;

import android.content.Context;
import android.net.Uri;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Server addresses of the startup checks, read from PbCommConfig.ini section [Upgrade]
 * (AppUpdateUrl, ConfigCenterUrl, NativeDataUrl, H5HomepageUrl). The servers are on this machine.
 * The update check asks the about page's DebugTool test server instead when UpdServerTest.cfg names one.
 */
class PbUpgradeSettings {
    static final String SECTION = "Upgrade";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:18300/";

    static String url(Context context, String key, String defaultPath) {
        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(context, PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini"));
        String url = ini.ReadString(SECTION, key, "");
        // A missing or empty key gives DEFAULT_SERVER followed by defaultPath.
        if (url == null || url.isEmpty()) {
            url = DEFAULT_SERVER + defaultPath;
        }
        return url;
    }

    /** AppUpdateUrl, or its path on the test server (LoginType_0 Node1 Address1, Port1) that UpdServerTest.cfg names. */
    static String appUpdateUrl(Context context) {
        String url = url(context, "AppUpdateUrl", "appupdate");
        String text = new PbFileService(context).readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("UpdServerTest.cfg"));
        Object cfg = text == null ? null : JSONValue.parse(text);
        // Each level is type-checked, so a missing file, bad JSON or any missing level falls back
        // to the plain URL.
        Object type = cfg instanceof JSONObject ? ((JSONObject) cfg).get("LoginType_0") : null;
        Object node = type instanceof JSONObject ? ((JSONObject) type).get("Node1") : null;
        String addr = node instanceof JSONObject ? ((JSONObject) node).getAsString("Address1") : null;
        if (addr == null || addr.trim().isEmpty()) {
            return url;
        }
        // node is known to be a JSONObject here, because addr was read from it.
        String port = ((JSONObject) node).getAsString("Port1");
        Uri uri = Uri.parse(url);
        // A URL without a path gets "/".
        String path = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
        return "http://" + addr.trim() + (port == null || port.trim().isEmpty() ? "" : ":" + port.trim()) + path
                + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }
}
