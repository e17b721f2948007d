/*
 * Holds a static method that accepts a ReferenceHandlerInterface and a Message and does nothing
 * with them.
 */
package com.galrero.pbmobile.hq;

import android.os.Message;

public abstract class ReferenceHandlerInterface$$CC {

    /**
     * Static no-op that backs the default onOriginalMsg.
     */
    public static void onOriginalMsg(ReferenceHandlerInterface handler, Message msg) {
    }
}
