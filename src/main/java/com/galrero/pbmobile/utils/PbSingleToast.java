/*
 * Keeps the last toast so a new message cancels it first instead of queuing behind it.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.widget.Toast;

/** One toast at a time: a new text replaces the one shown. */
public class PbSingleToast {
    private static Toast sToast;

    public static Toast makeText(Context context, String text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the static toast from holding an activity. The toast is
        // returned unshown, so the caller must call show.
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        return sToast;
    }
}
