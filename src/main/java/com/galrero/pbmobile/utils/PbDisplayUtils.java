/*
 * Converts density-independent pixels to device pixels for the current screen.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

public class PbDisplayUtils {
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * density + 0.5f);
    }
}
