/*
 * Lifecycle hooks for usage statistics whose bodies only write a debug log line, so calling them
 * has no other effect.
 */
package com.galrero.pbmobile.utils;

import android.app.Application;

import com.galrero.commutils.fileutils.PbLog;

/** Usage statistics hooks; no statistics SDK is in the build, so the events go to the log. */
public class PbUmengMonitor {
    public static void initUMmengStatistic(Application app) {
        PbLog.d("PbUmengMonitor", "statistics off");
    }

    public static void uMengOnResume() {
        PbLog.d("PbUmengMonitor", "resume");
    }

    public static void uMengOnPause() {
        PbLog.d("PbUmengMonitor", "pause");
    }
}
