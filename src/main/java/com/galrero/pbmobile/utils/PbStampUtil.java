/*
 * Logs the milliseconds between successive calls through one shared instance.
 */
package com.galrero.pbmobile.utils;

import com.galrero.commutils.fileutils.PbLog;

/** Timing log: each stamp logs the time since the previous stamp. */
public class PbStampUtil {
    private static PbStampUtil instance;
    /**
     * Zero means no stamp has been taken yet.
     */
    private long mLastStamp;

    public static synchronized PbStampUtil getInstance() {
        if (instance == null) {
            instance = new PbStampUtil();
        }
        return instance;
    }

    public synchronized void stampTime(String tag) {
        long now = System.currentTimeMillis();
        // The first stamp logs +0ms; after that, a stamp taken 120 ms later logs +120ms.
        long used = mLastStamp == 0 ? 0 : now - mLastStamp;
        mLastStamp = now;
        PbLog.d("PbStampUtil", tag + " +" + used + "ms");
    }
}
