/*
 * Activity lifecycle callbacks relayed by PbLifecycleFragment; resume and stop are required, and
 * pause defaults to no action.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public interface PbInterfaceActivityLifeChanged {
    void onActivityResume(Activity activity);

    default void onActivityPause(Activity activity) {
    }

    void onActivityStop(Activity activity);
}
