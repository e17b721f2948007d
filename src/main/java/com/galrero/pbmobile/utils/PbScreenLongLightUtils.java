/*
 * Adds the keep-screen-on flag to the activity's window; the flag stays until cleared, and the
 * activity must not be null.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps the screen on while a page of the app is shown. */
public class PbScreenLongLightUtils {
    public static void keepScreenLongLight(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
