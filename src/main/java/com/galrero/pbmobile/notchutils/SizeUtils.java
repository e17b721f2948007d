/*
 * Looks the system status bar dimension up by name, and returns 0 instead of throwing when the
 * resource id comes back 0.
 */
package com.galrero.pbmobile.notchutils;

import android.content.Context;

public class SizeUtils {
    /** Height of the status bar in px, 0 when the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
