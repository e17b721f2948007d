/*
 * Holds one process-wide flag: hookMacAddress raises it and closeHookMacAddress lowers it, so
 * isHooked reports true exactly between those two calls.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;

/**
 * While the privacy dialog is open no hardware identifier may be read: readers of the MAC address
 * and device ids ask isHooked() and return nothing while it is true.
 */
public class HookMacAddressUtils {
    /**
     * Volatile so a change made on one thread is seen at once by readers on any other thread.
     */
    private static volatile boolean sHooked;

    public static void hookMacAddress(Context context) {
        sHooked = true;
    }

    public static void closeHookMacAddress() {
        sHooked = false;
    }

    public static boolean isHooked() {
        return sHooked;
    }
}
