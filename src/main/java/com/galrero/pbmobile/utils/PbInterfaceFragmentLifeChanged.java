/*
 * Fragment callbacks: resume-state changes must be handled, and activity pause defaults to no
 * action.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public interface PbInterfaceFragmentLifeChanged {
    void onFragmentResumeChanged(boolean isResumed);

    default void onActivityPause(Activity activity) {
    }
}
