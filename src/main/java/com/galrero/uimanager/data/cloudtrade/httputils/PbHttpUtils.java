/*
 * Chooses the builder type from the URL scheme. An empty URL or any failure to open it becomes a
 * logged null, so callers must check for null.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;

/**
 * Opens a request builder for a URL: https URLs get an HttpsBuilder, others an HttpBuilder.
 */
public class PbHttpUtils {

    /** null when the URL is empty or can't be opened. */
    public static BaseHttpBuilder getHttpConn(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            if (url.regionMatches(true, 0, "https:", 0, 6)) {
                return new HttpsBuilder(url);
            }
            return new HttpBuilder(url);
        } catch (Exception e) {
            PbLog.e("PbHttpUtils", "open " + url + " failed: " + e);
            return null;
        }
    }
}
